/*
 * Base activity that records the top activity in AppApplication fields and ties network requests
 * to the lifecycle. Request cache-key tags go into a static list, and onPause cancels every tag in
 * it. On the main thread it reacts to login, SOS and Bluetooth events by finishing, showing
 * dialogs or setting Constants, and only the recorded top activity acts on SOS and Bluetooth
 * events. onCreate registers with the SOS bus, and onDestroy unregisters from both the default and
 * SOS buses and drops an SOS dialog this activity owns. It also launches activities or fragment
 * hosts with a slide animation and keeps one loading dialog per activity.
 */
package cn.lorlemex.watch.ui.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.BaseApi;
import cn.lorlemex.netapi.ParamBuild;
import cn.lorlemex.netapi.listener.ApiListener;
import cn.lorlemex.watch.AppApplication;
import cn.lorlemex.watch.Constants;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.event.BluethEvent;
import cn.lorlemex.watch.event.LoginSucceedEvent;
import cn.lorlemex.watch.event.SOSEvent;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.helper.EventBusHelper;
import cn.lorlemex.watch.helper.ThemeHelper;
import cn.lorlemex.watch.model.Device;
import cn.lorlemex.watch.ui.inf.FragmentTransition;
import cn.lorlemex.watch.ui.reuse.ReusingActivityHelper;
import cn.lorlemex.watch.ui.widget.DialogHelper;
import cn.lorlemex.watch.util.ShareUtil;
import cn.lorlemex.watch.util.StatisticsUtil;
import cn.lorlemex.watch.util.UserProfileSPUtils;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.message.PushAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity implements FragmentTransition {
    private final String TAG = "BaseActivity";
    /**
     * Static, so one list is shared by every activity. onResume keeps the tags added since the
     * last pause, and onPause cancels every tag in it and sets it to null.
     */
    protected static List<String> requestTagList;

    @Override
    protected void onStart() {
        super.onStart();
        // Records this activity as the task top and marks it not stopped. onStop sets the stopped
        // flag only if no other activity has taken the top slot since.
        AppApplication.mTaskTopActivity = this;
        if (AppApplication.mTaskTopActivity == this) {
            AppApplication.topActivityIsOnStop = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (AppApplication.mTaskTopActivity == this) {
            AppApplication.topActivityIsOnStop = true;
        }
    }

    protected void onResume() {
        super.onResume();
        StatisticsUtil.onStatResume(this);
        // The list is recreated lazily because onPause nulls it.
        if (requestTagList == null) {
            requestTagList = new ArrayList<String>();
        }
    }

    protected void onPause() {
        // Each tag still listed is cancelled through BaseApi, and then the list is nulled. A
        // request started while paused recreates the list in cacheRequestTag, and the next
        // onResume keeps that list.
        StatisticsUtil.onStatPause(this);
        if (requestTagList != null) {
            if (requestTagList.size() > 0) {
                for (String tag : requestTagList) {
                    BaseApi.cancel(tag);
                }
            }
            requestTagList = null;
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to the share API when one exists, after the normal handling.
        if (ShareUtil.getShareAPI() != null) {
            ShareUtil.getShareAPI().onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        Constants.isKill = false;
        UserProfileSPUtils.saveBoolean("bluetooth_flag", false);
        EventBusHelper.getSosEventBus().register(this);
        PushAgent.getInstance(this).onAppStart();

        // setTheme affects only views inflated after it, so subclasses must set their content
        // after calling super.onCreate for the chosen theme to apply.
        if (ThemeHelper.isPanderTheme()) {
            this.setTheme(R.style.AppTheme);
        } else {
            this.setTheme(R.style.AppDuckTheme);
        }
    }


    protected void onDestroy() {
        super.onDestroy();

        // Re-enables SOS and warning dialogs that DialogHelper may have disabled, so the next
        // activity can show them.
        if (!DialogHelper.canShowSosDialog) {
            DialogHelper.canShowSosDialog = true;
        }
        EventBus.getDefault().unregister(this);
        EventBusHelper.getSosEventBus().unregister(this);

        // mSosDialog is static. It is dismissed and cleared here only when this activity showed
        // it, so it does not outlive this activity's window. Failures are only logged.
        if (mSosDialog != null && ((ContextWrapper) mSosDialog.getContext()).getBaseContext() == this) {
            try {
                mSosDialog.dismiss();
                mSosDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any LoginSucceedEvent delivered to this activity finishes it.
     */
    public void onEventMainThread(LoginSucceedEvent loginSucceedEvent) {
        finish();
    }

    /**
     * 该方法封装网络请求，通过传参实现 cancel 请求和 Activity 生命周期的关联
     *
     * @param param
     * @param callback
     * @param cacheTime Cache 时间
     * @param <T>       {@link ApiListener}
     * @return
     */
    protected static <T> ApiRequest requestApi(ParamBuild param, ApiListener<T> callback, long cacheTime, boolean canCancel) {
        // With canCancel false the tag is never recorded, so onPause will not cancel the request.
        if (canCancel)
            cacheRequestTag(param.getCacheKey());
        return BaseApi.requestApi(param, callback, cacheTime);
    }

    protected static void cacheRequestTag(String tag) {
        cacheRequestTag(tag, false);
    }

    /**
     * Empty or null tags are ignored. A tag already in the list is removed and re-added, so it
     * appears once. When disableSameTagRequest is true, the earlier request with that tag is also
     * cancelled first. For example, with list [a] and a call for a with true, a is cancelled and
     * the list stays [a].
     */
    protected static void cacheRequestTag(String tag, boolean disableSameTagRequest) {
        if (!TextUtils.isEmpty(tag)) {
            if (requestTagList == null) {
                requestTagList = new ArrayList<String>();
            } else {
                if (requestTagList.size() > 0) {
                    if (requestTagList.remove(tag) && disableSameTagRequest) {
                        BaseApi.cancel(tag);
                    }
                }
            }
            requestTagList.add(tag);
        }
    }

    /**
     * Default path: no cache time, and the request is cancelled when the activity pauses.
     */
    protected static <T> ApiRequest requestApi(ParamBuild param, ApiListener<T> callback) {
        return requestApi(param, callback, 0, true);
    }

    /**
     * Uncached request that keeps running after onPause.
     */
    protected static <T> ApiRequest requestApiUnCanceled(ParamBuild param, ApiListener<T> callback) {
        return requestApi(param, callback, 0, false);
    }

    /**
     * Cancels only tags recorded in this lifecycle's list; an untracked or empty tag does nothing.
     */
    protected void cancelRequest(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            if (requestTagList != null && requestTagList.remove(tag)) {
                BaseApi.cancel(tag);
            }
        }
    }

    /**
     * SOS 弹出窗口
     */
    public static Dialog mSosDialog;
    /**
     * Static like mSosDialog, so the Bluetooth warning dialog is shared across activities and
     * replaced rather than stacked.
     */
    private static Dialog mWarnDialog;

    /**
     * Reports whether the first entry returned by getRunningTasks has this app's package. Any
     * exception leaves the result false.
     */
    protected static boolean isTopActivity(final Activity activity) {
        boolean isTop = false;
        try {
            String packageName = activity.getPackageName();
            ActivityManager am = (ActivityManager) activity
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (taskInfo.size() > 0) {
                System.out.println("---------------包名-----------"
                        + taskInfo.get(0).topActivity.getPackageName());
                if (packageName.equals(taskInfo.get(0).topActivity
                        .getPackageName())) {
                    isTop = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isTop;
    }

    public void onEventMainThread(SOSEvent sosEvent) {
        try {
            // Only the recorded top activity handles SOS, so one dialog appears however many
            // activities are subscribed. A device matching the event's id replaces any open SOS
            // dialog with a new one. If several devices match, the last one's dialog remains.
            if (AppApplication.mTaskTopActivity == this
                    && DeviceManager.getDeviceList(false) != null) {
                for (Device device : DeviceManager.getDeviceList(false)) {
                    if (device.deviceId.equals(sosEvent.getDeviceId())) {
                        if (mSosDialog != null) {
                            try {
                                mSosDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        mSosDialog = DialogHelper.showSosDialog(this,
                                device);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEventMainThread(BluethEvent event) {
        if (this == AppApplication.mTaskTopActivity
                ) {
            // Codes 1 and 3 keep their value in Constants.isBluethConnect only while
            // Constants.isSuixingOpen is set; otherwise they store 0. Code 2 stores 2 and
            // dismisses the warning. Code 3 also shows a fresh warning while
            // DialogHelper.canShowSosDialog is true. Code 4 stores 4, and other codes change
            // nothing.
            switch (event.isConnect) {
                case 1:
                    if (Constants.isSuixingOpen) {
                        Constants.isBluethConnect = 1;
                    } else {
                        Constants.isBluethConnect = 0;
                    }
                    break;
                case 2:
                    Constants.isBluethConnect = 2;
                    if (mWarnDialog != null) {
                        mWarnDialog.dismiss();
                    }
                    break;
                case 3:
                    if (Constants.isSuixingOpen) {
                        Log.d(TAG, "-------log----" + Constants.isBluethConnect);
                        if (DialogHelper.canShowSosDialog) {
                            if (mWarnDialog != null) {
                                mWarnDialog.dismiss();
                            }
                            mWarnDialog = DialogHelper.showSuixingWarnDialog(this, getString(R.string.suixing_warn_txt));
                        }
                        Constants.isBluethConnect = 3;
                    } else {
                        Constants.isBluethConnect = 0;
                    }
                    break;
                case 4:
                    Constants.isBluethConnect = 4;
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 通过 class 来加载 {@link Activity}
     *
     * @param activityClass
     */
    public void startActivityAndFinishSelf(Class<?> activityClass) {
        // Starts the target and then finishes this activity, so back navigation skips it.
        Intent intent = new Intent(this, activityClass);
        startActivity(intent);
        this.finish();
    }

    public void startActivityAndFinishSelf(Intent intent) {
        startActivity(intent);
        this.finish();
    }

    public void startActivity(Class<?> activityClass) {
        Intent intent = new Intent(this, activityClass);
        startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent) {
        // Fails fast with a clear message instead of passing a null intent to the framework.
        if (intent == null) {
            throw new NullPointerException("intent is null");
        }
        super.startActivity(intent);
    }

    @Override
    public void startFragment(Class<? extends Fragment> fragment) {
        startFragment(fragment, null);
    }

    @Override
    public void startFragment(Class<? extends Fragment> fragment, Bundle bundle) {
        // A null builder means nothing starts and no animation runs. super.startActivity is used
        // directly, bypassing this class's null check, because the builder always supplies the
        // intent.
        ReusingActivityHelper.IntentBuilder builder = ReusingActivityHelper.builder(this);
        if (builder != null) {
            super.startActivity(builder.setFragment(fragment, bundle).build());
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    @Override
    public void startFragment(Class<? extends Fragment> fragment, int flags) {
        ReusingActivityHelper.IntentBuilder builder = ReusingActivityHelper.builder(this);
        if (builder != null) {
            // Caller flags are added before the fragment is set, then the intent is built.
            super.startActivity(builder.addIntentFlags(flags).setFragment(fragment, null).build());
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    @Override
    public void startFragmentForResult(Class<? extends Fragment> fragment, Bundle bundle, int requestCode) {
        ReusingActivityHelper.IntentBuilder builder = ReusingActivityHelper.builder(this);
        if (builder != null) {
            // The result returns through onActivityResult with requestCode, like a normal activity
            // launch.
            super.startActivityForResult(builder.setFragment(fragment, bundle).build(), requestCode);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    @Override
    public void startFragmentForResult(Class<? extends Fragment> fragment, int requestCode) {
        startFragmentForResult(fragment, null, requestCode);
    }


    /************************************************************
     * 对话框操作
     *************************************************************/


    /**
     * 对话框
     */
    private Dialog loadingDialog;


    /**
     * Any previous loading dialog is dismissed first, so at most one is tracked. This variant
     * passes false, false, true and no message to DialogHelper. Exceptions are only logged.
     */
    public void showFinishableDialog() {
        try {
            if (loadingDialog != null) {
                try {
                    this.loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.loadingDialog = DialogHelper.showLoadingDialog(this, false, false, true, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoadingDialog() {
        this.showLoadingDialog(null);
    }

    /**
     * 显示 loading
     */
    public void showLoadingDialog(String message) {

        showLoadingDialog(message, false, null);
    }

    /**
     * 显示 loading
     */

    public void showLoadingDialog(String message, boolean cancelable,
                                  DialogInterface.OnCancelListener listener) {
        // Same replace-then-show pattern. The outside-touch flag is false, and the listener is
        // attached only when non-null.
        try {
            if (loadingDialog != null) {
                try {
                    this.loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.loadingDialog = DialogHelper.showLoadingDialog(this, cancelable, false, false, message);
            if (listener != null) {
                this.loadingDialog.setOnCancelListener(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示进度条
     *
     * @param message
     * @param cancelable
     * @param isOutCancle
     * @param clickListener
     */
    public void showLoadingDialog(String message, boolean cancelable, boolean isOutCancle,
                                  DialogInterface.OnCancelListener clickListener) {
        // Like the previous overload, but the caller also controls the outside-touch flag.
        try {
            if (loadingDialog != null) {
                try {
                    this.loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.loadingDialog = DialogHelper.showLoadingDialog(this, cancelable, isOutCancle, false, message);
            if (clickListener != null) {
                this.loadingDialog.setOnCancelListener(clickListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消对话框显示
     */
    public void dismissDialog() {
        // After a normal dismiss the reference is kept, and the next show call dismisses it again.
        // The field is cleared only when dismiss throws.
        try {
            if (this.loadingDialog != null) {
                this.loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.loadingDialog = null;
        }

    }

    /**
     * Public and never assigned in this class.
     */
    public SystemBarTintManager tintManager;


}
