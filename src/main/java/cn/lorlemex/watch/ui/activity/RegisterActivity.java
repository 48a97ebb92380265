/*
 * Runs phone-number registration: the user enters a phone number, requests an SMS code, types the
 * code and a password, and submits them so the server can register the user and log them in.
 * onCreate binds the views and initView wires the listeners. The SMS button calls doSendSms, and a
 * successful send starts a 60-second countdown that keeps the button disabled. The register button
 * passes through doRegister's checks into loginWithServer. Network callbacks can arrive after the
 * screen is gone, so each one checks the isDestroy flag before touching views, and a
 * LoginSucceedEvent on the EventBus closes the screen.
 */
package cn.lorlemex.watch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.ParamBuild;
import cn.lorlemex.netapi.listener.BaseApiListener;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.event.LoginSucceedEvent;
import cn.lorlemex.watch.helper.LocalAccountHelper;
import cn.lorlemex.watch.helper.PreferenceManager;
import cn.lorlemex.watch.helper.ThemeHelper;
import cn.lorlemex.watch.helper.UMPushHelper;
import cn.lorlemex.watch.model.UserInfo;
import cn.lorlemex.watch.ui.base.BaseTitleActivity;
import cn.lorlemex.watch.ui.widget.ExtEditText;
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
 * 注册页
 */
public class RegisterActivity extends BaseTitleActivity {

    @Bind(R.id.iv_cartoon)
    ImageView mIvCartoon;
    @Bind(R.id.bubble_tip)
    ImageView mBubbleTip;
    @Bind(R.id.et_phone)
    EditText mEtPhone;
    @Bind(R.id.et_sms_code)
    EditText mEtSmsCode;
    @Bind(R.id.tv_get_sms_code)
    TextView mTvGetSmsCode;
    @Bind(R.id.ll_sms_code)
    LinearLayout mLlSmsCode;
    @Bind(R.id.et_password)
    ExtEditText mEtPassword;
    @Bind(R.id.tv_login)
    TextView mTvLogin;
    @Bind(R.id.tv_extra_enter)
    TextView mTvExtraEnter;

    /**
     * Tracks whether the password field is showing plain text; it starts false (masked) and the
     * eye-icon listener flips it after each toggle.
     */
    private boolean mShowPassword = false;

    /**
     * Kept so onDestroy can cancel the countdown; it stays null until an SMS send succeeds.
     */
    private CountDownTimer countDownTimer;

    /**
     * Set at the end of onDestroy and read by every API callback, which skips all view work once
     * it is true, because a response can arrive after the views have been unbound.
     */
    private boolean isDestroy = false;

    /**
     * Finishes this screen when any login succeeds, including the one this activity posts itself
     * after registering; it is subscribed from onCreate until onDestroy.
     */
    @Override
    public void onEventMainThread(LoginSucceedEvent event) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_register);
        StatisticsUtil.onEvent(this, "Register_Interface_PV");
        // Binding has to come before initView and the image calls below, since they all use the
        // bound fields.
        ButterKnife.bind(this);
        initView();
        //是否为第一次进入注册页面
        PreferenceManager.getInstance().putSharedBoolean("First", false);
        EventBus.getDefault().register(this);
        // The cartoon goes through ThemeHelper, which maps the default mipmap to the one in use,
        // while the bubble always uses the same image.
        mIvCartoon.setImageResource(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.img_login_pander3));
        mBubbleTip.setImageResource(R.mipmap.img_bubble3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from writing to the button after the views are
        // unbound.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
        isDestroy = true;
    }

    private void initView() {
        // 标题栏
        mTitleLayout.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.register));

        // 密码小眼睛
        mEtPassword.setDrawableRightListener(new ExtEditText.DrawableRightListener() {
            @Override
            public void onDrawableRightClick(View view) {
                // When the password is masked, this switches to the open-eye icon and a
                // visible-password input type; otherwise it restores the closed-eye icon and the
                // masked type. Both branches move the cursor back to the end, because changing the
                // input type resets it.
                if (!mShowPassword) {
                    mEtPassword.setCompoundDrawablesWithIntrinsicBounds(
                            R.mipmap.icon_login_password, 0, R.mipmap.icon_login_openeyes, 0);
                    mEtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mEtPassword.setSelection(mEtPassword.length());
                } else {
                    mEtPassword.setCompoundDrawablesWithIntrinsicBounds(
                            R.mipmap.icon_login_password, 0, R.mipmap.icon_login_closeeyes, 0);
                    mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mEtPassword.setSelection(mEtPassword.length());
                }
                mShowPassword = !mShowPassword;
            }
        });
        // 直接进入
        boolean isFirstActivity = getIntent().getBooleanExtra("isFirstActivity", false);
        // The direct-entry link is shown, and the back button hidden, only when the caller passes
        // isFirstActivity as true; the extra defaults to false, so an ordinary launch gets a back
        // button and no link.
        if (!isFirstActivity) {
            mTvExtraEnter.setVisibility(View.GONE);
        } else {
            mTvExtraEnter.setVisibility(View.VISIBLE);
            mTitleLayout.hideLeftBtn();
        }
        mTvExtraEnter.setText(ResUtil.getString(R.string.login_direct));
        mTvExtraEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                // A phone number already typed here goes to the login screen as the phone extra;
                // an empty field passes nothing.
                if (!TextUtils.isEmpty(mEtPhone.getText().toString())) {
                    intent.putExtra("phone", mEtPhone.getText().toString());
                }
                startActivity(intent);
            }
        });

        mLlSmsCode.setVisibility(View.VISIBLE);
        mTvGetSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mEtPhone.getText().toString().trim();
                // The number is trimmed first, so a field holding only spaces counts as empty; no
                // other format check is made.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.shortToast(ResUtil.getString(R.string.phone_num_empty));
                } else {
                    // The button is disabled before the request so repeated taps cannot fire
                    // several sends; the countdown's end or sendSmsError enables it again.
                    mTvGetSmsCode.setEnabled(false);
                    doSendSms(phone);
                }
            }
        });

        mTvLogin.setText(ResUtil.getString(R.string.register));
        mTvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegister();
            }
        });
    }

    /**
     * 发送短信
     */
    private void doSendSms(String phone) {
        // The button shows the sending label until a callback replaces it with the countdown or
        // the failure text.
        mTvGetSmsCode.setText(R.string.send_in);
        // The request carries the phone and the register type. Each callback first runs the base
        // listener's handling, then updates the button only if isDestroy is still false.
        requestApi(PosterUtil.getParamBuild().add("cmd", "Secret.getSMSVerifyCode")
                .add("phone", phone).add("type", "register"), new BaseApiListener<Object>() {
            @Override
            public void onError(ApiRequest<Object> request, String errMsg) {
                super.onError(request, errMsg);
                if (!isDestroy) {
                    sendSmsError();
                }
            }

            @Override
            public void onResponseSuccess(ApiRequest<Object> request, ApiResponse<Object> data) {
                super.onResponseSuccess(request, data);
                if (!isDestroy) {
                    sendSmsSuccess();
                    ToastUtil.shortToast(ResUtil.getString(R.string.send_success));
                }
            }

            @Override
            public void onResponseError(ApiRequest<Object> request, ApiResponse<Object> data) {
                super.onResponseError(request, data);
                if (!isDestroy) {
                    sendSmsError();
                }
            }
        });
    }

    /**
     * 发送成功，启动计时器
     */
    private void sendSmsSuccess() {
        // Counts down 60000 ms in 1000 ms ticks. The label shows whole seconds by integer
        // division, so 59999 ms left shows 59 followed by the countdown suffix. At the end the
        // button becomes a resend action and is enabled again.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTvGetSmsCode.setText(millisUntilFinished / 1000 + ResUtil.getString(R.string.count_down_timer));
            }

            @Override
            public void onFinish() {
                mTvGetSmsCode.setText(R.string.resend);
                mTvGetSmsCode.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    /**
     * 发送失败
     */
    private void sendSmsError() {
        // Enables the button at once, with no countdown, so the user can retry right away.
        mTvGetSmsCode.setEnabled(true);
        mTvGetSmsCode.setText(R.string.send_failure);
    }

    /**
     * 开始注册
     */
    private void doRegister() {
        // These fields are null after unbind, so a click handled after onDestroy returns here and
        // does nothing.
        if (mEtPhone == null || mEtPassword == null || mEtSmsCode == null) {
            return;
        }
        String mobile = mEtPhone.getText().toString();
        String smsCode = mEtSmsCode.getText().toString();
        String password = mEtPassword.getText().toString();

        // The checks run in order and only the first failure is toasted. The six-character minimum
        // counts the untrimmed password, while the values sent are trimmed. The trimmed phone is
        // passed as both thirdId and nickName, with an empty token and expiry and the SMS media
        // type.
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.shortToast(R.string.input_phone);
        } else if (TextUtils.isEmpty(smsCode)) {
            ToastUtil.shortToast(R.string.input_sms_code);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.shortToast(R.string.input_password1);
        } else if (password.length() < 6) {
            ToastUtil.shortToast(R.string.password_short);
        } else {
            // 注册
            loginWithServer(this, SHARE_MEDIA.SMS, "", "",
                    mobile.trim(), mobile.trim(), password.trim(), smsCode.trim(), "register");
        }
    }


    /**
     * 注册并登录
     */
    public void loginWithServer(Activity activity, SHARE_MEDIA sm, String token, final String expires, final String thirdId, final String nickName, final String pwd, String smsCode, String ref) {
        // Shows a dialog before the request, and each callback dismisses it if the activity still
        // exists. The media type picks thirdType: SINA and WEIXIN keep their names, SMS maps to
        // PHONE, and any other value falls back to QQ.
        showFinishableDialog();
        String thirdType = "QQ";
        if (sm == SHARE_MEDIA.SINA) {
            thirdType = "SINA";
        } else if (sm == SHARE_MEDIA.WEIXIN) {
            thirdType = "WEIXIN";
        } else if (sm == SHARE_MEDIA.SMS) {
            thirdType = "PHONE";
        }
        // The password is sent as StringUtil.string2MD5 of pwd, while the save after a successful
        // reply stores pwd itself with thirdId. The poster sign is derived from the token alone.
        ParamBuild paramBuild = PosterUtil.getParamBuild().add("cmd", "Secret.register")
                .add("accessToken", token)
                .add("passWord", StringUtil.string2MD5(pwd))
                .add("smsCode", smsCode)
                .add("accessTokenExpire", expires)
                .add("thirdType", thirdType)
                .add("thirdId", thirdId)
                .add("deviceType", "android")
                .add("posterSign", PosterUtil.getPosterSign(token, null))
                .add("ref", ref);

        // nickName is added only when it is non-empty; from doRegister it is the trimmed phone
        // number.
        if(!TextUtils.isEmpty(nickName)){
            paramBuild.add("nickName", nickName);
        }

        requestApi(paramBuild, new BaseApiListener<UserInfo>() {

            @Override
            public void onError(ApiRequest<UserInfo> request, String errMsg) {
                super.onError(request, errMsg);
                if (!isDestroy) {
                    dismissDialog();
                }
            }

            @Override
            public void onResponseError(ApiRequest<UserInfo> request, ApiResponse<UserInfo> data) {
                super.onResponseError(request, data);
                if (!isDestroy) {
                    dismissDialog();
                }
            }

            @Override
            public void onResponseSuccess(ApiRequest<UserInfo> request, ApiResponse<UserInfo> data) {
                super.onResponseSuccess(request, data);
                if (!isDestroy) {
                    dismissDialog();
                    UserInfo ui = data.getRes();
                    // A success reply is acted on only when it carries an ext part; without one,
                    // the dialog closes and nothing else happens.
                    if (data.getExt() != null) {
                        if (ui != null) {
                            ui.setLogin(true);
                        }
                        // The reply counts as a login only with a positive user id and a non-empty
                        // SPSSID. In that case the credentials and user info are stored, the user
                        // id becomes the push alias, LoginSucceedEvent is posted and MainActivity
                        // replaces this screen. Otherwise a failure toast is shown and the user is
                        // sent to LoginActivity.
                        if (ui != null && ui.getUserId() > 0 && !TextUtils.isEmpty(ui.getSPSSID())) {
                            LocalAccountHelper.saveUsernameAndPwd(thirdId, pwd);
                            UserManager.mUserInfo = ui;
                            LocalAccountHelper.saveCurrentUserInfo(ui);

                            //添加别名，让推送消息到该账号
                            UMPushHelper.addAlias(String.valueOf(ui.getUserId()));

                            EventBus.getDefault().post(new LoginSucceedEvent());
                            startActivityAndFinishSelf(MainActivity.class);
                        } else {
                            ToastUtil.shortToast(ResUtil.getString(R.string.login_failure));
                            startActivityAndFinishSelf(LoginActivity.class);
                        }
                    }
                }
            }

            @Override
            public Type getApiResponseType() {
                return new TypeToken<ApiResponse<UserInfo>>() {
                }.getType();
            }
        });
    }
}
