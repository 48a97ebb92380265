/*
 * Runs the retrieve-password screen: the user enters a phone number, requests an SMS code, then
 * submits the code and a new password, and on success the server's answer logs the user straight
 * in. onCreate binds views, and initView wires the eye toggle, the send-code button and the
 * confirm button. A send goes through doSendSms, whose result either starts the sixty-second
 * countdown in sendSmsSuccess or resets the button in sendSmsError. Confirming runs
 * doRetrievePassword's checks and then loginWithServer. The isDestroy flag, set in onDestroy,
 * makes pending network callbacks return without touching views.
 */
package cn.lorlemex.watch.ui.activity;

import android.app.Activity;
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
import cn.lorlemex.watch.helper.ThemeHelper;
import cn.lorlemex.watch.helper.UMPushHelper;
import cn.lorlemex.watch.model.UserInfo;
import cn.lorlemex.watch.ui.base.BaseTitleActivity;
import cn.lorlemex.watch.ui.widget.ExtEditText;
import cn.lorlemex.watch.ui.widget.LimitClickOnClickListener;
import cn.lorlemex.watch.util.PosterUtil;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.StringUtil;
import cn.lorlemex.watch.util.ToastUtil;

import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;

public class RetrievePasswordActivity extends BaseTitleActivity {

    /**
     * Created only after a code was sent successfully; the send button stays disabled until the
     * timer's onFinish, so a new timer is only made once the previous one has ended.
     */
    private CountDownTimer countDownTimer;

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
    @Bind(R.id.tv_register)
    TextView mTvRegister;
    @Bind(R.id.tv_extra_enter)
    TextView mTvExtraEnter;

    /**
     * False while the password is masked; it flips after each tap on the field's right drawable.
     */
    private boolean mShowPassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the register/login layout; initView hides the extra-entry link, shows the
        // SMS-code row and relabels the login button to turn it into this form.
        super.setContentView(R.layout.activity_register_login);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onTick from writing to mTvGetSmsCode after unbind below has nulled it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        ButterKnife.unbind(this);
        // Callbacks of requests still in flight check this flag and return early.
        isDestroy = true;
    }

    private void initView() {
        mTitleLayout.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.retrieve_password));

        mEtPassword.setDrawableRightListener(new ExtEditText.DrawableRightListener() {
            @Override
            public void onDrawableRightClick(View view) {
                // Going from masked to visible shows the open-eye icon and a visible-password
                // input type; the else branch does the reverse. The selection call keeps the
                // cursor at the end of the text after each input type change.
                if (!mShowPassword) {
                    mEtPassword.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_login_password, 0, R.mipmap.icon_login_openeyes, 0);
                    mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mEtPassword.setSelection(mEtPassword.length());
                } else {
                    mEtPassword.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_login_password, 0, R.mipmap.icon_login_closeeyes, 0);
                    mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mEtPassword.setSelection(mEtPassword.length());
                }
                mShowPassword = !mShowPassword;
            }
        });

        mTvExtraEnter.setVisibility(View.GONE);
        mLlSmsCode.setVisibility(View.VISIBLE);

        mTvGetSmsCode.setOnClickListener(new LimitClickOnClickListener() {
            @Override
            public void onLimitClick(View v) {
                String mobile = mEtPhone.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.shortToast(ResUtil.getString(R.string.phone_num_empty));
                } else {
                    // Disabled before the request so repeated taps can't send again; sendSmsError
                    // or the countdown's onFinish re-enables it.
                    mTvGetSmsCode.setEnabled(false);
                    doSendSms(mobile);
                }

            }
        });

        mTvLogin.setText(R.string.confirm);

        mTvLogin.setOnClickListener(new LimitClickOnClickListener() {
            @Override
            public void onLimitClick(View v) {
                doRetrievePassword();
            }
        });

        mIvCartoon.setImageResource(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.img_login_pander2));

        mBubbleTip.setImageResource(R.mipmap.img_bubble2);

        // A phone number passed by the starting screen under the extra "phone" is prefilled, with
        // the cursor placed after it.
        String phone = getIntent().getStringExtra("phone");
        if(!TextUtils.isEmpty(phone)) {
            mEtPhone.setText(phone);
            mEtPhone.setSelection(phone.length());
        }
    }

    private void doSendSms(String mobile) {
        // 发送验证码
        mTvGetSmsCode.setText(R.string.send_in);
        // The response body of this request is not used; only success or failure matters.
        requestApi(PosterUtil.getParamBuild()
                .add("cmd", "Secret.getSMSVerifyCode")
                .add("phone", mobile)
                .add("type", "retrieve"), new BaseApiListener<Object>() {
            @Override
            public void onError(ApiRequest<Object> request, String errMsg) {
                // Each callback lets the base listener run first and only then checks isDestroy,
                // so views are updated only while the activity is alive.
                super.onError(request, errMsg);
                if (isDestroy) {
                    return;
                }
                sendSmsError();
            }

            @Override
            public void onResponseSuccess(ApiRequest<Object> request, ApiResponse<Object> data) {
                super.onResponseSuccess(request, data);
                if (isDestroy) {
                    return;
                }
                sendSmsSuccess();
                ToastUtil.shortToast(ResUtil.getString(R.string.send_success));
            }


            @Override
            public void onResponseError(ApiRequest<Object> request, ApiResponse<Object> data) {
                super.onResponseError(request, data);
                if (isDestroy) {
                    return;
                }
                sendSmsError();
            }
        });
    }

    private void sendSmsSuccess() {
        // Counts 60000 ms in 1000 ms ticks. For example, with 42300 ms left the label reads 42
        // followed by the count_down_timer text, because the division truncates.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {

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

    private void sendSmsError() {
        // Re-enables the button at once with a failure label, so the user can retry without
        // waiting.
        mTvGetSmsCode.setEnabled(true);
        mTvGetSmsCode.setText(R.string.send_failure);
    }


    /**
     * Written only in onDestroy; it is read by the response and error callbacks of both listeners.
     */
    private boolean isDestroy = false;

    private void doRetrievePassword() {
        // The bound fields are null after ButterKnife.unbind, so a click delivered after onDestroy
        // ends here.
        if (mEtPhone == null || mEtPassword == null || mEtSmsCode == null) {
            return;
        }
        String mobile = mEtPhone.getText().toString();
        String smsCode = mEtSmsCode.getText().toString();
        String pwd = mEtPassword.getText().toString();

        // The checks run in the order phone, code, password, length, and stop at the first failure
        // with its toast; a five-character password such as "abc12" fails the length check.
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.shortToast(R.string.input_phone);
            return;
        }
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtil.shortToast(R.string.input_sms_code);
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.shortToast(R.string.input_password1);
            return;
        }
        if (pwd.length() < 6) {
            ToastUtil.shortToast(R.string.password_short);
            return;
        }
        // An SMS retrieval has no third-party token, so accessToken and its expiry are empty, the
        // phone number serves as both thirdId and nickName, and SHARE_MEDIA.SMS selects the
        // "PHONE" third type.
        loginWithServer(this, SHARE_MEDIA.SMS, "", "",
                mobile.trim(),
                mobile.trim(),
                pwd.trim(),
                smsCode,
                "retrieve");
    }

    /**
     * Builds and sends the retrieve request and, on success, stores the returned user as the
     * logged-in user. A progress dialog is shown first, and each listener callback dismisses it
     * unless the activity is already destroyed.
     */
    public void loginWithServer(Activity activity, SHARE_MEDIA infoPlatform, String accessToken,
                                String accessTokenExpire, String thirdId, String nickName,
                                String passWord, String smsCode, String ref) {
        super.showFinishableDialog();
        // Any platform other than SINA, WEIXIN or SMS falls back to "QQ"; SHARE_MEDIA.SMS, as used
        // here, yields "PHONE".
        String thirdType = "QQ";
        if (infoPlatform == SHARE_MEDIA.SINA) {
            thirdType = "SINA";
        } else if (infoPlatform == SHARE_MEDIA.WEIXIN) {
            thirdType = "WEIXIN";
        } else if (infoPlatform == SHARE_MEDIA.SMS) {
            thirdType = "PHONE";
        }

        // Only the MD5 of the password is sent; posterSign is computed from the access token,
        // which is empty on this screen.
        ParamBuild paramBuild = PosterUtil.getParamBuild()
                .add("cmd", "Secret.retrieve")   // 找回密码的cmd
                .add("accessToken", accessToken)
                .add("passWord", StringUtil.string2MD5(passWord))
                .add("smsCode", smsCode)
                .add("accessTokenExpire", accessTokenExpire)
                .add("thirdType", thirdType)
                .add("thirdId", thirdId)
                .add("deviceType", "android")
                .add("posterSign", PosterUtil.getPosterSign(accessToken, null))
                .add("ref", ref);
        // nickName is optional and is left out of the request when empty.
        if (!TextUtils.isEmpty(nickName)) {
            paramBuild.add("nickName", nickName);
        }

        BaseApiListener<UserInfo> listener = new BaseApiListener<UserInfo>() {
            @Override
            public void onError(ApiRequest<UserInfo> request, String errMsg) {
                // Unlike the SMS listener, these callbacks check isDestroy before calling the base
                // listener, so not even the base handling runs after destruction.
                if (RetrievePasswordActivity.this.isDestroy) {
                    return;
                }
                dismissDialog();
                super.onError(request, errMsg);
            }

            @Override
            public void onResponseError(ApiRequest<UserInfo> request,
                                        ApiResponse<UserInfo> data) {
                if (RetrievePasswordActivity.this.isDestroy) {
                    return;
                }
                dismissDialog();
                super.onResponseError(request, data);
            }

            @Override
            public void onResponseSuccess(ApiRequest<UserInfo> request, ApiResponse<UserInfo> data) {
                if (RetrievePasswordActivity.this.isDestroy) {
                    return;
                }
                dismissDialog();
                super.onResponseSuccess(request, data);
                UserInfo ui = data.getRes();
                // A response without ext does nothing beyond closing the dialog. With ext, the
                // user counts as logged in only when a user id above zero and a non-empty SPSSID
                // came back.
                if (data.getExt() != null) {
                    if (ui != null) {
                        ui.setLogin(true);
                    }
                    if (ui != null && ui.getUserId() > 0 && !TextUtils.isEmpty(ui.getSPSSID())) {
                        //  登录成功
                        LocalAccountHelper.saveUsernameAndPwd(thirdId, passWord);
                        UserManager.mUserInfo = ui;
                        //　保存用户的信息
                        LocalAccountHelper.saveCurrentUserInfo(ui);
                        // The push alias is the user id as a string; LoginSucceedEvent is posted
                        // before this screen is replaced by MainActivity.
                        UMPushHelper.addAlias(String.valueOf(ui.getUserId()));
                        EventBus.getDefault().post(new LoginSucceedEvent());
                        startActivityAndFinishSelf(MainActivity.class);
                    } else {
                        // When any of the checks fails, the user is sent to the login screen
                        // instead of staying here.
                        ToastUtil.shortToast(ResUtil.getString(R.string.login_failure));
                        startActivityAndFinishSelf(LoginActivity.class);
                    }
                }
            }

            @Override
            public Type getApiResponseType() {
                // The anonymous TypeToken subclass keeps the generic argument, so the response is
                // parsed as ApiResponse<UserInfo> rather than as a raw ApiResponse.
                return new TypeToken<ApiResponse<UserInfo>>() {
                }.getType();
            }

        };

        requestApi(paramBuild, listener);
    }

}
