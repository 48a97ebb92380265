/*
 * Base class for map screens. It binds the map view, forwards lifecycle calls to it, and keeps the
 * baby and user portrait markers, a history track and the safeguard overlays on one AMap.
 * Subclasses supply the layout id and set overlays through the setters, each of which removes the
 * old overlay, adds the new one and calls zoomMap. zoomMap frames the camera on the history
 * points, otherwise on the portraits, otherwise on the safeguard markers. It waits out a delay
 * after creation and drops calls that come too close together. On resume, a change of
 * DeviceManager.curDevice reloads that device's safeguards.
 */
package cn.lorlemex.watch.map;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.map.convert.LorleMexMapView;
import cn.lorlemex.watch.map.helper.MapHelper;
import cn.lorlemex.watch.map.helper.OverlayHelper;
import cn.lorlemex.watch.map.overlay.HistoryOverlay;
import cn.lorlemex.watch.map.overlay.PortraitOverlay;
import cn.lorlemex.watch.map.overlay.SafeGuardOverlay;
import cn.lorlemex.watch.model.Device;
import cn.lorlemex.watch.model.SafeGuard;
import cn.lorlemex.watch.ui.base.BaseActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图页面基类.
 */
public abstract class BaseMapActivity extends BaseActivity implements
        AMap.OnMapClickListener,
        AMap.OnMarkerClickListener,
        AMap.InfoWindowAdapter {

    @Bind(R.id.map_view)
    LorleMexMapView mMapView;

    /**
     * Stays null when the layout has no map view, since onCreate reads it only from mMapView.
     */
    protected AMap mMap;

    /**
     * 监护圆圈覆盖图列表.
     */
    protected List<SafeGuard> safeGuardList;
    /**
     * Overlays built one per entry of safeGuardList; refreshSafeGuard rebuilds them whenever the
     * two sizes differ.
     */
    protected List<SafeGuardOverlay> safeguardOverlayList;

    /**
     * 宝宝头像覆盖物.
     */
    private PortraitOverlay babyPortraitOverlay;

    /**
     * 用户头像覆盖物.
     */
    private PortraitOverlay userPortraitOverlay;

    /**
     * 当前设备.
     */
    protected Device device;

    /**
     * 历史记录.
     */
    private HistoryOverlay historyOverlay;


    // 上一次缩放时间.
    private long lastZoomTimeInMills;

    /**
     * 在进行zoomMap动画前延迟3秒钟.
     * <p>
     * 一些Overlay是已经被添加到地图上,然后才开始定位,开始定位后,有时会缩放动画,和下面的动画有冲突.
     */
    private Handler delayZoomMapHandler;
    /**
     * Becomes true once the delay since createTime has passed; after that, zoomMap stops computing
     * the delay.
     */
    private boolean isAfterDelayZoomMapTimeLimit;
    /**
     * Time of onCreate, from which the initial zoom delay is measured.
     */
    private long createTime;

    /**
     * 当前点击的Marker对象,用于隐藏其InfoWindow.
     */
    private Marker currentMarker;

    /**
     * Layout used in onCreate; it must contain R.id.map_view, or the required binding fails.
     */
    protected abstract int getContentViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        // Binding must come after setContentView so map_view can be found. The map view must then
        // receive onCreate with the saved state before getMap is called.
        ButterKnife.bind(this);
        if (mMapView != null) {
            mMapView.onCreate(savedInstanceState);
            mMap = mMapView.getMap();
            // 不显示缩放按钮
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.setOnMapClickListener(this);
            mMap.setOnMarkerClickListener(this);
            mMap.setInfoWindowAdapter(this);
        }
        delayZoomMapHandler = new Handler();
        createTime = System.currentTimeMillis();
    }

    @Override
    public void onMapClick(LatLng point) {
        // 隐藏当前Marker的InfoWindow
        if (currentMarker != null) {
            currentMarker.hideInfoWindow();
        }

        // 计算是否点击到护栏
        if (safeguardOverlayList == null || safeguardOverlayList.size() == 0) {
            return;
        }
        // The first safeguard whose area contains the tapped point is treated as a click on its
        // marker and shows that marker's info window; any later overlapping safeguards are
        // ignored.
        for (int i = 0; i < safeguardOverlayList.size(); i++) {
            SafeGuardOverlay safeGuardOverlay = safeguardOverlayList.get(i);
            if (safeGuardOverlay == null) continue;

            SafeGuard safeGuard = safeGuardOverlay.getSafeGuard();
            if (MapUtil.isLatLngInSafeGuard(point, safeGuard)) {
                if (safeGuardOverlay.getMarker() != null) {
                    onMarkerClick(safeGuardOverlay.getMarker());
                    safeGuardOverlay.getMarker().showInfoWindow();
                }
                break;
            }
        }
    }

    /**
     * 信息窗口的布局容器
     * <p>
     * 1.如果返回值为null，则使用默认的布局.
     * 2.如果自定义的信息窗口,则需要设置信息窗口的背景透明
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // OverlayHelper builds the whole info-window view for the marker.
        return OverlayHelper.getInfoWindowView(this, marker);
    }

    /**
     * 自定义信息窗口内容
     * <p>
     * 1.如果返回值为null，则使用默认的布局.
     * 2.如果自定义的信息窗口,则需要设置信息窗口的背景透明
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Remembered so that a later map tap or hideBabyInfoWindow can hide this marker's info
        // window.
        currentMarker = marker;
        // 点击历史定位点的操作
        if (historyOverlay != null
                && marker.getObject() != null
                && marker.getObject() instanceof MarkerExt) {
            // Only markers tagged as history points are forwarded to the history overlay.
            if (((MarkerExt) marker.getObject()).type == MarkerExt.TYPE_MARKER_HISTORY) {
                historyOverlay.onMarkerClick(marker);
            }
        }
        // 不拦截事件，使事件继续传递，默认为点击事件默认动作(显示InfoWindow,将Marker移动至地图中心)
        return false;
    }

    protected void setBabyPortraitOverlay(PortraitOverlay overlay) {
        // Replacing the overlay first removes the old one from the map; passing null only removes
        // it. zoomMap then reframes the camera.
        if (babyPortraitOverlay != null) {
            babyPortraitOverlay.removeFromMap();
        }
        babyPortraitOverlay = overlay;

        // 设置头像Overlay,并添加到地图
        if (babyPortraitOverlay != null) {
            babyPortraitOverlay.addOverlayOnMap(mMap);
        }
        zoomMap();
    }

    protected boolean showBabyInfoWindow() {
        boolean isBabyInfoWindowShowed = false;
        if (babyPortraitOverlay != null && babyPortraitOverlay.getMarker() != null) {
            onMarkerClick(babyPortraitOverlay.getMarker());
            babyPortraitOverlay.getMarker().showInfoWindow();
            isBabyInfoWindowShowed = true;
        }
        return isBabyInfoWindowShowed;
    }

    protected void hideBabyInfoWindow() {
        // Hides the baby's info window only when the baby marker was the last one clicked, leaving
        // other markers' windows alone.
        if (babyPortraitOverlay != null && babyPortraitOverlay.getMarker() != null
                && currentMarker == babyPortraitOverlay.getMarker()) {
            currentMarker.hideInfoWindow();
        }
    }

    /**
     * 设置用户头像覆盖图.
     *
     * @param portraitOverlay
     */
    protected void setUserPortraitOverlay(PortraitOverlay portraitOverlay) {
        if (userPortraitOverlay != null) {
            userPortraitOverlay.removeFromMap();
        }
        userPortraitOverlay = portraitOverlay;

        // 设置头像Overlay,并添加到地图
        if (userPortraitOverlay != null) {
            userPortraitOverlay.addOverlayOnMap(mMap);
        }
        //保证宝贝的Marker位置位于顶部
        if (babyPortraitOverlay != null && babyPortraitOverlay.getMarker() != null) {
            // Adding the user marker can cover the baby marker, so the baby marker is raised back
            // to the top.
            babyPortraitOverlay.getMarker().setToTop();
        }
        zoomMap();
    }

    /**
     * 设置历史记录覆盖图.
     *
     * @param historyOverlay
     */
    protected void setHistoryOverlay(HistoryOverlay historyOverlay) {
        if (this.historyOverlay != null) {
            this.historyOverlay.removeFromMap();
        }
        this.historyOverlay = historyOverlay;
        // 设置历史记录Overlay,并添加到地图
        if (this.historyOverlay != null) {
            this.historyOverlay.addOverlayOnMap(mMap);
        }
        zoomMap();
    }

    /**
     * 缩放地图至合适的级别,子类可以覆盖此默认实现.
     * <p>
     * 两次缩放的间隔至少为200毫秒,防止多次频繁的执行缩放地图操作.
     */
    protected void zoomMap() {
        // Calls within MapUtil.INTERVAL_ZOOM_MAP_TIME_IN_MILLS of the last zoom are dropped, not
        // postponed.
        if (mMap == null || System.currentTimeMillis() - lastZoomTimeInMills <= MapUtil.INTERVAL_ZOOM_MAP_TIME_IN_MILLS) {
            return;
        }

        // 不满足时间限制,使用延时,稍候再zoomMap
        if (!isAfterDelayZoomMapTimeLimit) {
            long currentTimeInMills = System.currentTimeMillis();
            // Remaining wait = delay + createTime − now. For example, with a 3000 ms delay and a
            // call 1200 ms after onCreate, the wait is 1800 ms and zoomMap is reposted for then.
            // Once the wait is 0 or less, the flag stays true and this check is skipped from then
            // on.
            long delayTimeInMills = MapUtil.DELAY_ZOOM_MAP_TIME_IN_MILLS + createTime - currentTimeInMills;

            // 比较当前时间与界面创建时间，是否满足了延时要求.
            isAfterDelayZoomMapTimeLimit = delayTimeInMills <= 0;

            if (!isAfterDelayZoomMapTimeLimit) {
                delayZoomMapHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        zoomMap();
                    }
                }, delayTimeInMills);
                return;
            }
        }

        // Stamped before zooming, so the throttle counts from this zoom.
        lastZoomTimeInMills = System.currentTimeMillis();

        // A history overlay takes priority: its points are framed, or, when it has no points,
        // zoomMapMaxLevel is applied with the default level.
        if (historyOverlay != null) {
            List<LatLng> latLngList = historyOverlay.getLatLngList();
            if (latLngList == null || latLngList.size() <= 0) {
                MapHelper.zoomMapMaxLevel(mMap, MapHelper.LEVEL_MAX_ZOOM_DEF);
                return;
            }
            zoomToSpan(latLngList);
        } else {
            List<LatLng> latLngList = new ArrayList<>();
            boolean isBabyMarkerOK = PortraitOverlay.isValid(babyPortraitOverlay);
            boolean isUserMarkerOK = PortraitOverlay.isValid(userPortraitOverlay);
            if (isBabyMarkerOK) {
                latLngList.add(babyPortraitOverlay.getPortraitMarkerOptions().getPosition());
            }
            if (isUserMarkerOK) {
                latLngList.add(userPortraitOverlay.getPortraitMarkerOptions().getPosition());
            }

            // Portrait positions are framed when at least one portrait is valid. Only when neither
            // is valid are the safeguard marker positions used, and with none at all the camera is
            // left alone.
            if(latLngList.size() > 0) {
                zoomToSpan(latLngList);
            } else {
                if (safeguardOverlayList != null && safeguardOverlayList.size() > 0) {
                    for (SafeGuardOverlay overlay: safeguardOverlayList) {
                        if (overlay == null
                                || overlay.getMarker() == null) {
                            continue;
                        }
                        latLngList.add(overlay.getMarker().getPosition());
                    }
                }
                if(latLngList.size() > 0) {
                    zoomToSpan(latLngList);
                }
            }
        }
    }

    /**
     * 更新保护圈时,需要将之前添加的保护圈先移除.
     *
     * @param needRefreshData 是否需要刷新数据库中的数据
     */
    private void refreshSafeGuard(boolean needRefreshData) {
        if (device == null || mMap == null) {
            return;
        }

        if (safeguardOverlayList == null) {
            safeguardOverlayList = new ArrayList<>();
        }

        // Reloads the list from DeviceManager on first use or when forced, and drops the existing
        // overlays because they belong to the old list.
        if (safeGuardList == null || needRefreshData) {
            safeGuardList = DeviceManager.getSafeGuardListByDeviceId(device.deviceId, true);

            clearSafeGuardOverlay();
        }

        if (safeGuardList == null || safeGuardList.size() == 0) {
            return;
        }

        // 护栏数量有变化时先清理
        if (safeguardOverlayList != null && safeguardOverlayList.size() != safeGuardList.size()) {
            clearSafeGuardOverlay();
        }

        if (safeguardOverlayList == null || safeguardOverlayList.size() == 0) {
            for (SafeGuard safeGuard : safeGuardList) {
                SafeGuardOverlay overlay = new SafeGuardOverlay(safeGuard, false);
                safeguardOverlayList.add(overlay);
            }
            addSafeGuardOverlay();
        }
    }

    /**
     * 清理护栏
     */
    private void clearSafeGuardOverlay() {
        // Requires safeguardOverlayList to be non-null; refreshSafeGuard creates it before its
        // first call here.
        if (safeguardOverlayList.size() > 0) {
            for (SafeGuardOverlay safeGuardOverlay : safeguardOverlayList) {
                safeGuardOverlay.removeFromMap();
            }
            safeguardOverlayList.clear();
        }
    }

    /**
     * 添加护栏的Overlay.
     */
    private void addSafeGuardOverlay() {
        if (safeguardOverlayList == null || safeguardOverlayList.size() == 0) {
            return;
        }
        for (SafeGuardOverlay safeGuardOverlay : safeguardOverlayList) {
            safeGuardOverlay.addOverlayOnMap(mMap);
        }
    }

    /**
     * 移除地图上的覆盖图.
     */
    protected void removeMapOverlay() {
        if (mMap != null) {
            // Clears everything on the map, including overlays that the fields here still
            // reference.
            mMap.clear();
        }
    }

    private void zoomToSpan(List<LatLng> latLngList) {
        if (latLngList == null || latLngList.size() == 0) {
            return;
        }
        zoomToSpan(latLngList.toArray(new LatLng[latLngList.size()]));
    }

    /**
     * 缩放地图使其适应包括所有经纬度范围.
     */
    private  void zoomToSpan(final LatLng... latLngList) {
        if (mMap == null || latLngList == null || latLngList.length == 0) {
            return;
        }
        CameraUpdate cameraUpdate = null;
        // A single point is centred at LEVEL_MAX_ZOOM_ONE_POINT unless the camera already targets
        // it. Several points are fitted into their bounds with 100 px of padding.
        if (latLngList.length == 1) {
            if (mMap.getCameraPosition() != null) {
                if (MapUtil.isSameLatLng(mMap.getCameraPosition().target, latLngList[0])) {
                    return;
                }
            }
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLngList[0], MapHelper.LEVEL_MAX_ZOOM_ONE_POINT);
        } else {
            LatLngBounds latLngBounds = MapUtil.getLatLngBounds(latLngList);
            if (latLngBounds != null) {
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 100);
            }
        }
        if (cameraUpdate != null) {
            mMap.animateCamera(cameraUpdate, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    // After the animation, zoomMapMaxLevel is applied with the one-point level for
                    // a single point and LEVEL_MAX_ZOOM otherwise.
                    MapHelper.zoomMapMaxLevel(mMap, latLngList.length == 1 ? MapHelper.LEVEL_MAX_ZOOM_ONE_POINT : MapHelper.LEVEL_MAX_ZOOM);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * 是否改变了设备(即是否需要重新添加护栏等).
     */
    private boolean hasDeviceChanged() {
        // Counts as changed when either device is missing, the current device has an empty id, or
        // the ids differ. Because device starts null, the first resume always counts as a change.
        return DeviceManager.curDevice == null || device == null
                || TextUtils.isEmpty(DeviceManager.curDevice.deviceId)
                || !DeviceManager.curDevice.deviceId.equals(device.deviceId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending delayed zoom callbacks are removed, so none runs after the map view is
        // destroyed.
        delayZoomMapHandler.removeCallbacksAndMessages(null);
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mMapView != null) {
            mMapView.onResume();
        }

        // 设备改变时重新加载护栏
        if (hasDeviceChanged()) {
            // The new current device is recorded before its safeguards are reloaded with a forced
            // refresh.
            device = DeviceManager.curDevice;

            refreshSafeGuard(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }
}
