/*
 * Static map helpers built on AMap types: point equality with a tolerance, bounding boxes, a
 * heading between two points, camera moves, a safeguard containment test and location validity
 * checks. The constants set the default zoom and the two timings that BaseMapFragment.zoomMap
 * uses.
 */
package cn.lorlemex.watch.map;

import cn.lorlemex.watch.map.convert.MapLocation;
import cn.lorlemex.watch.model.SafeGuard;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * 地图依赖高德的相关计算方法汇总
 */
public class MapUtil {

    public static final int LEVEL_MAP_ZOOM_DEF = 13;
    /**
     * zoomMap drops calls closer than this many ms to its last zoom.
     */
    public static final long INTERVAL_ZOOM_MAP_TIME_IN_MILLS = 200;
    /**
     * zoomMap waits until this many ms after the fragment's onCreate before its first zoom.
     */
    public static final long DELAY_ZOOM_MAP_TIME_IN_MILLS = 3000;

    /**
     * 判断两个点是否相同
     *
     * @param latLng1 点1
     * @param latLng2 点2
     * @return 是否相同
     */
    public static boolean isSameLatLng(LatLng latLng1, LatLng latLng2) {
        // Null on either side gives false; each axis must differ by less than 1e-7 degrees.
        return latLng1 != null
                && latLng2 != null
                && Math.abs(latLng1.latitude - latLng2.latitude) < 0.0000001
                && Math.abs(latLng1.longitude - latLng2.longitude) < 0.0000001;
    }

    /**
     * 通过点列表构造包含所有点的矩形
     */
    public static LatLngBounds getLatLngBounds(LatLng... pointList) {
        LatLngBounds bounds = null;
        // A null or empty array returns null; null points are skipped.
        if (pointList != null && pointList.length != 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng point : pointList) {
                if (point != null) {
                    builder.include(point);
                }
            }
            bounds = builder.build();
        }
        return bounds;
    }

    /**
     * 根据两个点计算角度
     *
     * @return 角度
     */
    public static int angleBetween(LatLng from, LatLng to) {
        int angle = 0;
        // Degrees clockwise from north using flat lat/lon deltas; e.g. (0,0) to (1,1) gives 45.
        // Equal latitudes give 90 or 270, including 270 for identical points; equal longitudes
        // give 0 northward and 180 southward. The atan2 branch
        // gives negatives westward, e.g. -45. Null arguments throw.
        if (from.latitude == to.latitude) {
            angle = to.longitude > from.longitude ? 90 : 270;
        } else if (from.longitude == to.longitude) {
            angle = to.latitude > from.latitude ? 0 : 180;
        } else {
            double offsetLon = to.longitude - from.longitude;
            double offsetLat = to.latitude - from.latitude;
            // The cast truncates toward zero: a longitude delta of 2 and a latitude delta of 1
            // give atan2 = 63.43 degrees, returned as 63.
            angle = (int) (Math.atan2(offsetLon, offsetLat) * 180 / Math.PI);
        }
        return angle;
    }

    public static void moveToPoint(AMap mMap, LatLng point) {
        // Uses zoom level LEVEL_MAP_ZOOM_DEF (13).
        moveToPoint(mMap, point, LEVEL_MAP_ZOOM_DEF);
    }

    public static void moveToPoint(AMap mMap, LatLng point, int zoomLevel) {
        // A null map or point is ignored; otherwise the camera animates to the point.
        if (mMap != null && point != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, zoomLevel));
        }
    }

    public static boolean isLatLngInSafeGuard(LatLng point, SafeGuard safeGuard) {
        boolean isInSafeGuard = false;
        if (point != null && safeGuard != null) {
            LatLng latLng = new LatLng(safeGuard.getLat(), safeGuard.getLon());
            // The straight-line distance in meters is truncated to an int before the strict
            // comparison: 99.8 m becomes 99, inside a radius of 100, while 100.2 m becomes 100,
            // outside. A distance of exactly -1 is treated as outside.
            int distance = (int) AMapUtils.calculateLineDistance(point, latLng);
            // 如果两点距离小于半径，即点在安全核心内
            if (distance != -1 && distance < safeGuard.radius) {
                isInSafeGuard = true;
            }
        }
        return isInSafeGuard;
    }

    public static boolean isLocationValid(AMapLocation location) {
        // Rejects null, and an exact 0 or Double.MIN_VALUE on either axis; any other value passes,
        // including negatives.
        return location != null
                && location.getLongitude() != 0
                && location.getLatitude() != 0
                && location.getLongitude() != Double.MIN_VALUE
                && location.getLatitude() != Double.MIN_VALUE;
    }

    public static boolean isLocationValid(MapLocation location) {
        // Same checks as the AMapLocation overload, applied to MapLocation.
        return location != null
                && location.getLongitude() != 0
                && location.getLatitude() != 0
                && location.getLongitude() != Double.MIN_VALUE
                && location.getLatitude() != Double.MIN_VALUE;
    }
}
