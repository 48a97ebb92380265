/*
 * Shows the account and app settings screen and routes every row tap through one onClick switch on
 * the view ID. onCreate binds the views, fills in the phone number or a guest label and the app
 * version, and shows the developer-mode row only if it is already enabled. Taps open web pages in
 * a WebViewFragment, start the share dialog, clear server and local messages for the current
 * device, open the store rating page, or log off. A tap counter shared across calls unlocks
 * developer mode after five quick taps on the phone-number row.
 */
package cn.lorlemex.watch.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.feedback.FeedbackHelper;
import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.BaseApi;
import cn.lorlemex.netapi.ParamBuild;
import cn.lorlemex.netapi.listener.BaseApiListener;
import cn.lorlemex.watch.Constants;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.event.CloseBluetoothEvent;
import cn.lorlemex.watch.helper.DeveloperModeHelper;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.helper.LocalAccountHelper;
import cn.lorlemex.watch.helper.UMPushHelper;
import cn.lorlemex.watch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.watch.ui.fragment.WebViewFragment;
import cn.lorlemex.watch.ui.widget.DialogHelper;
import cn.lorlemex.watch.util.DeviceUtil;
import cn.lorlemex.watch.util.LogUtil;
import cn.lorlemex.watch.util.PosterUtil;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.StatisticsUtil;
import cn.lorlemex.watch.util.ToastUtil;
import cn.lorlemex.watch.util.UserProfileSPUtils;

import com.google.gson.JsonObject;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import de.greenrobot.event.EventBus;

public class MobilePhoneSetActivity extends BaseNavTitleActivity {

    @Bind(R.id.tv_buy)//购买手表
            TextView mTvBuy;
    @Bind(R.id.tv_share)//分享给朋友
            TextView mTvShare;
    @Bind(R.id.tv_clear_message)//清除所有消息
            TextView mTvClearMessage;
    @Bind(R.id.tv_trouble_shooting)//常见问题
            TextView mTvTroubleShooting;
    @Bind(R.id.tv_feedback)//意见反馈
            TextView mTvFeedback;
    @Bind(R.id.tv_comment)//为TA评分
            TextView mTvComment;
    @Bind(R.id.tv_user_agreement)//用户协议
            TextView mTvUserAgreement;
    @Bind(R.id.tv_mobile_phone)//手机号码
            TextView mTvMobilePhone;
    /**
     * The phone-number row. Taps on this row count toward unlocking developer mode.
     */
    @Bind(R.id.ll_mobile_phone)//手机号码
            LinearLayout mLlMobilePhone;
    @Bind(R.id.tv_log_off)//退出登录
            TextView mTvLogOff;
    @Bind(R.id.ll_mobile_version)//版本
            LinearLayout mLlVersionApp;
    @Bind(R.id.tv_version_code)//版本号
            TextView mTvAppVersionCode;
    @Bind(R.id.ll_developer_mode)//开发者模式
            LinearLayout mLlDeveloperMode;

    /**
     * Counts taps on the phone-number row within the current five-second window. It is reset to 1
     * whenever a tap falls outside that window.
     */
    private int mClickCount = 0;//连续点击的次数
    /**
     * Time in milliseconds when the current window started. Because it starts at 0, the first tap
     * always opens a new window with a count of 1.
     */
    private long mFirstClickTime = 0;//第一次点击的时间


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setUseDefaultPaddTop(false);

        // The layout must be set before ButterKnife.bind so that the annotated views can be found.
        // Every field access below depends on that bind.
        super.setContentView(R.layout.activity_mobile_phone_set);
        ButterKnife.bind(this);

        initTitleView();
        // The stored username is shown only when the user is logged in and the name is non-empty.
        // Otherwise the row shows the not-logged-in string.
        if (UserManager.isLogin() && !TextUtils.isEmpty(LocalAccountHelper.getLocalUsername())) {
            mTvMobilePhone.setText(LocalAccountHelper.getLocalUsername());
        } else {
            // 默认显示游客

            mTvMobilePhone.setText(ResUtil.getString(R.string.no_login));
        }
        mTvAppVersionCode.setText(DeviceUtil.getAppVersionName(this));
        PlatformConfig.updateConfig(this);

        // The developer-mode row's visibility comes from DeveloperModeHelper's state, so it stays
        // visible on later visits once it has been unlocked.
        if (DeveloperModeHelper.isOpen()) {
            mLlDeveloperMode.setVisibility(View.VISIBLE);
        } else {
            mLlDeveloperMode.setVisibility(View.GONE);
        }
    }


    private void initTitleView() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.mobile_phone_set));
    }


    /**
     * One handler serves all listed IDs, and each ID needs a matching case below, or the tap falls
     * through to default and does nothing.
     */
    @OnClick({R.id.tv_buy, R.id.tv_share, R.id.tv_clear_message, R.id.tv_trouble_shooting,
            R.id.tv_feedback, R.id.tv_comment, R.id.tv_user_agreement, R.id.ll_mobile_phone,
            R.id.tv_log_off, R.id.offline_map, R.id.ll_developer_mode})
    public void onClick(View view) {
        // A fresh bundle is built on each tap, and only the web-page cases fill it with the "url"
        // and "title" keys that WebViewFragment reads.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.tv_buy:
                StatisticsUtil.onEvent(this, "Buy_Watch");
                // 打开购买手表页面
                bundle.putString("url", "http://watch.vendor.example/jump.html?type=buy");
                bundle.putString("title", ResUtil.getString(R.string.buy_watch));
                startFragment(WebViewFragment.class, bundle);
                break;
            case R.id.tv_share:
                StatisticsUtil.onEvent(this, "Share_App");
                // 点击分享
                DialogHelper.showShareDialog(this, new DialogHelper.OnShareIconClickListener() {
                    @Override
                    public void onShareIconClick(SHARE_MEDIA platform) {
                        try {
                            UMImage image = new UMImage(MobilePhoneSetActivity.this, R.mipmap.icon_share_image);//资源文件
                            String title = "小邦儿童手表——保障孩子安全";
                            new ShareAction(MobilePhoneSetActivity.this).setPlatform(platform)
                                    .setCallback(new UMShareListener() {
                                        @Override
                                        public void onResult(SHARE_MEDIA share_media) {
                                            LogUtil.d(share_media.toString());
                                        }

                                        @Override
                                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                            LogUtil.d(throwable.toString());
                                        }

                                        @Override
                                        public void onCancel(SHARE_MEDIA share_media) {

                                        }
                                    }).withText(ResUtil.getString(R.string.share_text)).withTargetUrl(Constants.URL_SHARE).withTitle(title).withMedia(image).share();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case R.id.tv_clear_message:
                // Clearing needs a selected device, because the request and the local cache clear
                // both use curDevice.deviceId. Without a device only a toast is shown.
                if (DeviceManager.curDevice != null) {
                    DialogHelper.showContactHintDialog(this, ResUtil.getString(R.string.clear_message_hint), new DialogHelper.OnChooseListener() {
                        @Override
                        public void onChooseConfirm() {
                            // 删除消息
                            StatisticsUtil.onEvent(MobilePhoneSetActivity.this, "Clear_All_Message");
                            ParamBuild paramBuild = PosterUtil.getParamBuild()
                                    .add("cmd", "WatchMessage.clear")
                                    .add("ownerUserId", UserManager.getUserId())
                                    .add("deviceId", DeviceManager.curDevice.deviceId);
                            // The progress dialog is opened before the request, and every callback
                            // below dismisses it: success, server error and transport error.
                            showFinishableDialog();
                            BaseApi.requestApi(paramBuild, new BaseApiListener<JsonObject>() {
                                @Override
                                public void onResponseSuccess(ApiRequest<JsonObject> request, ApiResponse<JsonObject> responseData) {

                                    super.onResponseSuccess(request, responseData);
                                    try {
                                        // 清除该设备本地缓存的消息
                                        UserProfileSPUtils.clearMessageData(DeviceManager.curDevice.deviceId);
                                        ToastUtil.shortToast(ResUtil.getString(R.string.clear_success));
                                        dismissDialog();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onResponseError(ApiRequest<JsonObject> request, ApiResponse<JsonObject> responseData) {
                                    super.onResponseError(request, responseData);
                                    try {
                                        dismissDialog();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(ApiRequest<JsonObject> request, String errMsg) {
                                    super.onError(request, errMsg);
                                    try {
                                        dismissDialog();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onChooseCancel() {

                        }
                    }, false, false);
                } else {
                    ToastUtil.shortToast(R.string.please_select_device);
                }

                break;
            case R.id.tv_trouble_shooting:
                // 打开常见问题
                StatisticsUtil.onEvent(this, "Common_Question");
                bundle.putString("url", Constants.TROUBLE_SHOOTING_URL);
                bundle.putString("title", ResUtil.getString(R.string.trouble_shooting));
                startFragment(WebViewFragment.class, bundle);
                break;
            case R.id.tv_feedback:
                FeedbackHelper.start();
                break;
            case R.id.tv_comment:
                StatisticsUtil.onEvent(this, "Five_Score");
                // 去应用市场评分
                goToPraise();
                break;
            case R.id.tv_user_agreement:

                // 用户协议
                bundle.putString("url", Constants.EULA_URL);
                bundle.putString("title", ResUtil.getString(R.string.user_eula));
                startFragment(WebViewFragment.class, bundle);
                break;
            case R.id.ll_mobile_phone:// 连续点击5次打开开发者模式

                // Example: taps at 0, 1, 2, 3 and 4 seconds give counts 1 to 5, and the fifth tap
                // unlocks. A tap more than 5 seconds after the window's first tap starts again at
                // 1.
                if (System.currentTimeMillis() - mFirstClickTime > 5 * 1000) {
                    // 当与第一次点击相隔5秒则将点击计数重置
                    mClickCount = 1;
                    mFirstClickTime = System.currentTimeMillis();
                } else {
                    mClickCount++;
                    // The check is >= rather than ==, so each further tap inside the same window
                    // repeats the toast and the open call.
                    if (mClickCount >= 5) {
                        //提示打开开发者模式
                        ToastUtil.shortToast(getString(R.string.entry_developer_mode));
                        // 打开开发者模式
                        DeveloperModeHelper.openDeveloperMode();
                        // The row is shown at once here because onCreate only sets its visibility
                        // when the screen is created.
                        mLlDeveloperMode.setVisibility(View.VISIBLE);
                    }
                }

                break;
            case R.id.ll_developer_mode:
                // 开发者模式
                startActivity(EnvironmentSetActivity.class);
                break;
            case R.id.tv_log_off:// 退出登录

                // The device and Bluetooth state reset is wrapped separately, so an exception
                // there is printed and logoff below still runs.
                try {
                    if (DeviceManager.curDevice != null) {
                        DeviceManager.updateDeviceSuxingStatus(DeviceManager.curDevice.deviceId, false);
                    }
                    Constants.mAddress = null;
                    Constants.isSuixingOpen = false;
                    Constants.isBluethConnect = 0;

                    // Subscribers to CloseBluetoothEvent on the default EventBus receive this with
                    // true.
                    EventBus.getDefault().post(new CloseBluetoothEvent(true));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 退出登录
                MainActivity.logoff(this);
                DeviceManager.clearCache();
                LocalAccountHelper.clearCurrentUserInfo();

                // 去除别名
                UMPushHelper.removeAlias(UserManager.getUserId());
                break;

            default:
                break;
        }
    }


    /**
     * 去应用市场评分
     */
    private void goToPraise() {
        // A market: URI opens the store listing for this package in whatever app handles that
        // scheme.
        Uri uri = Uri.parse("market://details?id=cn.lorlemex.watch");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity returns null when no installed app handles the intent. Checking it
        // avoids the ActivityNotFoundException startActivity would throw, and shows a toast
        // instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            ToastUtil.shortToast(this, R.string.comment_no_app);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding after super.onDestroy() clears the view fields through the generated binder.
        ButterKnife.unbind(this);
    }
}
