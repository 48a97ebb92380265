/*
 * Screen for creating a new safe area or editing an existing one: a name, an address and a radius,
 * with a live circle preview on the map. Arguments decide the mode, since a non-empty safe-area id
 * means edit, and a location request fills the address when creating. Text watchers, the radius
 * wheel and search results from EventBus all update the change flags and call changeSaveStatus,
 * which turns the title bar's right button into either a clear button or a save button. That
 * button then either deletes the area through the API after a confirmation dialog, or sends an add
 * or modify request and stores the returned safe guard locally.
 */
package cn.lorlemex.watch.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.BaseApi;
import cn.lorlemex.netapi.ParamBuild;
import cn.lorlemex.netapi.listener.BaseApiListener;
import cn.lorlemex.watch.AppApplication;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.event.SearchEvent;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.helper.PermissionHelper;
import cn.lorlemex.watch.listener.BaseTextChangedListener;
import cn.lorlemex.watch.map.BaseTitleFragmentWithMap;
import cn.lorlemex.watch.map.MapUtil;
import cn.lorlemex.watch.map.convert.LatLngConvertUtil;
import cn.lorlemex.watch.map.convert.MapLocation;
import cn.lorlemex.watch.map.convert.OnMapTouchListener;
import cn.lorlemex.watch.map.convert.SearchPoiInfo;
import cn.lorlemex.watch.map.helper.LocationHelper;
import cn.lorlemex.watch.map.overlay.SafeGuardOverlay;
import cn.lorlemex.watch.model.SafeGuard;
import cn.lorlemex.watch.ui.adapter.TextWatcherAdapter;
import cn.lorlemex.watch.ui.widget.DialogHelper;
import cn.lorlemex.watch.ui.widget.LimitClickOnClickListener;
import cn.lorlemex.watch.ui.widget.WheelView;
import cn.lorlemex.watch.util.InputBoardUtil;
import cn.lorlemex.watch.util.PosterUtil;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.StatisticsUtil;
import cn.lorlemex.watch.util.ToastUtil;

import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 安全区
 */

public class SafeAreaFragment extends BaseTitleFragmentWithMap {

    /**
     * Sentinel held by initRadiusStr until the first non-empty radius text is captured as the
     * baseline for detecting radius edits.
     */
    public static final String DEF_RADIUS_STR = "def";

    @Bind(R.id.root_view)
    ViewGroup rootView;
    //安全区名
    @Bind(R.id.et_name)
    EditText mEtName;
    //位置
    @Bind(R.id.tv_location)
    TextView mTvLocation;
    //半径
    @Bind(R.id.tv_radius)
    TextView mTvRadius;
    /**
     * Wheel of radius choices built from radiusOptions; its selection changes mCurrRadius
     * immediately, but the change is only kept when confirmed.
     */
    @Bind(R.id.wheel_radius)
    WheelView mWheelRadius;
    /**
     * Panel holding the wheel with its confirm and cancel buttons; being shown means a radius pick
     * is still pending.
     */
    @Bind(R.id.radius_select)
    LinearLayout mRadiusSelect;
    @Bind(R.id.iv_clear_name)
    ImageView mIvClearName;
    @Bind(R.id.iv_clear_location)
    ImageView mIvClearLocation;
    @Bind(R.id.tv_add_new)
    TextView mTvAddNew;
    @Bind(R.id.iv_location)
    ImageView mIvLocation;
    /**
     * Category sent with a new area and used when deleting the local copy; it can be overridden by
     * the arguments.
     */
    private String mCategory = "other";
    /**
     * An empty id means create mode and a non-empty one means edit mode; this decides the title,
     * the save command, whether Add New is shown and whether the clear button can appear.
     */
    private String mSafeAreaId = "";
    /**
     * Radius currently previewed and sent on save; 500 is the fallback when the arguments give
     * none or give 0.
     */
    private int mCurrRadius = 500;
    /**
     * Last confirmed radius, which cancel, map touch and name focus restore.
     */
    private int mLastRadius;
    private boolean isClear = false;//右边按钮为清空或保存
    private boolean canRightClick = false;//右边按钮为不可点击或可点击，,如果有名字和位置和半径,则为真，否则为假
    private String bundleName;//传过来的安全区名字
    private String bundleAddressStr;//传过来的安全区的位置
    private boolean isNameChanged;//安全区名有没有被编辑
    private boolean isAddressStrChanged;//安全区位置有没有被修改
    private boolean isRadiusChanged;//安全区半径有没有被编辑

    /**
     * Baseline radius text; it stays equal to DEF_RADIUS_STR until setRadiusTextView first gets a
     * non-empty string.
     */
    private String initRadiusStr = DEF_RADIUS_STR;

    /**
     * Radius from the arguments, truncated to int; 0 in create mode.
     */
    private int bundleRadius;

    /**
     * Read from resources when the fragment is constructed; wheel index i stands for
     * radiusOptions[i].
     */
    private final int[] radiusOptions =
            ResUtil.getIntArray(R.array.radius_option);

    public final static String BundleKeySafeAreaId = "SafeAreaId";
    public final static String BundleKeyCategory = "Category";
    public final static String BundleKeySafeAreaName = "SafeAreaName";
    public final static String BundleKeySafeAreaLocation = "SafeAreaLocation";
    /**
     * Radius, latitude and longitude are read as doubles, so callers must store them with
     * putDouble.
     */
    public final static String BundleKeySafeAreaRadius = "SafeAreaRadius";
    public final static String BundleKeySafeAreaLatitude = "SafeAreaLatitude";
    public final static String BundleKeySafeAreaLongitude = "SafeAreaLongitude";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_safe_area;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Steps are ordered: arguments must be read before the title because getTitleTxt depends
        // on mSafeAreaId, and the text watchers are attached last so the initial setText calls do
        // not mark the name or address as edited.
        super.onViewCreated(view, savedInstanceState);

        getBundleAttr();
        getTitleBar().setTitleTxt(getTitleTxt());
        // Create mode has no stored center, so the device location is requested; edit mode draws
        // the passed center at once.
        if (TextUtils.isEmpty(mSafeAreaId)) {
            mTvAddNew.setVisibility(View.GONE);
            requestLocation();
        } else {
            mTvAddNew.setVisibility(View.VISIBLE);
            addSafeAreaOverlay(mCurrCenter);
        }
        changeSaveStatus();
        initWheelRadius();
        observeTextChange();
        //地图监听事件,隐藏输入法,如果有半径选择框，取消修改半径
        mMap.setOnMapTouchListener(new OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                InputBoardUtil.hideInputBoard(mEtName);
                // A touch while the radius panel is open discards the pending wheel pick.
                if (mRadiusSelect != null && mRadiusSelect.isShown()) {
                    restoreRadiusData();
                }
            }
        });
        //当名称输入框获得焦点时，取消修改半径
        mEtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mRadiusSelect != null) {
                    restoreRadiusData();
                }
            }
        });
    }

    /**
     * 获取界面参数（主要针对编辑）
     */
    private void getBundleAttr() {
        // Without arguments, everything except the radius line and the baseline setup is skipped,
        // leaving the create-mode defaults.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mSafeAreaId = bundle.getString(BundleKeySafeAreaId, "");
            mCategory = bundle.getString(BundleKeyCategory, "other");
            bundleName = bundle.getString(BundleKeySafeAreaName, "");
            mEtName.setText(bundleName);
            mEtName.setTextColor(ResUtil.getColor(R.color.color_333333));
            if (!TextUtils.isEmpty(mEtName.getText())) {
                mEtName.setSelection(mEtName.getText().length());
            }
            bundleAddressStr = bundle.getString(BundleKeySafeAreaLocation, "");
            mTvLocation.setText(bundleAddressStr);
            mTvLocation.setTextColor(ResUtil.getColor(R.color.color_333333));

            // The double is truncated, so for example 750.9 becomes 750; when the key is missing,
            // 500 is used.
            bundleRadius = mCurrRadius = (int) bundle.getDouble(BundleKeySafeAreaRadius, 500);
            // Missing coordinates default to 0, which still produces a non-null center.
            double lat = bundle.getDouble(BundleKeySafeAreaLatitude, 0);
            double lon = bundle.getDouble(BundleKeySafeAreaLongitude, 0);
            mCurrCenter = new LatLng(lat, lon);
        }
        // A stored radius of 0 would stop addSafeAreaOverlay from drawing, so it falls back to
        // 500.
        if (mCurrRadius == 0) {
            mCurrRadius = 500;
        }
        mLastRadius = mCurrRadius;
        // This first call also captures the baseline radius text, because initRadiusStr still
        // holds the sentinel.
        setRadiusTextView(mCurrRadius);
    }

    /**
     * 半径选择框初始化
     */
    private void initWheelRadius() {
        ArrayList<String> wheelData = new ArrayList<>();
        for (int i = 0; i < radiusOptions.length; i++) {
            // Labels are formatted from the same array in the same order, so a wheel index maps
            // straight back into radiusOptions.
            wheelData.add(String.format(ResUtil.getString(R.string.radius_format),
                    radiusOptions[i]));
        }
        mWheelRadius.setData(wheelData);
        setWheelRadiusDefault();

        mWheelRadius.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(final int id, String text) {
                AppApplication.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Out-of-range ids are ignored, so mCurrRadius and the preview keep their
                        // previous values.
                        if (id >= 0 && id < radiusOptions.length) {
                            mCurrRadius = radiusOptions[id];
                            setRadiusTextView(mCurrRadius);
                            addSafeAreaOverlay(mCurrCenter);
                        }
                    }
                });
                // Set whether or not the id was in range, so a wheel pick enables the right button
                // before changeSaveStatus runs again.
                canRightClick = true;
            }

            @Override
            public void selecting(int id, String text) {

            }
        });
    }

    /**
     * 观察输入框文字的变化
     */
    private void observeTextChange() {
        mEtName.addTextChangedListener(new BaseTextChangedListener(10, mEtName) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // The clear icon is INVISIBLE rather than GONE, so the row layout does not shift
                // when the name is emptied.
                mIvClearName.setVisibility(TextUtils.isEmpty(s.toString()) ?
                        View.INVISIBLE : View.VISIBLE);
                isClear = false;
                // The name counts as changed only while it differs from the passed name; typing
                // the original back clears the flag.
                isNameChanged = !s.toString().equals(bundleName);
                mEtName.setTextColor(ResUtil.getColor(R.color.color_333333));
                changeSaveStatus();
            }
        });

        mTvLocation.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                mIvClearLocation.setVisibility(TextUtils.isEmpty(s.toString()) ?
                        View.INVISIBLE : View.VISIBLE);
                isClear = false;
                // Any address change, whether typed, picked from search or set by locating, resets
                // the locate icon.
                mIvLocation.setImageResource(R.mipmap.icon_modifyposition_fix);
                isAddressStrChanged = !s.toString().equals(bundleAddressStr);
                mTvLocation.setTextColor(ResUtil.getColor(R.color.color_333333));
                changeSaveStatus();
            }
        });
    }

    /**
     * 给安全区信息中的半径赋值
     *
     * @param radius
     */
    private void setRadiusTextView(int radius) {
        // Formats the number with the same resource as the wheel labels so it can be compared with
        // the baseline text.
        String radiusStr = String.format(ResUtil.getString(R.string.radius_format),
                String.valueOf(radius));
        setRadiusTextView(radiusStr);
    }

    /**
     * 设置安全区的半径文字
     *
     * @param radiusStr
     */
    private void setRadiusTextView(String radiusStr) {
        if (null != radiusStr) {
            // The first non-empty text becomes the baseline with no change flagged; every later
            // text is compared with it, so for a baseline made from 500, text made from 1000 sets
            // the flag and text made from 500 clears it again.
            if (!TextUtils.isEmpty(radiusStr) && DEF_RADIUS_STR.equals(initRadiusStr)) {
                initRadiusStr = radiusStr;
                isRadiusChanged = false;
            } else {
                // An empty string also differs from the baseline, so clearing the radius counts as
                // a change; a null string skips the whole method.
                isRadiusChanged = !radiusStr.equals(initRadiusStr) ? true : false;
            }
            mTvRadius.setText(radiusStr);
            mTvRadius.setTextColor(ResUtil.getColor(R.color.color_333333));
        }
    }


    /**
     * 通过修改与否和是否为编辑模式来确定右上角按钮的状态
     * 1.当未修改且是编辑模式时，右上角为清空按钮，高亮可点
     * 2.当已修改或者不是编辑模式时，右上角为保存按钮，
     * 名字、位置、半径都不为空，高亮可点；否则为不可点；
     * 3.保存按钮状态下，在安全区位置中心添加安全区覆盖物
     */
    private void changeSaveStatus() {
        // Clear mode needs edit mode and all three change flags false, for example an area opened
        // for editing and left untouched.
        if (!isNameChanged && !isAddressStrChanged && !isRadiusChanged && !TextUtils.isEmpty(mSafeAreaId)) {//右边按钮为清空并高亮可点
            getTitleBar().setRightTxtBtn(ResUtil.getString(R.string.clear));
            getTitleBar().getRightButton().setTextColor(Color.WHITE);
            isClear = true;
            canRightClick = true;
        } else {//右边按钮为保存并设置高亮与否
            isClear = false;
            canRightClick = true;
            getTitleBar().setRightTxtBtn(ResUtil.getString(R.string.save));
            // Save is enabled only when name, address and radius text are all non-empty; status
            // texts such as the locating message pass this check and are rejected later in
            // addSafeArea.
            canRightClick = (mEtName == null || mEtName.getText() == null
                    || TextUtils.isEmpty(mEtName.getText().toString()) ||
                    mTvLocation == null || mTvLocation.getText() == null
                    || TextUtils.isEmpty(mTvLocation.getText().toString()) ||
                    mTvRadius == null || mTvRadius.getText() == null
                    || TextUtils.isEmpty(mTvRadius.getText().toString())) ? false : true;
            getTitleBar().getRightButton().setTextColor(ResUtil.getColor(canRightClick ? R.color.white : R.color.color_80FFFFFF));
            // The preview is redrawn on every save-mode refresh so that the circle follows the
            // current name and radius.
            addSafeAreaOverlay(mCurrCenter);
        }
    }

    private void requestLocation() {
        // Shown at once; it is replaced by an address or by the failure tips text.
        mTvLocation.setText(R.string.locating);
        PermissionHelper.requestLocationPermission(rootView, new PermissionHelper.PermissionStatusListener() {
            @Override
            public void permissionGranted() {
                LocationHelper.requestLocation(new LocationHelper.LocationListener() {
                    @Override
                    public void onUpdateLocation(MapLocation location) {
                        // The null check covers callbacks that arrive after unbind has cleared the
                        // view fields.
                        if (mTvLocation != null) {
                            // A fix is accepted only when it has an address, because that address
                            // becomes the saved description.
                            if (MapUtil.isLocationValid(location)
                                    && !TextUtils.isEmpty(location.getAddress())) {
                                mTvLocation.setText(location.getAddress());
                                mCurrCenter = LatLngConvertUtil.getLatLng(location);
                                addSafeAreaOverlay(mCurrCenter);
                                // Updates stop after the first accepted fix; on failure they are
                                // left running.
                                LocationHelper.stopLocation();
                            } else {
                                ToastUtil.shortToast(R.string.safe_area_locate_failed);
                                mTvLocation.setText(R.string.safe_area_locate_failed_tips);
                            }
                        }
                    }
                });
            }

            @Override
            public void permissionUnGranted() {
                // Without permission the address holds the failure tips text, which addSafeArea
                // refuses to save.
                mTvLocation.setText(R.string.safe_area_locate_failed_tips);
            }
        });
    }

    @OnClick({R.id.tv_confirm, R.id.tv_cancel, R.id.location_area, R.id.iv_clear_name,
            R.id.et_name, R.id.iv_clear_location, R.id.tv_location, R.id.iv_location,
            R.id.radius_area, R.id.tv_radius, R.id.iv_clear_radius, R.id.tv_add_new})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_confirm:
                // setRadiusTextView below recomputes isRadiusChanged from the text, so this value
                // remains only when the wheel gives null text.
                isRadiusChanged = mCurrRadius != bundleRadius ? true : false;
                // Confirming makes the wheel's current pick the value that later cancels restore.
                mLastRadius = mCurrRadius;
                setRadiusTextView(mWheelRadius.getSelectedText());
                mRadiusSelect.setVisibility(View.INVISIBLE);
                changeSaveStatus();
                break;
            case R.id.tv_cancel:
                restoreRadiusData();
                break;
            // Counts locally stored areas of the other category for the current device; with 3 or
            // more it stops here, with 2 it goes on, and with no local list there is no limit.
            case R.id.tv_add_new://判断能不能再添加额外的安全区，最多三个
                List<SafeGuard> safeGuards = DeviceManager.
                        getLocalSafeGuardListByDeviceId(DeviceManager.curDevice.deviceId);
                if (null != safeGuards) {
                    int otherCount = 0;
                    for (SafeGuard safeGuard : safeGuards) {
                        if (SafeGuard.TYPE_SAFEGUARD_OTHER.equals(safeGuard.category))
                            otherCount++;
                    }
                    if (otherCount >= 3) {
                        ToastUtil.shortToast("最多只能添加3个额外的安全区");
                        return;
                    }
                }
                ToastUtil.shortToast(R.string.add_new_safe_area_tips);
                // A fresh screen is opened for the new area and this one is finished.
                startFragment(SafeAreaFragment.class);
                finish();
                break;
            case R.id.et_name:
                restoreRadiusData();
                break;
            case R.id.iv_clear_name:
                mEtName.setText("");
                break;
            case R.id.location_area:
            case R.id.tv_location:
                // The keyboard is hidden and any pending radius pick discarded before the search
                // screen opens; its result comes back through onEvent.
                InputBoardUtil.hideInputBoard(mEtName);
                restoreRadiusData();
                SearchAreaFragment.start(SafeAreaFragment.this, rootView);
                break;
            case R.id.iv_location:
                requestLocation();
                break;
            case R.id.iv_clear_location:
                mTvLocation.setText("");
                break;
            case R.id.radius_area:
            case R.id.tv_radius:
                InputBoardUtil.hideInputBoard(mEtName);
                // The wheel is reset to the current radius each time the panel opens.
                setWheelRadiusDefault();
                mRadiusSelect.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_clear_radius:
                // Clearing leaves the radius number and the preview untouched and does not refresh
                // the save button.
                setRadiusTextView("");
                mWheelRadius.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void setWheelRadiusDefault() {
        // Picks the index whose option equals mCurrRadius; otherwise, or when the radius is not
        // positive, it uses the middle index, for example 2 for five options.
        int defItem = -1;
        for (int i = 0; i < radiusOptions.length; i++) {
            if (mCurrRadius > 0 && mCurrRadius == radiusOptions[i]) {
                defItem = i;
                break;
            }
        }
        if (mCurrRadius > 0 && defItem >= 0) {
            mWheelRadius.setDefault(defItem);
        } else {
            mWheelRadius.setDefault(radiusOptions.length / 2);
        }
    }

    /**
     * SearchAreaFragment选择位置后的EventBus事件
     *
     * @param searchEvent
     */
    public void onEvent(SearchEvent searchEvent) {
        // Setting the title fires the address watcher, which updates the address flag and the save
        // button.
        if (searchEvent != null && searchEvent.getSearchPoiInfo() != null) {
            SearchPoiInfo searchPoiInfo = searchEvent.getSearchPoiInfo();
            mTvLocation.setText(searchPoiInfo.getTitle());
            mCurrCenter = searchPoiInfo.getLatLng();
            addSafeAreaOverlay(mCurrCenter);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册EventBus，接收地址搜索后选择地址事件
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        //绑定ButterKnife
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        //移除与传入名字相同的安全区覆盖物，再重新添加当前安全区覆盖物
        if (!TextUtils.isEmpty(bundleName) && safeguardOverlayList.size() > 0) {
            int len = safeguardOverlayList.size();
            for (int i = 0; i < len; i++) {
                SafeGuardOverlay safeGuardOverlay = safeguardOverlayList.get(i);
                SafeGuard safeGuard = safeGuardOverlay.getSafeGuard();
                if (safeGuard != null && safeGuard.name.equals(bundleName)) {
                    safeguardOverlayList.remove(i);
                    break;
                }
            }
        }
        // Runs on every resume, so the preview is redrawn after returning from search.
        addSafeAreaOverlay(mCurrCenter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any location request still running when the screen leaves the foreground.
        LocationHelper.stopLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //对应注册事件回收
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; callbacks that check them for null stop touching views
        // after this.
        ButterKnife.unbind(this);
    }


    private void restoreRadiusData() {
        // Drops the wheel's pending pick; for example, with 1000 confirmed and the wheel moved to
        // 2000, the radius returns to 1000.
        mCurrRadius = mLastRadius;
        isRadiusChanged = mCurrRadius != bundleRadius;
        mRadiusSelect.setVisibility(View.INVISIBLE);
        setRadiusTextView(mLastRadius);
        addSafeAreaOverlay(mCurrCenter);
        changeSaveStatus();
    }

    @Override
    protected String getTitleTxt() {
        return !TextUtils.isEmpty(mSafeAreaId) ? ResUtil.getString(R.string.modify_safe_area) :
                ResUtil.getString(R.string.add_safe_area);
    }

    @Override
    protected String getRightTxt() {
        return ResUtil.getString(R.string.save);
    }

    @Override
    protected View.OnClickListener rightBtnClick() {
        // Actions follow changeSaveStatus: nothing happens while disabled, a delete confirmation
        // opens in clear mode, and otherwise a save is sent.
        return new LimitClickOnClickListener(1000) {
            @Override
            public void onLimitClick(View view) {
                if (canRightClick) {
                    if (isClear)
                        showDeleteSafeArea();
                    else
                        addSafeArea();
                }
            }
        };
    }

    //确认提示框，对话框提示是否要删除
    private void showDeleteSafeArea() {
        DialogHelper.showChooseHintDialog(getActivity(), ResUtil.getString(R.string.clear_safe_area_confirm),
                new DialogHelper.OnChooseListener() {
                    @Override
                    public void onChooseConfirm() {
                        deleteSafeArea();
                    }

                    @Override
                    public void onChooseCancel() {

                    }
                }, false, false);
    }

    /**
     * 地图上添加安全区覆盖物
     *
     * @param center
     */
    private void addSafeAreaOverlay(LatLng center) {
        // When there is no center, a zero radius or no map, nothing is redrawn and the map is left
        // as it is.
        if (center != null && mCurrRadius != 0 && mMap != null) {
            // The whole map is cleared before the preview is redrawn from safeguardOverlayList.
            mMap.clear();
            SafeGuard safeGuard = new SafeGuard();
            safeGuard.name = (mEtName == null || mEtName.getText() == null) ? "" : mEtName.getText().toString();
            safeGuard.radius = mCurrRadius;
            safeGuard.setLat(center.latitude);
            safeGuard.setLon(center.longitude);

            // Built from the live name, radius and center, so the preview matches what a save
            // would send.
            SafeGuardOverlay safeGuardOverlay = new SafeGuardOverlay(safeGuard, true);
            if (safeguardOverlayList == null)
                safeguardOverlayList = new ArrayList<>();
            else if (safeguardOverlayList.size() > 0) {
                int len = safeguardOverlayList.size();
                for (int i = 0; i < len; i++) {
                    // Only the first overlay reporting hasCenter is removed, so the previous
                    // preview is replaced rather than stacked.
                    if (safeguardOverlayList.get(i).hasCenter()) {
                        safeguardOverlayList.remove(i);
                        break;
                    }
                }
            }
            addSafeGuardOverlay(safeGuardOverlay);
        }
    }

    private void addSafeArea() {
        // Without a current device, the save returns without any message.
        if (DeviceManager.curDevice == null) {
            return;
        }
        final String name = (mEtName.getText() == null ? "" : mEtName.getText().toString());
        String desc = (mTvLocation.getText() == null ? "" : mTvLocation.getText().toString());
        // Checks run in order: empty name, empty address, then an address that is still the
        // locating or failure tips text; each shows a toast and stops.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.shortToast("安全区名字为空");
            return;
        } else if (TextUtils.isEmpty(desc)) {
            ToastUtil.shortToast("安全区地址为空");
            return;
        } else if (desc.equals(ResUtil.getString(R.string.safe_area_locate_failed_tips)) ||
                desc.equals(ResUtil.getString(R.string.locating))) {
            ToastUtil.shortToast("安全区地址没获取到");
            return;
        }
        showCancelableProgress();
        ParamBuild paramBuild = PosterUtil.getParamBuild()
                .add("deviceId", DeviceManager.curDevice.deviceId);
        // Edit mode sends the modify command with the area id, and create mode sends the add
        // command with the category; the fields added next are shared by both.
        if (!TextUtils.isEmpty(mSafeAreaId)) {
            paramBuild.add("cmd", "SafeGuard.modifyGD")
                    .add("guardId", mSafeAreaId);
        } else {
            paramBuild.add("cmd", "SafeGuard.addGD")
                    .add("category", mCategory);
        }
        requestApi(paramBuild
                .add("name", name)
                .add("gLon", mCurrCenter.longitude)
                .add("gLat", mCurrCenter.latitude)
                .add("radius", mCurrRadius)
                .add("desc", desc), new BaseApiListener<SafeGuard>() {

            @Override
            public void onResponseSuccess(ApiRequest<SafeGuard> request, ApiResponse<SafeGuard> response) {
                super.onResponseSuccess(request, response);
                StatisticsUtil.appStartType(getActivity(), "Add_SafeArea_Success");
                ToastUtil.shortToast(String.format(ResUtil.getString(R.string.safe_area_save_succeed), name));

                SafeGuard safeGuard = response.getRes();
                // A null result still finishes the screen, but no local copy is stored.
                if (null != safeGuard)
                    DeviceManager.addSafeguard(DeviceManager.curDevice.deviceId, safeGuard);
                dismissProgress();
                finish();
            }

            @Override
            public void onResponseError(ApiRequest<SafeGuard> request, ApiResponse<SafeGuard> response) {
                super.onResponseError(request, response);
                // A server error only removes the progress; the screen stays open so the user can
                // retry.
                dismissProgress();
            }

            @Override
            public void onError(ApiRequest<SafeGuard> request, String errorMsg) {
                super.onError(request, errorMsg);
                ToastUtil.shortToast(R.string.safe_area_save_failed);
                dismissProgress();
            }

            @Override
            public Type getApiResponseType() {
                // The anonymous TypeToken keeps the generic type ApiResponse<SafeGuard>, so Gson
                // can parse the nested result.
                return new TypeToken<ApiResponse<SafeGuard>>() {
                }.getType();
            }
        });
    }

    /**
     * 删除安全区
     */
    private void deleteSafeArea() {
        // Without an id there is nothing stored on the server, so the screen just closes.
        if (!TextUtils.isEmpty(mSafeAreaId)) {
            BaseApi.requestApi(PosterUtil.getParamBuild()
                            .add("cmd", "SafeGuard.mdelete")
                            .add("ids", mSafeAreaId),
                    new BaseApiListener<JsonObject>() {
                        @Override
                        public void onResponseSuccess(ApiRequest<JsonObject> request,
                                                      ApiResponse<JsonObject> response) {
                            super.onResponseSuccess(request, response);
                            // The local copy is removed by device, id and category only after the
                            // server confirms; on failure the screen stays open.
                            DeviceManager.delSafeguard(DeviceManager.curDevice.deviceId,
                                    mSafeAreaId, mCategory);
                            finish();
                        }
                    });
        } else {
            finish();
        }
    }

}
