/*
 * Runs a single shared location client and keeps the latest valid fix in memory and in shared
 * preferences. requestLocation configures and starts the client. Each SDK update then flows
 * through mBDLocationListener, which wraps it in a MapLocation, caches it if valid and notifies
 * the current LocationListener. getCachedLocation reads the stored fix back and discards it once
 * it is older than CacheTime. stopLocation clears the listener and destroys the client, and a
 * later requestLocation builds a fresh one.
 */
package cn.lorlemex.watch.map.helper;

import android.text.TextUtils;

import cn.lorlemex.netapi.utils.GsonUtil;
import cn.lorlemex.watch.AppApplication;
import cn.lorlemex.watch.helper.PreferenceManager;
import cn.lorlemex.watch.map.MapUtil;
import cn.lorlemex.watch.map.convert.LorleMexLocationClient;
import cn.lorlemex.watch.map.convert.LorleMexLocationClientOption;
import cn.lorlemex.watch.map.convert.LorleMexLocationListener;
import cn.lorlemex.watch.map.convert.MapLocation;

import com.amap.api.location.AMapLocation;

public class LocationHelper {

    private static final String LOCATION_KEY = "BaiduMapHelper::BDLocation";
    /**
     * Serialized to JSON with Gson under LOCATION_KEY. mTime is the save time in milliseconds and
     * is used to check expiry.
     */
    static class CacheLocation {
        MapLocation mLocation;
        long mTime;
    }

    private static LocationListener mListener;
    private static LorleMexLocationClient mLocationClient = null;

    public interface LocationListener {
        void onUpdateLocation(MapLocation location);
    }

    /**
     * Cache lifetime in milliseconds: 60,000, which is one minute. It is public and mutable, so
     * changing it shifts expiry for every later read.
     */
    public static long CacheTime = 1 * 60 * 1000;

    public static MapLocation mBDLocation;

    /**
     * Static, so the same forwarding listener is registered on every client created. It reads
     * mListener at call time, so a listener swapped in later still receives updates.
     */
    private static LorleMexLocationListener mBDLocationListener = new LorleMexLocationListener(new LorleMexLocationListener.LocationChangedListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            MapLocation location = new MapLocation(aMapLocation);
            // Caching comes before notifying, so a listener that calls getCachedLocation already
            // sees this fix when it is valid. Invalid fixes are still passed to the listener but
            // are never cached.
            cacheLocation(location);
            if (mListener != null) {
                mListener.onUpdateLocation(location);
            }
        }
    });

    /**
     * Safe to call repeatedly: the existing client is reused and given a fresh option each time.
     */
    public static void requestLocation(LocationListener listener) {
        LorleMexLocationClientOption option = new LorleMexLocationClientOption();
        setLocOption(option);

        if (mLocationClient == null) {
            mLocationClient = new LorleMexLocationClient(AppApplication.getInstance().getApplicationContext());
        }

        mLocationClient.setLocationOption(option);
        // A null argument keeps the previously registered listener instead of clearing it.
        if (listener != null) {
            mListener = listener;
        }
        mLocationClient.setLocationListener(mBDLocationListener);
        mLocationClient.startLocation();
    }

    private static void setLocOption(LorleMexLocationClientOption option) {
        option.setLocationMode(LorleMexLocationClientOption.High_Accuracy);
        // Requests high-accuracy fixes every 30,000 ms (30 s).
        option.setInterval(30 * 1000L);
    }

    public static void stopLocation() {
        // Cleared first, so an update that arrives during shutdown is still cached but is not
        // delivered.
        mListener = null;
        if (mLocationClient != null) {
            // The client's stopLocation also destroys it, so the reference is dropped and
            // requestLocation will create a new client.
            mLocationClient.stopLocation();
            mLocationClient = null;
        }
    }

    private static void cacheLocation(MapLocation location) {
        if(MapUtil.isLocationValid(location)){
            mBDLocation = location;
            CacheLocation cache = new CacheLocation();
            cache.mTime = System.currentTimeMillis();
            cache.mLocation = location;
            PreferenceManager.getInstance().putSharedString(LOCATION_KEY, GsonUtil.toJson(cache));
        }
    }

    public static MapLocation getCachedLocation() {
        String cacheStr = PreferenceManager.getInstance().getSharedString(LOCATION_KEY, "");
        if (!TextUtils.isEmpty(cacheStr)) {
            CacheLocation cache = GsonUtil.fromJson(cacheStr, CacheLocation.class);
            // Example: a fix saved at 1,000,000 ms is still returned at 1,050,000, because
            // 1,060,000 is later. At 1,070,000 it has expired. A null result from Gson also falls
            // through to removal.
            if(cache != null && (cache.mTime + CacheTime > System.currentTimeMillis())){
                if (cache.mLocation != null && MapUtil.isLocationValid(cache.mLocation)) {
                    // Also refreshes the in-memory copy, so mBDLocation matches what is returned.
                    mBDLocation = cache.mLocation;
                    return mBDLocation;
                }
            }
            // expired or invalid cache is discarded
            PreferenceManager.getInstance().removeShare(LOCATION_KEY);
        }
        return null;
    }

}
