/*
 * Wraps one process-wide Baidu LocationClient: requestLocation configures and starts it and sends
 * each fix to a single registered listener, and stopLocation drops that listener and stops the
 * client. Every valid fix is kept in mBDLocation and also saved to shared preferences as JSON
 * together with the time it arrived. getCachedLocation reads that record back only while it is
 * younger than CacheTime and still valid, and removes it otherwise. The class also supplies
 * coordinate helpers: near-equality, a bearing angle between two points, conversion through the
 * SDK's CoordinateConverter, and a pair of closed-form formulas to and from bd09ll.
 */
package cn.lorlemex.watch.helper;

import android.text.TextUtils;

import cn.lorlemex.netapi.utils.GsonUtil;
import cn.lorlemex.watch.AppApplication;
import cn.lorlemex.watch.util.LogUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

/**
 * Description: map-relative toolkit
 */

public class BaiduMapHelper {

    /**
     * Preference key under which the JSON-serialised CacheLocation is stored.
     */
    private static final String LOCATION_KEY = "BaiduMapHelper::BDLocation";
    public static BDLocation mBDLocation;// cache the last valid location

    /**
     * Created when the class loads, from the application context, so AppApplication's instance
     * must already exist the first time this class is touched.
     */
    private static LocationClient mLocationClient = new LocationClient(AppApplication.getInstance().getApplicationContext());
    private static LocationListener mListener;
    /**
     * Public and mutable; getCachedLocation reads it at each call, so a change applies to records
     * that are already stored.
     */
    public static long CacheTime = 60 * 1000;// ms

    public static void requestLocation(LocationListener listener) {
        LocationClientOption option = new LocationClientOption();

        setLocOption(option);

        mLocationClient.setLocOption(option);

        // A null listener keeps the previous one, so a repeat call without a listener still
        // delivers fixes to the old receiver.
        if (listener != null) {
            mListener = listener;
        }

        mLocationClient.registerLocationListener(mBDLocationListener);
        mLocationClient.start();
        // After start, requestLocation asks for a fix right away instead of waiting for the first
        // periodic scan.
        mLocationClient.requestLocation();
        LogUtil.d("请求定位!!!!!!!!!!");
    }

    private static void setLocOption(LocationClientOption option) {
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//Battery_Saving低功耗模式
        option.setCoorType("gcj02");// 返回国测局经纬度坐标系
        // The periodic scan interval is 100000 ms, which is 100 seconds.
        option.setScanSpan(100000);
        option.setIsNeedAddress(true);// 返回位置
        option.setNeedDeviceDirect(true);// 返回手机朝向
        option.setIsNeedLocationDescribe(true);
        option.setPriority(2);
    }

    public static void stopLocation() {
        // The listener is cleared before the client stops, so a callback that arrives during
        // shutdown only updates the cache.
        mListener = null;
        mLocationClient.stop();
        mLocationClient.unRegisterLocationListener(mBDLocationListener);
    }

    private static BDLocationListener mBDLocationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Caching happens before forwarding, so mBDLocation already holds this fix, if it is
            // valid, when the listener runs.
            cacheLocation(bdLocation);
            if (mListener != null) {
                mListener.onUpdateLocation(bdLocation);
            }
        }
    };

    public interface LocationListener {
        void onUpdateLocation(BDLocation bdLocation);
    }

    /**
     * Serialised record: the fix and the wall-clock milliseconds at which it was received.
     */
    static class CacheLocation {
        BDLocation mLocation;
        long mTime;
    }

    private static void cacheLocation(BDLocation bdLocation) {
        // Invalid fixes neither replace mBDLocation nor overwrite the stored record.
        if (isLocationValid(bdLocation)) {
            mBDLocation = bdLocation;
            CacheLocation cacheLocation = new CacheLocation();
            cacheLocation.mTime = System.currentTimeMillis();
            cacheLocation.mLocation = bdLocation;
            PreferenceManager.getInstance().putSharedString(LOCATION_KEY, GsonUtil.toJson(cacheLocation));
        }
    }

    /**
     * 获取缓存的位置
     *
     * @return
     */
    public static BDLocation getCachedLocation() {
        String cacheLocationJson = PreferenceManager.getInstance().getSharedString(LOCATION_KEY, "");
        if (!TextUtils.isEmpty(cacheLocationJson)) {
            CacheLocation cacheLocation = GsonUtil.fromJson(cacheLocationJson, CacheLocation.class);
            // Example: a record saved at 1,000,000 ms with CacheTime 60,000 is returned while the
            // current time is below 1,060,000; after that it is removed and null is returned. A
            // record that parses to null or holds an invalid location is removed in the same way.
            if (cacheLocation != null && cacheLocation.mTime + CacheTime > System.currentTimeMillis()
                    && cacheLocation.mLocation != null && isLocationValid(cacheLocation.mLocation)) {
                mBDLocation = cacheLocation.mLocation;
                return mBDLocation;
            } else {
                PreferenceManager.getInstance().removeShare(LOCATION_KEY);
            }
        }
        return null;
    }

    public static boolean isLocationValid(BDLocation bdLocation) {
        // Rejects null, an exact zero on either axis (so a point on the equator fails too) and
        // Double.MIN_VALUE on either axis.
        if (bdLocation != null &&
                (bdLocation.getLongitude() != 0 && bdLocation.getLatitude() != 0)
                && (bdLocation.getLongitude() != Double.MIN_VALUE && bdLocation.getLatitude() != Double.MIN_VALUE)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSameLatLng(LatLng latLng1, LatLng latLng2) {
        if (latLng1 == null || latLng2 == null) return false;
        // The tolerance is 1e-7 degrees, checked on each axis separately; a null argument gives
        // false even when both are null.
        if (Math.abs(latLng1.latitude - latLng2.latitude) < 0.0000001 && Math.abs(latLng1.longitude - latLng2.longitude) < 0.0000001) {
            return true;
        }
        return false;
    }

    public static double angleBetween(LatLng src, LatLng dst) {
        double xDiff = 0, yDiff = 0;
        double radian = 0;
        double angle = 0;
        // Returns degrees, treating longitude and latitude as flat x and y. On equal latitudes the
        // result is 90 when src lies east of dst and 270 otherwise, including identical points. On
        // equal longitudes it is 0 when dst is north and 180 when it is south. Any other case
        // gives atan2 in the range -180 to 180; for example src (0,0) and dst (1,1) gives xDiff
        // -1, yDiff 1 and -45.
        if (src.latitude == dst.latitude) {
            if (src.longitude > dst.longitude) {
                angle = 90;
            } else {
                angle = 270;
            }
        } else if (src.longitude == dst.longitude) {
            angle = src.latitude < dst.latitude ? 0 : 180;
        } else {
            xDiff = src.longitude - dst.longitude;
            yDiff = dst.latitude - src.latitude;
            radian = Math.atan2(xDiff, yDiff);
            angle = radian * 180d / Math.PI;
        }
        return angle;
    }


    /**
     * 坐标转换
     *
     * @param latLng 原始坐标
     * @return
     */
    public static LatLng coordinateConvert(LatLng latLng) {
        // 将常用地图坐标转换成百度坐标
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.COMMON);
        // latLng待转换坐标
        converter.coord(latLng);
        LatLng desLatLng = converter.convert();
        return desLatLng;
    }

    /**
     * Used as the scale factor inside the sin and cos terms of both bdEncrypt and bdDecrypt.
     */
    static double xPi = 52.35987755982988;/* PI * 3000 / 180.0 */

    /**
     * 百度坐标系（bd09ll)
     */
    public static LatLng bdEncrypt(LatLng gg) {
        double x = gg.longitude, y = gg.latitude;
        // Converts to polar form, adds 0.00002·sin(lat·xPi) to the radius and
        // 0.000003·cos(lon·xPi) to the angle, then converts back and shifts by +0.0065 longitude
        // and +0.006 latitude.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * xPi);
        double bdLng = z * Math.cos(theta) + 0.0065;
        double bdLat = z * Math.sin(theta) + 0.006;
        LatLng temp = new LatLng(bdLat, bdLng);
        return temp;
    }

    /**
     * 百度坐标系（bd09ll)
     *
     */
    public static LatLng bdDecrypt(LatLng bd) {
        // Removes the shifts first, then subtracts perturbations computed from the shifted values
        // rather than the original ones, so the result is a close approximation of the inverse of
        // bdEncrypt, not an exact one.
        double x = bd.longitude - 0.0065, y = bd.latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        double ggLng = z * Math.cos(theta);
        double bgLat = z * Math.sin(theta);
        return new LatLng(bgLat, ggLng);
    }
}
