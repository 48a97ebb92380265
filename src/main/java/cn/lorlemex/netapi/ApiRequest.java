/*
 * Sends one API call through Volley, using POST unless a method is given. Form parameters come
 * from a ParamBuild, and getBody encrypts them with AES into a single "_data" field. On a worker
 * thread, parseNetworkResponse decrypts the reply and parses it into an ApiResponse whose type
 * comes from the caller's listener. When the reply is ok and a cache time was set, it also stores
 * the plain JSON in DiskLruStringCache. Volley then calls deliverResponse, which hands the result
 * to the ResponseListener.
 */
package cn.lorlemex.netapi;

import android.util.Log;

import cn.lorlemex.netapi.cache.DiskLruStringCache;
import cn.lorlemex.netapi.listener.ResponseListener;
import cn.lorlemex.netapi.model.CryptoModel;
import cn.lorlemex.netapi.utils.AESCrypt;
import cn.lorlemex.netapi.utils.GsonUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;

public class ApiRequest<T> extends Request<ApiResponse<T>> {

    private final ResponseListener<T> mListener;

    private ParamBuild mParams;

    /**
     * True in all code shown, so request bodies and replies always pass through AESCrypt.
     */
    private boolean mUseEncrypt = true;

    /**
     * Lifetime handed to DiskLruStringCache; 0 or less means successful replies are not stored.
     */
    private long mCacheTime;


    public ApiRequest(String url, ParamBuild params, ResponseListener<T> listener) {
        this(Method.POST, url, params, listener, 0L);
    }

    public ApiRequest(String url, ParamBuild params, ResponseListener<T> listener, long cacheTime) {
        this(Method.POST, url, params, listener, cacheTime);
    }

    public ApiRequest(int method, String url, ParamBuild params, ResponseListener<T> listener, long cacheTime) {
        // Volley's base Request takes this as its error listener, so network failures reach the
        // same ResponseListener.
        super(method, url, listener);
        mListener = listener;
        mParams = params;
        mCacheTime = cacheTime;

        // 10 s timeout and one retry with multiplier 1; Volley adds timeout times multiplier on
        // retry, so the second try waits 20 s.
        setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
    }

    /**
     * Gives "" when there are no params or no "cmd" key, never null.
     */
    public String getCmd() {
        String cmd = "";
        Map<String, String> params = getParams();
        if (null != params && params.containsKey("cmd")) {
            cmd = params.get("cmd");
        }
        return cmd;
    }

    @Override
    public Map<String, String> getParams() {
        // Null when no ParamBuild was given; the base getBody then has no fields to encode.
        return mParams == null ? null : mParams.get();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The base class url-encodes getParams as form fields in getParamsEncoding, UTF-8 by
        // default.
        byte[] bodys = super.getBody();
        if (mUseEncrypt) {
            //加密
            String paramsEncoding = getParamsEncoding();
            try {
                // Example: the form text "cmd=A&id=1" is encrypted, URL-encoded and sent as
                // "_data=<ciphertext>", so the server sees one field.
                String plainText = new String(bodys, 0, bodys.length, paramsEncoding);
                String crypted = AESCrypt.encrypt(plainText);
                String encryptBody = "_data=" + URLEncoder.encode(crypted, paramsEncoding);
                bodys = encryptBody.getBytes(paramsEncoding);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                bodys = null;
            }
        }
        return bodys;
    }

    @Override
    protected Response<ApiResponse<T>> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            Log.d("Json", jsonString);
            // An encrypted reply is a JSON wrapper whose data field holds the ciphertext;
            // decrypting it yields the real ApiResponse JSON.
            if (mUseEncrypt) {
                CryptoModel cm = GsonUtil.fromJson(jsonString, CryptoModel.class);
                jsonString = AESCrypt.decrypt(cm.getData());
                Log.d("Json", "decrypt--:" + jsonString);
            }
            ApiResponse<T> apiResponse;
            Type apiResponseType;
            // Gson needs the full generic type to fill res as T; without an ApiListener, res is
            // parsed as a plain JsonObject.
            if (null != mListener && null != mListener.getApiListener()) {
                apiResponseType = mListener.getApiListener().getApiResponseType();
            } else {
                apiResponseType = new TypeToken<ApiResponse<JsonObject>>() {
                }.getType();
            }
            apiResponse = ApiResultParser.parse(jsonString, apiResponseType);
            // ApiResultParser returns null on any parse error, so only non-null ok replies get the
            // raw text and reach the cache.
            if (null != apiResponse && apiResponse.success()) {
                apiResponse.setRawString(jsonString);
                //cache
                if (mCacheTime > 0 && null != mParams) {
                    // Stored under the same getCacheKey that BaseApi.requestApi checks, so a later
                    // call with equal params can be answered from disk.
                    DiskLruStringCache.getInstance().
                            putString(mParams.getCacheKey(), jsonString, mCacheTime);
                    Log.d("", "ApiResponse saveCache:" + jsonString.length() + " cacheKey:" + mParams.getCacheKey());
                }
            }

            // A null apiResponse is still delivered as a success, so listeners must handle null.
            return Response.success(apiResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(ApiResponse<T> response) {
        if (null != mListener) {
            mListener.onResponse(response);
        }
    }
}
