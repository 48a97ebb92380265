/*
 * Developer screen for choosing between the online server environment and a test one given by
 * host, host IP, CDN host and CDN host IP. onCreate fills the fields from DeveloperModeHelper and
 * styles the two environment buttons by the current mode. Switching to online goes through a
 * confirm dialog, while test settings are applied by the confirm button. Either switch saves the
 * mode, reconfigures NetCode and then logs the user off with all user caches cleared.
 */
package cn.lorlemex.watch.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.netapi.model.NetCode;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.helper.DeveloperModeHelper;
import cn.lorlemex.watch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.watch.ui.widget.DialogHelper;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.ToastUtil;

public class EnvironmentSetActivity extends BaseNavTitleActivity {

    @Bind(R.id.et_host)
    EditText mEtHost;
    @Bind(R.id.et_host_ip)
    EditText mEtHostIp;
    @Bind(R.id.et_cdn_host)
    EditText mEtCdnHost;
    @Bind(R.id.et_cdn_host_ip)
    EditText mEtCdnHostIp;
    @Bind(R.id.tv_online)
    TextView mTvOnline;
    @Bind(R.id.tv_test)
    TextView mTvTest;
    @Bind(R.id.ll_test_data)
    LinearLayout mLlTestData;
    @Bind(R.id.tv_curr_environment)
    TextView mTvCurrEnvironment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_environment_set);
        ButterKnife.bind(this);
        super.setUseDefaultPaddTop(false);
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.set_app_environment));

        // The host fields fall back to the default strings when nothing is saved; the IP fields
        // stay as laid out.
        if (!TextUtils.isEmpty(DeveloperModeHelper.getHost())) {
            mEtHost.setText(DeveloperModeHelper.getHost());
        } else {
            mEtHost.setText(R.string.default_host);
        }

        if (!TextUtils.isEmpty(DeveloperModeHelper.getHostIp())) {
            mEtHostIp.setText(DeveloperModeHelper.getHostIp());
        }

        if (!TextUtils.isEmpty(DeveloperModeHelper.getCdnHost())) {
            mEtCdnHost.setText(DeveloperModeHelper.getCdnHost());
        } else {
            mEtCdnHost.setText(R.string.default_cdn_host);
        }

        if (!TextUtils.isEmpty(DeveloperModeHelper.getCdnHostIp())) {
            mEtCdnHostIp.setText(DeveloperModeHelper.getCdnHostIp());
        }

        // The two buttons swap backgrounds to mark the current mode, and the test inputs are shown
        // only in test mode.
        if (DeveloperModeHelper.isOnline()) {
            mTvTest.setBackgroundResource(R.drawable.rectf_r_5dp_s_93c129);
            mTvOnline.setBackgroundResource(R.drawable.rectf_r_5dp_s_b2b3b4);
            mLlTestData.setVisibility(View.GONE);
            mTvCurrEnvironment.setText(R.string.curr_envt_is_online);
        } else {
            mTvTest.setBackgroundResource(R.drawable.rectf_r_5dp_s_b2b3b4);
            mTvOnline.setBackgroundResource(R.drawable.rectf_r_5dp_s_93c129);
            mLlTestData.setVisibility(View.VISIBLE);
            mTvCurrEnvironment.setText(R.string.curr_envt_is_test);
        }
    }

    @OnClick({R.id.tv_confirm, R.id.tv_online, R.id.tv_test})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_online:
                // Does nothing when already online. Otherwise the switch happens only if the
                // dialog is confirmed, and cancelling leaves every setting as it was.
                if (!DeveloperModeHelper.isOnline()) {
                    DialogHelper.showChooseHintDialog(this, ResUtil.getString(R.string.change_to_online_hint), new DialogHelper.OnChooseListener() {
                        @Override
                        public void onChooseConfirm() {
                            DeveloperModeHelper.setIsOnline(true);
                            NetCode.openOnlineEnvironment();
                            logoff();
                        }

                        @Override
                        public void onChooseCancel() {

                        }
                    }, true, true);
                }
                break;
            case R.id.tv_test:
                // Only reveals the test inputs; the mode changes when confirm is pressed.
                mLlTestData.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_confirm:
                // Host and host IP are required, while the CDN fields may be empty. Host "h" with
                // an empty IP shows a toast and saves nothing.
                if (TextUtils.isEmpty(mEtHost.getText()) || TextUtils.isEmpty(mEtHostIp.getText())) {
                    ToastUtil.shortToast(ResUtil.getString(R.string.please_complete_info));
                    return;
                }
                // The saved values, the mode flag and NetCode all receive the same four strings,
                // and logoff comes last.
                DeveloperModeHelper.saveTestHostAndIp(mEtHost.getText().toString(), mEtHostIp.getText().toString(), mEtCdnHost.getText().toString(),
                        mEtCdnHostIp.getText().toString());
                DeveloperModeHelper.setIsOnline(false);
                NetCode.openTestEnvironment(mEtHost.getText().toString(), mEtHostIp.getText().toString(), mEtCdnHost.getText().toString(),
                        mEtCdnHostIp.getText().toString());
                logoff();
                break;
        }
    }

    /**
     * Clears all cached user data before handing off to MainActivity.logoff; every environment
     * switch ends here.
     */
    private void logoff() {
        DeveloperModeHelper.clearUserAllCache();
        MainActivity.logoff(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
