/*
 * Caches, for the logged-in user, the device list, each device's function list and safeguard-area
 * list, and device portrait bitmaps in static fields. Function and safeguard lists are also kept
 * as JSON in per-user preference stores. Lookups try memory, then preferences, then start an
 * asynchronous server request. That request's result is cached, persisted and announced through
 * EventBus events rather than returned. Methods called after local edits change the cached lists
 * in place, persist them and post the same events so screens refresh. A shared list of request
 * tags stops a request from starting while one with the same tag is still pending, and clearCache
 * resets the in-memory state.
 */
package cn.lorlemex.watch.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.BaseApi;
import cn.lorlemex.netapi.ParamBuild;
import cn.lorlemex.netapi.listener.BaseApiListener;
import cn.lorlemex.netapi.model.ResList;
import cn.lorlemex.netapi.utils.GsonUtil;
import cn.lorlemex.watch.AppApplication;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.event.DeviceClickEvent;
import cn.lorlemex.watch.event.DeviceObtainedEvent;
import cn.lorlemex.watch.event.DeviceObtainedFailedEvent;
import cn.lorlemex.watch.event.DeviceObtainedNoNetEvent;
import cn.lorlemex.watch.event.FuncObtainFailedEvent;
import cn.lorlemex.watch.event.FuncObtainedEvent;
import cn.lorlemex.watch.event.SafeGuardObtainedEvent;
import cn.lorlemex.watch.model.Device;
import cn.lorlemex.watch.model.DeviceConfig;
import cn.lorlemex.watch.model.Function;
import cn.lorlemex.watch.model.SafeGuard;
import cn.lorlemex.watch.util.BitmapUtil;
import cn.lorlemex.watch.util.DensityUtil;
import cn.lorlemex.watch.util.FileUtil;
import cn.lorlemex.watch.util.PosterUtil;
import cn.lorlemex.watch.util.RoleUtils;

import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every field and method is static, so the caches are shared by all callers for the life of the
 * process. They are emptied by clearCache, by the logged-out checks inside individual methods, or
 * by delDevice for a single device.
 */
public class DeviceManager {
    /**
     * Callback for the portrait loaders that return nothing. It receives a cached, default or
     * freshly downloaded bitmap, or null when the context or device cannot be resolved.
     */
    public interface ImageDownloadListener{
        void onDownloadFinished(Bitmap bitmap);
    }
    /**
     * Set by addDevice and cleared by clearCache. The callback-based portrait loader returns at
     * once while it is null, and isCurDeviceUnauthorized reads its role.
     */
    public static Device curDevice;//当前用户所选中的设备
    /**
     * Replaced as a whole by a successful server fetch and edited in place by addDevice,
     * updateDevice and delDevice. It is set to null when a lookup finds the user logged out.
     */
    private static List<Device> deviceList;//所有设备列表
    /**
     * The list stored under a deviceId is the same object that is serialized under that deviceId
     * in the user's "_func" preference store, so in-place edits must be followed by a save to
     * survive restarts.
     */
    public static Map<String, List<Function>> devicesFuncMap;//设备deviceId-设备所有功能列表的缓存Map
    /**
     * Mirrors devicesFuncMap, but for safeguard areas stored in the "_safeguard" preference store.
     * It can be filled from the server, from preferences, or derived from a device's functions.
     */
    public static Map<String, List<SafeGuard>> devicesSafeguardMap;//设备deviceId-设备电子围栏安全区域列表的缓存Map
    /**
     * Not persisted, and it has no size limit. Entries are pruned per device only when a portrait
     * is requested again with a different image path.
     */
    private static Map<String, Bitmap> devicePortraitBitmapMap;//设备deviceId+头像地址-设备头像Bitmap的缓存Map
    /**
     * A tag is added just before a request starts and removed at the start of every callback path,
     * so a tag stays here until its request answers.
     */
    private static List<String> requestTagList;//请求队列tag缓存

    /**
     * 根据设备ID，从本地缓存获取设备列表中对应Device数据
     *
     * @param deviceId
     * @return
     */
    public static Device getDeviceByDeviceId(String deviceId) {
        // Linear search by exact deviceId that returns the first match. An empty id or an empty or
        // unloaded list gives null.
        if (TextUtils.isEmpty(deviceId) || deviceList == null || deviceList.size() == 0) {
            return null;
        }
        for (Device device : deviceList) {
            if (deviceId.equals(device.deviceId)) {
                return device;
            }
        }
        return null;
    }

    /**
     * 获取设备列表
     *
     * @param isForceUpdate 是否强制刷新（强制则会不管本地是否已经有设备列表，都刷新）
     * @return
     */
    public static List<Device> getDeviceList(boolean isForceUpdate) {
        List<Device> devicesList = null;
        // Without forcing, the cached list is returned as is, possibly null. With forcing, a
        // server fetch starts and null is returned: the result comes later through
        // DeviceObtainedEvent and is read with getDeviceList(false).
        if (!isForceUpdate) {
            devicesList = getLocalDeviceList();
        } else {
            getDeviceListFromServer();
        }
        return devicesList;
    }

    /**
     * 获取指定设备对应的功能列表
     *
     * @param deviceId      设备Id
     * @param isForceUpdate 是否强制刷新（强制则不管本地有没有，都从服务器同步最新的数据，成功后还是会走广播）
     * @return
     */
    public static List<Function> getFuncListByDeviceId(String deviceId, boolean isForceUpdate) {
        // An empty id gives null with no side effects.
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        String userId = UserManager.getUserId();
        // When logged out, the in-memory function cache is dropped so no other user's data is
        // returned. Preferences are left as they are.
        if (!UserManager.isLogin() || TextUtils.isEmpty(userId)) {
            if (devicesFuncMap != null) {
                devicesFuncMap.clear();
            }
            return null;
        }
        // The lookup order is memory, then the user's preferences, then the server. An empty
        // cached list counts the same as a missing one.
        List<Function> funcList = null;
        if (devicesFuncMap != null) {
            funcList = devicesFuncMap.get(deviceId);
        }
        if (funcList == null || funcList.size() == 0) {
            PreferenceManager prefManager = DeviceManager.getFuncPrefManager(userId);
            String funcListJson = prefManager.getSharedString(deviceId, "");
            if (!TextUtils.isEmpty(funcListJson)) {
                // Decodes the persisted JSON. Only a non-empty result is copied into the memory
                // map, so an empty stored list leads on to the server fetch below.
                List<Function> func = GsonUtil.fromJsonToList(funcListJson, new TypeToken<ArrayList<Function>>() {
                }.getType());
                if (func != null && func.size() != 0) {
                    funcList = func;
                    if (devicesFuncMap == null) {
                        devicesFuncMap = new HashMap<>();
                    }
                    devicesFuncMap.put(deviceId, funcList);
                }
            }
        }
        // When nothing is cached, a fetch starts and the base function list is returned at once.
        // The server list arrives later through FuncObtainedEvent. For example, a first call for
        // "d1" with empty preferences returns the base list, and a second call made while that
        // fetch is pending starts nothing new because its tag is still queued. isForceUpdate only
        // matters when local data exists.
        if (funcList == null || funcList.size() == 0) {//本地都没有数据，就去服务端同步数据
            getFuncListFromServer(deviceId);
            funcList = Function.getBaseFuncList();//返回基本功能
        } else if (isForceUpdate) {//强制刷新
            getFuncListFromServer(deviceId);
        }
        return funcList;
    }

    /**
     * 更新拖动排序后的功能列表
     *
     * @param deviceId
     */
    public static void updateFuncListAfterSort(String deviceId, List<Function> funcList) {
        // A logged-out user or an empty deviceId makes this a no-op.
        if (TextUtils.isEmpty(deviceId) || !UserManager.isLogin()) {
            return;
        }
        String userId = UserManager.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // The caller's list object itself becomes the cached list, is written to preferences as
        // JSON, and is then broadcast. Later edits the caller makes to that list therefore also
        // change the cache.
        if (devicesFuncMap == null) {
            devicesFuncMap = new HashMap<>();
        } else if (devicesFuncMap.containsKey(deviceId)) {
            devicesFuncMap.remove(deviceId);
        }
        devicesFuncMap.put(deviceId, funcList);
        getFuncPrefManager(userId).putSharedString(deviceId, GsonUtil.toJson(funcList));
        EventBus.getDefault().post(new FuncObtainedEvent(deviceId, funcList));
    }

    /**
     * 获取指定设备对应的安全中心列表
     *
     * @param deviceId      设备Id
     * @param isForceUpdate 是否强制刷新（强制则不管本地有没有，都从服务器同步最新的数据，成功后还是会走广播）
     * @return
     */
    public static List<SafeGuard> getSafeGuardListByDeviceId(String deviceId, boolean isForceUpdate) {
        // Same three-level lookup as getFuncListByDeviceId, but for safeguard areas.
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        String userId = UserManager.getUserId();
        if (!UserManager.isLogin() || TextUtils.isEmpty(userId)) {
            if (devicesFuncMap != null) {
                devicesFuncMap.clear();
            }
            return null;
        }
        List<SafeGuard> safeGuardList = null;
        if (devicesSafeguardMap != null) {
            safeGuardList = devicesSafeguardMap.get(deviceId);
        }
        if (safeGuardList == null || safeGuardList.size() == 0) {
            PreferenceManager prefManager = DeviceManager.getSafeGuardPrefManager(userId);
            String safeguardJson = prefManager.getSharedString(deviceId, "");
            if (!TextUtils.isEmpty(safeguardJson)) {
                List<SafeGuard> safeGuards = GsonUtil.fromJsonToList(safeguardJson, new
                        TypeToken<ArrayList<SafeGuard>>() {
                }.getType());
                // Unlike the function lookup, the decoded list is kept even when empty, so an
                // empty stored list is returned as an empty list rather than null.
                safeGuardList = safeGuards;
                if (safeGuards != null && safeGuards.size() != 0) {
                    if (devicesSafeguardMap == null) {
                        devicesSafeguardMap = new HashMap<>();
                    }
                    devicesSafeguardMap.put(deviceId, safeGuardList);
                }
            }
        }
        // No default list exists for safeguards: while the fetch runs the caller gets null or an
        // empty list. Updates come only through SafeGuardObtainedEvent, which is posted only when
        // the request succeeds.
        if (safeGuardList == null || safeGuardList.size() == 0) {//本地都没有数据，就去服务端同步数据
            getSafeGuardListFromServer(deviceId);
        } else if (isForceUpdate) {//强制刷新
            getSafeGuardListFromServer(deviceId);
        }
        return safeGuardList;
    }

    /**
     * 获取本地SafeGuard对应的列表
     *
     * @param deviceId 设备Id
     * @return
     */
    public static List<SafeGuard> getLocalSafeGuardListByDeviceId(String deviceId) {
        // Never reads preferences or the network. It uses only the memory map, or else derives the
        // areas from the cached function list.
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        String userId = UserManager.getUserId();
        if (!UserManager.isLogin() || TextUtils.isEmpty(userId)) {
            if (devicesSafeguardMap != null) {
                devicesSafeguardMap.clear();
            }
            return null;
        }
        // containsKey means a present entry is returned even if it is empty, so deriving from
        // functions only happens for devices with no entry yet.
        if (devicesSafeguardMap == null) {
            devicesSafeguardMap = new HashMap<>();
        } else if (devicesSafeguardMap.containsKey(deviceId)) {
            return devicesSafeguardMap.get(deviceId);
        }
        List<SafeGuard> safeGuardList = null;
        // Collects the SafeGuard carried by each cached function. For example, three cached
        // functions of which two carry a SafeGuard give a list of two, stored and returned. If the
        // device has no cached functions, an empty list is returned without being stored. If
        // devicesFuncMap itself is null, the result is null.
        if (devicesFuncMap != null) {
            safeGuardList = new ArrayList<>();
            List<Function> functionList = devicesFuncMap.get(deviceId);
            if (functionList != null && functionList.size() != 0) {
                for (Function function : functionList) {
                    SafeGuard safeGuard = function.getSafeGuard();
                    if (safeGuard != null) {
                        safeGuardList.add(safeGuard);
                    }
                }
                devicesSafeguardMap.put(deviceId, safeGuardList);
            }
        }
        return safeGuardList;
    }

    /**
     * 获取上次缓存的或者默认的头像Bitmap，没有则去请求网络，下载保存为图片然后显示到UI上
     *
     * @param context
     * @param device
     * @param listener
     */
    public static void getDevicePortraitBitmap(final Context context, final Device device, final ImageDownloadListener
            listener) {
        String deviceId = "";
        // A null device becomes the id "", which getDeviceByDeviceId maps to null, so the listener
        // gets null.
        if (device != null) {
            deviceId = device.deviceId;
        }
        getDevicePortraitBitmap(context, deviceId, false, listener);
    }

    /**
     * 获取上次缓存的或者默认的头像Bitmap，没有则去请求网络，下载保存为图片然后显示到UI上  同上
     *
     * @param context
     * @param deviceId
     * @param listener
     */
    public static void getDevicePortraitBitmap(final Context context, final String deviceId, final ImageDownloadListener listener) {
        getDevicePortraitBitmap(context, deviceId, false, listener);
    }

    /**
     * 获取上次缓存的或者默认的头像Bitmap，没有则去请求网络，下载保存为图片然后显示到UI上
     *
     * @param context
     * @param device
     * @param listener
     */
    public static void getDevicePortraitBitmap(final Context context, final Device device,
                                               final boolean ignorePortraitCache,
                                               final ImageDownloadListener listener) {
        String deviceId = "";
        if (device != null) {
            deviceId = device.deviceId;
        }
        getDevicePortraitBitmap(context, deviceId, ignorePortraitCache, listener);
    }

    /**
     * 获取上次缓存的或者默认的头像Bitmap，没有则去请求网络，下载保存为图片然后显示到UI上  同上
     *
     * @param context
     * @param deviceId
     * @param listener 该listener可以传null值
     */
    public static void getDevicePortraitBitmap(final Context context, final String deviceId,
                                               final boolean ignorePortraitCache,
                                               final ImageDownloadListener listener) {
        // With no selected device or no listener this returns at once, and no callback happens at
        // all.
        if (curDevice == null || listener == null) {
            return;
        }
        // When a listener is present but there is no context or no listed device with this id, it
        // still gets a callback, with null.
        final Device device = getDeviceByDeviceId(deviceId);
        if (context == null || device == null) {
            listener.onDownloadFinished(null);
            return;
        }
        // The cache key joins deviceId with the head image path of that device, so a new path
        // gives a new key. For example, deviceId "d1" and path "a.jpg" give the key "d1a.jpg".
        final String portraitKey = deviceId + device.deviceHeadImage;
        //删除该deviceId在缓存Map中的其他headImage的Key值（只删除第一个）
        if (devicePortraitBitmapMap != null) {
            for (Iterator<Map.Entry<String, Bitmap>> it = devicePortraitBitmapMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, Bitmap> entry = it.next();
                String key = entry.getKey();
                if (!TextUtils.isEmpty(key)) {
                    // Drops the first entry, in HashMap iteration order, whose key contains this
                    // deviceId and differs from the current key. With ignorePortraitCache the
                    // current key qualifies too, so a matching entry is dropped even when it is up
                    // to date, and a dropped current key forces a fresh load below.
                    if ((ignorePortraitCache || (!key.equals(portraitKey))) && key.contains(deviceId)) {
                        it.remove();
                        break;
                    }
                }
            }
        }
        // On a cache hit the listener is called synchronously, before this method returns.
        if (devicePortraitBitmapMap != null && devicePortraitBitmapMap.containsKey(portraitKey)) {
            listener.onDownloadFinished(devicePortraitBitmapMap.get(portraitKey));
            return;
        }
        //如果没有头像的时候，直接把默认头像缓存到Map中
        if (TextUtils.isEmpty(device.deviceHeadImage)) {
            final Bitmap bitmap = BitmapUtil.getBitmapFromResource(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap
                    .device_portrait_def));
            storeBitmapInCache(portraitKey, bitmap);
            listener.onDownloadFinished(bitmap);
            return;
        }
        // One pending download per device for this variant. A second call made while it runs
        // returns without ever calling its own listener, so only the first caller's listener gets
        // the bitmap.
        final String requestTag = "getDevicePortraitBitmap_" + deviceId;
        if (!isRequesting(requestTag)) {
            appendRequestQueue(requestTag);
            // Asks the image service for a square image of 35 dp converted to pixels, the same
            // value for width and height.
            int size = DensityUtil.dip2px(35);
            FileUtil.downloadImage(context, PosterUtil.genImageUrl(device.deviceHeadImage, size, size), new
                    FileUtil.DownloadImageListener() {
                @Override
                public void onDownloadFinished(Bitmap bitmap) {
                    // The tag is freed before anything else in the callback, so a failed download
                    // does not block later attempts for this device.
                    removeFromRequestQueue(requestTag);
                    if (bitmap == null) {//头像有是有路径，但是图片下载失败了，就用默认的
                        bitmap = BitmapUtil.getBitmapFromResource(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap
                                .device_portrait_def));
                    }
                    // The fallback bitmap is cached under the same key as a real one, so a failed
                    // download is not retried until the image path changes or the cache is pruned.
                    storeBitmapInCache(portraitKey, bitmap);
                    listener.onDownloadFinished(bitmap);
                }
            });
        }

    }

    /**
     * 获取上次缓存的头像Bitmap，没有头像时使用默认头像，没有则去请求网络，下载保存为图片然后显示到UI上
     *
     * @param context
     * @param device
     * @param downloadImageListener
     */
    public static Bitmap getDevicePortraitBitmap(final Context context, final Device device,
                                                 final FileUtil.DownloadImageListener downloadImageListener) {
        // A null context or device gives null, and no download starts.
        if (context == null || device == null) {
            return null;
        }
        return getDevicePortraitBitmap(context, device.deviceId, downloadImageListener);
    }

    /**
     * 获取上次缓存的头像Bitmap，没有头像时使用默认头像，没有则去请求网络，下载保存为图片然后显示到UI上
     *
     * @param context
     * @param deviceId
     * @param downloadImageListener
     */
    public static Bitmap getDevicePortraitBitmap(final Context context,
                                                 final String deviceId,
                                                 final FileUtil.DownloadImageListener downloadImageListener) {
        // Returns the bitmap synchronously when it is cached or is the default. It returns null
        // when a download starts, and the bitmap then reaches downloadImageListener.
        final Device device = getDeviceByDeviceId(deviceId);
        if (context == null || device == null) {
            return null;
        }
        Bitmap bitmap = null;
        final String portraitKey = deviceId + device.deviceHeadImage;
        //删除该deviceId在缓存Map中的其他headImage的Key值
        if (devicePortraitBitmapMap != null) {
            // Unlike the callback variant, this removes every stale key for the device, not just
            // the first, and it has no ignore-cache option.
            for (Iterator<Map.Entry<String, Bitmap>> it = devicePortraitBitmapMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Bitmap> entry = it.next();
                String key = entry.getKey();
                if (!TextUtils.isEmpty(key)) {
                    if (!key.equals(portraitKey) && key.contains(deviceId)) {
                        it.remove();
                    }
                }
            }
        }
        if (devicePortraitBitmapMap != null && devicePortraitBitmapMap.containsKey(portraitKey)) {
            bitmap = devicePortraitBitmapMap.get(portraitKey);
        } else if (TextUtils.isEmpty(device.deviceHeadImage)) {
            bitmap = BitmapUtil.getBitmapFromResource(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap
                    .device_portrait_def));
            storeBitmapInCache(portraitKey, bitmap);
        } else {
            // This tag has no underscore, so it differs from the callback variant's tag, and each
            // variant can have its own download pending for the same device.
            final String requestTag = "getDevicePortraitBitmap" + deviceId;
            if (!isRequesting(requestTag)) {
                appendRequestQueue(requestTag);
                int size = DensityUtil.dip2px(35);
                FileUtil.downloadImage(context, PosterUtil.genImageUrl(device.deviceHeadImage, size, size), new
                        FileUtil.DownloadImageListener() {
                    @Override
                    public void onDownloadFinished(Bitmap bitmap) {
                        removeFromRequestQueue(requestTag);
                        if (bitmap == null) {//头像有是有路径，但是图片下载失败了，就用默认的
                            bitmap = BitmapUtil.getBitmapFromResource(ThemeHelper.getMipmapByDefaultMipmap(R
                                    .mipmap.device_portrait_def));
                        }
                        // The cache is filled even when no listener was given, so a later call
                        // returns the bitmap synchronously.
                        storeBitmapInCache(portraitKey, bitmap);
                        if (downloadImageListener != null) {
                            downloadImageListener.onDownloadFinished(bitmap);
                        }
                    }
                });
            }
        }
        return bitmap;
    }

    /**
     * 获取本地缓存设备列表
     *
     * @return
     */
    private static List<Device> getLocalDeviceList() {
        // Returns the shared list itself, not a copy, so callers that change it change the cache.
        // A logged-out user also discards the list.
        String userId = UserManager.getUserId();
        if (!UserManager.isLogin() || TextUtils.isEmpty(userId)) {
            deviceList = null;
            return null;
        }
        return deviceList;
    }

    /**
     * 从服务器获取设备列表
     */
    private static void getDeviceListFromServer() {
        String userId = UserManager.getUserId();
        // When logged out, the list is cleared and DeviceObtainedEvent is still posted, so
        // listeners refresh into an empty state without any request being made.
        if (!UserManager.isLogin() || TextUtils.isEmpty(userId)) {
            deviceList = null;
            EventBus.getDefault().post(new DeviceObtainedEvent());
            return;
        }
        // The tag is per user, so repeated forced refreshes while one is pending start no extra
        // request.
        final String requestTag = "getDeviceListFromServer" + userId;
        if (!isRequesting(requestTag)) {
            appendRequestQueue(requestTag);
            ParamBuild pb = PosterUtil.getParamBuild()
                    .add("cmd", "Contact.getAllDeviceList")
                    .add("ownerUserId", userId);
            BaseApi.requestApi(pb,
                    new BaseApiListener<ResList<Device>>() {

                        @Override
                        public Type getApiResponseType() {
                            return new TypeToken<ApiResponse<ResList<Device>>>() {
                            }.getType();
                        }

                        @Override
                        public void onResponseSuccess(ApiRequest<ResList<Device>> apiRequest, ApiResponse<ResList<Device>> responseData) {
                            removeFromRequestQueue(requestTag);
                            // A success without a response body frees the tag but posts no event,
                            // so listeners get neither success nor failure.
                            if (responseData != null && responseData.getRes() != null) {
                                // The whole list is replaced. curDevice is not reset, so it may
                                // still refer to an object from the old list.
                                deviceList = Device.parseData(responseData);
                                EventBus.getDefault().post(new DeviceObtainedEvent());
                            }
                        }

                        @Override
                        public void onResponseError(ApiRequest<ResList<Device>> apiRequest, ApiResponse<ResList<Device>> responseData) {
                            removeFromRequestQueue(requestTag);
                            // The server answered with an error. This event type lets listeners
                            // tell it apart from the no-network case below.
                            EventBus.getDefault().post(new DeviceObtainedFailedEvent());
                        }

                        @Override
                        public void onError(ApiRequest<ResList<Device>> apiRequest, String errorMsg) {
                            removeFromRequestQueue(requestTag);
                            // The request itself failed, for example with no connection, which is
                            // reported as DeviceObtainedNoNetEvent.
                            EventBus.getDefault().post(new DeviceObtainedNoNetEvent());
                        }
                    }
            );
        }
    }

    /**
     * 从服务器端获取指定设备的功能列表
     *
     * @param deviceId 设备Id
     */
    private static void getFuncListFromServer(final String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        final String userId = UserManager.getUserId();
        // When logged out, the function cache is cleared and nothing is requested.
        if (!UserManager.isLogin() || TextUtils.isEmpty(userId)) {
            if (devicesFuncMap != null) {
                devicesFuncMap.clear();
            }
            return;
        }
        // The tag is per device, so fetches for different devices may run at the same time.
        final String requestTag = "getFuncListFromServer" + deviceId;
        if (!isRequesting(requestTag)) {
            appendRequestQueue(requestTag);
            ParamBuild pb = PosterUtil.getParamBuild()
                    .add("cmd", "Watch.getFrontButton")
                    .add("ownerUserId", userId)
                    .add("deviceId", deviceId);
            BaseApi.requestApi(pb,
                    new BaseApiListener<ResList<Function>>() {

                        @Override
                        public Type getApiResponseType() {
                            return new TypeToken<ApiResponse<ResList<Function>>>() {
                            }.getType();
                        }

                        @Override
                        public void onResponseSuccess(ApiRequest<ResList<Function>> apiRequest, ApiResponse<ResList<Function>> responseData) {
                            removeFromRequestQueue(requestTag);
                            if (responseData != null && responseData.getRes() != null) {
                                // The order matters: the function list is cached and persisted and
                                // the safeguard cache is rebuilt before the event is posted.
                                // Listeners reacting to FuncObtainedEvent therefore already see
                                // the matching safeguard data through
                                // getLocalSafeGuardListByDeviceId.
                                List<Function> functionList = Function.localParse(responseData);
                                if (devicesFuncMap == null) {
                                    devicesFuncMap = new HashMap<>();
                                }
                                devicesFuncMap.put(deviceId, functionList);
                                DeviceManager.getFuncPrefManager(userId).putSharedString(deviceId, GsonUtil
                                        .toJson(functionList));
                                genSafeGuardFromFunc(functionList, deviceId, userId);
                                EventBus.getDefault().post(new FuncObtainedEvent(deviceId, functionList));
                            }
                        }

                        @Override
                        public void onResponseError(ApiRequest<ResList<Function>> apiRequest, ApiResponse<ResList<Function>> responseData) {
                            removeFromRequestQueue(requestTag);
                            // Server errors and network failures both post the same failure event
                            // carrying the deviceId.
                            EventBus.getDefault().post(new FuncObtainFailedEvent(deviceId));
                        }

                        @Override
                        public void onError(ApiRequest<ResList<Function>> apiRequest, String errorMsg) {
                            removeFromRequestQueue(requestTag);
                            EventBus.getDefault().post(new FuncObtainFailedEvent(deviceId));
                        }
                    }
            );
        }
    }

    /**
     * 从Function列表里面解析出SafeGuard列表并且缓存起来
     *
     * @param functionList
     * @param deviceId
     * @param ownerUserId
     */
    public static void genSafeGuardFromFunc(List<Function> functionList, String deviceId, String ownerUserId) {
        // Does nothing for an empty function list, so an empty server reply leaves the existing
        // safeguard cache and preferences untouched.
        if (functionList == null || functionList.size() == 0 || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty
                (ownerUserId)) {
            return;
        }
        List<SafeGuard> safeGuardList = new ArrayList<>();
        // For example, five functions of which one carries a SafeGuard give a one-element list.
        // That list replaces the device's entry in memory and in preferences, even when it ends up
        // empty.
        for (Function function : functionList) {
            SafeGuard safeGuard = function.getSafeGuard();
            if (safeGuard != null) {
                safeGuardList.add(safeGuard);
            }
        }
        if (devicesSafeguardMap == null) {
            devicesSafeguardMap = new HashMap<>();
        } else {
            devicesSafeguardMap.remove(deviceId);
        }
        devicesSafeguardMap.put(deviceId, safeGuardList);
        DeviceManager.getSafeGuardPrefManager(ownerUserId).putSharedString(deviceId, GsonUtil
                .toJson(safeGuardList));
    }

    /**
     * 从服务器端获取指定设备的电子围栏区域列表
     *
     * @param deviceId 设备Id
     */
    private static void getSafeGuardListFromServer(final String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        final String userId = UserManager.getUserId();
        // When logged out, the safeguard cache is cleared and nothing is requested.
        if (!UserManager.isLogin() || TextUtils.isEmpty(userId)) {
            if (devicesSafeguardMap != null) {
                devicesSafeguardMap.clear();
            }
            return;
        }
        final String requestTag = "getSafeGuardListFromServer" + deviceId;
        if (!isRequesting(requestTag)) {
            appendRequestQueue(requestTag);
            ParamBuild pb = PosterUtil.getParamBuild()
                    .add("cmd", "Watch.getSafeGuardWithDevice")
                    .add("ownerUserId", userId)
                    .add("deviceId", deviceId);
            BaseApi.requestApi(pb,
                    new BaseApiListener<ResList<SafeGuard>>() {

                        @Override
                        public Type getApiResponseType() {
                            return new TypeToken<ApiResponse<ResList<SafeGuard>>>() {
                            }.getType();
                        }

                        @Override
                        public void onResponseSuccess(ApiRequest<ResList<SafeGuard>> apiRequest, ApiResponse<ResList<SafeGuard>> responseData) {
                            removeFromRequestQueue(requestTag);
                            if (responseData != null && responseData.getRes() != null) {
                                // The returned list is stored as the server sent it, without the
                                // filtering done by genSafeGuardFromFunc.
                                List<SafeGuard> safeGuardList = responseData.getRes().getDatas();
                                if (devicesSafeguardMap == null) {
                                    devicesSafeguardMap = new HashMap<>();
                                }
                                devicesSafeguardMap.put(deviceId, safeGuardList);
                                DeviceManager.getSafeGuardPrefManager(userId).putSharedString(deviceId, GsonUtil
                                        .toJson(safeGuardList));
                                EventBus.getDefault().post(new SafeGuardObtainedEvent(deviceId, safeGuardList));
                            }
                        }

                        // Both failure paths only free the tag. No event is posted, so callers
                        // keep whatever they had.
                        @Override
                        public void onResponseError(ApiRequest<ResList<SafeGuard>> apiRequest, ApiResponse<ResList<SafeGuard>> responseData) {
                            removeFromRequestQueue(requestTag);
                        }

                        @Override
                        public void onError(ApiRequest<ResList<SafeGuard>> apiRequest, String errorMsg) {
                            removeFromRequestQueue(requestTag);
                        }
                    }
            );
        }
    }

    /*===========================================设备数据更新广播==========================*/

    /**
     * 新建设备并自动绑定的时候调用
     *
     * @param device
     */
    public static void addDevice(final Device device) {
        // Inserts the device at the front after removing the first existing entry with the same
        // id, then selects it and posts a list event and a click event. For example, [A, B, C]
        // plus a new B' with B's id becomes [B', A, C]. A null device triggers a forced server
        // reload instead.
        if (device != null) {
            if (deviceList == null) {
                deviceList = new ArrayList<>();
            }
            int size = deviceList.size();
            for (int i = 0; i < size; i++) {
                Device dev = deviceList.get(i);
                if (device.deviceId.equals(dev.deviceId)) {
                    deviceList.remove(i);
                    break;
                }
            }
            deviceList.add(0, device);
            curDevice = device;
            EventBus.getDefault().post(new DeviceObtainedEvent());
            EventBus.getDefault().post(new DeviceClickEvent(device));
        } else {
            getDeviceList(true);
        }
    }

    /**
     * 设备信息放生变化时，调用此方法
     *
     * @param device
     */
    public static void updateDevice(final Device device) {
        // Replaces the first entry with the same id, keeping its position. DeviceObtainedEvent is
        // posted even when no entry matched.
        if (device == null || deviceList == null || deviceList.size() == 0) {
            return;
        }
        Device dev;
        int size = deviceList.size();
        for (int i = 0; i < size; i++) {
            dev = deviceList.get(i);
            if (device.deviceId.equals(dev.deviceId)) {
                deviceList.set(i, device);
                break;
            }
        }
        EventBus.getDefault().post(new DeviceObtainedEvent());
    }

    /**
     * 设备被删除的时候调用
     *
     * @param device
     */
    public static void delDevice(final Device device) {
        // Drops the device's in-memory function and safeguard caches. Persisted preferences,
        // portrait bitmaps and curDevice are left as they are. The list event is posted only when
        // a matching device was found and removed.
        if (device != null) {
            if (devicesFuncMap != null) {
                devicesFuncMap.remove(device.deviceId);
            }
            if (devicesSafeguardMap != null) {
                devicesSafeguardMap.remove(device.deviceId);
            }
            if (deviceList != null) {
                int size = deviceList.size();
                for (int i = 0; i < size; i++) {
                    Device dev = deviceList.get(i);
                    if (device.deviceId.equals(dev.deviceId)) {
                        deviceList.remove(i);
                        EventBus.getDefault().post(new DeviceObtainedEvent());
                        break;
                    }
                }
            }
        }

    }
    /*====================================各个功能Model数据更新广播================================*/

    /**
     * 保存或者更新DeviceConfig定位模式
     *
     * @param deviceConfig
     */
    public static void updateDeviceConfig(final String deviceId, final DeviceConfig deviceConfig) {
        if (TextUtils.isEmpty(deviceId) || !UserManager.isLogin()) {
            return;
        }
        // Changes only the first cached function whose type is "dingweimoshi", creating its extra
        // info if missing, then posts. The change is not written to preferences, and nothing
        // happens if the device has no cached functions.
        if (devicesFuncMap != null) {
            List<Function> functions = devicesFuncMap.get(deviceId);
            if (functions == null) {
                return;
            }
            for (Function function : functions) {
                if ("dingweimoshi".equals(function.type)) {
                    if (function.getExtInfo() == null) {
                        function.setExtInfo(new Function.ExtInfoEntity());
                    }
                    function.getExtInfo().setDeviceConfig(function, deviceConfig);
                    EventBus.getDefault().post(new FuncObtainedEvent(deviceId, functions));
                    break;
                }
            }
        }
    }

    /**
     * 更新随行的开启状态
     *
     * @param deviceId
     * @param isOpen
     */
    public static void updateDeviceSuxingStatus(final String deviceId, boolean isOpen) {
        if (TextUtils.isEmpty(deviceId) || !UserManager.isLogin()) {
            return;
        }
        if (devicesFuncMap != null) {
            List<Function> functions = devicesFuncMap.get(deviceId);
            if (functions == null) {
                return;
            }
            for (Function function : functions) {
                // The event is posted only when updateSuixingStatus reports a change. Like
                // updateDeviceConfig, nothing is saved to preferences.
                if ("suixing".equals(function.type) && function.updateSuixingStatus(isOpen)) {//status改变了，才更新
                    EventBus.getDefault().post(new FuncObtainedEvent(deviceId, functions));
                    break;
                }
            }
        }
    }

    /**
     * 设置下一次闹钟时间
     *
     * @param deviceId
     * @param nextTimeInSecond
     */
    public static void setClockNextTime(String deviceId, long nextTimeInSecond) {
        // Negative times and devices without cached functions are ignored. Only the first function
        // of type "naozhong" is updated, then the whole list is saved and broadcast.
        if (TextUtils.isEmpty(deviceId) || devicesFuncMap == null || nextTimeInSecond < 0) {
            return;
        }
        List<Function> functionList = devicesFuncMap.get(deviceId);
        if (functionList == null || functionList.size() == 0) {
            return;
        }
        for (Function function : functionList) {
            if ("naozhong".equals(function.type)) {
                function.setNextTime(nextTimeInSecond);
                // The store is chosen by the current user id without a login check, and a null
                // manager only skips the save, not the event.
                PreferenceManager manager = DeviceManager.getFuncPrefManager(UserManager.getUserId());
                if (manager != null) {
                    manager.putSharedString(deviceId, GsonUtil.toJson(functionList));
                }
                EventBus.getDefault().post(new FuncObtainedEvent(deviceId, functionList));
                break;
            }
        }
    }

    /**
     * 设置上课禁用状态
     *
     * @param deviceId
     * @param isInClassTime
     */
    public static void setIsInClassTime(String deviceId, boolean isInClassTime) {
        if (TextUtils.isEmpty(deviceId) || devicesFuncMap == null) {
            return;
        }
        List<Function> functionList = devicesFuncMap.get(deviceId);
        if (functionList == null || functionList.size() == 0) {
            return;
        }
        for (Function function : functionList) {
            if ("shangkejinyong".equals(function.type)) {
                // The boolean is stored as 1 or 0 on the first function of type "shangkejinyong",
                // then the list is saved and broadcast.
                function.setIsInClassTime(isInClassTime ? 1 : 0);
                PreferenceManager manager = DeviceManager.getFuncPrefManager(UserManager.getUserId());
                if (manager != null) {
                    manager.putSharedString(deviceId, GsonUtil.toJson(functionList));
                }
                EventBus.getDefault().post(new FuncObtainedEvent(deviceId, functionList));
                break;
            }
        }
    }

    /**
     * 电子围栏的添加和修改
     */
    public static void addSafeguard(String deviceId, SafeGuard safeGuard) {
        // A missing id or area makes this a no-op. A logged-out user also clears the safeguard
        // cache.
        if (TextUtils.isEmpty(deviceId) || safeGuard == null) {
            return;
        }
        String userId = UserManager.getUserId();
        if (!UserManager.isLogin() || TextUtils.isEmpty(userId)) {
            if (devicesSafeguardMap != null) {
                devicesSafeguardMap.clear();
            }
            return;
        }
        List<SafeGuard> safeGuardList;
        if (devicesSafeguardMap == null) {
            devicesSafeguardMap = new HashMap<>();
            safeGuardList = new ArrayList<>();
            devicesSafeguardMap.put(deviceId, safeGuardList);
            safeGuardList.add(safeGuard);
        } else {
            safeGuardList = devicesSafeguardMap.get(deviceId);
            // An area whose id matches one already cached is merged through copySafeguard. If that
            // merge reports false, the new area is appended anyway, so the list can then hold two
            // entries with the same id.
            boolean isCopy = false;
            if (safeGuardList != null && safeGuardList.size() != 0) {
                for (SafeGuard sg : safeGuardList) {
                    if (sg.id.equals(safeGuard.id)) {
                        isCopy = sg.copySafeguard(safeGuard);
                        break;
                    }
                }
                if (!isCopy) {
                    safeGuardList.add(safeGuard);
                }
            } else {
                if (safeGuardList == null) {
                    safeGuardList = new ArrayList<>();
                    devicesSafeguardMap.put(deviceId, safeGuardList);
                }
                safeGuardList.add(safeGuard);
            }
        }
        DeviceManager.getSafeGuardPrefManager(userId).putSharedString(deviceId, GsonUtil.toJson(safeGuardList));
        EventBus.getDefault().post(new SafeGuardObtainedEvent(deviceId, safeGuardList));
        boolean isHomeSafeguard = SafeGuard.TYPE_SAFEGUARD_HOME.equals(safeGuard.category);
        boolean isSchoolSafeguard = SafeGuard.TYPE_SAFEGUARD_SCHOOL.equals(safeGuard.category);
        boolean isOtherSafeguard = SafeGuard.TYPE_SAFEGUARD_OTHER.equals(safeGuard.category);
        // Only home, school and other categories are mirrored into the function list. Any other
        // category updates the safeguard list alone.
        if (isHomeSafeguard || isSchoolSafeguard || isOtherSafeguard) {
            List<Function> functionList;
            if (devicesFuncMap == null) {
                functionList = new ArrayList<>();
                devicesFuncMap = new HashMap<>();
                devicesFuncMap.put(deviceId, functionList);
            } else {
                functionList = devicesFuncMap.get(deviceId);
                if (functionList == null) {
                    functionList = new ArrayList<>();
                }
                devicesFuncMap.put(deviceId, functionList);
            }
            int size = functionList.size();
            boolean isFunc = false;
            if (size != 0) {
                for (int i = 0; i < size; i++) {
                    Function function = functionList.get(i);
                    // A home area updates the first "home_safeguard" function and a school area
                    // the first "school_safeguard" function, whatever their current ids. An other
                    // area updates the function whose safeguard id matches.
                    if (isHomeSafeguard) {
                        if (function.type.equals("home_safeguard")) {

                        } else {
                            continue;
                        }
                        if (function.getExtInfo() == null) {
                            function.setExtInfo(new Function.ExtInfoEntity(safeGuard));
                        } else {
                            function.getExtInfo().copySafeguard(safeGuard);
                        }
                        isFunc = true;
                        break;
                    } else if (isSchoolSafeguard) {
                        if (function.type.equals("school_safeguard")) {

                        } else {
                            continue;
                        }
                        if (function.getExtInfo() == null) {
                            function.setExtInfo(new Function.ExtInfoEntity(safeGuard));
                        } else {
                            function.getExtInfo().copySafeguard(safeGuard);
                        }
                        isFunc = true;
                        break;
                    } else if (function.getSafeguardId().equals(safeGuard.id)) {
                        if (function.getExtInfo() == null) {
                            function.setExtInfo(new Function.ExtInfoEntity(safeGuard));
                        } else {
                            function.getExtInfo().copySafeguard(safeGuard);
                        }
                        isFunc = true;
                        break;
                    }
                }
            }
            // If no function matched, a new function of type "safeguard" is appended, with an icon
            // that depends on isInGuard. This also happens for a home or school area when the list
            // has no function of that system type, for example a school area on a device without a
            // "school_safeguard" function.
            if (!isFunc) {
                Function function = new Function();
                function.type = "safeguard";
                function.displayName = safeGuard.name;
                function.setResId(safeGuard.isInGuard() ? R.mipmap.btn_another_sel : R.mipmap.btn_another_nor);
                Function.ExtInfoEntity extInfoEntity = new Function.ExtInfoEntity();
                extInfoEntity.copySafeguard(safeGuard);
                function.setExtInfo(extInfoEntity);
                functionList.add(function);
            }
            DeviceManager.getFuncPrefManager(userId).putSharedString(deviceId, GsonUtil.toJson
                    (functionList));
            EventBus.getDefault().post(new FuncObtainedEvent(deviceId, functionList));
            //重新从服务器同步功能列表，以获取服务器端的id，便于删除
            getFuncListFromServer(deviceId);
        }
    }

    /**
     * 电子围栏的删除
     */
    public static void delSafeguard(String deviceId, String safeId, String safeguardType) {
        // Only home, school and other categories are accepted, and a logged-out user clears the
        // safeguard cache. Unlike addSafeguard, no server refresh follows.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(safeId) || TextUtils.isEmpty(safeguardType)) {
            return;
        } else if (!SafeGuard.TYPE_SAFEGUARD_HOME.equals(safeguardType) &&
                !SafeGuard.TYPE_SAFEGUARD_SCHOOL.equals(safeguardType) &&
                !SafeGuard.TYPE_SAFEGUARD_OTHER.equals(safeguardType)) {
            return;
        }
        String userId = UserManager.getUserId();
        if (!UserManager.isLogin() || TextUtils.isEmpty(userId)) {
            if (devicesSafeguardMap != null) {
                devicesSafeguardMap.clear();
            }
            return;
        }
        List<SafeGuard> safeGuardList;
        int size;
        if (devicesSafeguardMap != null) {
            safeGuardList = devicesSafeguardMap.get(deviceId);
            if (safeGuardList != null) {
                SafeGuard safeGuard;
                size = safeGuardList.size();
                for (int i = 0; i < size; i++) {
                    safeGuard = safeGuardList.get(i);
                    // Removes the first area with this id, then saves and broadcasts the safeguard
                    // list. If no area matched, nothing is saved or posted here.
                    if (safeGuard.id.equals(safeId)) {
                        safeGuardList.remove(i);
                        DeviceManager.getSafeGuardPrefManager(userId).putSharedString(deviceId, GsonUtil
                                .toJson(safeGuardList));
                        EventBus.getDefault().post(new SafeGuardObtainedEvent(deviceId, safeGuardList));
                        break;
                    }
                }
            }
        }
        if (devicesFuncMap != null) {
            boolean isUpdate = false;
            List<Function> functionList = devicesFuncMap.get(deviceId);
            if (functionList != null) {
                size = functionList.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        Function function = functionList.get(i);
                        if (safeId.equals(function.getSafeguardId())) {
                            boolean isHomeSafeguard = "home_safeguard".equals(function.type);
                            boolean isSchoolSafeguard = "school_safeguard".equals(function.type);
                            boolean isOtherSafeguard = "safeguard".equals(function.type);
                            if (isHomeSafeguard || isSchoolSafeguard || isOtherSafeguard) {
                                // Home and school functions are kept and only have their area
                                // cleared by delSystemSafeGuard, and the loop goes on. A plain
                                // "safeguard" function is removed outright and the loop stops, so
                                // indexes after the removal are never read.
                                if (isHomeSafeguard || isSchoolSafeguard) {
                                    isUpdate = function.delSystemSafeGuard();
                                } else if (function.getSafeguardId().equals(safeId)) {
                                    functionList.remove(i);
                                    isUpdate = true;
                                    break;
                                }
                            }
                        }
                    }
                    // The function list is saved and broadcast only when a function reported a
                    // change.
                    if (isUpdate) {
                        DeviceManager.getFuncPrefManager(userId).putSharedString(deviceId, GsonUtil.toJson
                                (functionList));
                        EventBus.getDefault().post(new FuncObtainedEvent(deviceId, functionList));
                    }
                }
            }
        }
    }

    /*==========================清除缓存==========================*/

    /**
     * 清除设备相关的缓存
     */
    public static void clearCache() {
        // Clears the memory caches and the selected device. Preference stores and pending request
        // tags are kept, so a request still in flight can refill the caches when it answers.
        if (curDevice != null) {
            curDevice = null;
        }
        if (deviceList != null) {
            deviceList.clear();
            deviceList = null;
        }
        if (devicesFuncMap != null) {
            devicesFuncMap.clear();
            devicesFuncMap = null;
        }
        if (devicesSafeguardMap != null) {
            devicesSafeguardMap.clear();
            devicesSafeguardMap = null;
        }
        if (devicePortraitBitmapMap != null) {
            devicePortraitBitmapMap.clear();
            devicePortraitBitmapMap = null;
        }
    }

    /*===========================判断权限=============================*/

    /**
     * 判断当前选中的设备是否是未授权的用户
     *
     * @return
     */
    public static boolean isCurDeviceUnauthorized() {
        // Returns false when no device is selected. Otherwise the result depends on the selected
        // device's role.
        return curDevice != null && RoleUtils.isUnauthorizedUser(curDevice.role);
    }

    /*===========================内部方法=============================*/

    /**
     * 获取Function的SharedPreference
     *
     * @return
     */
    private static PreferenceManager getFuncPrefManager(String userId) {
        // One preference store per user, named by user id plus a suffix. Each device's list is
        // kept under its deviceId as the key.
        return PreferenceManager.getInstance(AppApplication.getInstance(), userId + "_func");
    }

    /**
     * 获取SafeGuard的SharedPreference
     *
     * @return
     */
    private static PreferenceManager getSafeGuardPrefManager(String userId) {
        return PreferenceManager.getInstance(AppApplication.getInstance(), userId + "_safeguard");
    }

    /**
     * 保存图片到内存缓存中
     *
     * @param portraitKey
     * @param bitmap
     */
    private static void storeBitmapInCache(final String portraitKey, final Bitmap bitmap) {
        // Creates the map on first use and overwrites any bitmap already under the key.
        if (devicePortraitBitmapMap == null) {
            devicePortraitBitmapMap = new HashMap<>();
        }
        devicePortraitBitmapMap.put(portraitKey, bitmap);
    }

    /**
     * 正在请求中的Tag加入请求队列中
     *
     * @param requestTag
     */
    private static void appendRequestQueue(final String requestTag) {
        // Every caller checks isRequesting first, so a tag is queued at most once at a time.
        if (requestTagList == null) {
            requestTagList = new ArrayList<>();
        }
        requestTagList.add(requestTag);
    }

    /**
     * 从请求队列中移除请求完成的Tag
     *
     * @param requestTag
     */
    private static void removeFromRequestQueue(final String requestTag) {
        if (requestTagList != null && !TextUtils.isEmpty(requestTag)) {
            // Removes one occurrence of the tag. An empty tag is ignored.
            requestTagList.remove(requestTag);
        }
    }

    /**
     * 是否正在请求中
     *
     * @param requestTag
     * @return
     */
    private static boolean isRequesting(final String requestTag) {
        // A missing queue or an empty tag always counts as not pending.
        return requestTagList != null
                && !TextUtils.isEmpty(requestTag)
                && requestTagList.contains(requestTag);
    }

}
