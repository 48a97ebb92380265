/*
 * Lets the user pick one of three watch location modes and pushes the choice through a presenter.
 * onCreate shows a loading animation, then takes the config from the intent's "data" extra or asks
 * the presenter for it. getDataSuccess then marks the stored mode and reveals the list. Each row
 * click records the previous mode and marks the new one through changeCheckIv. It sends an update
 * only when the choice differs from the config, and updateError rolls back to the recorded mode.
 */
package cn.lorlemex.watch.ui.activity;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.model.DeviceConfig;
import cn.lorlemex.watch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.watch.ui.presenter.WatchLocationModePresenter;
import cn.lorlemex.watch.ui.view.IWatchLocationModeView;
import cn.lorlemex.watch.ui.widget.DialogHelper;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.StatisticsUtil;

public class WatchLocationModeActivity extends BaseNavTitleActivity implements View.OnClickListener, IWatchLocationModeView {

    private WatchLocationModePresenter mPresenter = new WatchLocationModePresenter(this);
    @Bind(R.id.iv_optimal_location_mode)
    ImageView mIvOptimalLocationMode;
    @Bind(R.id.iv_hf_location_mode)
    ImageView mIvHfLocationMode;
    @Bind(R.id.iv_power_saving_mode)
    ImageView mIvPowerSavingMode;
    @Bind(R.id.ll_location_mode)
    LinearLayout mLlLocationMode;
    @Bind(R.id.iv_loading)
    ImageView mIvLoading;
    @Bind(R.id.rl_normal_location_mode)
    RelativeLayout mRlNormalLocationMode;
    @Bind(R.id.rl_hf_location_mode)
    RelativeLayout mRlHfLocationMode;
    @Bind(R.id.rl_power_saving_mode)
    RelativeLayout mRlPowerSavingMode;

    private String mWatchLocationMode = null;
    private String lastWatchLocationMode;
    private AnimationDrawable mAnimationDrawable;
    private DeviceConfig mDeviceConfig;

    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_watch_location_mode);
        ButterKnife.bind(this);
        initTitleView();
        mLlLocationMode.setVisibility(View.GONE);
        // The loading image's background must be an AnimationDrawable. Starting it in a posted
        // runnable defers the start until the view has been attached.
        mAnimationDrawable = (AnimationDrawable) mIvLoading.getBackground();
        mIvLoading.post(new Runnable() {
            @Override
            public void run() {
                mAnimationDrawable.start();
            }
        });
        mDeviceConfig = (DeviceConfig) getIntent().getSerializableExtra("data");
        if (mDeviceConfig != null) {
            getDataSuccess(mDeviceConfig);
        } else {
            mPresenter.getData();
        }
    }

    private void initTitleView() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.watch_location_mode));
    }

    @OnClick({R.id.rl_normal_location_mode, R.id.rl_hf_location_mode, R.id.rl_power_saving_mode})
    @Override
    public void onClick(View v) {
        // Saved before the selection changes so updateError can restore it.
        lastWatchLocationMode = mWatchLocationMode;
        switch (v.getId()) {
            case R.id.rl_normal_location_mode:
            case R.id.rl_hf_location_mode:
            case R.id.rl_power_saving_mode:
                changeCheckIv(v);
                break;
        }
        // Example: with config mode "fast", a tap on power saving sets "savepower", which differs,
        // so the config is changed and sent. Tapping the row already selected matches the config
        // and sends nothing. With no config yet, a new one carrying only the mode is sent.
        if (mWatchLocationMode != null && mDeviceConfig != null && mWatchLocationMode.equals(mDeviceConfig.getWorkmode())) {
            mDeviceConfig.setWorkmode(mWatchLocationMode);
        } else if (mDeviceConfig == null) {
            mDeviceConfig = new DeviceConfig();
            mDeviceConfig.setWorkmode((mWatchLocationMode));
            mPresenter.update(mDeviceConfig);
        } else {
            mDeviceConfig.setWorkmode(mWatchLocationMode);
            mPresenter.update(mDeviceConfig);
        }
    }

    /**
     * Hides all three check icons before showing the one for the given row, so one mark is
     * visible. It maps each row to its mode string and logs a statistics event. Because
     * getDataSuccess and updateError also call it, loading or rolling back logs an event too.
     */
    private void changeCheckIv(View v) {
        mIvHfLocationMode.setVisibility(View.INVISIBLE);
        mIvPowerSavingMode.setVisibility(View.INVISIBLE);
        mIvOptimalLocationMode.setVisibility(View.INVISIBLE);
        switch (v.getId()) {
            case R.id.rl_normal_location_mode:
                mIvOptimalLocationMode.setVisibility(View.VISIBLE);
                mWatchLocationMode = "normal";
                StatisticsUtil.onEvent(this, "LocatingStrategy_Normal");
                break;
            case R.id.rl_hf_location_mode:
                mIvHfLocationMode.setVisibility(View.VISIBLE);
                mWatchLocationMode = "fast";
                StatisticsUtil.onEvent(this, "LocatingStrategy_HighFrequency");
                break;
            case R.id.rl_power_saving_mode:
                mIvPowerSavingMode.setVisibility(View.VISIBLE);
                mWatchLocationMode = "savepower";
                StatisticsUtil.onEvent(this, "LocatingStrategy_PowerSaving");
                break;
        }
    }

    @Override
    public void getDataSuccess(DeviceConfig deviceConfig) {
        if (deviceConfig != null) {
            mDeviceConfig = deviceConfig;
            // The stored mode is trimmed before matching. An unrecognized value marks no row and
            // leaves the selected mode as it was.
            switch (deviceConfig.getWorkmode().trim()) {
                case "normal":
                    changeCheckIv(mRlNormalLocationMode);
                    break;
                case "fast":
                    changeCheckIv(mRlHfLocationMode);
                    break;
                case "savepower":
                    changeCheckIv(mRlPowerSavingMode);
                    break;
            }
        } else {
            // A null config shows normal as selected while mDeviceConfig keeps its previous value,
            // so a first click with no config creates a new one.
            changeCheckIv(mRlNormalLocationMode);
        }
        mLlLocationMode.setVisibility(View.VISIBLE);
        mIvLoading.setVisibility(View.GONE);
    }

    @Override
    public void getDataError() {
        // A failed load hides both the list and the spinner, leaving the screen with only its
        // title.
        mLlLocationMode.setVisibility(View.GONE);
        mIvLoading.setVisibility(View.GONE);
    }

    @Override
    public void updateError() {
        // Restores the mode and icon from before the click that triggered the failed update. An
        // unrecognized mode before it comes back as the config's default, normal.
        mWatchLocationMode = lastWatchLocationMode;
        mDeviceConfig.setWorkmode(lastWatchLocationMode);
        switch (mDeviceConfig.getWorkmode()) {
            case "normal":
                changeCheckIv(mRlNormalLocationMode);
                break;
            case "fast":
                changeCheckIv(mRlHfLocationMode);
                break;
            case "savepower":
                changeCheckIv(mRlPowerSavingMode);
                break;
        }

    }

    @Override
    public void updateSuccess() {
        // The confirm listener does nothing, so the dialog only informs the user.
        DialogHelper.showTextAndConfirmDialog(this, ResUtil.getString(R.string.set_location_mode_hint),
                new DialogHelper.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                    }
                });
    }

    @Override
    public void showLoadingView() {
        // Failures while creating the dialog are logged, not thrown. The returned dialog is kept
        // so hindLoadingView can dismiss it.
        try {
            loadingDialog = DialogHelper.showLoadingDialog(this, false, false, true, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hindLoadingView() {
        try {
            // Nothing is dismissed when no loading dialog was shown.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
