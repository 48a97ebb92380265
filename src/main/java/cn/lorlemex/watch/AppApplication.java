package cn.lorlemex.watch;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.lorlemex.feedback.FeedbackHelper;
import cn.lorlemex.netapi.NetApi;
import cn.lorlemex.netapi.model.NetCode;
import cn.lorlemex.watch.helper.DeveloperModeHelper;
import cn.lorlemex.watch.helper.UMPushHelper;
import cn.lorlemex.watch.map.helper.MapHelper;
import cn.lorlemex.watch.ui.activity.MainActivity;
import cn.lorlemex.watch.ui.base.BaseActivity;
import cn.lorlemex.watch.ui.base.BaseFragment;
import cn.lorlemex.watch.util.ToastUtil;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The application: runs the start-up initialisers and keeps track of the activity and fragment on
 * top of the task.
 */
public class AppApplication extends Application {

    /**
     * Set in onCreate; a subclass may set it earlier when it needs preferences before start-up.
     */
    static AppApplication sInstance;
    private static Handler mUiHandler;

    /**
     * Set by BaseActivity.onStart; it stays set after the activity stops.
     */
    public static BaseActivity mTaskTopActivity;
    public static BaseFragment mTaskTopFragment;
    public static boolean topActivityIsOnStop;

    public static AppApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mUiHandler = new Handler(Looper.getMainLooper());

        NetApi.initialize(this);
        // A test environment chosen in developer mode outlives restarts; the online one is the
        // default NetCode already holds.
        if (!DeveloperModeHelper.isOnline() && !TextUtils.isEmpty(DeveloperModeHelper.getHost())) {
            NetCode.openTestEnvironment(DeveloperModeHelper.getHost(), DeveloperModeHelper.getHostIp(),
                    DeveloperModeHelper.getCdnHost(), DeveloperModeHelper.getCdnHostIp());
        }
        NetApi.setTokenExpireListener(new NetApi.TokenExpireListener() {
            @Override
            public boolean onExpired() {
                // Without a screen to leave, the request's own error handling runs.
                if (mTaskTopActivity == null) {
                    return false;
                }
                // Several requests may expire together; only the first one logs off.
                if (UserManager.isLogin()) {
                    ToastUtil.shortToast(R.string.login_expired);
                    MainActivity.logoff(mTaskTopActivity);
                }
                return true;
            }
        });

        Fresco.initialize(this);
        MapHelper.initMap(this);
        UMPushHelper.initialize();
        FeedbackHelper.init(this);
    }

    /**
     * Runs at once on the main thread, otherwise posts to it.
     */
    public static void runUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getUiHandler().post(runnable);
        }
    }

    public static void runUiThread(Runnable runnable, int delayMs) {
        getUiHandler().postDelayed(runnable, delayMs);
    }

    private static Handler getUiHandler() {
        if (mUiHandler == null) {
            mUiHandler = new Handler(Looper.getMainLooper());
        }
        return mUiHandler;
    }
}
