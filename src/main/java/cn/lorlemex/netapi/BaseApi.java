/*
 * Static front end for API calls over one shared Volley queue backed by OkHttp. Async requestApi
 * builds an ApiRequest and, when a cache time is given and the params are not blacklisted, first
 * tries to answer from the disk cache. syncRequestApi blocks on a RequestFuture and parses the
 * string reply itself. A "cache black" map holds parameter sets whose cached replies are skipped,
 * until enableCacheBlack, a timer, or one check of a non-timed entry removes them.
 * NetApi.initialize must run before this class is first used, because the static initializer takes
 * NetApi.getContext.
 */
package cn.lorlemex.netapi;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import cn.lorlemex.netapi.cache.DiskLruStringCache;
import cn.lorlemex.netapi.listener.ApiListener;
import cn.lorlemex.netapi.listener.ResponseListener;
import cn.lorlemex.netapi.model.NetCode;
import cn.lorlemex.netapi.utils.MD5;
import cn.lorlemex.netapi.utils.ResUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.OkHttpClient;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class BaseApi {

    public static final long MILLIS_PER_SECOND = 1000;

    /**
     * One OkHttp client serves both the Volley queue and callers of getOkHttpClient.
     */
    private static OkHttpClient mOkHttpClient = new OkHttpClient();

    private static RequestQueue mRequestQueue;

    /**
     * Keyed by the MD5 signature of an entry's params, so blacklisting the same set again replaces
     * the older entry.
     */
    private static ConcurrentHashMap<String, CacheBlackEntry> mCacheBlackMap = new ConcurrentHashMap<String, CacheBlackEntry>();

    static {
        // Runs once, when the class is first loaded; an uninitialized NetApi makes getContext
        // throw here, and the class then fails to initialize.
        mRequestQueue = Volley.newRequestQueue(NetApi.getContext(), new OkHttpStack(mOkHttpClient));
    }

    private BaseApi() {
    }

    public static OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * A cache time of 0 means the disk cache is neither read nor written.
     */
    public static <T> ApiRequest requestApi(ParamBuild params, final ApiListener<T> listener) {
        return requestApi(params, listener, 0);
    }

    /**
     * A GET with Volley's own HTTP cache turned off.
     */
    public static void requestApi(String url, Response.Listener<String> listener, Response.ErrorListener errListener) {
        StringRequest stringRequest = new StringRequest(url, listener, errListener);
        stringRequest.setShouldCache(false);
        mRequestQueue.add(stringRequest);
    }

    /**
     * 异步请求
     *
     * @param params
     * @param listener
     * @param cacheTime
     * @param <T>
     * @return
     */
    public static <T> ApiRequest requestApi(ParamBuild params, final ApiListener<T> listener, long cacheTime) {

        //正常请求
        ResponseListener<T> responseListener = new ResponseListener<T>();
        responseListener.setApiListener(listener);

        ApiRequest<T> request = new ApiRequest<T>(NetCode.api(), params, responseListener, cacheTime) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers;
                // In test mode the headers are only a Host header set to NetCode.mHeaderHost;
                // otherwise Volley's default headers are sent.
                if (NetCode.isTest) {  //使用域名和Host方式
                    headers = new HashMap<String, String>();
                    headers.put("Host", NetCode.mHeaderHost);

                } else {  //正式环境直接使用API域名
                    headers = super.getHeaders();
                }
                return headers;
            }
        };
        // The tag is the cache key, so cancel(key) drops requests made with equal params.
        request.setTag(params.getCacheKey());
        responseListener.setApiRequest(request);

        //cancel cache black
        if (cacheTime > 0 && isCacheBlackEnable(params)) {

            //get cache
            DiskLruStringCache cache = DiskLruStringCache.getInstance();
            String cacheKey = params.getCacheKey();

            if (null != cache && cache.containsKey(cacheKey)) {
                String cachedJson = cache.getString(cacheKey);
                if (!TextUtils.isEmpty(cachedJson)) {
                    // On this path the listener must be non-null, because it supplies the response
                    // type.
                    ApiResponse<T> apiResponse = ApiResultParser.parse(cachedJson, listener.getApiResponseType());
                    // An entry that no longer parses is passed over, and the request goes out.
                    if (null != apiResponse) {
                        apiResponse.setFromCache(true);
                        // The cached reply reaches the listener on the calling thread before this
                        // returns; null tells the caller that no request was queued.
                        responseListener.onResponse(apiResponse);

                        Log.d("", "ApiResponse fromCache:" + apiResponse.isFromCache());
                        return null;
                    }
                }
            }
        }
        // Volley's HTTP cache is off because caching is done by DiskLruStringCache in ApiRequest.
        request.setShouldCache(false);
        mRequestQueue.add(request);
        return request;
    }

    /**
     * 同步请求
     *
     * @param params
     * @param listener
     * @param <T>
     * @return
     */
    public static <T> ApiResponse<T> syncRequestApi(ParamBuild params, final ApiListener<T> listener) {
        // Blocks for up to 30 s. Volley completes the future on its delivery thread, the main
        // thread by default, so calling this there waits until the timeout.
        ApiResponse<T> response = null;

        RequestFuture<String> future = RequestFuture.newFuture();

        ApiStringRequest request = new ApiStringRequest(NetCode.api(), params, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers;
                if (NetCode.isTest) {  //使用域名和Host方式
                    headers = new HashMap<String, String>();
                    headers.put("Host", NetCode.mHeaderHost);
                } else {  //正式环境直接使用API域名
                    headers = super.getHeaders();
                }
                return headers;
            }
        };

        mRequestQueue.add(request);

        try {
            String json = future.get(30, TimeUnit.SECONDS);
            Type apiResponseType;
            if (null != listener) {
                apiResponseType = listener.getApiResponseType();
            } else {
                apiResponseType = new TypeToken<ApiResponse<JsonObject>>() {
                }.getType();
            }
            // Bad JSON makes parse return null, so the result can be null without onError being
            // called.
            response = ApiResultParser.parse(json, apiResponseType);

        } catch (InterruptedException e) {
            e.printStackTrace();
            if (null != listener) {
                listener.onError(null, null);
            }

        } catch (ExecutionException e) {
            e.printStackTrace();
            if (null != listener) {
                listener.onError(null, null);
            }

        } catch (TimeoutException e) {
            e.printStackTrace();
            if (null != listener) {
                listener.onError(null, ResUtil.getString(R.string.timeout));
            }

        }

        return response;
    }


    /**
     * Makes matching requests skip the disk cache. A positive time schedules removal; with 0 or
     * less, the entry lasts until enableCacheBlack or until the first isCacheBlackEnable check it
     * matches.
     */
    public static void cancelCacheBlack(final ParamBuild cacheKeys, long millisInBlack) {
        final CacheBlackEntry entry = new CacheBlackEntry(cacheKeys, millisInBlack);

        BaseApi.mCacheBlackMap.put(entry.getSignature(), entry);

        if (millisInBlack > 0) {
            // CountDownTimer posts to a Handler, so this must be created on a thread with a
            // Looper, such as the main thread; the 5 s ticks do nothing.
            new CountDownTimer(millisInBlack, 5000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    // An entry added again since replaces this one and keeps its own time.
                    if (BaseApi.mCacheBlackMap.get(entry.getSignature()) == entry) {
                        BaseApi.enableCacheBlack(cacheKeys);
                    }
                }
            }.start();
        }
    }

    public static void enableCacheBlack(ParamBuild cacheKeys) {
        // The signature is recomputed from the params, so any ParamBuild with the same pairs in
        // the same order removes the entry.
        BaseApi.mCacheBlackMap.remove(CacheBlackEntry.getSignature(cacheKeys));
    }


    /**
     * True means the cache may be read. The first entry whose pairs all appear in cacheKeys
     * decides: for example, entry {cmd:A} blocks a request {cmd:A, id:5}.
     */
    public static boolean isCacheBlackEnable(ParamBuild cacheKeys) {
        boolean blackEnable = true;
        if (!BaseApi.mCacheBlackMap.isEmpty()) {
            Set<Map.Entry<String, CacheBlackEntry>> entrySet = BaseApi.mCacheBlackMap.entrySet();
            for (Map.Entry<String, CacheBlackEntry> entry : entrySet) {

                CacheBlackEntry blackEntry = entry.getValue();
                if (blackEntry.contained(cacheKeys)) {
                    // A non-timed entry is removed at its first match, so it blocks the cache for
                    // one request only.
                    if (blackEntry.getMillisInBlack() <= 0) {
                        BaseApi.enableCacheBlack(blackEntry.getCacheKeys());
                    }
                    blackEnable = false;
                    break;
                }

            }
        }
        return blackEnable;
    }

    public static void stopAll() {
        if (null != mRequestQueue) {
            mRequestQueue.stop();
        }
    }

    public static void cancelAll() {
        if (null != mRequestQueue) {
            mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    // Accepts every request, so the whole queue is cancelled.
                    return true;
                }
            });
        }
    }

    /**
     * @param tag the request tag
     */
    public static void cancel(String tag) {
        if (null != mRequestQueue) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * One blacklisted parameter set and how long it stays blacklisted.
     */
    private static class CacheBlackEntry {

        long mMillisInBlack;
        ParamBuild mCacheKeys;

        public CacheBlackEntry(ParamBuild cacheKeys, long millisInBlack) {
            mCacheKeys = cacheKeys;
            mMillisInBlack = millisInBlack;
        }

        public ParamBuild getCacheKeys() {
            return mCacheKeys;
        }

        public long getMillisInBlack() {
            return mMillisInBlack;
        }

        /**
         * Keys and values are joined without separators in the map's iteration order before
         * hashing.
         */
        public static String getSignature(ParamBuild cacheKeys) {
            StringBuilder sb = new StringBuilder();

            if (null != cacheKeys) {
                Set<Map.Entry<String, String>> entrySet = cacheKeys.get().entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    sb.append(entry.getKey());
                    sb.append(entry.getValue());
                }
            }
            return MD5.md5Hex(sb.toString());
        }

        public String getSignature() {
            return getSignature(mCacheKeys);
        }

        /**
         * @param paramBuild the request param
         * @return true if the request param contains mCacheKeys
         */
        public boolean contained(ParamBuild paramBuild) {
            // An entry matches when each of its key/value pairs is present in the request params,
            // and extra params are ignored; an entry with no pairs matches any request.
            if (null == paramBuild || null == mCacheKeys) {
                return false;
            }
            Map<String, String> paramsMap = paramBuild.get();
            Map<String, String> cacheKeysMap = mCacheKeys.get();
            for (Map.Entry<String, String> entry : cacheKeysMap.entrySet()) {
                if (!entry.getValue().equals(paramsMap.get(entry.getKey()))) {
                    return false;
                }
            }
            return true;
        }

    }
}
