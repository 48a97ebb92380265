/*
 * Shows a phone-and-password login screen and sends the credentials to the server. onCreate binds
 * the views, registers with the default EventBus and calls initView, which fills in a saved
 * account or a passed-in phone number and wires up the buttons. The login button runs doLogin,
 * which checks the input and calls loginWithServer; that method builds a Secret.login request
 * whose listener stores the user, posts LoginSucceedEvent and opens MainActivity on success. The
 * isLogin flag blocks repeat requests while one is pending, and isDestroy keeps callbacks from
 * touching the screen after onDestroy.
 */
package cn.lorlemex.watch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.ParamBuild;
import cn.lorlemex.netapi.listener.BaseApiListener;
import cn.lorlemex.netapi.model.NetCode;
import cn.lorlemex.watch.AppApplication;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.event.LoginSucceedEvent;
import cn.lorlemex.watch.helper.DeveloperModeHelper;
import cn.lorlemex.watch.helper.LocalAccountHelper;
import cn.lorlemex.watch.helper.ThemeHelper;
import cn.lorlemex.watch.helper.UMPushHelper;
import cn.lorlemex.watch.model.UserInfo;
import cn.lorlemex.watch.ui.base.BaseTitleActivity;
import cn.lorlemex.watch.ui.widget.ExtEditText;
import cn.lorlemex.watch.ui.widget.LimitClickOnClickListener;
import cn.lorlemex.watch.util.PosterUtil;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.StatisticsUtil;
import cn.lorlemex.watch.util.StringUtil;
import cn.lorlemex.watch.util.ToastUtil;

import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;

/**
 * 登陆界面
 */

public class LoginActivity extends BaseTitleActivity {

    /**
     * Boolean intent extra that defaults to true when absent; true shows the Register button and
     * hides the title's back button, false hides Register.
     */
    public static final String EXTRA_KEY_IS_FIRST_ACTIVITY = "isFirstActivity";
    @Bind(R.id.bubble_tip)
    ImageView mBubbleTip;
    @Bind(R.id.et_phone)
    EditText mEtPhone;
    @Bind(R.id.et_password)
    ExtEditText mEtPassword;
    @Bind(R.id.tv_login)
    TextView mTvLogin;
    @Bind(R.id.tv_register)
    TextView mTvRegister;
    @Bind(R.id.tv_extra_enter)
    TextView mTvExtraEnter;
    @Bind(R.id.iv_cartoon)
    ImageView mIvCartoon;

    /**
     * Set when a request starts and cleared by each listener callback. A 6-second timer in doLogin
     * also clears it, so a request that never answers cannot block retries for good.
     */
    private boolean isLogin = false;//是否正在登录中
    /**
     * Starts false, matching a hidden password; flipped on each tap of the eye icon.
     */
    private boolean mShowPassword;//是否显示密码

    // 是否已销毁
    private boolean isDestroy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_register_login);

        StatisticsUtil.onEvent(this, "Login_Interface_PV");
        // Must run before initView and the mIvCartoon call, because the bound fields are null
        // until then.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initView();

        // Only when developer mode is not on the online environment. The right button switches to
        // online, clears the cached user data and restarts this screen so later requests use the
        // new environment.
        if (!DeveloperModeHelper.isOnline()) {
            mTitleLayout.showRightBtn();
            mTitleLayout.setRightTxtBtn("切换到线上环境");
            mTitleLayout.setRightBtnOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeveloperModeHelper.setIsOnline(true);
                    NetCode.openOnlineEnvironment();
                    DeveloperModeHelper.clearUserAllCache();
                    // Finishes this instance and starts a fresh LoginActivity, so the screen is
                    // rebuilt under the new environment.
                    finish();
                    startActivity(LoginActivity.class);
                    ToastUtil.shortToast("线上环境");
                }
            });
        }

        mIvCartoon.setImageResource(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.img_login_pander1));
    }

    private void initView() {

        mTitleLayout.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.login));


        // The saved username is put in the phone field with the cursor at its end, but only if it
        // is non-empty; the saved password is filled in either way.
        if (LocalAccountHelper.hasLocalAccount()) {
            String username = LocalAccountHelper.getLocalUsername();
            if (!TextUtils.isEmpty(username)) {
                mEtPhone.setText(username);
                mEtPhone.setSelection(username.length());
            }
            mEtPassword.setText(LocalAccountHelper.getLocalPassword());
        }

        mEtPassword.setDrawableRightListener(new ExtEditText.DrawableRightListener() {
            @Override
            public void onDrawableRightClick(View view) {
                // When the password is hidden, switches to visible-password input with the
                // open-eye icon; otherwise it restores text plus password input with the
                // closed-eye icon. Both branches move the cursor to the end after the input type
                // changes.
                if (!mShowPassword) {

                    mEtPassword.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_login_password, 0, R.mipmap.icon_login_openeyes, 0);
                    mEtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mEtPassword.setSelection(mEtPassword.length());
                } else {
                    mEtPassword.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_login_password, 0, R.mipmap.icon_login_closeeyes, 0);

                    mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mEtPassword.setSelection(mEtPassword.length());
                }
                mShowPassword = !mShowPassword;
            }
        });
        mTvExtraEnter.setVisibility(View.VISIBLE);
        mTvExtraEnter.setText(ResUtil.getString(R.string.forget_pwd));
        boolean isFirst = getIntent().getBooleanExtra(EXTRA_KEY_IS_FIRST_ACTIVITY, true);
        if (!isFirst) {
            mTvRegister.setVisibility(View.GONE);
        } else {
            mTvRegister.setVisibility(View.VISIBLE);
            mTitleLayout.hideLeftBtn();
        }


        // Opens password recovery and passes the typed phone number as the "phone" extra, only
        // when the field is not empty.
        mTvExtraEnter.setOnClickListener(new LimitClickOnClickListener() {
            @Override
            public void onLimitClick(View v) {
                Intent intent = new Intent(getApplicationContext(), RetrievePasswordActivity.class);
                if (!TextUtils.isEmpty(mEtPhone.getText().toString())) {
                    intent.putExtra("phone", mEtPhone.getText().toString());
                }
                startActivity(intent);
            }
        });
        mTvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
        mTvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(RegisterActivity.class);
            }
        });

        // Runs after the saved-account prefill, so a non-empty "phone" extra replaces the saved
        // username in the field.
        String phone = getIntent().getStringExtra("phone");
        if (!TextUtils.isEmpty(phone)) {
            mEtPhone.setText(phone);
            mEtPhone.setSelection(phone.length());
        }
    }

    private void toggleAbility(TextView et, boolean editable) {
    }


    private void doLogin() {
        // Returns silently if any of the bound views it reads is null.
        if (mEtPhone == null
                || mEtPassword == null
                || mTvLogin == null) {
            return;
        }
        final String mUser = mEtPhone.getText().toString().trim();
        final String mPassword = mEtPassword.getText().toString().trim();
        // Both trimmed fields must be non-empty; otherwise the check_input toast is shown and no
        // request is made.
        if (!TextUtils.isEmpty(mUser) && !TextUtils.isEmpty(mPassword)
                ) {
            // Clears isLogin after 6000 ms whatever the outcome. It is scheduled before
            // loginWithServer sets the flag, so the reset only lands afterwards.
            AppApplication.runUiThread(new Runnable() {
                @Override
                public void run() {
                    isLogin = false;
                }
            }, 6000);
            // Phone login passes SMS as the media type (sent as "PHONE") and the phone number as
            // both thirdId and nickName. Token, expiry, smsCode and ref are empty strings.
            loginWithServer(this, SHARE_MEDIA.SMS, "", "", mUser.trim(), mUser.trim(), mPassword.trim(), "", "");
        } else {
            ToastUtil.shortToast(ResUtil.getString(R.string.check_input));
        }
    }

    /**
     * 请求服务器登录
     */
    public void loginWithServer(final Activity activity,
                                SHARE_MEDIA sm, String token, String expires, final String thirdId, String nickName,
                                final String pwd, String smsCode, String ref) {
        // A second tap while a request is pending only shows the "logging" toast and sends
        // nothing.
        if (isLogin) {
            ToastUtil.shortToast(R.string.logging);
            return;
        }

        isLogin = true;
        showFinishableDialog();
        // Maps the media type to thirdType: SINA, WEIXIN, and SMS to "PHONE"; any other value,
        // null included, stays "QQ".
        String thirdType = "QQ";
        if (sm == SHARE_MEDIA.SINA) {
            thirdType = "SINA";
        } else if (sm == SHARE_MEDIA.WEIXIN) {
            thirdType = "WEIXIN";
        } else if (sm == SHARE_MEDIA.SMS) {
            thirdType = "PHONE";
        }

        // The password is sent as StringUtil.string2MD5(pwd) rather than as typed. posterSign is
        // computed from the token with a null second argument.
        ParamBuild paramBuild = PosterUtil.getParamBuild()
                .add("cmd", "Secret.login")
                .add("accessToken", token)
                .add("passWord", StringUtil.string2MD5(pwd))
                .add("smsCode", smsCode)
                .add("accessTokenExpire", expires)
                .add("thirdType", thirdType)
                .add("thirdId", thirdId)
                .add("deviceType", "android")
                .add("posterSign", PosterUtil.getPosterSign(token, null))
                .add("ref", ref);
        // nickName is added only when non-empty, so an empty value leaves the parameter out of the
        // request.
        if (!TextUtils.isEmpty(nickName)) {
            paramBuild.add("nickName", nickName);
        }
        requestApi(paramBuild, new BaseApiListener<UserInfo>() {
            @Override
            public void onError(ApiRequest<UserInfo> request, String errMsg) {
                // After onDestroy each callback returns early and leaves the dialog, the flag and
                // the views alone.
                if (isDestroy) {
                    return;
                }
                dismissDialog();
                isLogin = false;
                mTvLogin.setEnabled(true);
                // Connection failures, where errMsg equals the link_error or no_connection string,
                // are shown as the generic login_error message; any other error text is shown as
                // it is.
                if (ResUtil.getString(R.string.link_error).equals(errMsg)
                        || ResUtil.getString(R.string.no_connection).equals(errMsg)) {
                    ToastUtil.shortToast(ResUtil.getString(R.string.login_error));
                } else {
                    ToastUtil.shortToast(errMsg);
                }

            }

            @Override
            public void onResponseSuccess(ApiRequest<UserInfo> request, ApiResponse<UserInfo> data) {
                super.onResponseSuccess(request, data);
                if (isDestroy) {
                    return;
                }
                dismissDialog();
                isLogin = false;

                UserInfo ui = data.getRes();

                // With a null ext the method returns after closing the dialog, with no toast and
                // no navigation.
                if (data.getExt() == null) {
                    return;
                }
                if (ui != null) {
                    ui.setLogin(true);
                }
                // Success needs a non-null user, a userId above 0 and a non-empty SPSSID; anything
                // else shows login_failure and stays on this screen.
                if (ui != null && ui.getUserId() > 0 && !TextUtils.isEmpty(ui.getSPSSID())) {
                    StatisticsUtil.onEvent(LoginActivity.this, "Login_Success");

                    /*
                    登录成功
                     */
                    LocalAccountHelper.saveUsernameAndPwd(thirdId, pwd);

                    // The user is set in UserManager and saved before LoginSucceedEvent is posted,
                    // so subscribers reading UserManager find the new user. The push alias is then
                    // set to the userId, and MainActivity replaces this screen.
                    UserManager.mUserInfo = ui;
                    LocalAccountHelper.saveCurrentUserInfo(ui);
                    EventBus.getDefault().post(new LoginSucceedEvent());
                    UMPushHelper.addAlias(String.valueOf(ui.getUserId()));
                    startActivityAndFinishSelf(MainActivity.class);

                } else {
                    ToastUtil.shortToast(ResUtil.getString(R.string.login_failure));
                }
            }

            @Override
            public void onResponseError(ApiRequest<UserInfo> request, ApiResponse<UserInfo> data) {
                // Only closes the dialog and clears the flag here, beyond whatever the base
                // listener does.
                super.onResponseError(request, data);
                if (isDestroy) {
                    return;
                }
                dismissDialog();
                isLogin = false;

            }

            @Override
            public Type getApiResponseType() {
                // An anonymous TypeToken subclass keeps the full generic type
                // ApiResponse<UserInfo>, so the response can be parsed into a UserInfo.
                return new TypeToken<ApiResponse<UserInfo>>() {
                }.getType();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Read by the listener callbacks, which may still arrive after the screen is gone.
        isDestroy = true;
    }
}
