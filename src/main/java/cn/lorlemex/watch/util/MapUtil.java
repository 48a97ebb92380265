/*
 * Static helpers that turn a location fix into a converted map coordinate and move a map's camera
 * to frame given points: one point is centered at a fixed zoom, several are fitted inside their
 * bounding box.
 */
package cn.lorlemex.watch.util;

import cn.lorlemex.watch.helper.BaiduMapHelper;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapUtil {

    public static LatLng getLatLng(BDLocation bdLocation) {
        if (bdLocation != null) {
            LatLng sampleLatLng = new LatLng(bdLocation.getLatitude(), bdLocation
                    .getLongitude());
            // The raw latitude and longitude go through BaiduMapHelper.coordinateConvert before
            // being returned; a null location yields null.
            return BaiduMapHelper.coordinateConvert(sampleLatLng);
        }
        return null;
    }

    public static void zoomToSpan(BaiduMap baiduMap, LatLng... latLngs) {
        if (baiduMap == null || latLngs == null || latLngs.length == 0) return;
        MapStatusUpdate mapStatusUpdate;
        if (latLngs.length == 1) {
            // When the map is already centered on the only point, the method returns early and
            // makes no camera move.
            if (baiduMap.getMapStatus() != null && BaiduMapHelper.isSameLatLng(baiduMap.getMapStatus().target, latLngs[0]))
                return;
            // 地图层级 当一个点的时候
            MapStatus mMapStatus = new MapStatus.Builder().target(latLngs[0]).zoom(13.0F).build();
            mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        } else {
            // With two or more points, the bounds are widened to include each one, so the view
            // fits them all.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng latLng : latLngs) {
                builder.include(latLng);
            }
            mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build());
        }
        baiduMap.setMapStatus(mapStatusUpdate);
    }
}
