/*
 * Draws one day's track from a list of LocationPoint and turns marker clicks into point
 * selections. setData only stores the points, and addOverlayOnMap draws them after removing the
 * previous markers and polyline. The markers stay in markerList in point order, so moveToMarker
 * can reach a point by its index. The constructor scales the five icon sizes once from one image.
 * onMarkerClick passes a marker's stored index to onHistoryNodeClick, which tells the listener and
 * pans the camera. The static getInfoWindow builds a popup for any history marker from the point
 * the marker carries.
 */
package cn.lorlemex.watch.map.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.map.MapUtil;
import cn.lorlemex.watch.map.MarkerExt;
import cn.lorlemex.watch.map.convert.LatLngConvertUtil;
import cn.lorlemex.watch.model.LocationPoint;
import cn.lorlemex.watch.util.BitmapUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 历史轨迹覆盖物管理类 (one day's track: a marker per point, pointing to the next one,
 * sized by the stay time, joined by a polyline; markers are MarkerExt type 15 carrying the point)
 */
public class HistoryOverlay {

    /**
     * Replaced on every addOverlayOnMap call, so camera moves go to the map last drawn on.
     */
    private AMap mMap;
    /**
     * Kept by reference as given, so later changes to the caller's list show at the next draw.
     */
    private List<LocationPoint> locationPoints;
    private OnHistoryPointClickListener onHistoryPointClickListener;

    /**
     * Markers of the last draw in point order, so a marker's position in this list is its point's
     * index in locationPoints.
     */
    private List<Marker> markerList = new ArrayList<>();
    private Polyline polyline;

    /**
     * All five stay null when the source image can't be loaded; markers then get the map's default
     * icon.
     */
    private Bitmap arrowBitmapL0;           // 节点图L0
    private Bitmap arrowBitmapL1;           // 节点图L1
    private Bitmap arrowBitmapL2;           // 节点图L2
    private Bitmap arrowBitmapL3;           // 节点图L3
    private Bitmap arrowBitmapL4;           // 节点图L4

    public HistoryOverlay(Context context, AMap aMap) {
        this.mMap = aMap;

        // 初始化不同等级的节点图
        Bitmap arrowBitmap = BitmapUtil.getBitmapFromResource(R.mipmap.icon_safearea_fixpoint);
        if (arrowBitmap != null) {
            // Each level scales width and height by its LocationPoint factor and truncates to
            // whole pixels; a factor of 1.5 on a 45 px image would give (int) 67.5 = 67 px.
            arrowBitmapL0 = scale(arrowBitmap, LocationPoint.LEVEL_STAY_TIME_1);
            arrowBitmapL1 = scale(arrowBitmap, LocationPoint.LEVEL_STAY_TIME_2);
            arrowBitmapL2 = scale(arrowBitmap, LocationPoint.LEVEL_STAY_TIME_3);
            arrowBitmapL3 = scale(arrowBitmap, LocationPoint.LEVEL_STAY_TIME_4);
            arrowBitmapL4 = scale(arrowBitmap, LocationPoint.LEVEL_STAY_TIME_5);
        }
    }

    private static Bitmap scale(Bitmap bitmap, double scale) {
        return BitmapUtil.zoomBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale));
    }

    public interface OnHistoryPointClickListener {
        void onPointClick(List<LocationPoint> locationPoints, int clickIndex);
    }

    /**
     * 更新历史节点数据
     */
    public void setData(List<LocationPoint> locationPoints) {
        // Only stores the list; nothing is drawn until addOverlayOnMap.
        this.locationPoints = locationPoints;
    }

    public void setOnHistoryPointClickListener(OnHistoryPointClickListener onHistoryPointClickListener) {
        this.onHistoryPointClickListener = onHistoryPointClickListener;
    }

    /**
     * The positions of all points, in order; empty when there are none.
     */
    public List<LatLng> getLatLngList() {
        List<LatLng> latLngs = new ArrayList<>();
        if (locationPoints != null) {
            for (LocationPoint locationPoint : locationPoints) {
                // The points are converted one by one, so the list holds map coordinates in the
                // same order as locationPoints.
                latLngs.add(LatLngConvertUtil.getLatLng(locationPoint));
            }
        }
        return latLngs;
    }

    /**
     * Replaces what this overlay drew before with the current points.
     */
    public void addOverlayOnMap(AMap aMap) {
        // Clearing comes first, so a call with no points or no map still removes the old track.
        removeFromMap();
        mMap = aMap;
        if (mMap == null || locationPoints == null || locationPoints.size() == 0) {
            return;
        }

        // 判定节点icon显示等级: 5 min, 10 min, 30 min, 2 h; longer gets level 4
        long levelStayTime0 = 1000 * 60 * 5;
        long levelStayTime1 = 1000 * 60 * 10;
        long levelStayTime2 = 1000 * 60 * 30;
        long levelStayTime3 = 1000 * 60 * 60 * 2;

        // Kept from one pass of the loop to the next: the last point has no next point and keeps
        // the angle from the point before it; a single point stays at 0.
        float rotate = 0;                                                                       // Marker旋转角度
        // Used for every point when there are five or fewer, so short tracks show one size.
        Bitmap arrowBitmap = arrowBitmapL2;                                                     // 默认节点图
        List<LatLng> latLngs = getLatLngList();
        int size = locationPoints.size();
        for (int i = 0; i < size; i++) { // 遍历所有经纬度，计算旋转角度
            LocationPoint locationPoint = locationPoints.get(i);
            LatLng curPoint = latLngs.get(i);
            if (i < size - 1) {
                // Turns the marker toward the following point.
                rotate = (float) MapUtil.angleBetween(curPoint, latLngs.get(i + 1));
            }

            // 节点数量超过5个，则根据停留时长选用相应等级的节点图
            if (size > 5) {
                // residenceTime is in seconds, and the long factor keeps the product from
                // overflowing int. For example, 900 s becomes 900000 ms, which is above the 10 min
                // bound (600000 ms) and within 30 min, so the point gets L2.
                long stayTime = locationPoint.residenceTime * 1000L; // 转换成毫秒
                // Each bound is inclusive: a stay of exactly 5 min still gets L0.
                if (stayTime <= levelStayTime0) {
                    arrowBitmap = arrowBitmapL0;
                } else if (stayTime <= levelStayTime1) {
                    arrowBitmap = arrowBitmapL1;
                } else if (stayTime <= levelStayTime2) {
                    arrowBitmap = arrowBitmapL2;
                } else if (stayTime <= levelStayTime3) {
                    arrowBitmap = arrowBitmapL3;
                } else {
                    arrowBitmap = arrowBitmapL4;
                }
            }
            // Anchoring at the centre puts the icon's middle on the point, so the rotation turns
            // it in place.
            MarkerOptions markerOptions = new MarkerOptions().position(curPoint).anchor(0.5f, 0.5f)
                    .zIndex(10).rotateAngle(rotate).title(" ");
            if (arrowBitmap != null) {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(arrowBitmap));
            }
            Marker marker = mMap.addMarker(markerOptions);
            // The MarkerExt lets onMarkerClick and getInfoWindow get from a marker back to its
            // point.
            MarkerExt markerExt = new MarkerExt(MarkerExt.TYPE_MARKER_HISTORY);
            // indexOf gives the first point equal to this one.
            markerExt.index = locationPoints.indexOf(locationPoint);
            markerExt.extModel = locationPoint;
            marker.setObject(markerExt);
            markerList.add(marker);
        }

        // A polyline needs at least two points.
        if (latLngs.size() > 1) {
            polyline = mMap.addPolyline(new PolylineOptions().width(10).color(Color.parseColor("#9CD20A")).addAll(latLngs));
        }
    }

    public void removeFromMap() {
        for (Marker marker : markerList) {
            // After the markers are removed from the map the list is emptied, so a second call
            // does nothing.
            marker.remove();
        }
        markerList.clear();
        if (polyline != null) {
            // Set to null so a later call doesn't remove it again.
            polyline.remove();
            polyline = null;
        }
    }

    /**
     * A click on one of this overlay's markers tells the listener and centres the point; the map
     * shows its info window.
     */
    public boolean onMarkerClick(Marker marker) {
        // Only markers this overlay drew that carry a MarkerExt are passed on; others are ignored.
        if (marker != null && markerList.contains(marker) && marker.getObject() instanceof MarkerExt) {
            onHistoryNodeClick(((MarkerExt) marker.getObject()).index);
        }
        return true;
    }

    public boolean onHistoryNodeClick(int clickIndex) {
        // A missing list or an out-of-range index returns without telling the listener.
        if (locationPoints == null || clickIndex < 0 || locationPoints.size() <= clickIndex) {
            return false;
        }
        if (onHistoryPointClickListener != null) {
            // The listener gets the whole list with the index, so it can read neighbouring points
            // too.
            onHistoryPointClickListener.onPointClick(locationPoints, clickIndex);
        }
        moveToClickPoint(LatLngConvertUtil.getLatLng(locationPoints.get(clickIndex)));
        return false;
    }

    /**
     * Shows the info window of the point at index and centres it, without telling the listener
     * (the caller has already selected it).
     */
    public void moveToMarker(int index) {
        // Indexes markerList, which matches point indices because markers are added in point
        // order; before any draw the list is empty and nothing happens.
        if (index < 0 || index >= markerList.size()) {
            return;
        }
        Marker marker = markerList.get(index);
        marker.showInfoWindow();
        moveToClickPoint(marker.getPosition());
    }

    /**
     * 将被点击的节点移动到屏幕中间
     */
    private void moveToClickPoint(LatLng latLng) {
        if (mMap != null && latLng != null) {
            // Pans to the point and keeps the current zoom.
            mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    /**
     * The info window of a type-15 marker: where the point was, its place and stay time.
     */
    public static View getInfoWindow(Context context, Marker marker) {
        // Returns null for any marker not carrying a LocationPoint.
        if (context == null || marker == null || !(marker.getObject() instanceof MarkerExt)
                || !(((MarkerExt) marker.getObject()).extModel instanceof LocationPoint)) {
            return null;
        }
        LocationPoint locationPoint = (LocationPoint) ((MarkerExt) marker.getObject()).extModel;
        View infoView = LayoutInflater.from(context).inflate(R.layout.popup_map_info, null);

        TextView mTVTitle = (TextView) infoView.findViewById(R.id.tv_title_map_info);                // 标题
        TextView mTVDetailsLocation = (TextView) infoView.findViewById(R.id.tv_details_location);    // 位置详情
        TextView mTVStayTime = (TextView) infoView.findViewById(R.id.tv_stay_time);                  // 停留时长
        // The resource string is a format pattern, filled with the point's in-guard text.
        mTVTitle.setText(String.format(context.getResources().getString(R.string.xliff_brief_map_info), locationPoint.getHistoryInGuardStr()));
        mTVDetailsLocation.setText(locationPoint.getDesc());
        if (TextUtils.isEmpty(locationPoint.getStayTime())) {
            // INVISIBLE keeps the row's space, so the popup size doesn't change.
            mTVStayTime.setVisibility(View.INVISIBLE);
        } else {
            mTVStayTime.setVisibility(View.VISIBLE);
            mTVStayTime.setText(locationPoint.getStayTime());
        }
        mTVTitle.requestFocus();    // 获取焦点，以使用跑马灯
        return infoView;
    }
}
