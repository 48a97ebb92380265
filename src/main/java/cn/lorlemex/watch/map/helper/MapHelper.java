/*
 * Holds zoom-level constants and caps an AMap's zoom. zoomMapMaxLevel zooms out with an animation
 * only when the current camera zoom is above the limit, and it never zooms in.
 */
package cn.lorlemex.watch.map.helper;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;

/**
 * 地图帮助类
 */
public class MapHelper {

    /**
     * 地图初始化。
     */
    public static void initMap(Context context) {
    }

    /**
     * 默认缩放级别
     */
    public static final int LEVEL_MAX_ZOOM_DEF = 10;

    /**
     * 只有一个marker的时候设置的缩放级别
     */
    public static final int LEVEL_MAX_ZOOM_ONE_POINT = 15;

    /**
     * 最大缩放级别 14
     */
    public static final int LEVEL_MAX_ZOOM = 14;

    /**
     * 地图缩放级别超过最大级别时缩放到最大级别
     */
    public static void zoomMapMaxLevel(AMap aMap) {
        // Applies the default cap of LEVEL_MAX_ZOOM.
        zoomMapMaxLevel(aMap, LEVEL_MAX_ZOOM);
    }

    /**
     * 地图缩放级别超过指定级别时缩放到指定级别
     */
    public static void zoomMapMaxLevel(AMap aMap, int zoom) {
        // Example: with a limit of 14, a camera at zoom 16.5 animates to 14, while one at 12 is
        // left alone. A null map or camera position makes the call a no-op.
        if (aMap != null && aMap.getCameraPosition() != null && aMap.getCameraPosition().zoom > zoom) {
            aMap.animateCamera(CameraUpdateFactory.zoomTo(zoom));
        }
    }

}
