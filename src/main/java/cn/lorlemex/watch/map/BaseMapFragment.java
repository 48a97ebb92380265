/*
 * Base fragment that hosts an AMap map view and draws up to three kinds of overlays on it: a baby
 * portrait overlay, a POI overlay and a list of circular safeguard overlays. Each kind is removed
 * from the map before it is replaced. Subclasses set overlays through the protected setters, which
 * then call zoomMap to frame the most relevant content. zoomMap uses a 200 ms throttle and defers
 * camera moves until 3 s after onCreate. On each resume the fragment compares its device with
 * DeviceManager.curDevice; when they differ, it reloads that device's safeguards and rebuilds
 * their overlays. Taps on the map or on a marker record the current marker, so its info window can
 * be hidden on the next map tap.
 */
package cn.lorlemex.watch.map;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.map.convert.LorleMexMapView;
import cn.lorlemex.watch.map.convert.OnMapClickListener;
import cn.lorlemex.watch.map.helper.MapHelper;
import cn.lorlemex.watch.map.helper.OverlayHelper;
import cn.lorlemex.watch.map.overlay.PoiOverlay;
import cn.lorlemex.watch.map.overlay.PortraitOverlay;
import cn.lorlemex.watch.map.overlay.SafeGuardOverlay;
import cn.lorlemex.watch.model.Device;
import cn.lorlemex.watch.model.SafeGuard;
import cn.lorlemex.watch.ui.base.BaseFragment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment基类 -- 含地图
 */
public abstract class BaseMapFragment extends BaseFragment
        implements AMap.InfoWindowAdapter, OnMapClickListener, AMap.OnMarkerClickListener {

    /** 地图布局 */
    @Bind(R.id.map_view)
    LorleMexMapView mMapView;

    /** 高德地图 */
    protected AMap mMap;
    /** 地图UI */
    protected UiSettings mMapUiSettings;
    /** 当前点击中的marker */
    private Marker currentMarker;
    /** 当前缩放地图的时间 */
    private long lastZoomTimeInMills;
    /** 当前设备 */
    protected Device device;
    /** 当前位置，如果没有婴幼儿坐标，则默认显示当前位置 */
    protected LatLng mCurrCenter;

    /** 婴幼儿定位的图层 */
    private PortraitOverlay babyPortraitOverlay;

    /** 兴趣点 */
    private PoiOverlay poiOverlay;

    /** 安全核心中心列表 */
    protected List<SafeGuard> safeGuardList;
    /** 安全核心层列表 */
    protected List<SafeGuardOverlay> safeguardOverlayList;

    /**
     * Creation time in ms; zoomMap defers its first camera move until DELAY_ZOOM_MAP_TIME_IN_MILLS
     * after this moment.
     */
    private long createTime;

    /** 是否处于延迟缩放地图的时间限制后 */
    private boolean isAfterDelayZoomMapTimeLimit;

    /**
     * 延迟刷新地图UI句柄。
     */
    private Handler delayZoomMapHandler;

    /**
     * The handler is created here, on the thread that runs fragment callbacks, so delayed zoom
     * retries run on that thread; it must exist before zoomMap can defer anything.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delayZoomMapHandler = new Handler();
        createTime = System.currentTimeMillis();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Binding must come before the following lines, since it fills mMapView from the root view
        // returned by the superclass.
        ButterKnife.bind(this, rootView);

        // The map view receives the saved state before getMap is read; the zoom buttons are then
        // hidden and this fragment becomes the click, marker-click and info-window handler.
        mMapView.onCreate(savedInstanceState);
        mMap = mMapView.getMap();
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.setOnMapClickListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setInfoWindowAdapter(this);

        mMapUiSettings = mMap.getUiSettings();
        return rootView;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Hides the info window of the last tapped marker, then looks for the first safeguard
        // whose circle contains the tap (distance below radius). A hit is handled like a tap on
        // that safeguard's marker: the marker becomes currentMarker and its info window opens.
        if (currentMarker != null) {
            currentMarker.hideInfoWindow();
        }

        if (safeguardOverlayList != null && safeguardOverlayList.size() != 0) {
            SafeGuardOverlay safeGuardOverlay;
            SafeGuard safeGuard;
            for (int i = 0; i < safeguardOverlayList.size(); i++) {
                safeGuardOverlay = safeguardOverlayList.get(i);
                if (safeGuardOverlay != null) {
                    safeGuard = safeGuardOverlay.getSafeGuard();
                    if (MapUtil.isLatLngInSafeGuard(latLng, safeGuard)) {
                        if (safeGuardOverlay.getMarker() != null) {
                            onMarkerClick(safeGuardOverlay.getMarker());
                            safeGuardOverlay.getMarker().showInfoWindow();

                        }
                        // The loop stops at the first match, so with overlapping safeguards the
                        // one earliest in safeguardOverlayList wins, even if it has no marker.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // 如果点击自身，不用显示，地图会自动显示
        currentMarker = marker;
        // Returning false leaves the tap to the map's default handling; the stored marker is what
        // onMapClick hides on the next map tap.
        return false;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Every marker's whole info window view is built by OverlayHelper from the marker, which
        // is why getInfoContents supplies nothing.
        return OverlayHelper.getInfoWindowView(getActivity(), marker);
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * 设置婴幼儿图层
     */
    protected void setBabyPortraitOverlay(PortraitOverlay portraitOverlay) {
        // 删除之前的
        if (this.babyPortraitOverlay != null) {
            this.babyPortraitOverlay.removeFromMap();
        }

        // 赋值新的
        this.babyPortraitOverlay = portraitOverlay;
        if (this.babyPortraitOverlay != null) {
            this.babyPortraitOverlay.addOverlayOnMap(mMap);
        }

        // Reframes the camera after the change; with a null argument the overlay is only cleared,
        // and zoomMap falls back to the other content.
        zoomMap();
    }

    /**
     * 设置兴趣点图层
     */
    protected void setPoiOverlay(PoiOverlay poiOverlay){
        if (this.poiOverlay != null){
            this.poiOverlay.removeFromMap();
        }

        // 赋值新的
        this.poiOverlay = poiOverlay;
        if (this.poiOverlay != null){
            this.poiOverlay.addOverlayOnMap(mMap);
        }

        // A non-null POI overlay comes first in zoomMap, so setting one makes the camera frame it
        // ahead of the baby marker.
        zoomMap();
    }

    /**
     * 添加安全核心图层
     */
    protected void addSafeGuardOverlay(SafeGuardOverlay safeGuardOverlay) {
        if (safeguardOverlayList == null) {
            safeguardOverlayList = new ArrayList<>();
        }
        safeguardOverlayList.add(safeGuardOverlay);
        // Re-adds every overlay in the list to the map, not only the new one.
        addSafeGuardOverlay();

        // 移动镜头
        if (mMap != null && safeGuardOverlay.getMarker() != null
                && safeGuardOverlay.getMarker().getPosition() != null) {
            // Moves straight to the new marker at LEVEL_MAX_ZOOM without going through zoomMap, so
            // neither the 200 ms throttle nor the startup delay applies here.
            mMap.animateCamera(CameraUpdateFactory
                    .newLatLngZoom(safeGuardOverlay.getMarker().getPosition(), MapHelper.LEVEL_MAX_ZOOM));
        }
    }

    /**
     * 加载安全核心列表
     */
    protected void requestSafeGuardList() {
        if (device != null) {
            // Reads the device's safeguards from local storage. refreshSafeGuard(false) then
            // fetches them through DeviceManager.getSafeGuardListByDeviceId only if this list is
            // null; otherwise it rebuilds the overlays from the local list. Nothing happens
            // without a device.
            safeGuardList = DeviceManager.getLocalSafeGuardListByDeviceId(device.deviceId);
            refreshSafeGuard(false);
        }
    }

    private void addSafeGuardOverlay() {
        if (safeguardOverlayList != null && safeguardOverlayList.size() != 0) {
            for (SafeGuardOverlay overlay : safeguardOverlayList) {
                overlay.addOverlayOnMap(mMap);
            }
        }
    }

    /**
     * 缩放地图
     */
    protected void zoomMap() {
        // Does nothing until onCreateView has set mMap.
        if (mMap == null) return;
        // Calls within INTERVAL_ZOOM_MAP_TIME_IN_MILLS (200 ms) of the last real zoom are dropped,
        // not queued.
        if (System.currentTimeMillis() - lastZoomTimeInMills
                > MapUtil.INTERVAL_ZOOM_MAP_TIME_IN_MILLS) {

            if (!isAfterDelayZoomMapTimeLimit) {
                // Remaining wait until 3 s after onCreate. For example, a call 1200 ms after
                // creation gives needDelayTime = 3000 - 1200 = 1800, so zoomMap is posted to run
                // again in 1800 ms and returns without moving the camera.
                long needDelayTime = MapUtil.DELAY_ZOOM_MAP_TIME_IN_MILLS + createTime - System.currentTimeMillis();
                // Once the wait is over this flag stays true, so the delay check is not made again
                // for this fragment instance.
                isAfterDelayZoomMapTimeLimit = needDelayTime <= 0;
                if (!isAfterDelayZoomMapTimeLimit) {
                    delayZoomMapHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            zoomMap();
                        }
                    }, needDelayTime);
                    return;
                }
            }

            // The timestamp is set only when a zoom really happens, so a deferred call does not
            // block its own retry.
            lastZoomTimeInMills = System.currentTimeMillis();

            // Targets are tried in a fixed order, and the first available one wins: POI overlay,
            // then a valid baby portrait marker, then mCurrCenter, then all safeguard marker
            // positions.
            if (poiOverlay != null){
                poiOverlay.zoomToSpan(mMap);
                return;
            }

            boolean isBabyMarkerOK = PortraitOverlay.isValid(babyPortraitOverlay);
            // 婴幼儿图层
            if (isBabyMarkerOK) {
                // 拿到婴幼儿定位的图标
                LatLng babyMarkerPoint = babyPortraitOverlay.getPortraitMarkerOptions().getPosition();
                zoomToSpan(babyMarkerPoint);
                return;
            }

            if (mCurrCenter != null) {
                zoomToSpan(mCurrCenter);
                return;
            }

            // 都没有的话获取点
            List<LatLng> pointList = new ArrayList<>();
            // 拿到所有安全核心的位置
            if (safeguardOverlayList != null && safeguardOverlayList.size() > 0) {
                for (SafeGuardOverlay overlay : safeguardOverlayList) {
                    if (overlay != null && overlay.getMarker() != null) {
                        pointList.add(overlay.getMarker().getPosition());
                    }
                }
            }

            // With no targets at all, the camera is left as it is.
            if (pointList.size() > 0) {
                zoomToSpan(pointList);
            }
        }
    }

    /**
     * 刷新安全核心图层
     */
    private void refreshSafeGuard(boolean needRefreshData) {
        // Without a device or a map, nothing is loaded or drawn.
        if (device == null || mMap == null) return;

        if (safeguardOverlayList == null) {
            safeguardOverlayList = new ArrayList<>();
        }

        // 如果安全核心列表为空，或者需要刷新数据，清空地图重新加载
        if (safeGuardList == null || needRefreshData) {
            // The fetched list replaces any locally read one, and the old overlays are removed
            // from the map.
            safeGuardList = DeviceManager.getSafeGuardListByDeviceId(device.deviceId, true);
            clearSafeGuardOverlay();
        }

        // An empty or missing list returns here; after a reload the old overlays are already gone,
        // so the map then shows no safeguards.
        if (safeGuardList == null || safeGuardList.size() == 0) return;

        // The list may have been reloaded with changed safeguards, even at the same size, so the
        // existing overlays are always dropped and rebuilt from it.
        if (safeguardOverlayList != null) {
            clearSafeGuardOverlay();
        }

        if (safeguardOverlayList == null || safeguardOverlayList.size() == 0) {
            for (SafeGuard safeGuard : safeGuardList) {
                // One overlay per safeguard, in list order; they are all added to the map together
                // after the loop.
                SafeGuardOverlay safeGuardOverlay = new SafeGuardOverlay(safeGuard, false);
                safeguardOverlayList.add(safeGuardOverlay);
            }
            addSafeGuardOverlay();
        }
    }

    /**
     * 清空安全核心图层重新加载
     */
    private void clearSafeGuardOverlay() {
        // Callers make sure the list is non-null first; each overlay is taken off the map before
        // the list is emptied.
        if (safeguardOverlayList.size() > 0) {
            for (SafeGuardOverlay safeGuardOverlay : safeguardOverlayList) {
                safeGuardOverlay.removeFromMap();
            }
            safeguardOverlayList.clear();
        }
    }

    /**
     * 绑定的设备是否发生了变化
     */
    private boolean hasDeviceChanged() {
        // Counts as changed when either device is missing, the current id is empty, or the ids
        // differ. So the first onResume, with device still null, always reports a change and
        // adopts DeviceManager.curDevice.
        return DeviceManager.curDevice == null ||
                device == null ||
                TextUtils.isEmpty(DeviceManager.curDevice.deviceId) ||
                !DeviceManager.curDevice.deviceId.equals(device.deviceId);
    }

    protected void removeMapOverlay() {
        if (mMap != null) {
            // Clears everything drawn on the map, while babyPortraitOverlay, poiOverlay and
            // safeguardOverlayList keep their objects.
            mMap.clear();
        }
    }


    private void zoomToSpan(List<LatLng> pointList) {
        // A null or empty list is ignored; otherwise the points go to the array overload.
        if (null == pointList || pointList.size() == 0) return;
        zoomToSpan(pointList.toArray(new LatLng[pointList.size()]));
    }

    private void zoomToSpan(final LatLng... pointList) {
        if (mMap == null || pointList == null || pointList.length == 0) return;

        CameraUpdate cameraUpdate = null;

        // A single point skips the move when the camera already targets it within 1e-7 degrees;
        // otherwise it zooms to LEVEL_MAX_ZOOM_ONE_POINT. Two or more points, or a single null
        // point, are framed by a bounding box with 100 px of padding.
        if (pointList.length == 1 && pointList[0] != null) { // 如果只有一个点
            if (mMap.getCameraPosition() != null && MapUtil.isSameLatLng(mMap.getCameraPosition().target, pointList[0])) {
                return;
            }
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(pointList[0], MapHelper.LEVEL_MAX_ZOOM_ONE_POINT);
        } else {
            LatLngBounds latLngBounds = MapUtil.getLatLngBounds(pointList);
            if (latLngBounds != null) {
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 100);
            }
        }

        if (cameraUpdate != null) {
            mMap.animateCamera(cameraUpdate, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    // After the animation finishes, MapHelper.zoomMapMaxLevel gets the level
                    // matching the case: LEVEL_MAX_ZOOM_ONE_POINT for one point, LEVEL_MAX_ZOOM
                    // for several. A cancelled animation does nothing more.
                    MapHelper.zoomMapMaxLevel(mMap, pointList.length == 1 ? MapHelper.LEVEL_MAX_ZOOM_ONE_POINT : MapHelper.LEVEL_MAX_ZOOM);
                }

                @Override
                public void onCancel() {

                }
            });
        }

    }

    public PortraitOverlay getBabyPortraitOverlay() {
        return babyPortraitOverlay;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending delayed zoomMap retries are dropped, so none runs after the map view is
        // destroyed.
        delayZoomMapHandler.removeCallbacksAndMessages(null);
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        // Unbinding sets mMapView to null, which is why the lifecycle forwarders below check it
        // before use.
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            // The map view is given each lifecycle call the fragment receives, as AMap's MapView
            // expects.
            mMapView.onResume();
        }
        // 如果设备改变，删除之前的安全核心图层，并刷新安全核心
        if (hasDeviceChanged()) {
            device = DeviceManager.curDevice;
            // Passing true forces a reload for the new device, even when a safeguard list is
            // already held.
            refreshSafeGuard(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }
}
