/*
 * Home screen fragment over a map that shows the selected watch device: its portrait, last
 * location text, a portrait marker on the map, an unread-message badge and five function
 * shortcuts. It also has separate states for no device, an unauthorized device and a failed device
 * load. The selection lives in the inherited device field and initView copies it into
 * DeviceManager.curDevice. The first initView only shows a loading dialog; a later
 * DeviceObtainedEvent picks the device and lays the screen out. EventBus events, registered in
 * onCreate and unregistered in onDestroy, drive device changes, pushed messages, contacts, data
 * usage and location updates. Position and contact replies are applied only if they still belong
 * to the selected device.
 */
package cn.lorlemex.watch.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.ParamBuild;
import cn.lorlemex.netapi.listener.BaseApiListener;
import cn.lorlemex.netapi.listener.DummyListener;
import cn.lorlemex.netapi.model.ResList;
import cn.lorlemex.watch.AppApplication;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.event.AddDeviceHintEvent;
import cn.lorlemex.watch.event.CostFlowEvent;
import cn.lorlemex.watch.event.DeviceClickEvent;
import cn.lorlemex.watch.event.DeviceObtainedEvent;
import cn.lorlemex.watch.event.DeviceObtainedFailedEvent;
import cn.lorlemex.watch.event.DeviceObtainedNoNetEvent;
import cn.lorlemex.watch.event.FuncObtainedEvent;
import cn.lorlemex.watch.event.LeftMenuCloseEvent;
import cn.lorlemex.watch.event.LeftMenuOpenEvent;
import cn.lorlemex.watch.event.LocationUpdateEvent;
import cn.lorlemex.watch.event.MessageEvent;
import cn.lorlemex.watch.event.NewContactEvent;
import cn.lorlemex.watch.event.RefreshAfterErrNetEvent;
import cn.lorlemex.watch.event.RefreshLeftMenuListEvent;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.helper.PreferenceManager;
import cn.lorlemex.watch.helper.ThemeHelper;
import cn.lorlemex.watch.map.BaseMapFragment;
import cn.lorlemex.watch.map.convert.LatLngConvertUtil;
import cn.lorlemex.watch.map.convert.OnMapClickListener;
import cn.lorlemex.watch.map.overlay.PortraitOverlay;
import cn.lorlemex.watch.model.Device;
import cn.lorlemex.watch.model.Function;
import cn.lorlemex.watch.model.LocationPoint;
import cn.lorlemex.watch.ui.activity.FunctionActivity;
import cn.lorlemex.watch.ui.activity.LocationShowActivity;
import cn.lorlemex.watch.ui.activity.LoginActivity;
import cn.lorlemex.watch.ui.activity.MessageActivity;
import cn.lorlemex.watch.ui.activity.ScanQRCodeActivity;
import cn.lorlemex.watch.ui.activity.WatchSettingActivity;
import cn.lorlemex.watch.ui.base.BaseActivity;
import cn.lorlemex.watch.ui.widget.DialogHelper;
import cn.lorlemex.watch.ui.widget.FunctionItem;
import cn.lorlemex.watch.ui.widget.LimitClickOnClickListener;
import cn.lorlemex.watch.ui.widget.NewMessagePopupWindow;
import cn.lorlemex.watch.util.DensityUtil;
import cn.lorlemex.watch.util.PosterUtil;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.RoleUtils;
import cn.lorlemex.watch.util.StatisticsUtil;
import cn.lorlemex.watch.util.ToastUtil;
import cn.lorlemex.watch.util.UserProfileSPUtils;

import com.amap.api.maps.model.LatLng;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.zhy.android.percent.support.PercentRelativeLayout;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainFragment extends BaseMapFragment {
    @Bind(R.id.container)
    View mContainer;
    @Bind(R.id.tv_title_location)
    TextView mTvTitleLocation;
    @Bind(R.id.tv_info_location)
    TextView mTvInfoLocation;
    @Bind(R.id.iv_msg)
    ImageView mIvMsg;
    @Bind(R.id.prl_device)
    PercentRelativeLayout mPrlDevice;
    @Bind(R.id.rl_no_device)
    RelativeLayout mRLNoDevice;
    @Bind(R.id.sd_device_portrait)
    SimpleDraweeView mSdDevicePortrait;//logo
    @Bind(R.id.ll_unauthorized_del)
    LinearLayout mLLUnauthorizedDel;
    @Bind(R.id.prl_guide_bg)
    PercentRelativeLayout mPrlGuideBg;
    @Bind(R.id.tv_new_message_count)
    TextView mTvNewMessageCount;//未读消息数
    // 地图未授权
    @Bind(R.id.tv_un_authorized_map)
    TextView mTvUnAuthorizedMap;
    @Bind(R.id.v_bg_title_location)
    View mVBgTitleLocation;
    @Bind(R.id.v_bg_content_location)
    View mVBgContentLocation;
    @Bind(R.id.iv_fix_watch_location)
    ImageView mIvFixWatchLocation;

    // 未授权（LOGO）
    @Bind(R.id.tv_un_authorized_portrait)
    TextView mTvUnAuthorizedPortrait;
    @Bind(R.id.rl_err_net)
    View mRLErrNet;

    //功能按钮(5个+更多)
    @Bind(R.id.func_item1)
    FunctionItem mFuncItem1;
    @Bind(R.id.func_item2)
    FunctionItem mFuncItem2;
    @Bind(R.id.func_item3)
    FunctionItem mFuncItem3;
    @Bind(R.id.func_item4)
    FunctionItem mFuncItem4;
    @Bind(R.id.root_func_menu)
    FunctionItem mFuncMore;
    @Bind(R.id.func_item5)
    FunctionItem mFuncItem5;
    //    初次进入是否需要第一次添加宝贝图标指导(默认不显示)
    private boolean isShowedAddGuide = false;

    /**
     * Location currently shown. initWatchInfoView sets it, and resumeWatchInfoView reads it back
     * after a failed refresh. makeBabyPhotoOnMap draws nothing while it is null.
     */
    private LocationPoint deviceCurLocation;
    /**
     * Preference key, stored per user, for the id of the last shown device. DeviceObtainedEvent
     * uses it to restore the selection when the current device is not in the new list.
     */
    private static final String KEY_LAST_DEVICE_ID = "lastDeviceId";
    /**
     * Prefixed with the device id, e.g. "abc_lastLocateTime". It holds the time of the last
     * successful position reply, which onResume compares against a one-minute limit.
     */
    private static final String KEY_LAST_LOCATE_TIME = "lastLocateTime";
    /**
     * True until the first initView. That call only shows loading and hides both device panes,
     * because no device has been chosen yet.
     */
    private boolean isFirstInitView = true;
    /**
     * The first resume only records the theme. Later resumes are treated as returns from other
     * screens and refresh state.
     */
    private boolean isFirstResume = true;
    private boolean isFirstInitFunc = true;//是否为首次初始化功能按钮(用于最开始首次调用网络请求)
    private boolean isShowAddDeviceHint = false;//是否显示“添加设备”提示信息（点添加按钮 已经登录）
    /**
     * Theme seen at the last resume. A change triggers a portrait and map marker redraw.
     */
    private boolean isPandaTheme;
    /**
     * Ids of devices whose position request is in flight. Created lazily; stops a second request
     * for the same device until the first reply or error releases it.
     */
    private List<String> locatingDeviceIdList;
    private long lastLocateTimeInMills;
    /**
     * Bound to the looper of the thread that constructs the fragment. It is used only to stop the
     * locating animation after a delay.
     */
    private Handler handler = new Handler();
    /**
     * Created once and reused, so removeCallbacks can cancel a stop that is still pending from an
     * earlier tap.
     */
    private Runnable stopLocationAnimRunnable;

    /**
     * Handles to the in-flight unread-message and new-contact queries. They are kept so onStop,
     * initView and onActivityResult can cancel them.
     */
    private ApiRequest mHasNewRequest;
    private ApiRequest mHasNewContactRequest;

    private final static int REQUEST_CODE_MESSAGE = 10001;

    /**
     * Registers for events in onCreate rather than onStart, so device and push events keep
     * updating state while the fragment is stopped. The matching unregister is in onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The "more" button always shows a fixed entry, not one taken from the device's function
        // list.
        mFuncMore.setFunction(new Function(ResUtil.getString(R.string.func_more), R.mipmap.btn_home_more), false);
        // Taps are ignored for an unauthorized device. The message screen is started for a result
        // so onActivityResult can hide the badge on return.
        mIvMsg.setOnClickListener(new LimitClickOnClickListener() {
            @Override
            public void onLimitClick(View v) {
                if (!DeviceManager.isCurDeviceUnauthorized()) {
                    StatisticsUtil.onEvent(getActivity(), "Right_Message_Click");
                    Intent intent = new Intent(getActivity(), MessageActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_MESSAGE);
                }
            }
        });
        // Map gestures are off, so the map acts as a static preview. Taps on it open
        // locationDetails like the location text does.
        mMapUiSettings.setAllGesturesEnabled(false);

        mMap.setOnMapClickListener(new OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                locationDetails();
            }
        });
    }

    /**
     * Every start rebuilds the screen through initView and asks again for the unread count, which
     * onStop hid.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d("MainFragment", "onStart");
        initView();
        //新消息
        requestHasNewMessage();
        // 第一次安装应用时引导
        if (PreferenceManager.getInstance(getActivity(), "config")
                .getSharedBoolean("show_add_guide", false) && !isShowedAddGuide) {
            // The guide shows at most once. Both preference flags are rewritten and
            // isShowedAddGuide also blocks a repeat within this fragment instance.
            isShowedAddGuide = true;
            PreferenceManager.getInstance(getActivity(), "config").putSharedBoolean("showed_add_guide", true);
            PreferenceManager.getInstance(getActivity(), "config").putSharedBoolean("show_add_guide", false);
            mPrlGuideBg.setVisibility(View.VISIBLE);
            mPrlGuideBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPrlGuideBg.setVisibility(View.GONE);
                }
            });
            // A touch that moves more than 8 px right or down from its down point hides the guide.
            // Moves left or up give negative differences and do not. Example: down at (100,200),
            // move to (110,200): 110-100 = 10 > 8, so the guide is hidden. Returning false lets
            // the click listener still see the gesture.
            mPrlGuideBg.setOnTouchListener(new View.OnTouchListener() {
                private int downX, downY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = (int) event.getX();//float
                            downY = (int) event.getY();//float
                            break;

                        case MotionEvent.ACTION_MOVE:
                            if (((int) event.getX() - downX) > 8) {
                                mPrlGuideBg.setVisibility(View.GONE);
                            }
                            if (((int) event.getY() - downY) > 8) {
                                mPrlGuideBg.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }

        // The flag set by AddDeviceHintEvent is consumed here, so the toast appears on the next
        // start only.
        if (isShowAddDeviceHint) {
            ToastUtil.shortToast(ResUtil.getString(R.string.add_device_hint));
            isShowAddDeviceHint = false;
        }
    }

    /**
     * The function list is refreshed on every resume. After the first call it uses the non-forced
     * lookup unless the user triggered it.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestFuncList(false);
        if (isFirstResume) {
            isPandaTheme = ThemeHelper.isPanderTheme();
            isFirstResume = false;
        } else {
            //从设置\地址库\通话方式等页面回来
            checkHasNewCostFlow();
            if (device != null) {
                makeBabyPhotoOnMap();
                if (!RoleUtils.isUnauthorizedUser(device.role)) {
                    // The position is refetched when the last successful reply is more than 60 000
                    // ms old. The stored time defaults to 0 when none exists, so a device with no
                    // saved time always refetches. Example: a reply 90 s ago gives 90 000 > 60
                    // 000, so it refetches. needResume is true, so a failure keeps the old text.
                    if (System.currentTimeMillis()
                            - PreferenceManager.getInstance(AppApplication.getInstance(), UserManager.getUserId())
                            .getSharedLong(device.deviceId + "_" + KEY_LAST_LOCATE_TIME, 0) > 1 * 60 * 1000) {
                        requestCurPosition(true);
                    }
                }
            }
            // When the theme changed while away, the portrait is reloaded and the map marker is
            // rebuilt with a forced portrait update. The left menu is also told to refresh its
            // list.
            if (isPandaTheme != ThemeHelper.isPanderTheme()) {
                isPandaTheme = ThemeHelper.isPanderTheme();
                setPortrait();
                makeBabyPhotoOnMap(true);
                EventBus.getDefault().post(new RefreshLeftMenuListEvent());
            }
        }
    }

    /**
     * Hides the badge and cancels pending unread and contact queries. onStart asks for the count
     * again.
     */
    @Override
    public void onStop() {
        super.onStop();
        mTvNewMessageCount.setVisibility(View.GONE);
        if (mHasNewRequest != null) {
            mHasNewRequest.cancel();
        }
        if (mHasNewContactRequest != null) {
            mHasNewContactRequest.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields once the view tree is destroyed.
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    private void initView() {
        initView(false);
    }

    /**
     * Hides the error and delete panes, cancels the pending unread query and copies device into
     * DeviceManager.curDevice. It then shows either the first-call loading state, the no-device
     * pane or the device pane. With a device it saves its id as the user's last device and starts
     * position, function list, contact and unread queries. isUserAction forces a fresh function
     * lookup and, on position failure, keeps the previous text instead of clearing it.
     */
    private void initView(boolean isUserAction) {
        mRLErrNet.setVisibility(View.INVISIBLE);//重新设置需隐藏
        mLLUnauthorizedDel.setVisibility(View.INVISIBLE);
        if (mHasNewRequest != null) {
            mHasNewRequest.cancel();
        }
        DeviceManager.curDevice = device;
        // On the first call no device has been chosen yet. The screen waits for
        // DeviceObtainedEvent, which calls initView(true) and reaches the else branch.
        if (isFirstInitView) {
            isFirstInitView = false;
            showLoadingDialog();
            mPrlDevice.setVisibility(View.INVISIBLE);
            mRLNoDevice.setVisibility(View.INVISIBLE);
        } else {
            dismissProgress();
            setPortrait();
            EventBus.getDefault().post(new RefreshLeftMenuListEvent());
            if (device == null) {
                mPrlDevice.setVisibility(View.INVISIBLE);
                mRLNoDevice.setVisibility(View.VISIBLE);
                removeMapOverlay();
            } else {
                if (getContext() != null && UserManager.isLogin()) {
                    PreferenceManager.getInstance(getContext(), UserManager.getUserId()).putSharedString(KEY_LAST_DEVICE_ID, DeviceManager.curDevice.deviceId);
                }
                changeViewByAuthorizedStatus();
                mPrlDevice.setVisibility(View.VISIBLE);
                mRLNoDevice.setVisibility(View.INVISIBLE);
                requestCurPosition(isUserAction);
                requestFuncList(isUserAction);
                requestHasNewContact();
                requestHasNewMessage();
                checkHasNewCostFlow();
            }
        }
    }

    /**
     * Uses the view's measured size for the image URL. Before layout both sizes are 0, so 50 dp is
     * used instead; e.g. width 0 makes both width and height dip2px(50).
     */
    private void setPortrait() {
        if (device == null) {
            mSdDevicePortrait.setImageURI(ResUtil.getMipmapUri(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.device_portrait_def)));
        } else {
            int width = mSdDevicePortrait.getMeasuredWidth();
            int height = mSdDevicePortrait.getMeasuredHeight();
            if (width == 0 || height == 0) {
                width = DensityUtil.dip2px(50f);
                height = DensityUtil.dip2px(50f);
            }
            // An empty head image falls back to the themed default portrait, the same one shown
            // when there is no device.
            Uri uri = TextUtils.isEmpty(device.deviceHeadImage) ?
                    ResUtil.getMipmapUri(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.device_portrait_def)) :
                    Uri.parse(PosterUtil.genImageUrl(device.deviceHeadImage, width, height));
            mSdDevicePortrait.setImageURI(uri);
        }
    }

    /**
     * Does nothing without a device. An unauthorized device shows the delete button and notices,
     * hides location text and controls, darkens the portrait and message icon and sets the
     * shortcuts to alpha 66 instead of 255. The authorized branch reverses every one of these
     * changes.
     */
    private void changeViewByAuthorizedStatus() {
        if (device != null) {
            if (DeviceManager.isCurDeviceUnauthorized()) {
                //未授权
                mLLUnauthorizedDel.setVisibility(View.VISIBLE);
                mTvUnAuthorizedMap.setVisibility(View.VISIBLE);
                mTvUnAuthorizedPortrait.setVisibility(View.VISIBLE);

                mIvFixWatchLocation.setVisibility(View.INVISIBLE);
                mVBgContentLocation.setVisibility(View.INVISIBLE);
                mVBgTitleLocation.setVisibility(View.INVISIBLE);
                mTvInfoLocation.setVisibility(View.INVISIBLE);
                mTvTitleLocation.setVisibility(View.INVISIBLE);

                mSdDevicePortrait.setColorFilter(ResUtil.getColor(R.color.color_99000000));

                mIvMsg.setColorFilter(ResUtil.getColor(R.color.color_99000000));

                mFuncItem1.setAlpha(66);
                mFuncItem2.setAlpha(66);
                mFuncItem3.setAlpha(66);
                mFuncItem4.setAlpha(66);
                mFuncItem5.setAlpha(66);
            } else {
                mLLUnauthorizedDel.setVisibility(View.INVISIBLE);
                mTvUnAuthorizedMap.setVisibility(View.INVISIBLE);
                mTvUnAuthorizedPortrait.setVisibility(View.INVISIBLE);

                mIvFixWatchLocation.setVisibility(View.VISIBLE);
                mVBgContentLocation.setVisibility(View.VISIBLE);
                mVBgTitleLocation.setVisibility(View.VISIBLE);
                mTvInfoLocation.setVisibility(View.VISIBLE);
                mTvTitleLocation.setVisibility(View.VISIBLE);

                mSdDevicePortrait.clearColorFilter();

                mIvMsg.clearColorFilter();

                mFuncItem1.setAlpha(255);
                mFuncItem2.setAlpha(255);
                mFuncItem3.setAlpha(255);
                mFuncItem4.setAlpha(255);
                mFuncItem5.setAlpha(255);
            }
        }
    }

    /**
     * Stores the location, then either clears both texts and removes the map marker (null) or
     * formats the title and description and redraws the marker. The title is built from sample
     * time, device nickname and inGuard.
     */
    private void initWatchInfoView(LocationPoint deviceCurLocation) {
        this.deviceCurLocation = deviceCurLocation;
        if (deviceCurLocation == null) {
            if (mTvTitleLocation != null) {
                mTvTitleLocation.setText("");
            }
            if (mTvInfoLocation != null) {
                mTvInfoLocation.setText("");
            }
            setBabyPortraitOverlay(null);
        } else {
            //上次位置,呼吸灯效果提示
            mTvTitleLocation.setText(String.format(getString(R.string.xliff_title_location_home),
                    this.deviceCurLocation.getSampleTimeInMillsStr(), device.deviceNickname, this.deviceCurLocation.inGuard));
            //三行详细地址
            mTvInfoLocation.setText(this.deviceCurLocation.getDesc());
            makeBabyPhotoOnMap();
        }
    }

    //end游标(①、最近一次定位失败 ②、未授权)
    private void resumeWatchInfoView() {
        // Puts back the text for the stored location without touching the map. It is used after a
        // failed refresh when the old location should stay visible.
        if (deviceCurLocation == null) {
            mTvTitleLocation.setText("");
            mTvInfoLocation.setText("");
        } else {
            //上次位置,呼吸灯效果提示
            mTvTitleLocation.setText(String.format(getString(R.string.xliff_title_location_home),
                    deviceCurLocation.getSampleTimeInMillsStr(), device.deviceNickname, deviceCurLocation.inGuard));
            //三行详细地址
            mTvInfoLocation.setText(deviceCurLocation.getDesc());
        }
    }

    /**
     * Starts a position query unless one is already in flight for this device, showing the
     * "getting" text meanwhile. needResume picks the failure behaviour: true restores the previous
     * text, false clears text and marker.
     */
    private void requestCurPosition(final boolean needResume) {
        if (device == null) {
            mTvTitleLocation.setText(R.string.locate_getting);
            mTvInfoLocation.setText("");
        } else if (!isLocating(device.deviceId)) {
            addLocatingRequest(device.deviceId);
            mTvTitleLocation.setText(R.string.locate_getting);
            mTvInfoLocation.setText("");
            ParamBuild requestWatchLocationPB = PosterUtil.getParamBuild()
                    .add("cmd", "Watch.getDeviceCurrentPos")
                    .add("ownerUserId", UserManager.getUserId())
                    .add("deviceId", device.deviceId);
            BaseApiListener<ResList<LocationPoint>> requestWatchLocationListener = new BaseApiListener<ResList<LocationPoint>>() {
                @Override
                public void onError(ApiRequest<ResList<LocationPoint>> request, String errMsg) {
                    // Both failure callbacks release the device's in-flight slot, show the failure
                    // toast and stop the locating animation before restoring or clearing the view.
                    removeLocatingRequest(getDeviceId(request));
                    ToastUtil.shortToast(R.string.locate_failed);
                    stopLocatingAnim();
                    if (needResume) {
                        resumeWatchInfoView();
                    } else {
                        initWatchInfoView(null);
                    }
                }

                @Override
                public void onResponseError(ApiRequest<ResList<LocationPoint>> request, ApiResponse<ResList<LocationPoint>> responseData) {
                    removeLocatingRequest(getDeviceId(request));
                    ToastUtil.shortToast(R.string.locate_failed);
                    stopLocatingAnim();
                    if (needResume) {
                        resumeWatchInfoView();
                    } else {
                        initWatchInfoView(null);
                    }
                }

                @Override
                public void onResponseSuccess(ApiRequest<ResList<LocationPoint>> request, ApiResponse<ResList<LocationPoint>> responseData) {
                    // The device id is read back from the request, because the selection may have
                    // changed while waiting. Example: a request for device A returns after the
                    // user chose B. A's slot is released, and the id check returns before anything
                    // is shown.
                    final String deviceId = getDeviceId(request);
                    removeLocatingRequest(deviceId);
                    if (TextUtils.isEmpty(deviceId) || device == null || !deviceId.equals(device.deviceId)) {
                        return;
                    }
                    stopLocatingAnim();
                    // Only a non-empty list updates the screen. Its first entry becomes the device
                    // location, and the reply time is saved for the one-minute check in onResume.
                    if (responseData != null && responseData.getRes() != null
                            && responseData.getRes().getDatas() != null &&
                            responseData.getRes().getDatas().size() != 0) {
                        PreferenceManager.getInstance(AppApplication.getInstance(), UserManager.getUserId())
                                .putSharedLong(deviceId + "_" + KEY_LAST_LOCATE_TIME, System.currentTimeMillis());
                        if (device != null) {
                            device.mCurLocation = responseData.getRes().getDatas().get(0);
                        }
                        initWatchInfoView(device.mCurLocation);
                    }
                }

                // Returns "" when the request or its params are missing. onResponseSuccess treats
                // that as a reply for another device, and removeLocatingRequest ignores it.
                private String getDeviceId(ApiRequest<ResList<LocationPoint>> request) {
                    if (request != null) {
                        Map<String, String> params = request.getParams();
                        if (params != null) {
                            return params.get("deviceId");
                        }
                    }
                    return "";
                }

                @Override
                public Type getApiResponseType() {
                    return new TypeToken<ApiResponse<ResList<LocationPoint>>>() {
                    }.getType();
                }
            };
            requestApiUnCanceled(requestWatchLocationPB, requestWatchLocationListener);
        }
    }


    /**
     * Does nothing without a device. The first call and user actions pass true to the function
     * lookup; other calls pass false.
     */
    private void requestFuncList(final boolean isUserAction) {
        if (device != null) {
            if (isFirstInitFunc || isUserAction) {
                List<Function> functionList = DeviceManager.getFuncListByDeviceId(device.deviceId, true);
                initFuncView(functionList);
            } else {
                List<Function> functionList = DeviceManager.getFuncListByDeviceId(device.deviceId, false);
                initFuncView(functionList);
            }
            if (isFirstInitFunc) {
                isFirstInitFunc = false;
            }
        }
    }

    /**
     * Passes false when there is no device, so the shortcuts show no new-usage mark.
     */
    private void checkHasNewCostFlow() {
        refreshFuncViewByCostFlow(device != null && UserProfileSPUtils.costFlowHasNew(device.deviceId));
    }


    /**
     * 服务出错或者无网络，用户不需要再次请求未读消息
     */
    private void requestHasNewMessage() {
        // Cancels any earlier query and hides the badge until the new answer arrives. The device's
        // stored message maxId is sent with the request.
        if (device != null) {
            if (mHasNewRequest != null) {
                mHasNewRequest.cancel();
            }
            mTvNewMessageCount.setVisibility(View.GONE);
            try {
                final ParamBuild hasNewParamBuild = PosterUtil.getParamBuild();
                hasNewParamBuild.add("cmd", "WatchMessage.hasNew")
                        .add("ownerUserId", UserManager.getUserId())
                        .add("deviceId", device.deviceId)
                        .add("template", "");
                hasNewParamBuild.add("maxId", UserProfileSPUtils.getMessageMaxId(device.deviceId));
                BaseApiListener<Integer> hasNewListener = new BaseApiListener<Integer>() {
                    @Override
                    public void onError(ApiRequest<Integer> request, String errMsg) {
                        super.onError(request, errMsg);
                    }

                    @Override
                    public void onResponseSuccess(ApiRequest<Integer> request, ApiResponse<Integer> responseData) {
                        super.onResponseSuccess(request, responseData);
                        try {
                            // A count of 0 hides the badge. Above 99 it shows a fixed string,
                            // otherwise the number; e.g. 5 shows "5" and 150 shows the 99 string.
                            // Any exception, such as unboxing a null count, is printed and leaves
                            // the badge as it was.
                            if (responseData.getRes() == 0) {
                                mTvNewMessageCount.setVisibility(View.GONE);
                            } else if (responseData.getRes() > 99) {
                                mTvNewMessageCount.setVisibility(View.VISIBLE);
                                mTvNewMessageCount.setText(ResUtil.getString(R.string.new_message_count_99));
                            } else {
                                mTvNewMessageCount.setVisibility(View.VISIBLE);
                                mTvNewMessageCount.setText(String.valueOf(responseData.getRes()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponseError(ApiRequest<Integer> request, ApiResponse<Integer> responseData) {
                        super.onResponseError(request, responseData);
                    }

                    @Override
                    public Type getApiResponseType() {
                        return new TypeToken<ApiResponse<Integer>>() {
                        }.getType();
                    }
                };
                // The handle is kept so onStop, initView and onActivityResult can cancel this
                // query.
                mHasNewRequest = requestApiUnCanceled(hasNewParamBuild, hasNewListener);
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * 服务出错或者无网络，用户不需要再次请求新联系人
     * 该接口虽然也是出错无界面但如果出错不应该重复请求
     */
    private void requestHasNewContact() {
        if (mHasNewContactRequest != null) {
            mHasNewContactRequest.cancel();
        }
        if (device != null) {
            // The key is built as "contactMaxId" + deviceId + "maxId", with default "0". An empty
            // stored value skips the query entirely.
            final String storedMaxId = UserProfileSPUtils.getString("contactMaxId" + device.deviceId + "maxId", "0");
            if (!TextUtils.isEmpty(storedMaxId)) {
                final ParamBuild hasNewParamBuild = PosterUtil.getParamBuild();
                hasNewParamBuild.add("cmd", "Contact.hasNew")
                        .add("ownerUserId", UserManager.getUserId())
                        .add("deviceId", device.deviceId)
                        .add("maxId", storedMaxId);
                BaseApiListener<Integer> hasNewListener = new BaseApiListener<Integer>() {
                    @Override
                    public void onError(ApiRequest<Integer> request, String errMsg) {
                        super.onError(request, errMsg);
                    }

                    @Override
                    public void onResponseSuccess(ApiRequest<Integer> request, ApiResponse<Integer> responseData) {
                        super.onResponseSuccess(request, responseData);
                        // The reply is applied only while the id in the sent params still matches
                        // the selected device. A positive count sets mHasNewContact and the
                        // shortcuts refresh their contact marks.
                        if (device != null && hasNewParamBuild.get("deviceId") != null
                                && hasNewParamBuild.get("deviceId").equals(device.deviceId)) {
                            device.mHasNewContact = responseData.getRes() > 0;
                            refreshFuncViewByContactNum();
                        }
                    }

                    @Override
                    public void onResponseError(ApiRequest<Integer> request, ApiResponse<Integer> responseData) {
                        super.onResponseError(request, responseData);
                    }

                    @Override
                    public Type getApiResponseType() {
                        return new TypeToken<ApiResponse<Integer>>() {
                        }.getType();
                    }
                };
                mHasNewContactRequest = requestApiUnCanceled(hasNewParamBuild, hasNewListener);
            }
        }
    }

    /**
     * Fills the five shortcuts only when the list has at least five entries. A shorter or null
     * list leaves them unchanged. The second item alone is set with true.
     */
    private void initFuncView(List<Function> functionList) {
        if (device != null) {
            if (functionList != null && functionList.size() > 4) {
                // 常用功能
                mFuncItem1.setFunction(functionList.get(0), false);
                mFuncItem2.setFunction(functionList.get(1), true);
                mFuncItem3.setFunction(functionList.get(2), false);
                mFuncItem4.setFunction(functionList.get(3), false);
                mFuncItem5.setFunction(functionList.get(4), false);
                requestSafeGuardList();
            }
        }
    }

    /**
     * Each shortcut re-reads the contact state after mHasNewContact changes. Nothing is done
     * without a device.
     */
    private void refreshFuncViewByContactNum() {
        if (device != null) {
            mFuncItem1.refreshWhileContactNumChange();
            mFuncItem2.refreshWhileContactNumChange();
            mFuncItem3.refreshWhileContactNumChange();
            mFuncItem4.refreshWhileContactNumChange();
            mFuncItem5.refreshWhileContactNumChange();
        }
    }

    /**
     * The same usage flag is pushed to all five shortcuts. Nothing is done without a device.
     */
    private void refreshFuncViewByCostFlow(boolean hasNewCostFlow) {
        if (device != null) {
            mFuncItem1.refreshWhileHasNewCostFlow(hasNewCostFlow);
            mFuncItem2.refreshWhileHasNewCostFlow(hasNewCostFlow);
            mFuncItem3.refreshWhileHasNewCostFlow(hasNewCostFlow);
            mFuncItem4.refreshWhileHasNewCostFlow(hasNewCostFlow);
            mFuncItem5.refreshWhileHasNewCostFlow(hasNewCostFlow);
        }
    }

    private void makeBabyPhotoOnMap() {
        makeBabyPhotoOnMap(false);
    }

    /**
     * Needs a context and a stored location, or returns at once. The callback drops the bitmap if
     * the activity is gone or finishing. A null bitmap leaves the current marker in place. The
     * marker uses the converted location and the battery background for that location.
     */
    private void makeBabyPhotoOnMap(boolean needUpdatePortrait) {
        if (getContext() == null || deviceCurLocation == null) {
            return;
        }
        DeviceManager.getDevicePortraitBitmap(getContext(), device, needUpdatePortrait, new DeviceManager.ImageDownloadListener() {
            @Override
            public void onDownloadFinished(final Bitmap bitmap) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (bitmap != null) {
                    PortraitOverlay overlay = PortraitOverlay.babyPortraitOverlay(
                            // 设备头像自定义覆盖层
                            LatLngConvertUtil.getLatLng(deviceCurLocation), bitmap, 180, deviceCurLocation.getBatteryLevelBgResId());
                    // 设置覆盖自定义位置层
                    setBabyPortraitOverlay(overlay);

                }
            }
        });
    }

    /**
     * Acts only while the button holds an AnimationDrawable. It stops the animation and swaps back
     * to the static icon.
     */
    private void stopLocatingAnim() {
        if (mIvFixWatchLocation != null && (mIvFixWatchLocation.getDrawable() instanceof AnimationDrawable)) {
            ((AnimationDrawable) (mIvFixWatchLocation.getDrawable())).stop();
            mIvFixWatchLocation.setImageResource(R.drawable.dingweianniu_00000);
        }
    }

    private void showLoadingDialog() {
        showProgress(false, true, null, ResUtil.getString(R.string.loading_device));
    }

    /**
     * On confirm it sends Contact.deleteContact with the device id and device.id as contactId. On
     * success it removes the device through DeviceManager.delDevice. Every outcome dismisses the
     * progress dialog, and cancel does nothing.
     */
    public void showDeleteDialog(String content) {
        DialogHelper.showContactHintDialog(getActivity(), content, new DialogHelper.OnChooseListener() {
            @Override
            public void onChooseConfirm() {
                if (device == null) {
                    ToastUtil.shortToast(R.string.please_select_device);
                    return;
                }
                ParamBuild paramBuild = PosterUtil.getParamBuild()
                        .add("cmd", "Contact.deleteContact")
                        .add("ownerUserId", UserManager.getUserId())
                        .add("deviceId", device.deviceId)
                        .add("contactId", device.id);
                showProgress(false, false, null, "");
                BaseApiListener<JSONObject> serverListener = new BaseApiListener<JSONObject>() {
                    @Override
                    public void onError(ApiRequest<JSONObject> request, String errMsg) {
                        super.onError(request, errMsg);
                        try {
                            dismissProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponseSuccess(ApiRequest<JSONObject> request, ApiResponse<JSONObject> data) {
                        super.onResponseSuccess(request, data);
                        try {
                            dismissProgress();
                            DeviceManager.delDevice(device);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponseError(ApiRequest<JSONObject> request, ApiResponse<JSONObject> data) {
                        super.onResponseError(request, data);
                        try {
                            dismissProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                requestApi(paramBuild, serverListener);
            }

            @Override
            public void onChooseCancel() {
            }
        }, true, true);
    }

    /**
     * Empty ids and a missing or empty list count as not locating.
     */
    private boolean isLocating(String deviceId) {
        if (!TextUtils.isEmpty(deviceId) && locatingDeviceIdList != null &&
                locatingDeviceIdList.size() != 0 && locatingDeviceIdList.contains(deviceId)) {
            return true;
        }
        return false;
    }

    /**
     * Empty ids are not tracked, so they can never block a later request.
     */
    private void addLocatingRequest(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            if (locatingDeviceIdList == null) {
                locatingDeviceIdList = new ArrayList<>();
            }
            locatingDeviceIdList.add(deviceId);
        }
    }

    /**
     * List.remove(Object) drops one occurrence, which matches the single add made per request.
     */
    private void removeLocatingRequest(String deviceId) {
        if (!TextUtils.isEmpty(deviceId) && locatingDeviceIdList != null && locatingDeviceIdList.size() != 0) {
            locatingDeviceIdList.remove(deviceId);
        }
    }

    /**
     * Both portrait views log the tap and ask the left menu to open through the event bus.
     */
    @OnClick({R.id.iv_portrait, R.id.sd_device_portrait})
    void openLeft() {
        StatisticsUtil.onEvent(getActivity(), "Left_Icon_Click");
        EventBus.getDefault().post(new LeftMenuOpenEvent());
    }

    //头像区域
    @OnClick(R.id.ll_unauthorized_del)
    void delDevice() {
        // Shown from the delete button that only appears for an unauthorized device.
        showDeleteDialog(ResUtil.getString(R.string.main_delete_device_hint));
    }

    /**
     * Also reached from map taps. It is ignored without a device or for an unauthorized role.
     */
    @OnClick({R.id.v_bg_title_location, R.id.v_bg_content_location})
    void locationDetails() {
        if (device != null && !RoleUtils.isUnauthorizedUser(device.role)) {
            StatisticsUtil.onEvent(getActivity(), "Main_Map_Click");
            startActivity(LocationShowActivity.class);
        }
    }

    @OnClick(R.id.iv_fix_watch_location)
    void fixWatchLocation() {
        // Returns without action when there is no device, a position request is in flight, the id
        // is empty or the locating animation is already running.
        StatisticsUtil.onEvent(getActivity(), "Main_Location_Btn");
        if (device != null && !isLocating(device.deviceId)) {
            if (TextUtils.isEmpty(device.deviceId)
                    || (mIvFixWatchLocation != null
                    && mIvFixWatchLocation.getDrawable() != null
                    && mIvFixWatchLocation.getDrawable() instanceof AnimationDrawable && ((AnimationDrawable) mIvFixWatchLocation.getDrawable()).isRunning())) {
                return;
            }
            // The new drawable must be an AnimationDrawable for the cast below to work. Any
            // pending stop is removed first so an earlier 15 s timer cannot cut this run short.
            mIvFixWatchLocation.setImageResource(R.drawable.anim_locater);
            handler.removeCallbacks(stopLocationAnimRunnable);
            ((AnimationDrawable) mIvFixWatchLocation.getDrawable()).start();
            if (stopLocationAnimRunnable == null) {
                stopLocationAnimRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mIvFixWatchLocation != null) {
                            if (mIvFixWatchLocation.getDrawable() instanceof AnimationDrawable) {
                                ((AnimationDrawable) (mIvFixWatchLocation.getDrawable())).stop();
                            }
                            mIvFixWatchLocation.setImageResource(R.drawable.dingweianniu_00000);
                        }
                    }
                };
            }
            // The animation stops after 15 000 ms unless a LocationUpdateEvent stops it sooner.
            // The command's reply is ignored; the new position is fetched when that event arrives.
            handler.postDelayed(stopLocationAnimRunnable, 15 * 1000);
            ParamBuild fixWatchLocationPB = PosterUtil.getParamBuild()
                    .add("cmd", "Watch.setDeviceLocating")
                    .add("ownerUserId", UserManager.getUserId())
                    .add("deviceId", device.deviceId)
                    .add("sendUpdatePush", true);
            requestApiUnCanceled(fixWatchLocationPB, new DummyListener<>());
        }
    }

    //功能区域
    @OnClick(R.id.root_func_menu)
    void startFunc() {
        // Opens the full function screen.
        StatisticsUtil.onEvent(getActivity(), "Main_MoreFun_Click");
        startActivity(FunctionActivity.class);
    }

    /**
     * Needs a BaseActivity host and an item with a Function. Items not yet filled by initFuncView
     * are ignored.
     */
    @OnClick({R.id.func_item1, R.id.func_item2, R.id.func_item3, R.id.func_item4, R.id.func_item5})
    void funcBtnClick(FunctionItem functionItem) {
        if (getActivity() instanceof BaseActivity && functionItem.getFunction() != null) {
            FunctionActivity.onFuncBtnClick((BaseActivity) getActivity(), functionItem.getFunction());
        }
    }

    //标题区域
    @OnClick(R.id.iv_add_device)
    void addNewDevice() {
        // Closes the left menu first. A logged-in user goes to the scanner, others to login.
        EventBus.getDefault().post(new LeftMenuCloseEvent());
        if (UserManager.isLogin()) {
            ScanQRCodeActivity.start(this);
        } else {
            startActivity(LoginActivity.class);
        }
    }

    /**
     * Shows loading and asks DeviceManager for the device list. The dialog is dismissed later by
     * initView or by the failure events.
     */
    @OnClick(R.id.iv_err_net)
    void refresh() {
        showLoadingDialog();
        DeviceManager.getDeviceList(true);
    }

    /**
     * Picks the device to show from the new list. It keeps the current device if its id is still
     * listed (using the fresh object), else the saved last device, else the first entry. An empty
     * list means no device. Example: list [A, B], current device missing, saved id B: B is shown.
     * Every path ends with initView(true) and the phone check.
     */
    public void onEventMainThread(DeviceObtainedEvent deviceObtainedEvent) {
        if (!UserManager.isLogin()) {
            initView();
        }
        List<Device> deviceList = DeviceManager.getDeviceList(false);
        if (deviceList == null || deviceList.size() == 0) {
            device = null;//没有设备
        } else {
            if (device != null) {
                for (Device deviceCache : deviceList) {
                    if (deviceCache.deviceId.equals(device.deviceId)) {
                        device = deviceCache;
                        initView(true);
                        isShowEmptyPhoneDialog();
                        return;
                    }
                }
            }
            final String lastDeviceId = PreferenceManager.getInstance(getContext(), UserManager.getUserId()).getSharedString(KEY_LAST_DEVICE_ID, "");
            if (!TextUtils.isEmpty(lastDeviceId)) {
                for (Device deviceCache : deviceList) {
                    if (deviceCache.deviceId.equals(lastDeviceId)) {
                        device = deviceCache;
                        initView(true);
                        isShowEmptyPhoneDialog();
                        return;
                    }
                }

            }
            device = deviceList.get(0);
        }
        initView(true);
        isShowEmptyPhoneDialog();
    }

    /**
     * When the device has no phone number, prompts the user to open the watch settings screen.
     */
    private void isShowEmptyPhoneDialog() {
        if (device != null && TextUtils.isEmpty(device.mDevicePhone)) {
            DialogHelper.showTextAndConfirmDialog(getActivity(), ResUtil.getString(R.string.empty_phone_hint), new DialogHelper.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    startActivity(WatchSettingActivity.class);
                }
            }, ResUtil.getString(R.string.to_set));
        }
    }

    /**
     * Shows the error pane; its retry icon calls refresh.
     */
    public void onEventMainThread(DeviceObtainedNoNetEvent obtainedNoNetEvent) {
        dismissProgress();
        mRLErrNet.setVisibility(View.VISIBLE);
    }

    public void onEventMainThread(DeviceObtainedFailedEvent obtainedFailedEvent) {
        dismissProgress();
        mRLErrNet.setVisibility(View.VISIBLE);
    }

    /**
     * Only sets the flag; onStart shows the toast.
     */
    public void onEventMainThread(AddDeviceHintEvent addDeviceHint) {
        isShowAddDeviceHint = true;
    }

    /**
     * A null device clears the selection. Picking the already shown device is ignored, so no
     * queries are repeated.
     */
    public void onEventMainThread(DeviceClickEvent deviceClickEvent) {
        if (deviceClickEvent.getDevice() == null) {
            device = null;
            initView();
        } else {
            if (device == null || !device.deviceId.equals(deviceClickEvent.getDevice().deviceId)) {
                device = deviceClickEvent.getDevice();
                initView();
                isShowEmptyPhoneDialog();
            }
        }
    }

    //管理功能按钮
    public void onEventMainThread(FuncObtainedEvent funcObtainedEvent) {
        // Applies a function list only when it is for the selected device.
        if (device != null && funcObtainedEvent.getDeviceId().equals(device.deviceId)) {
            initFuncView(funcObtainedEvent.getFunctionList());
        }
    }

    //管理新消息(设备主动推送的)
    public void onEventMainThread(MessageEvent messageEvent) {
        // Only non-empty messages for the selected device show the popup and recount the unread
        // messages.
        if (device != null && messageEvent.getDeviceId().equals(device.deviceId) && !TextUtils.isEmpty(messageEvent.getMessage())) {
            showMessagePopWindow(messageEvent.getMessage());
            requestHasNewMessage();
        }
    }

    //新联系人
    public void onEventMainThread(NewContactEvent newContactEvent) {
        // Refetches the contact state only for the selected device and a non-empty message.
        if (device != null && newContactEvent.getDeviceId().equals(device.deviceId) && !TextUtils.isEmpty(newContactEvent.getMessage())) {
            requestHasNewContact();
        }
    }

    //消费流量
    public void onEventMainThread(CostFlowEvent costFlowEvent) {
        // Rechecks the usage mark only for the selected device.
        if (device != null && costFlowEvent.getDeviceId().equals(device.deviceId)) {
            checkHasNewCostFlow();
        }
    }

    /**
     * The device reported a new position: the spinner stops and the position is refetched, keeping
     * the old text if that fails.
     */
    public void onEventMainThread(LocationUpdateEvent locationUpdateEvent) {
        if (device != null && locationUpdateEvent.getDeviceID().equals(device.deviceId)) {
            stopLocatingAnim();
            requestCurPosition(true);
        }
    }

    /**
     * Retries the device list the same way as the error pane's retry icon.
     */
    public void onEventMainThread(RefreshAfterErrNetEvent refreshAfterErrNetEvent) {
        refresh();
    }

    /**
     * 显示新消息提示窗
     */
    private void showMessagePopWindow(String msg) {
        // The popup is anchored to mContainer; empty text shows nothing.
        if (!TextUtils.isEmpty(msg)) {
            NewMessagePopupWindow.getInstance(getContext()).showMessage(mContainer, msg);
        }
    }

    /**
     * After the message screen, whatever its result code, the pending unread query is cancelled
     * and the badge hidden, because the messages have now been seen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_MESSAGE) {
            if (mHasNewRequest != null) {
                mHasNewRequest.cancel();
            }
            mTvNewMessageCount.setVisibility(View.GONE);
        }
    }

}
