/*
 * Collects a nickname, an avatar and, when needed, a SIM number for a watch being added, then
 * hands them to PerfectWatchInfoPresenter. startActivity passes the device id and watch number as
 * extras, and onCreate reads them and locks the SIM field when a number was supplied. The title
 * bar's right button validates the input and calls addWatch. The avatar tap and onActivityResult
 * let the user pick a new picture. addWatchSuccess, called back through IPerfectWatchInfoView,
 * stores the device, sets guide flags and moves on to PerfectYourInfoActivity.
 */
package cn.lorlemex.watch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.watch.AppApplication;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.helper.ChangeAvatarHelper;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.helper.PreferenceManager;
import cn.lorlemex.watch.helper.ThemeHelper;
import cn.lorlemex.watch.listener.BaseTextChangedListener;
import cn.lorlemex.watch.model.Device;
import cn.lorlemex.watch.ui.base.BaseTitleActivity;
import cn.lorlemex.watch.ui.presenter.PerfectWatchInfoPresenter;
import cn.lorlemex.watch.ui.view.IPerfectWatchInfoView;
import cn.lorlemex.watch.ui.widget.CircleImageView;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.StringUtil;
import cn.lorlemex.watch.util.ToastUtil;

public class PerfectWatchInfoActivity extends BaseTitleActivity implements View.OnClickListener, IPerfectWatchInfoView {

    /**
     * The presenter is built with this activity as its view, so it can report back through
     * addWatchSuccess.
     */
    private PerfectWatchInfoPresenter mPerfectWatchInfoPresenter = new PerfectWatchInfoPresenter(this);

    private static final String EXTRA_NAME_DEVICE_ID = "deviceId";
    private static final String EXTRA_NAME_WATCH_PHONE_NUM = "watchPhoneNum";

    private String mDeviceID;
    private String mWatchPhoneNum;

    @Bind(R.id.sd_avatar)
    CircleImageView mSdAvatar;

    @Bind(R.id.et_boby_nickname)
    EditText mEtBabyNickname;

    @Bind(R.id.et_sim_card_number)
    EditText mEtSimCardNumber;

    private Bitmap mAvatarBitmap;

    /**
     * Does nothing when activity is null. A null or empty watchPhoneNum leaves the SIM field
     * editable on the new screen.
     */
    public static void startActivity(Activity activity, String deviceId, String watchPhoneNum) {
        if (activity != null) {
            Intent intent = new Intent(activity, PerfectWatchInfoActivity.class);
            intent.putExtra(EXTRA_NAME_DEVICE_ID, deviceId);
            intent.putExtra(EXTRA_NAME_WATCH_PHONE_NUM, watchPhoneNum);
            activity.startActivity(intent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_watch_info);
        ButterKnife.bind(this);
        initTitleView();
        setListener();


        // The extras are read before the SIM field is filled from mWatchPhoneNum below.
        mDeviceID = getIntent().getStringExtra(EXTRA_NAME_DEVICE_ID);
        mWatchPhoneNum = getIntent().getStringExtra(EXTRA_NAME_WATCH_PHONE_NUM);

        // The default avatar is decoded from the theme's mipmap and also kept in mAvatarBitmap, so
        // addWatch gets a bitmap even if the user never picks one. It is applied through
        // AppApplication.runUiThread with a delay argument of 100.
        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_boy));
        AppApplication.runUiThread(new Runnable() {
            @Override
            public void run() {
                mSdAvatar.setImageBitmap(bitmap);
                mAvatarBitmap = bitmap;
            }
        }, 100);

        // A supplied number is shown but locked, and the submit checks skip the SIM field whenever
        // it is disabled.
        if (TextUtils.isEmpty(mWatchPhoneNum)) {
            mEtSimCardNumber.setEnabled(true);
        } else {
            mEtSimCardNumber.setText(mWatchPhoneNum);
            mEtSimCardNumber.setEnabled(false);
        }
    }

    private void initTitleView() {
        mTitleLayout.setRightTxtBtn(ResUtil.getString(R.string.next_step));
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.perfect_watch_info_title));
        mTitleLayout.setRightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks stop at the first failure: login, nickname, device id, then an empty or
                // non-numeric number, the last two only when the SIM field is editable.
                if (TextUtils.isEmpty(UserManager.getUserId())) {
                    ToastUtil.shortToast(R.string.please_login);
                } else if (TextUtils.isEmpty(mEtBabyNickname.getText())) {
                    ToastUtil.shortToast(R.string.nickname_cannot_be_empty);
                } else if (TextUtils.isEmpty(mDeviceID)) {
                    ToastUtil.shortToast(R.string.please_select_device);
                } else if (mEtSimCardNumber.isEnabled() && TextUtils.isEmpty(mEtSimCardNumber.getText())) {
                    ToastUtil.shortToast(R.string.please_input_baby_watch_sim);
                } else if (mEtSimCardNumber.isEnabled() && !TextUtils.isEmpty(mEtSimCardNumber.getText()) && !StringUtil.isNumber(mEtSimCardNumber.getText().toString())) {
                    ToastUtil.shortToast(R.string.input_sim_card_format_error);
                } else {
                    // phone stays null when the number came from the intent, so it is only filled
                    // when the user typed one. The last addWatch argument carries the trimmed
                    // field text in both cases.
                    String phone = null;
                    if (mEtSimCardNumber.isEnabled()) {
                        phone = mEtSimCardNumber.getText().toString().trim();
                    }
                    mPerfectWatchInfoPresenter.addWatch(UserManager.getUserId(), mDeviceID, mEtBabyNickname.getText().toString().trim(), mAvatarBitmap, phone, mEtSimCardNumber.getText().toString().trim());
                    showFinishableDialog();
                }
            }
        });
    }

    private void setListener() {
        mEtBabyNickname.addTextChangedListener(new BaseTextChangedListener(10, mEtBabyNickname));
    }

    @OnClick(R.id.sd_avatar)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sd_avatar:
                // The picker is anchored to mContentView, and the chosen image returns through
                // onActivityResult.
                ChangeAvatarHelper.showPop(this, mContentView);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to ChangeAvatarHelper with 130 and 130 as its size arguments.
        // A null bitmap from the callback keeps the current avatar.
        ChangeAvatarHelper.onActivityResult(this, 130, 130, requestCode, resultCode, data, new ChangeAvatarHelper.OnCROPResultCallback() {
            @Override
            public void callback(Bitmap bitmap) {
                if (bitmap != null) {
                    mAvatarBitmap = bitmap;
                    mSdAvatar.setImageBitmap(bitmap);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    public void addWatchSuccess(Device device) {
        // The new device is registered before the guide flags are set and the next screen is
        // opened.
        DeviceManager.addDevice(device);
        // Only while showed_add_guide is still false in the "config" preferences are the
        // show_add_guide and FunctionActivity flags set to true.
        if (!PreferenceManager.getInstance(getApplication(), "config").getSharedBoolean("showed_add_guide", false)) {
            PreferenceManager.getInstance(getApplication(), "config").putSharedBoolean("show_add_guide", true);
            PreferenceManager.getInstance(getApplication(), "config").putSharedBoolean("FunctionActivity", true);
        }
        // Passes the device id from the intent together with the device returned by the presenter.
        PerfectYourInfoActivity.startActivity(this, mDeviceID, device);
    }
}
