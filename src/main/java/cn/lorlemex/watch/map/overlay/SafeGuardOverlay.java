/*
 * Shows one safe-area zone on the map as a translucent circle with a centre marker. The
 * constructor turns the SafeGuard into circle and marker options. addOverlayOnMap then creates
 * both shapes and tags the marker with a MarkerExt holding the SafeGuard. getInfoWindow reads that
 * tag to show the zone name, and removeFromMap takes the shapes off the map.
 */
package cn.lorlemex.watch.map.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.map.MarkerExt;
import cn.lorlemex.watch.map.convert.LatLngConvertUtil;
import cn.lorlemex.watch.model.SafeGuard;
import cn.lorlemex.watch.util.DensityUtil;
import cn.lorlemex.watch.util.ResUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SafeGuardOverlay {

    private Marker marker;
    private List<Marker> markerList;
    private Circle circle; // 透明圆形
    private CircleOptions circleOptions;
    private MarkerOptions markerOptions;
    private SafeGuard safeGuard;
    private boolean hasCenter;

    /**
     * The zone radius is cast to int, which drops fractional metres: 150.7 becomes 150.
     */
    public SafeGuardOverlay(SafeGuard safeGuard, boolean hasCenter) {
        this.safeGuard = safeGuard;
        this.hasCenter = hasCenter;

        LatLng cenLatLng = LatLngConvertUtil.getLatLng(safeGuard);
        int radius = (int) safeGuard.radius;

        // 透明圆形
        circleOptions = new CircleOptions().center(cenLatLng).radius(radius) // <<< 单位为：米
                .strokeColor(ResUtil.getColor(R.color.color_8091C20C)).fillColor(ResUtil.getColor(R.color.color_339CD20A))
                .strokeWidth(DensityUtil.dip2px(1)); // << 宽度单位：像素

        // hasCenter picks a visible point icon or the hidden marker icon. Either way a marker
        // exists to carry the tag and anchor the info window.
        markerOptions = new MarkerOptions()
                .position(cenLatLng)
                .icon(hasCenter ? BitmapDescriptorFactory.fromResource(R.mipmap.icon_safearea_point) :
                        BitmapDescriptorFactory.fromResource(R.drawable.icon_safearea_marker_hide)).anchor(0.5f, 0.5f).title(" ");
    }

    /**
     * mMap must be non-null, since it is used without a check. The list is reset on each call so
     * it holds only the marker from the latest call.
     */
    public void addOverlayOnMap(AMap mMap) {
        if (circleOptions != null && markerOptions != null) {
            circle = mMap.addCircle(circleOptions);

            if (markerList == null) {
                markerList = new ArrayList<>();
            } else {
                markerList.clear();
            }

            marker = mMap.addMarker(markerOptions);
            markerList.add(marker);
            MarkerExt markerExt = new MarkerExt(MarkerExt.TYPE_MARKER_SAFE);
            markerExt.extModel = safeGuard;
            marker.setObject(markerExt);
        }
    }

    /**
     * The list and the circle reference are not cleared here; a later addOverlayOnMap clears the
     * list before refilling it.
     */
    public void removeFromMap() {
        if (markerList != null && markerList.size() > 0) {
            Iterator<Marker> markerIterator = markerList.iterator();
            while (markerIterator.hasNext()) {
                Marker marker = markerIterator.next();
                marker.remove();
            }
        }

        if (circle != null) {
            circle.remove();
        }
    }

    /**
     * Accepts any MarkerExt and casts its extModel to SafeGuard, so callers must pass only markers
     * tagged by addOverlayOnMap.
     */
    public static View getInfoWindow(Context context, Marker marker) {
        if (context == null || marker == null || marker.getObject() == null ||
                !(marker.getObject() instanceof MarkerExt)) {
            return null;
        }

        SafeGuard safeGuard = (SafeGuard) ((MarkerExt) marker.getObject()).extModel;
        if (safeGuard == null) {
            return null;
        }
        View infoView = LayoutInflater.from(context).inflate(R.layout.popup_map_info_safeguard, null);

        /**
         * 通过infoView 获取自定义View中的对应组件，并对组件进行设置
         */
        TextView mTVName = (TextView) infoView.findViewById(R.id.tv_name_safegurad);
        // The zone name is placed into a localised format string.
        mTVName.setText(String.format(ResUtil.getString(R.string.xliff_pop_safe_name), safeGuard.name));
        return infoView;
    }

    public Marker getMarker() {
        return marker;
    }

    public boolean hasCenter(){return hasCenter;}


    public SafeGuard getSafeGuard(){
        return safeGuard;
    }

}
