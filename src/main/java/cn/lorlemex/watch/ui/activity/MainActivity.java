/*
 * Hosts the map home fragment and the left device menu in a drawer, and handles logout and
 * location-update pushes. Both the launch intent and any later intent are parked in mPendingIntent
 * and handled in onStart, after the fragments exist. The first onStart also requests the device
 * list. Bus events open and close the menu without animation, and the back key closes an open menu
 * before leaving.
 */
package cn.lorlemex.watch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.event.DeviceClickEvent;
import cn.lorlemex.watch.event.LeftMenuCloseEvent;
import cn.lorlemex.watch.event.LeftMenuOpenEvent;
import cn.lorlemex.watch.event.LocationUpdateEvent;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.helper.LocalAccountHelper;
import cn.lorlemex.watch.helper.UMPushHelper;
import cn.lorlemex.watch.model.Device;
import cn.lorlemex.watch.ui.base.BaseActivity;
import cn.lorlemex.watch.ui.fragment.MainFragment;
import cn.lorlemex.watch.ui.fragment.MenuLeftFragment;

import de.greenrobot.event.EventBus;

/**
 * 主界面：地图主页 MainFragment 与左侧设备菜单 MenuLeftFragment
 */
public class MainActivity extends BaseActivity {
    /**
     * Extras of a location-update push intent; handleLocationUpdate acts only when the flag is
     * true and the device id is non-empty.
     */
    public static final String EXTRA_KEY_IS_LOCATION_UPDATE = "isLocationUpdate";
    public static final String EXTRA_KEY_DEVICE_ID = "deviceId";

    private DrawerLayout mDrawerLayout;
    /**
     * Makes the device-list request run once per instance, not on every return to the foreground.
     */
    private boolean isFirstStart = true;
    /**
     * The intent waiting for the next onStart; it is cleared once handled, so the same push is not
     * handled twice.
     */
    private Intent mPendingIntent;

    /**
     * 退出登录：清除当前用户、设备缓存和推送别名，回到登录界面。保存的用户名和密码保留，用于登录界面预填。
     */
    public static void logoff(Activity activity) {
        // The push alias is removed while the user id is still known, before the user info is
        // cleared below.
        String userId = UserManager.getUserId();
        if (!TextUtils.isEmpty(userId)) {
            UMPushHelper.removeAlias(userId);
        }
        DeviceManager.clearCache();
        LocalAccountHelper.clearCurrentUserInfo();
        UserManager.mUserInfo = null;
        if (activity != null) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra(LoginActivity.EXTRA_KEY_IS_FIRST_ACTIVITY, true);
            // NEW_TASK with CLEAR_TASK removes every screen in the task, so back from the login
            // screen cannot return to the logged-out app.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // After recreation the fragment manager restores the fragments, and this keeps them
        // instead of replacing them with new ones.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_main_content, new MainFragment())
                    .replace(R.id.fl_left_menu, new MenuLeftFragment())
                    .commit();
        }
        EventBus.getDefault().register(this);
        mPendingIntent = getIntent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragments have their views and subscriptions by now, so the first device list and a
        // location-update push that opened this screen reach them.
        if (isFirstStart) {
            isFirstStart = false;
            DeviceManager.getDeviceList(true);
        }
        if (mPendingIntent != null) {
            handleLocationUpdate(mPendingIntent);
            mPendingIntent = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current; the push itself is handled at the next onStart.
        setIntent(intent);
        mPendingIntent = intent;
    }

    /**
     * 定位更新推送：切换到推送的设备，并刷新它的位置
     */
    private void handleLocationUpdate(Intent intent) {
        if (!intent.getBooleanExtra(EXTRA_KEY_IS_LOCATION_UPDATE, false)) {
            return;
        }
        String deviceId = intent.getStringExtra(EXTRA_KEY_DEVICE_ID);
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        Device device = DeviceManager.getDeviceByDeviceId(deviceId);
        // Switches only when the device is known locally and differs from the current one, and
        // DeviceClickEvent tells listeners of the switch; the location update is posted even when
        // the device is not found.
        if (device != null && (DeviceManager.curDevice == null || !deviceId.equals(DeviceManager.curDevice.deviceId))) {
            DeviceManager.curDevice = device;
            EventBus.getDefault().post(new DeviceClickEvent(device));
        }
        EventBus.getDefault().post(new LocationUpdateEvent(deviceId));
    }

    /**
     * The menu jumps open and shut: a sliding drawer is moved in draw passes, which a host without
     * a screen never runs.
     */
    public void onEventMainThread(LeftMenuOpenEvent leftMenuOpenEvent) {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(GravityCompat.START, false);
        }
    }

    public void onEventMainThread(LeftMenuCloseEvent leftMenuCloseEvent) {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START, false);
        }
    }

    @Override
    public void onBackPressed() {
        // An open menu is closed first, so the back key leaves the screen only when the menu is
        // shut.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START, false);
        } else {
            super.onBackPressed();
        }
    }
}
