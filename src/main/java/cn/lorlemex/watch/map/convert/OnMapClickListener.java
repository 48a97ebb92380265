/*
 * Re-declares AMap's map-click callback in the app's package, so implementations can be registered
 * wherever AMap.OnMapClickListener is expected.
 */
package cn.lorlemex.watch.map.convert;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;

public interface OnMapClickListener extends AMap.OnMapClickListener {
    @Override
    public void onMapClick(LatLng latlng);
}
