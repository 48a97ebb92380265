/*
 * Shows the places of one search as default pins and moves the camera to them. The list is fixed
 * at construction. addOverlayOnMap redraws it after removing this overlay's earlier pins, and
 * stores each pin's list index in its MarkerExt. zoomToSpan chooses the camera move by the number
 * of places, and the static getInfoWindow builds a popup from whatever place a marker carries.
 */
package cn.lorlemex.watch.map.overlay;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.map.MapUtil;
import cn.lorlemex.watch.map.MarkerExt;
import cn.lorlemex.watch.map.convert.SearchPoiInfo;
import cn.lorlemex.watch.util.DensityUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The places found by a POI search, one marker each (MarkerExt type 35 carrying the SearchPoiInfo).
 */
public class PoiOverlay {

    private List<SearchPoiInfo> poiInfos;
    private List<Marker> markerList = new ArrayList<>();

    public PoiOverlay(List<SearchPoiInfo> poiInfos) {
        this.poiInfos = poiInfos;
    }

    public void addOverlayOnMap(AMap mMap) {
        // A null map or list leaves any earlier pins in place, since the removal comes after this
        // check.
        if (mMap == null || poiInfos == null) {
            return;
        }
        // Clearing first keeps a repeated call from stacking duplicate pins.
        removeFromMap();
        for (int i = 0; i < poiInfos.size(); i++) {
            SearchPoiInfo poiInfo = poiInfos.get(i);
            Marker marker = mMap.addMarker(new MarkerOptions()
                    .position(poiInfo.getLatLng())
                    .icon(BitmapDescriptorFactory.defaultMarker())
                    .title(poiInfo.getTitle()));
            MarkerExt markerExt = new MarkerExt(MarkerExt.TYPE_MARKER_POI);
            // The index is the place's position in poiInfos.
            markerExt.index = i;
            markerExt.extModel = poiInfo;
            marker.setObject(markerExt);
            markerList.add(marker);
        }
    }

    public void removeFromMap() {
        for (Marker marker : markerList) {
            marker.remove();
        }
        markerList.clear();
    }

    /**
     * Centres a single place at the default zoom, or fits the map to all of them.
     */
    public void zoomToSpan(AMap mMap) {
        if (mMap == null || poiInfos == null || poiInfos.isEmpty()) {
            return;
        }
        // A single place has no span to fit, so it is centred instead.
        if (poiInfos.size() == 1) {
            MapUtil.moveToPoint(mMap, poiInfos.get(0).getLatLng());
            return;
        }
        LatLng[] points = new LatLng[poiInfos.size()];
        for (int i = 0; i < points.length; i++) {
            points[i] = poiInfos.get(i).getLatLng();
        }
        // The bounds enclose every place, and the 50 dp padding, converted to pixels, keeps the
        // outermost pins off the screen edge.
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(MapUtil.getLatLngBounds(points), DensityUtil.dip2px(50)));
    }

    /**
     * The name and address of a type-35 marker's place; null for other markers.
     */
    public static View getInfoWindow(Context context, Marker marker) {
        if (context == null || marker == null || !(marker.getObject() instanceof MarkerExt)
                || !(((MarkerExt) marker.getObject()).extModel instanceof SearchPoiInfo)) {
            return null;
        }
        SearchPoiInfo poiInfo = (SearchPoiInfo) ((MarkerExt) marker.getObject()).extModel;
        View infoView = LayoutInflater.from(context).inflate(R.layout.popup_map_info, null);
        ((TextView) infoView.findViewById(R.id.tv_title_map_info)).setText(poiInfo.getTitle());
        TextView address = (TextView) infoView.findViewById(R.id.tv_details_location);
        address.setText(poiInfo.getAddress());
        // An empty address hides its row.
        address.setVisibility(TextUtils.isEmpty(poiInfo.getAddress()) ? View.GONE : View.VISIBLE);
        // The stay-time row is GONE, not INVISIBLE as in history popups, so this popup shrinks to
        // the title and address.
        infoView.findViewById(R.id.tv_stay_time).setVisibility(View.GONE);
        return infoView;
    }
}
