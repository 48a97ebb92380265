/*
 * Turns a list of location history points into Baidu map markers joined by a polyline, and shows a
 * popup when a marker is tapped. setData has to be called before the overlay options are built.
 * Each marker carries its list position in a Bundle, which onMarkerClick reads back to drive
 * onHistoryNodeClick. That method notifies the listener, fills a popup view that is inflated and
 * bound once, shows it at the point and recentres the map. destroyView drops the map, the popup
 * and the context.
 */
package cn.lorlemex.watch.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.model.LocationPoint;
import cn.lorlemex.watch.util.BitmapUtil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 历史轨迹覆盖物管理类
 */
public class HistoryOverlay extends OverlayManager {

    /**
     * Package-visible so HistoryOverlay$$ViewBinder can assign them; they stay null until
     * getInfoWindowView first inflates the popup.
     */
    @Bind(R.id.tv_title_map_info) TextView mTVTitle;                // 标题
    @Bind(R.id.tv_details_location) TextView mTVDetailsLocation;    // 位置详情
    @Bind(R.id.tv_stay_time) TextView mTVStayTime;                  // 停留时长

    private Context mContext;
    private List<LocationPoint> locationPoints;
    private OnHistoryPointClickListener onHistoryPointClickListener;

    /**
     * Inflated once and reused for every later popup until destroyView clears it.
     */
    private ViewGroup infoView;             // 历史节点信息
    /**
     * The five icons are one resource scaled by different factors, and all of them stay null if
     * that resource fails to load.
     */
    private Bitmap arrowBitmapL0;           // 节点图L0
    private Bitmap arrowBitmapL1;           // 节点图L1
    private Bitmap arrowBitmapL2;           // 节点图L2
    private Bitmap arrowBitmapL3;           // 节点图L3
    private Bitmap arrowBitmapL4;           // 节点图L4

    public HistoryOverlay(Context context, BaiduMap baiduMap) {
        super(baiduMap);
        this.mContext = context;

        // 初始化不同等级的节点图
        Bitmap arrowBitmap = BitmapUtil.getBitmapFromResource(R.mipmap.icon_safearea_fixpoint);
        if (arrowBitmap != null) {
            // Width and height are multiplied by the same LocationPoint factor, so each level
            // keeps the source icon's aspect ratio.
            arrowBitmapL0 = BitmapUtil.zoomBitmap(arrowBitmap, arrowBitmap.getWidth() * LocationPoint.LEVEL_STAY_TIME_1, arrowBitmap.getHeight() * LocationPoint.LEVEL_STAY_TIME_1);
            arrowBitmapL1 = BitmapUtil.zoomBitmap(arrowBitmap, arrowBitmap.getWidth() * LocationPoint.LEVEL_STAY_TIME_2, arrowBitmap.getHeight() * LocationPoint.LEVEL_STAY_TIME_2);
            arrowBitmapL2 = BitmapUtil.zoomBitmap(arrowBitmap, arrowBitmap.getWidth() * LocationPoint.LEVEL_STAY_TIME_3, arrowBitmap.getHeight() * LocationPoint.LEVEL_STAY_TIME_3);
            arrowBitmapL3 = BitmapUtil.zoomBitmap(arrowBitmap, arrowBitmap.getWidth() * LocationPoint.LEVEL_STAY_TIME_4, arrowBitmap.getHeight() * LocationPoint.LEVEL_STAY_TIME_4);
            arrowBitmapL4 = BitmapUtil.zoomBitmap(arrowBitmap, arrowBitmap.getWidth() * LocationPoint.LEVEL_STAY_TIME_5, arrowBitmap.getHeight() * LocationPoint.LEVEL_STAY_TIME_5);
        }
    }

    /**
     * Receives the whole point list and the tapped position, and is called before the popup is
     * built.
     */
    public interface OnHistoryPointClickListener {
        void onPointClick(List<LocationPoint> locationPoints, int clickIndex);
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        // Returns null, not an empty list, when there is nothing to draw.
        if (locationPoints == null || locationPoints.size() == 0) {
            return null;
        }

        List<OverlayOptions> options = new ArrayList<>();

        // 判定节点icon显示等级
        long levelStayTime0 = 1000 * 60 * 5;
        long levelStayTime1 = 1000 * 60 * 10;
        long levelStayTime2 = 1000 * 60 * 30;
        long levelStayTime3 = 1000 * 60 * 60 * 2;

        // Declared outside the loop, so the last point, which has no successor, keeps the angle of
        // the segment leading to it; a lone point gets 0.
        float rotate = 0;                                                                       // Marker旋转角度
        // With five or fewer points the size check below is skipped and every marker uses this
        // middle icon.
        Bitmap arrowBitmap = arrowBitmapL2;                                                     // 默认节点图
        List<LatLng> latLngs = new ArrayList<>();
        int size = locationPoints.size();
        for (int i = 0; i < size; i++) { // 遍历所有经纬度，计算旋转角度
            LocationPoint locationPoint = locationPoints.get(i);
            LatLng curPoint = locationPoint.getLatLng();
            latLngs.add(curPoint);

            Bundle bundle = new Bundle();
            // The stored position is what onMarkerClick later passes to onHistoryNodeClick.
            int index = locationPoints.indexOf(locationPoint);
            bundle.putInt("index", index);

            if (i < size - 1) {
                LocationPoint nextLocationPoint = locationPoints.get(i + 1);
                LatLng nextPoint = nextLocationPoint.getLatLng();
                // Each marker is rotated by BaiduMapHelper's angle from this point to the next
                // one.
                rotate = (float) BaiduMapHelper.angleBetween(curPoint, nextPoint);
            }

            // 节点数量超过5个，则根据停留时长选用相应等级的节点图
            if (size > 5) {
                // residenceTime is in seconds, and the long literal makes the multiplication
                // happen in long. Example: 900 s becomes 900000 ms, which is above 10 min and
                // within 30 min, so the L2 icon is chosen.
                long stayTime = locationPoint.residenceTime * 1000L; // 转换成毫秒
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
            // Anchor 0.5,0.5 centres the icon on the coordinate, so the rotation turns it about
            // the point itself.
            OverlayOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(arrowBitmap)).anchor(0.5f, 0.5f).zIndex(10).extraInfo(bundle).rotate(rotate).position(curPoint);
            options.add(markerOption);
        }

        // A polyline needs at least two points, so a one-point history draws only its marker.
        if (latLngs.size() > 1) {
            OverlayOptions polyLineOp = new PolylineOptions().width(10).color(Color.parseColor("#9CD20A")).points(latLngs);
            options.add(polyLineOp);
        }

        return options;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Scans the manager's overlay list for the Marker equal to the tapped one; a match without
        // extra info is skipped.
        for (Overlay mMarker : mOverlayList) {
            if (mMarker instanceof Marker) {
                if (mMarker.equals(marker)) {
                    Bundle bundle = marker.getExtraInfo();
                    if (bundle == null) {
                        continue;
                    }
                    int clickIndex = bundle.getInt("index");
                    onHistoryNodeClick(clickIndex);
                }
            }
        }
        // Returns true whether or not a matching marker was found.
        return true;
    }

    public boolean onHistoryNodeClick(int clickIndex) {
        // Any open popup is closed first, so an out-of-range index still clears the previous one.
        mBaiduMap.hideInfoWindow();
        if (locationPoints == null || locationPoints.size() <= clickIndex) {
            return false;
        }

        // The listener runs before the point is checked for null, so it hears of every in-range
        // tap.
        if (onHistoryPointClickListener != null) {
            onHistoryPointClickListener.onPointClick(locationPoints, clickIndex);
        }

        LocationPoint locationPoint = locationPoints.get(clickIndex);
        if (locationPoint == null) {
            return false;
        }

        // getInfoWindowView inflates the popup on first use; the InfoWindow is placed at the point
        // with no vertical offset.
        View infoWindowView = getInfoWindowView(locationPoint);
        if (infoWindowView != null) {
            mBaiduMap.showInfoWindow(new InfoWindow(infoWindowView, locationPoint.getLatLng(), 0));
            if (mTVTitle != null) {
                mTVTitle.requestFocus();    // 获取焦点，以使用跑马灯
            }
            moveToClickPoint(locationPoint.getLatLng());
        }

        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }

    /**
     * 更新历史节点数据
     */
    public void setData(List<LocationPoint> locationPoints) {
        this.locationPoints = locationPoints;
    }

    /**
     * 获取信息窗口数据
     */
    private View getInfoWindowView(LocationPoint locationPoint) {
        if (locationPoint == null) {
            return null;
        }

        if (infoView == null) {
            // Inflated without a parent and bound once, so later calls only refresh the text on
            // the same views.
            infoView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.popup_map_info, null);
            ButterKnife.bind(this, infoView);
        }

        // 初始化信息窗口数据
        mTVTitle.setText(String.format(mContext.getResources().getString(R.string.xliff_brief_map_info), locationPoint.getHistoryInGuardStr()));
        mTVDetailsLocation.setText(locationPoint.getDesc());
        // An empty stay time uses INVISIBLE rather than GONE, so the field keeps its space in the
        // layout.
        if (TextUtils.isEmpty(locationPoint.getStayTime())) {
            mTVStayTime.setVisibility(View.INVISIBLE);
        } else {
            mTVStayTime.setVisibility(View.VISIBLE);
            mTVStayTime.setText(locationPoint.getStayTime());
        }
        return infoView;
    }

    /**
     * Afterwards moveToClickPoint does nothing, because it checks for a null map.
     */
    public void destroyView() {
        if (mBaiduMap != null) {
            mBaiduMap.hideInfoWindow();
            mBaiduMap = null;
        }
        infoView = null;
        mContext = null;
    }

    public void setOnHistoryPointClickListener(OnHistoryPointClickListener onHistoryPointClickListener) {
        this.onHistoryPointClickListener = onHistoryPointClickListener;
    }

    /**
     * 将被点击的节点移动到屏幕中间
     */
    private void moveToClickPoint(LatLng latLng) {
        if (mBaiduMap != null && latLng != null) {
            // Builds a status that holds only the target coordinate and applies it to the map.
            MapStatus mMapStatus = new MapStatus.Builder().target(latLng).build();
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
        }
    }

}
