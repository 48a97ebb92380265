/*
 * Shows and edits the settings of the currently selected watch: avatar, nickname, SIM number,
 * timed power on/off, mute, step counting, unread cost/flow messages, QR code and deletion or
 * reset. onCreate takes the device from DeviceManager.curDevice, fills the static rows from it and
 * asks WatchSettingPresenter for watch info and config. The presenter answers through the
 * IWatchSettingView callbacks. showDeviceConfig sets isLoadedDeviceConfig, which the timed-power,
 * mute and step handlers check before sending anything. Those handlers send a request and show a
 * dialog, and the later success or error callback redraws the switch with its listener detached,
 * so that redraw sends nothing. EventBus events from other screens update nickname, avatar and
 * unread state.
 */
package cn.lorlemex.watch.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.watch.AppApplication;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.event.CostFlowEvent;
import cn.lorlemex.watch.event.ModifyAvatarSuccessEvent;
import cn.lorlemex.watch.event.ModifyDevNicknameEvent;
import cn.lorlemex.watch.helper.ChangeAvatarHelper;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.helper.ThemeHelper;
import cn.lorlemex.watch.model.Device;
import cn.lorlemex.watch.model.DeviceConfig;
import cn.lorlemex.watch.model.Powertime;
import cn.lorlemex.watch.model.Step;
import cn.lorlemex.watch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.watch.ui.presenter.WatchSettingPresenter;
import cn.lorlemex.watch.ui.view.IWatchSettingView;
import cn.lorlemex.watch.ui.widget.DialogHelper;
import cn.lorlemex.watch.ui.widget.TimeSelectorDialog;
import cn.lorlemex.watch.ui.widget.WheelViewDialog;
import cn.lorlemex.watch.util.DensityUtil;
import cn.lorlemex.watch.util.IsOpenUtil;
import cn.lorlemex.watch.util.PosterUtil;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.RoleUtils;
import cn.lorlemex.watch.util.ToastUtil;
import cn.lorlemex.watch.util.UserProfileSPUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class WatchSettingActivity extends BaseNavTitleActivity implements IWatchSettingView, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    @Bind(R.id.sd_watch_avatar)
    SimpleDraweeView mSdWatchAvatar;
    @Bind(R.id.rl_avatar)
    RelativeLayout mRlAvatar;
    @Bind(R.id.tv_nickname)
    TextView mTvNickname;
    @Bind(R.id.rl_nickname)
    RelativeLayout mRlNickname;
    @Bind(R.id.tv_sim_card)
    TextView mTvSimCard;
    @Bind(R.id.rl_sim_card)
    RelativeLayout mRlSimCard;
    @Bind(R.id.tv_timed_shutdown)
    TextView mTvTimedShutdown;
    @Bind(R.id.tv_timed_shutdown_hint)
    TextView mTvTimedShutdownHint;
    @Bind(R.id.switch_compat_timed_shutdown)
    SwitchCompat mSwitchCompatTimedShutdown;
    @Bind(R.id.tv_watch_alert_volume_hint)
    TextView mTvWatchAlertVolumeHint;
    @Bind(R.id.tv_watch_alert_volume)
    TextView mTvWatchAlertVolume;
    @Bind(R.id.rl_watch_alert_volume)
    RelativeLayout mRlWatchAlertVolume;
    @Bind(R.id.tv_add_friend_function)
    TextView mTvAddFriendFunction;
    @Bind(R.id.tv_add_friend_function_hint)
    TextView mTvAddFriendFunctionHint;
    @Bind(R.id.switch_compat_add_friend_function)
    SwitchCompat mSwitchCompatAddFriendFunction;
    @Bind(R.id.tv_refuse_to_call)
    TextView mTvRefuseToCall;
    @Bind(R.id.tv_refuse_to_call_hint)
    TextView mTvRefuseToCallHint;
    @Bind(R.id.switch_compat_refuse_to_call)
    SwitchCompat mSwitchCompatRefuseToCall;
    @Bind(R.id.tv_watch_firmware_version)
    TextView mTvWatchFirmwareVersion;
    @Bind(R.id.tv_current_version)
    TextView mTvCurrentVersion;
    @Bind(R.id.tv_watch_firmware_version_state)
    TextView mTvWatchFirmwareVersionState;
    @Bind(R.id.tv_call_flow_query_state)
    TextView mTvCallFlowQueryState;
    @Bind(R.id.tv_reset)
    TextView mTvReset;
    @Bind(R.id.switch_compat_alert_volume)
    SwitchCompat mSwitchCompatAlertVolume;
    @Bind(R.id.switch_compat_step_function)
    SwitchCompat mSwitchCompatStepFunction;

    private ArrayList<String> mVolumeOptionList;
    private String content;
    /**
     * Same object as DeviceManager.curDevice at onCreate, not a copy, so a nickname stored on it
     * here also shows through that reference; it is null only on the path where onCreate finishes
     * at once.
     */
    private Device mDevice;

    private WheelViewDialog mWheelViewDialog;
    /**
     * Kept so that the confirm callback reads the picked hours and minutes from the dialog most
     * recently shown.
     */
    private TimeSelectorDialog mTimeSelectorDialog;

    /**
     * Last known power schedule: on and off are hour and minute joined by a colon, and isOpen is a
     * flag string that this class sets to "1" or "0". It is changed before the server answers and
     * rolled back in setPowertimeError.
     */
    private Powertime mPowertime;
    private DeviceConfig mDeviceConfig;
    /**
     * Set to true only in showDeviceConfig and never reset. Until then the timed and mute handlers
     * undo the user's toggle and show a hint.
     */
    private boolean isLoadedDeviceConfig = false;
    /**
     * Built at field initialisation with this activity as its view, so every presenter callback
     * comes back to this instance.
     */
    private WatchSettingPresenter mWatchSettingPresenter = new WatchSettingPresenter(this);

    /**
     * Side length in pixels of the QR bitmap, half the display width truncated to int; for
     * example, 1080 gives 540. Being static, it is computed once, when the class is first
     * initialised.
     */
    private static final int QR_CODE_BITMAP_WIDHT_AND_HEIGHT = (int) (DensityUtil.getDisplayWidth() * 0.5f);

    private boolean mCostFlowHasNew;
    private boolean isFromMainActivity;
    /**
     * True from sending a mute request until its success or failure callback; while it is set,
     * further mute toggles only show a hint.
     */
    private boolean isSettingAlertVolume = false;
    /**
     * Set in onDestroy so that a late avatar callback skips the view that unbind has already
     * cleared.
     */
    private boolean isDestroy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_watch_setting);
        // Defaults to true, so an intent without this extra behaves as if it came from the main
        // screen, and back or the left title button then starts MainActivity.
        isFromMainActivity = getIntent().getBooleanExtra("isMainActivity", true);
        // Must come before any bound field is read below, including in initTitle and addListener.
        ButterKnife.bind(this);
        mDevice = DeviceManager.curDevice;
        // Without a selected device nothing further is set up: no title, no listeners, no
        // presenter requests and no EventBus registration.
        if (mDevice == null) {
            ToastUtil.shortToast(R.string.please_select_device);
            this.finish();
            startActivity(MainActivity.class);
        } else {
            mCostFlowHasNew = UserProfileSPUtils.costFlowHasNew(mDevice.deviceId);
            initTitle();
            initData();
            addListener();
            initDeviceInfo();
            // The switches stay locked until the config request comes back through
            // showDeviceConfig.
            mWatchSettingPresenter.getWatchInfo(mDevice.deviceId);
            mWatchSettingPresenter.getWatchConfigInfo();

            if (RoleUtils.isAdmin(mDevice.role))
                mTvReset.setVisibility(View.GONE);
            else
                mTvReset.setVisibility(View.GONE);
            // Registered only after the rows are filled, so an event never lands on empty views;
            // the onEventMainThread handlers run on the main thread.
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Needs a non-null mDevice. An empty nickname or firmware gives empty text, an empty phone
     * shows R.string.empty, and an empty avatar path falls back to the theme's default portrait.
     */
    private void initDeviceInfo() {
        if (!TextUtils.isEmpty(mDevice.deviceNickname))
            mTvNickname.setText(mDevice.deviceNickname);
        else
            mTvNickname.setText("");


        if (!TextUtils.isEmpty(mDevice.deviceHeadImage))
            mSdWatchAvatar.setImageURI(Uri.parse(PosterUtil.genImageUrl(mDevice.deviceHeadImage)));
        else
            mSdWatchAvatar.setImageURI(ResUtil.getMipmapUri(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.device_portrait_def)));


        if (!TextUtils.isEmpty(mDevice.mDevicePhone)) {
            mTvSimCard.setText(mDevice.mDevicePhone);
        } else {
            mTvSimCard.setText(R.string.empty);
        }

        if (TextUtils.isEmpty(mDevice.mFirmware)) {
            mTvCurrentVersion.setText("");
        } else {
            // The label and the raw firmware string are joined with no separator added here.
            mTvCurrentVersion.setText(ResUtil.getString(R.string.current_version) + mDevice.mFirmware);
        }
        initCostFlowState();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is reused while another device has become current, it restarts itself
        // so that every field is rebuilt for that device. A null or empty current id, or the same
        // id, keeps this instance.
        if (mDevice != null && DeviceManager.curDevice != null && !TextUtils.isEmpty(DeviceManager.curDevice.deviceId) && !DeviceManager.curDevice.deviceId.equals(mDevice.deviceId)) {
            finish();
            startActivity(WatchSettingActivity.class);
        }
    }

    //刷新话费流量查询的未读状态
    private void initCostFlowState() {
        // Reads the stored flag again instead of trusting the value from onCreate, because onStart
        // and CostFlowEvent call this after the flag may have changed.
        if (mDevice != null)
            mCostFlowHasNew = UserProfileSPUtils.costFlowHasNew(mDevice.deviceId);
        if (mCostFlowHasNew)
            mTvCallFlowQueryState.setText("有新的未读信息");
        else
            mTvCallFlowQueryState.setText("");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes rows that other screens may have edited while this one was stopped. Unlike
        // initDeviceInfo, an empty phone keeps the text already shown, and a null nickname is set
        // as is.
        if (mDevice != null) {
            mTvNickname.setText(mDevice.deviceNickname);
            if (!TextUtils.isEmpty(mDevice.mDevicePhone)) {
                mTvSimCard.setText(mDevice.mDevicePhone);
            }
            initCostFlowState();
        }
    }

    private void addListener() {
        mSwitchCompatTimedShutdown.setOnCheckedChangeListener(this);
        // The add-friend and refuse-to-call switches only get a click listener that warns when no
        // device is set. No request is sent for them here, so a toggle changes only the switch on
        // screen.
        mSwitchCompatAddFriendFunction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDevice == null)
                    ToastUtil.shortToast(R.string.please_select_device);
            }
        });
        mSwitchCompatRefuseToCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDevice == null)
                    ToastUtil.shortToast(R.string.please_select_device);
            }
        });
        // The mute switch gets its own listener object, which it needs to reattach whenever its
        // state is set in code.
        mSwitchCompatAlertVolume.setOnCheckedChangeListener(mAVCheckedChangeListener);
    }

    /**
     * Timed power switch handler. Before the config has loaded, any toggle is undone. Turning the
     * switch on is undone at once and opens the time picker, and the switch only shows on after
     * setPowertimeSuccess reports an open schedule. Turning it off sends the schedule closed.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isLoadedDeviceConfig) {
            ToastUtil.shortToast(ResUtil.getString(R.string.no_find_device_setting));
            //避免再次触发监听
            mSwitchCompatTimedShutdown.setOnCheckedChangeListener(null);
            // isChecked ? false : true is simply !isChecked, which puts the switch back where it
            // was before the user's tap.
            mSwitchCompatTimedShutdown.setChecked(isChecked ? false : true);
            mSwitchCompatTimedShutdown.setOnCheckedChangeListener(this);
        } else {
            if (isChecked) {
                //避免再次触发监听
                mSwitchCompatTimedShutdown.setOnCheckedChangeListener(null);
                mSwitchCompatTimedShutdown.setChecked(isChecked ? false : true);
                mSwitchCompatTimedShutdown.setOnCheckedChangeListener(this);
                showTimeSelectorDialog();
            } else {
                // Without both times nothing is sent. The switch then stays off on screen while
                // mPowertime keeps its old isOpen.
                if (mPowertime != null && !TextUtils.isEmpty(mPowertime.on) && !TextUtils.isEmpty(mPowertime.off)) {
                    {
                        // The copy keeps the values from before the request, so that
                        // setPowertimeError can restore them; mPowertime itself is marked "0"
                        // before the presenter answers.
                        Powertime powertime = new Powertime();
                        powertime.isOpen = mPowertime.isOpen;
                        powertime.on = mPowertime.on;
                        powertime.off = mPowertime.off;
                        mPowertime.isOpen = "0";
                        mWatchSettingPresenter.setPowertime(powertime, mPowertime);
                        showFinishableDialog();
                    }
                }
            }
        }
    }

    /**
     * The picker opens preset from the current schedule, and confirming sends the chosen times as
     * an open schedule.
     */
    private void showTimeSelectorDialog() {
        mTimeSelectorDialog = DialogHelper.showTimeSelectorDialog(this, ResUtil.getString(R.string.set_open_and_shutdown), ResUtil.getString(R.string.boot_time), ResUtil.getString(R.string.shutdown_time),
                5, new DialogHelper.OnChooseListener() {
                    @Override
                    public void onChooseConfirm() {
                        try {
                            Powertime powertime = new Powertime();
                            // When no schedule is known, the previous value passed on is null.
                            // setPowertimeError then turns a failure back into an off switch with
                            // the default hint.
                            if (mPowertime == null) {
                                mPowertime = new Powertime();
                                powertime = null;
                            } else {
                                powertime.isOpen = mPowertime.isOpen;
                                powertime.on = mPowertime.on;
                                powertime.off = mPowertime.off;
                            }
                            // For example, hour 6 and minute 30 from the left wheel give on =
                            // "6:30".
                            mPowertime.on = mTimeSelectorDialog.getTimeSelectorHelper().getLeftHour() + ":" + mTimeSelectorDialog.getTimeSelectorHelper().getLeftMinute();
                            mPowertime.off = mTimeSelectorDialog.getTimeSelectorHelper().getRightHour() + ":" + mTimeSelectorDialog.getTimeSelectorHelper().getRightMinute();
                            mPowertime.isOpen = "1";
                            mWatchSettingPresenter.setPowertime(powertime, mPowertime);
                            showFinishableDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onChooseCancel() {

                    }
                });
        // A known schedule is parsed back into four numbers, so on "7:15" and off "22:00" give
        // setDefault(7, 15, 22, 0). A null time, a missing colon or text that is not an integer
        // throws, and that path falls back to 6:30 and 21:30, the same preset used when there is
        // no schedule.
        if (mTimeSelectorDialog != null) {
            if (mPowertime == null)
                mTimeSelectorDialog.getTimeSelectorHelper().setDefault(6, 30, 21, 30);
            else {
                try {
                    String on[] = mPowertime.on.split(":");
                    String off[] = mPowertime.off.split(":");
                    mTimeSelectorDialog.getTimeSelectorHelper().setDefault(Integer.valueOf(on[0]), Integer.valueOf(on[1]), Integer.valueOf(off[0]), Integer.valueOf(off[1]));
                } catch (Exception e) {
                    e.printStackTrace();
                    mTimeSelectorDialog.getTimeSelectorHelper().setDefault(6, 30, 21, 30);
                }
            }
        }
    }

    private void initData() {
        mVolumeOptionList = new ArrayList<>();
        for (String item : ResUtil.getStringArray(R.array.volume_option)) {
            mVolumeOptionList.add(item);
        }
    }

    private void initTitle() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.watch_setting));
        mTitleLayout.setRightButtonImg(R.mipmap.icon_2d_barcode);
        // The QR bitmap is produced by the presenter and shown later in showQRBitmap.
        mTitleLayout.setRightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDevice == null) {
                    ToastUtil.shortToast(R.string.please_select_device);
                } else {
                    mWatchSettingPresenter.getQRBitmapByString(mDevice.deviceId, QR_CODE_BITMAP_WIDHT_AND_HEIGHT);
                }
            }
        });
        // Follows the same isFromMainActivity rule as onBackPressed.
        mTitleLayout.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFromMainActivity) {
                    WatchSettingActivity.this.finish();
                    startActivity(MainActivity.class);
                } else {
                    WatchSettingActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When opened from the main screen, MainActivity is started as this one finishes.
        if (isFromMainActivity) {
            finish();
            startActivity(MainActivity.class);
        } else {
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public void showQRBitmap(Bitmap image) {
        // A null bitmap shows nothing; the dialog also receives the device id.
        if (image != null)
            DialogHelper.showQrDialog(this, image, mDevice.deviceId);
    }

    @Override
    public void showWatchInfo() {

    }

    @Override
    public void setWatchAlertVolumeSucceed(DeviceConfig deviceConfig, DeviceConfig postDeviceConfig) {
        isSettingAlertVolume = false;
        ToastUtil.shortToast(ResUtil.getString(R.string.alert_volume_success));
        dismissDialog();
        mDeviceConfig = postDeviceConfig;
        //避免再次触发监听
        mSwitchCompatAlertVolume.setOnCheckedChangeListener(null);
        if ("1".equals(mDeviceConfig.getMute())) {
            mSwitchCompatAlertVolume.setChecked(true);
        } else {
            mSwitchCompatAlertVolume.setChecked(false);
        }
        mSwitchCompatAlertVolume.setOnCheckedChangeListener(mAVCheckedChangeListener);
    }

    @Override
    public void setWatchAlertVolumeFailure() {
        // Clearing the flag first lets the next toggle send a new request.
        isSettingAlertVolume = false;
        dismissDialog();
        // The switch goes back to the config still in effect.
        mSwitchCompatAlertVolume.setOnCheckedChangeListener(null);
        mSwitchCompatAlertVolume.setChecked(mDeviceConfig != null && "1".equals(mDeviceConfig.getMute()));
        mSwitchCompatAlertVolume.setOnCheckedChangeListener(mAVCheckedChangeListener);
    }

    @Override
    public void setAddFriendFunctionSucceed(boolean checked) {

    }

    @Override
    public void setAddFriendFunctionFailure(boolean checked) {

    }

    @Override
    public void setCompatRefuseToCallSucceed(boolean checked) {

    }

    @Override
    public void setCompatRefuseToCallFailure(boolean checked) {

    }

    @Override
    public void modifyAvatarFailure(Bitmap bitmap) {

    }

    @Override
    public void modifyAvatarSuccess(Bitmap bitmap) {
        ToastUtil.shortToast(ResUtil.getString(R.string.modify_succeed));
        // Only the view update is guarded; the success toast is shown even after onDestroy. Any
        // exception while drawing the bitmap is logged.
        try {
            if (!isDestroy)
                ResUtil.setHierarchyByBitmap(mSdWatchAvatar, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showDeviceConfig(final DeviceConfig deviceConfig, final Powertime powertime, Step step) {
        isLoadedDeviceConfig = true;

        //静音设置
        mSwitchCompatAlertVolume.setOnCheckedChangeListener(null);
        if (deviceConfig != null) {
            mDeviceConfig = deviceConfig;
            String mute = deviceConfig.getMute();
            if ("1".equals(mute)) {
                mSwitchCompatAlertVolume.setChecked(true);
            } else {
                mSwitchCompatAlertVolume.setChecked(false);
            }
        } else {
            mSwitchCompatAlertVolume.setChecked(false);
        }
        mSwitchCompatAlertVolume.setOnCheckedChangeListener(mAVCheckedChangeListener);

        //定时开关机状态
        if (powertime != null) {
            mSwitchCompatTimedShutdown.setOnCheckedChangeListener(null);
            mPowertime = powertime;
            if (!IsOpenUtil.isOpen(mPowertime.isOpen)) {
                mSwitchCompatTimedShutdown.setChecked(false);
                mTvTimedShutdownHint.setText(ResUtil.getString(R.string.timed_shutdown_hint));
            } else {
                mSwitchCompatTimedShutdown.setChecked(true);
                // For example, on "7:00" and off "21:00" give a hint made of the on time, the on
                // label, two spaces, the off time and the off label.
                mTvTimedShutdownHint.setText(mPowertime.on + ResUtil.getString(R.string.on) + "  " + mPowertime.off + ResUtil.getString(R.string.off));
            }
        } else {
            mSwitchCompatTimedShutdown.setChecked(false);
            mTvTimedShutdownHint.setText(ResUtil.getString(R.string.timed_shutdown_hint));
        }
        mSwitchCompatTimedShutdown.setOnCheckedChangeListener(this);


        //步子功能初始化
        if (step != null) {
            mSwitchCompatStepFunction.setChecked(step.getState());
        } else {
            mSwitchCompatStepFunction.setChecked(false);
        }
        // The step listener is first attached here, after setChecked, so the initial state sends
        // nothing and the step switch cannot send before the config has arrived.
        mSwitchCompatStepFunction.setOnCheckedChangeListener(mStepFunctionCheckedChangeListener);
    }

    /**
     * Mute switch handler. It sends the new checked state, an empty string and the current config,
     * then sets isSettingAlertVolume and shows a dialog. A toggle while a request is pending only
     * shows a hint; the switch stays as tapped until the pending callback sets it.
     */
    private CompoundButton.OnCheckedChangeListener mAVCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!isLoadedDeviceConfig) {
                ToastUtil.shortToast(ResUtil.getString(R.string.no_find_device_setting));
                mSwitchCompatAlertVolume.setOnCheckedChangeListener(null);
                mSwitchCompatAlertVolume.setChecked(isChecked ? false : true);
                // Inside this anonymous class, this is the listener itself, the same object as
                // mAVCheckedChangeListener.
                mSwitchCompatAlertVolume.setOnCheckedChangeListener(this);
            } else {
                if (isSettingAlertVolume) {
                    ToastUtil.shortToast(ResUtil.getString(R.string.setting_volume_hind));
                } else if (mDevice == null) {
                    ToastUtil.shortToast(R.string.please_select_device);
                } else {
                    mWatchSettingPresenter.setWatchAlertVolume(mDevice.deviceId, isChecked, "", mDeviceConfig);
                    isSettingAlertVolume = true;
                    showFinishableDialog();
                }
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mStepFunctionCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!isLoadedDeviceConfig) {
                ToastUtil.shortToast(ResUtil.getString(R.string.no_find_device_setting));
                mSwitchCompatTimedShutdown.setOnCheckedChangeListener(null);
                mSwitchCompatTimedShutdown.setChecked(!isChecked);
                mSwitchCompatTimedShutdown.setOnCheckedChangeListener(this);
            } else {
                if (mDevice == null) {
                    ToastUtil.shortToast(R.string.please_select_device);
                } else {
                    // Sends the whole Device with the new state; setStepFunctionSuccess or
                    // setStepFunctionError closes the loading dialog.
                    mWatchSettingPresenter.setStepFunction(mDevice, isChecked);
                    showLoadingDialog();
                }
            }
        }
    };

    @OnClick({R.id.tv_delete, R.id.rl_avatar, R.id.rl_nickname, R.id.rl_sim_card, R.id.rl_call_flow_query, R.id.rl_timed_shutdown, R.id.tv_reset, R.id.rl_watch_alert_volume})
    @Override
    public void onClick(View v) {
        // Checks DeviceManager.curDevice, not mDevice, before any row is handled.
        if (DeviceManager.curDevice == null) {
            ToastUtil.shortToast(R.string.please_select_device);
        } else {
            switch (v.getId()) {
                case R.id.tv_delete:
                    if (mDevice == null) {
                        ToastUtil.shortToast(R.string.please_select_device);
                    } else {
                        // Admins see a different warning text; either way the dialog requests a
                        // delete, with isDelete set to true.
                        if (!RoleUtils.isAdmin(mDevice.role)) {
                            showDeleteDialog(ResUtil.getString(R.string.delete_device_hint), true);
                        } else {
                            if (RoleUtils.isAdmin(mDevice.role)) {
                                showDeleteDialog(ResUtil.getString(R.string.delete_device_admin_hint), true);
                            } else {
                                showDeleteDialog(ResUtil.getString(R.string.delete_device_hint), true);
                            }
                        }
                    }
                    break;
                case R.id.rl_avatar:
                    // The popup's default option decodes the themed boy icon and passes it to the
                    // presenter through AppApplication.runUiThread with a delay argument of 300.
                    // Cropped images from other choices arrive in onActivityResult.
                    ChangeAvatarHelper.showPopContainDefault(this, mBaseRootView, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mDevice == null) {
                                ToastUtil.shortToast(R.string.please_select_device);
                            } else {
                                final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_boy));
                                AppApplication.runUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mWatchSettingPresenter.modifyAvatar(bitmap, mDevice);
                                    }
                                }, 300);
                            }
                        }
                    });
                    break;
                case R.id.rl_nickname:
                    startActivity(ModifyNicknameActivity.class);
                    break;
                case R.id.rl_sim_card:
                    startActivity(ModifySIMCardActivity.class);
                    break;
                case R.id.rl_call_flow_query:
                    startActivity(CostFlowQueryActivity.class);
                    break;
                case R.id.rl_timed_shutdown:
                    // Tapping the row opens the picker directly when the config is loaded, without
                    // going through the switch handler.
                    if (!isLoadedDeviceConfig)
                        ToastUtil.shortToast(ResUtil.getString(R.string.no_find_device_setting));
                    else
                        showTimeSelectorDialog();
                    break;
                case R.id.tv_reset:
                    // A reset goes through the same dialog and presenter call, with isDelete set
                    // to false.
                    showDeleteDialog(ResUtil.getString(R.string.reset_hint), false);
                default:
                    break;
            }
        }
    }

    /**
     * isDelete tells the presenter whether to delete the device or reset it. Confirming shows a
     * loading dialog that deleteSuccess or deleteError closes.
     */
    public void showDeleteDialog(String content, final boolean isDelete) {
        DialogHelper.showContactHintDialog(this, content, new DialogHelper.OnChooseListener() {
            @Override
            public void onChooseConfirm() {
                if (mDevice == null) {
                    ToastUtil.shortToast(R.string.please_select_device);
                } else {
                    showLoadingDialog();
                    mWatchSettingPresenter.delete(mDevice.deviceId, mDevice.contactId, isDelete);
                }
            }

            @Override
            public void onChooseCancel() {

            }
        }, true, true);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to ChangeAvatarHelper; only when it hands back a cropped bitmap
        // is an avatar upload started for mDevice.
        ChangeAvatarHelper.onActivityResult(this, 59, 59, requestCode, resultCode, data,
                new ChangeAvatarHelper.OnCROPResultCallback() {
                    @Override
                    public void callback(Bitmap bitmap) {
                        if (mDevice == null) {
                            ToastUtil.shortToast(R.string.please_select_device);
                        } else {
                            mWatchSettingPresenter.modifyAvatar(bitmap, mDevice);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After unbind every bound field is null, which is why isDestroy is set for the avatar
        // callback.
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
        isDestroy = true;
    }


    public void onEventMainThread(ModifyDevNicknameEvent modifyDevNicknameEvent) {
        // Applies a nickname change only for the same device id. It also stores the new name on
        // mDevice, so that onStart shows it again.
        if (mDevice != null && modifyDevNicknameEvent != null && modifyDevNicknameEvent.getmDevice() != null && mDevice.deviceId != null
                && mDevice.deviceId.equals(modifyDevNicknameEvent.getmDevice().deviceId)) {
            mDevice.deviceNickname = modifyDevNicknameEvent.getCurrentNickname();
            mTvNickname.setText(modifyDevNicknameEvent.getCurrentNickname());
        }
    }

    public void onEventMainThread(CostFlowEvent event) {
        // Only events for the shown device refresh the unread text.
        if (event != null && !TextUtils.isEmpty(event.getDeviceId()) && mDevice != null && event.getDeviceId().equals(mDevice.deviceId)) {
            initCostFlowState();
        }
    }

    @Override
    public void setPowertimeSuccess(Powertime powertime) {
        dismissDialog();
        ToastUtil.shortToast(ResUtil.getString(R.string.timed_shutdown_success));
        if (powertime != null) {
            //避免再次触发监听
            mSwitchCompatTimedShutdown.setOnCheckedChangeListener(null);
            if (!IsOpenUtil.isOpen(powertime.isOpen)) {
                mSwitchCompatTimedShutdown.setChecked(false);
                mTvTimedShutdownHint.setText(ResUtil.getString(R.string.timed_shutdown_hint));
            } else {
                mSwitchCompatTimedShutdown.setChecked(true);
                mTvTimedShutdownHint.setText(powertime.on + ResUtil.getString(R.string.on) + "  " + powertime.off + ResUtil.getString(R.string.off));
            }
            mSwitchCompatTimedShutdown.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void setPowertimeError(Powertime prePowertime) {
        dismissDialog();
        // Rolls mPowertime back to the copy taken before the request and redraws from it. A null
        // copy means no schedule existed, so the switch goes off with the default hint.
        this.mPowertime = prePowertime;
        if (prePowertime == null) {
            //避免再次触发监听
            mSwitchCompatTimedShutdown.setOnCheckedChangeListener(null);
            //定时开机
            mSwitchCompatTimedShutdown.setChecked(false);
            mSwitchCompatTimedShutdown.setOnCheckedChangeListener(this);
            mTvTimedShutdownHint.setText(ResUtil.getString(R.string.timed_shutdown_hint));
        } else {
            //避免再次触发监听
            mSwitchCompatTimedShutdown.setOnCheckedChangeListener(null);

            //定时开关机状态
            if (!IsOpenUtil.isOpen(prePowertime.isOpen)) {
                mSwitchCompatTimedShutdown.setChecked(false);
                mTvTimedShutdownHint.setText(ResUtil.getString(R.string.timed_shutdown_hint));
            } else {
                mSwitchCompatTimedShutdown.setChecked(true);
                String hint = prePowertime.on + ResUtil.getString(R.string.on) + "  " + prePowertime.off + ResUtil.getString(R.string.off);
                mTvTimedShutdownHint.setText(hint);
            }
            mSwitchCompatTimedShutdown.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void deleteError() {
        dismissDialog();
    }

    @Override
    public void deleteSuccess() {
        // Removes the device from DeviceManager and goes back to MainActivity; the dialog is
        // dismissed after finish.
        DeviceManager.delDevice(mDevice);
        this.finish();
        startActivity(MainActivity.class);
        dismissDialog();

    }

    @Override
    public void setStepFunctionError(boolean isChecked) {
        // Acts only while this activity is on top of the task: it reverts the step switch to its
        // state before the toggle, with the listener detached so that no new request is sent.
        if (AppApplication.mTaskTopActivity == this) {
            dismissDialog();
            //避免再次触发监听
            mSwitchCompatStepFunction.setOnCheckedChangeListener(null);
            mSwitchCompatStepFunction.setChecked(!isChecked);
            mSwitchCompatStepFunction.setOnCheckedChangeListener(mStepFunctionCheckedChangeListener);
        }
    }

    @Override
    public void setStepFunctionSuccess(boolean isChecked) {
        if (AppApplication.mTaskTopActivity == this) {
            dismissDialog();
            // Turning step counting on also shows a hint dialog; turning it off only closes the
            // loading dialog.
            if (isChecked)
                DialogHelper.showTextAndConfirmDialog(this, ResUtil.getString(R.string.open_step_function_hint), null);
        }
    }


    public void onEventMainThread(ModifyAvatarSuccessEvent modifyAvatarSuccessEvent) {
        // Takes the bitmap in the event first, then the device's image path, then the default
        // portrait; events for other devices are ignored.
        if (modifyAvatarSuccessEvent != null && modifyAvatarSuccessEvent.getDevice() != null && modifyAvatarSuccessEvent.getDevice().deviceId != null &&
                modifyAvatarSuccessEvent.getDevice().deviceId.equals(mDevice.deviceId)) {
            if (modifyAvatarSuccessEvent.getAvatarBitmap() != null) {
                ResUtil.setHierarchyByBitmap(mSdWatchAvatar, modifyAvatarSuccessEvent.getAvatarBitmap());
            } else if (!TextUtils.isEmpty(modifyAvatarSuccessEvent.getDevice().deviceHeadImage)) {
                mSdWatchAvatar.setImageURI(Uri.parse(PosterUtil.genImageUrl(modifyAvatarSuccessEvent.getDevice().deviceHeadImage)));
            } else {
                mSdWatchAvatar.setImageURI(ResUtil.getMipmapUri(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.device_portrait_def)));
            }
        }
    }


}
