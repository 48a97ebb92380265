/*
 * Shows the current watch's last known position on a map with a text panel, and can also show the
 * phone's own position, plan a trip to the watch, or open the history path. onCreate caches the
 * watch point from DeviceManager.curDevice and builds a per-user, per-device preference key;
 * onResume creates a Handler and redraws; onPause drops that handler and stops phone location.
 * Watch refreshes come from the locate button, which sends a locate command and then fetches the
 * position, and from event-bus updates applied after a delay. Phone location is toggled, throttled
 * and persisted through the preference key. Portraits load asynchronously and re-enter the show
 * methods once a bitmap is cached.
 */
package cn.lorlemex.watch.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.ParamBuild;
import cn.lorlemex.netapi.listener.BaseApiListener;
import cn.lorlemex.netapi.listener.DummyListener;
import cn.lorlemex.netapi.model.ResList;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.event.LocationUpdateEvent;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.helper.PermissionHelper;
import cn.lorlemex.watch.helper.PreferenceManager;
import cn.lorlemex.watch.helper.ThemeHelper;
import cn.lorlemex.watch.map.BaseMapActivity;
import cn.lorlemex.watch.map.MapUtil;
import cn.lorlemex.watch.map.convert.LatLngConvertUtil;
import cn.lorlemex.watch.map.convert.MapLocation;
import cn.lorlemex.watch.map.helper.LocationHelper;
import cn.lorlemex.watch.map.helper.NavHelper;
import cn.lorlemex.watch.map.overlay.PortraitOverlay;
import cn.lorlemex.watch.model.LocationPoint;
import cn.lorlemex.watch.util.BitmapUtil;
import cn.lorlemex.watch.util.DensityUtil;
import cn.lorlemex.watch.util.FileUtil;
import cn.lorlemex.watch.util.PosterUtil;
import cn.lorlemex.watch.util.StatisticsUtil;
import cn.lorlemex.watch.util.ToastUtil;

import com.amap.api.maps.AMap;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;

/**
 * 监护对象的位置信息
 */
public class LocationShowActivity extends BaseMapActivity {
    /**
     * Suffix of the preference key built in onCreate; the stored value true means the phone marker
     * is enabled.
     */
    private static final String KEY_TOGGLE_PHONE_LOCATE = "isPhoneLocateFuncOff";
    @Bind(R.id.tv_brief_location)
    TextView mTVBriefLocation;
    @Bind(R.id.tv_details_location)
    TextView mTVDetailsLocation;
    @Bind(R.id.tv_locate_getting)
    TextView mTvLocateGetting;
    @Bind(R.id.iv_fix_phone_location)
    ImageView mIvPhoneLocate;
    @Bind(R.id.nav_area)
    LinearLayout mNavArea;
    @Bind(android.R.id.content)
    ViewGroup rootView;
    /**
     * Static, so it is shared by every instance of this activity; initView recomputes it from the
     * preference on each resume. Drawing the user marker sets it to true, and turning the marker
     * off or a failed locate sets it to false.
     */
    private static boolean showPhoneIcon = true;
    /**
     * Stays null when there is no current device at onCreate; no toggle state is then persisted,
     * and initView treats the phone marker as off.
     */
    private String spKeyPhoneLocateFunc;
    private LocationPoint watchLocationPoint;
    /**
     * Throttle timestamps for the phone and watch locate actions; 0 lets the next request go
     * through at once.
     */
    private long lastLocationPhoneTimeInMills = 0;
    private long lastLocationWatchTimeInMills = 0;
    private MapLocation userLocation;
    private Bitmap userPortraitBitmap;

    private Bitmap devicePortraitBitmap;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_location_show;
    }

    /**
     * Non-null only between onResume and onPause; onPause removes everything posted to it.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no current device the watch point stays null, and the panel shows the locate-failed
        // text.
        if (DeviceManager.curDevice != null) {
            watchLocationPoint = DeviceManager.curDevice.mCurLocation;
            // Example: user id "u1" and device id "d9" give "u1_d9:isPhoneLocateFuncOff", so each
            // user and watch pair keeps its own toggle.
            spKeyPhoneLocateFunc = UserManager.getUserId() + "_" + DeviceManager.curDevice.deviceId + ":" + KEY_TOGGLE_PHONE_LOCATE;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            mNavArea.setBackgroundResource(R.mipmap.nav_bg_low);
        // Registered here and unregistered in onDestroy, so events still arrive while the activity
        // is paused; onEventMainThread drops them while there is no handler.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new Handler is created on each resume because onPause discards the old one.
        handler = new Handler();
        mTVBriefLocation.setVisibility(View.VISIBLE);
        mTVDetailsLocation.setVisibility(View.VISIBLE);
        mTvLocateGetting.setVisibility(View.VISIBLE);
        // Runs on every resume, so the panel and phone marker are refreshed whenever the screen
        // returns to the foreground.
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // Drops the pending 5 s info-window hide and the 10 s event refresh, so neither runs
            // while the activity is paused.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        LocationHelper.stopLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        userPortraitBitmap = null;
        devicePortraitBitmap = null;
    }

    private void initView() {
        initWatchAboutView();
        // 手机定位显示
        showPhoneIcon = !TextUtils.isEmpty(spKeyPhoneLocateFunc) && PreferenceManager.getInstance().getSharedBoolean(spKeyPhoneLocateFunc, false);
        mIvPhoneLocate.setImageResource(showPhoneIcon ? R.mipmap.btn_phone_fix : R.mipmap.btn_phone_fix_dis);
        // updatePhoneLocation throttles to once per 60 s, so a quick pause and resume keeps the
        // previous userLocation.
        if (showPhoneIcon)
            updatePhoneLocation();
    }

    private void initWatchAboutView() {
        // With no watch point, the brief line is blanked, the failure text is shown and the
        // loading indicator is hidden.
        if (watchLocationPoint == null) {
            mTVBriefLocation.setText("");
            mTVDetailsLocation.setText(R.string.locate_failed);
            mTVDetailsLocation.setGravity(Gravity.LEFT);
            mTvLocateGetting.setVisibility(View.GONE);
        } else {
            if (DeviceManager.curDevice != null) {
                // Fills the format string with the sample time, the device nickname and inGuard,
                // in that order.
                mTVBriefLocation.setText(String.format(getString(R.string.xliff_title_location_home),
                        watchLocationPoint.getSampleTimeInMillsStr(), DeviceManager.curDevice.deviceNickname, watchLocationPoint.inGuard));
                mTVBriefLocation.setVisibility(View.VISIBLE);
            }
            mTvLocateGetting.setVisibility(View.GONE);
            mTVDetailsLocation.setText(watchLocationPoint.getDesc());
            mTVDetailsLocation.setGravity(Gravity.LEFT);
            // The watch marker is redrawn each time the panel refreshes.
            showBabyPhotoOnMap();
        }
    }

    private void hideUserPhoto() {
        if (DeviceManager.curDevice != null && userLocation != null) {
            setUserPortraitOverlay(null);
        }
    }

    /**
     * Stops repeated calls from starting a second download while one is in flight; the callback
     * resets it even when the activity is finishing.
     */
    private boolean isGettingUserPortrait;

    /**
     * 展示用户头像的Marker信息
     */
    private void showUserPhotoOnMap() {
        if (DeviceManager.curDevice != null && userLocation != null) {
            // There are three cases. A cached bitmap is drawn at once. An empty head image loads
            // the default portrait and recurses, and that second call reaches the first branch.
            // Otherwise the portrait is downloaded.
            if (userPortraitBitmap != null) {
                setUserPortraitOverlay(PortraitOverlay.userPortraitOverlay(LatLngConvertUtil.getLatLng(userLocation), userPortraitBitmap, userLocation.getBearing()));
                showPhoneIcon = true;
            } else if (TextUtils.isEmpty(DeviceManager.curDevice.headImage)) {
                userPortraitBitmap = PortraitOverlay.getDefUserPortraitFromResource();
                showUserPhotoOnMap();
            } else {
                if (isGettingUserPortrait) return;
                isGettingUserPortrait = true;
                // The image URL asks for a 34dp square, converted to pixels.
                FileUtil.downloadImage(this, PosterUtil.genImageUrl(DeviceManager.curDevice.headImage, DensityUtil.dip2px(34), DensityUtil.dip2px(34)), new FileUtil.DownloadImageListener() {
                    @Override
                    public void onDownloadFinished(Bitmap loadBitmap) {
                        isGettingUserPortrait = false;
                        if (!isFinishing()) {
                            // A failed download falls back to the default portrait, so the
                            // recursive call always draws a marker.
                            userPortraitBitmap = loadBitmap == null ? PortraitOverlay.getDefUserPortraitFromResource() : loadBitmap;
                            showUserPhotoOnMap();
                        }
                    }
                });
            }
        }
    }

    /**
     * 刷新孩子的Marker信息
     */
    private void showBabyPhotoOnMap() {
        if (DeviceManager.curDevice != null && watchLocationPoint != null) {
            if (devicePortraitBitmap != null) {
                setBabyPortraitOverlay(PortraitOverlay.babyPortraitOverlayWithoutArrow(
                        LatLngConvertUtil.getLatLng(watchLocationPoint),
                        devicePortraitBitmap, 90f, watchLocationPoint.getBatteryLevelBgResId(),
                        watchLocationPoint.getLocatePrecisionStr()));
                // The info window is hidden after 5 s, but only when showBabyInfoWindow returns
                // true and the activity is resumed.
                if (showBabyInfoWindow() && handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideBabyInfoWindow();
                        }
                    }, 5000);
                }
            } else {
                DeviceManager.getDevicePortraitBitmap(this, DeviceManager.curDevice, new DeviceManager.ImageDownloadListener() {
                    @Override
                    public void onDownloadFinished(Bitmap loadBitmap) {
                        if (!isFinishing()) {
                            // A null result is replaced by the themed default portrait, so the
                            // recursive call reaches the drawing branch.
                            devicePortraitBitmap = loadBitmap == null ?
                                    BitmapUtil.getBitmapFromResource(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.device_portrait_def)) : loadBitmap;
                            showBabyPhotoOnMap();
                        }
                    }
                });
            }
        }
    }


    @OnClick(R.id.title_left_area)
    void onBack() {
        finish();
    }

    @OnClick(R.id.tv_be_there) // 约TA
    void beThere() {
        StatisticsUtil.onEvent(this, "Go_Where");
        // Checks the watch position first and then the phone position; the second message depends
        // on whether the phone marker is enabled.
        if (watchLocationPoint == null) {
            ToastUtil.shortToast(R.string.no_watch_location);
        } else if (userLocation == null) {
            //提示定位失败手机定位没开启或者用户没打开定位
            ToastUtil.shortToast(showPhoneIcon ? R.string.no_phone_location : R.string.remind_open_locate);
        } else {
            // The phone location is the start point and the watch is the destination; the city
            // comes from the phone location.
            NavHelper.showNavDialog(this, LatLngConvertUtil.getLatLng(userLocation), LatLngConvertUtil.getLatLng(watchLocationPoint), DeviceManager.curDevice.deviceNickname, userLocation.getCity());
        }
    }

    @OnClick(R.id.iv_fix_watch_location) // 通知手表定位
    void fixWatchLocation() {
        StatisticsUtil.onEvent(this, "Detail_Map_Watch_Locate");
        // 15 s throttle: with the last request at t=0, a tap at t=10000 ms is ignored and a tap at
        // t=15000 ms proceeds. The timestamp is only set when a device id exists.
        if (System.currentTimeMillis() - lastLocationWatchTimeInMills < 15000) {
            return;
        }
        if (DeviceManager.curDevice != null && !TextUtils.isEmpty(DeviceManager.curDevice.deviceId)) {
            lastLocationWatchTimeInMills = System.currentTimeMillis();
            // Shows the loading indicator in place of the brief line; initWatchAboutView hides the
            // indicator again once the fetch ends.
            mTvLocateGetting.setVisibility(View.VISIBLE);
            mTVBriefLocation.setVisibility(View.INVISIBLE);
            // 请求定位
            ParamBuild fixWatchLocationPB = PosterUtil.getParamBuild()
                    .add("cmd", "Watch.setDeviceLocating").add("ownerUserId", UserManager.getUserId())
                    .add("deviceId", DeviceManager.curDevice.deviceId).add("sendUpdatePush", true);
            // The locate command's response is ignored. The position is fetched right away, and
            // later updates arrive through LocationUpdateEvent.
            requestApiUnCanceled(fixWatchLocationPB, new DummyListener<>());
            requestDevicePosition();
        }
    }

    @OnClick(R.id.iv_fix_phone_location) // 手机定位的显示与隐藏
    void fixPhoneLocation() {
        StatisticsUtil.onEvent(this, "Detail_Map_Phone_Locate");
        // 记住更改后的状态
        if (!TextUtils.isEmpty(spKeyPhoneLocateFunc))
            PreferenceManager.getInstance().putSharedBoolean(spKeyPhoneLocateFunc, !showPhoneIcon);
        // Turning the marker off stops locating, removes the user marker and forgets userLocation,
        // so beThere then reports a missing phone location.
        if (showPhoneIcon) {
            LocationHelper.stopLocation();
            hideUserPhoto();
            mIvPhoneLocate.setImageResource(R.mipmap.btn_phone_fix_dis);
            showPhoneIcon = false;
            userLocation = null;
        } else {
            // Resetting the throttle makes the re-enable locate at once; showPhoneIcon becomes
            // true only when the user marker is drawn.
            lastLocationPhoneTimeInMills = 0;
            updatePhoneLocation();
        }
    }

    /**
     * 查看历史轨迹
     */
    @OnClick(R.id.tv_history_path)
    void historyPath() {
        StatisticsUtil.onEvent(this, "Detail_Map_History");
        startActivity(new Intent(this, HistoryPathActivity.class));
    }

    /**
     * 请求最新的手表定位信息
     */
    private void requestDevicePosition() {
        // Dereferences curDevice; the only caller checks it first.
        ParamBuild getDeviceCurrentPosPB = PosterUtil.getParamBuild()
                .add("cmd", "Watch.getDeviceCurrentPos").add("ownerUserId", UserManager.getUserId())
                .add("deviceId", DeviceManager.curDevice.deviceId);
        // Cleared first, so an error or an empty list leaves the panel showing the locate-failed
        // text.
        watchLocationPoint = null; // 清空
        requestApi(getDeviceCurrentPosPB, new BaseApiListener<ResList<LocationPoint>>() {
            @Override
            public void onResponseSuccess(ApiRequest<ResList<LocationPoint>> request, ApiResponse<ResList<LocationPoint>> responseData) {
                // Only the first point in the list is used.
                if (responseData != null && responseData.getRes() != null && responseData.getRes().getDatas() != null && responseData.getRes().getDatas().size() != 0) {
                    watchLocationPoint = responseData.getRes().getDatas().get(0);
                }
                initWatchAboutView();
            }

            @Override
            public void onResponseError(ApiRequest<ResList<LocationPoint>> request, ApiResponse<ResList<LocationPoint>> responseData) {
                initWatchAboutView();
            }

            @Override
            public void onError(ApiRequest<ResList<LocationPoint>> request, String errMsg) {
                initWatchAboutView();
            }

            @Override
            public Type getApiResponseType() {
                // The TypeToken keeps the full generic type, so the response parses into a list of
                // LocationPoint.
                return new TypeToken<ApiResponse<ResList<LocationPoint>>>() {
                }.getType();
            }
        });
    }

    private void updatePhoneLocation() {
        // The 60 s window is inclusive: with the last call at t=0, a call at 60000 ms returns and
        // one at 60001 ms proceeds. The stamp is set before locating, so failed attempts also
        // start the window.
        if (System.currentTimeMillis() - lastLocationPhoneTimeInMills <= 60000) {
            return;
        } else {
            lastLocationPhoneTimeInMills = System.currentTimeMillis();
        }
        // Shows the locating icon, which the success or failure path replaces.
        mIvPhoneLocate.setImageResource(R.mipmap.btn_phone_fixing);
        // A cached location skips both the permission request and a fresh locate.
        MapLocation cachedLocation = LocationHelper.getCachedLocation();
        if (cachedLocation != null) {
            mIvPhoneLocate.setImageResource(R.mipmap.btn_phone_fix);
            userLocation = cachedLocation;
            showUserPhotoOnMap();
        } else {
            PermissionHelper.requestLocationPermission(rootView, new PermissionHelper.PermissionStatusListener() {
                @Override
                public void permissionGranted() {
                    requestPhoneLocation();
                }

                @Override
                public void permissionUnGranted() {
                    afterLocateFailed();
                }
            });
        }
    }

    private void requestPhoneLocation() {
        mMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        LocationHelper.requestLocation(new LocationHelper.LocationListener() {
            @Override
            public void onUpdateLocation(MapLocation location) {
                // An invalid fix shows a toast and turns the marker off through afterLocateFailed,
                // which also persists false.
                if (!MapUtil.isLocationValid(location)) {
                    ToastUtil.shortToast(R.string.locate_phone_failed);//定位SDK提示定位失利
                    afterLocateFailed();
                } else {
                    if (!TextUtils.isEmpty(spKeyPhoneLocateFunc)) {
                        // Persists true, so the next resume locates again on its own.
                        PreferenceManager.getInstance().putSharedBoolean(spKeyPhoneLocateFunc, true);
                    }
                    mIvPhoneLocate.setImageResource(R.mipmap.btn_phone_fix);
                    userLocation = location;
                    showUserPhotoOnMap();
                }
            }
        });
    }

    /**
     * Turns the marker off and persists that, but leaves userLocation and any drawn marker as they
     * are.
     */
    private void afterLocateFailed() {
        mIvPhoneLocate.setImageResource(R.mipmap.btn_phone_fix_dis);
        showPhoneIcon = false;
        if (!TextUtils.isEmpty(spKeyPhoneLocateFunc)) {
            PreferenceManager.getInstance().putSharedBoolean(spKeyPhoneLocateFunc, false);
        }
    }

    public void onEventMainThread(LocationUpdateEvent locationUpdateEvent) {
        // Compares against the inherited device field; updates for other devices are ignored.
        if (device == null || !locationUpdateEvent.getDeviceID().equals(device.deviceId))
            return;
        // the handler only exists between onResume and onPause
        if (handler == null)
            return;
        // Waits 10 s, then re-reads curDevice's current location and redraws; because it is posted
        // to the handler, onPause cancels it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                watchLocationPoint = DeviceManager.curDevice.mCurLocation;
                initWatchAboutView();
            }
        }, 10000L);

    }
}
