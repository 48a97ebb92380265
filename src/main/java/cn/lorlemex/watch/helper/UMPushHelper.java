/*
 * Sets up the Umeng push agent and routes each incoming push through it. Custom messages and
 * notification messages become EventBus events: message refresh, SOS, new contact, cost flow and
 * location update. The message type and the state of the top activity decide whether a system
 * notification is also shown. initialize() stores the agent in a static field, and it must run
 * first, because addAlias and removeAlias do nothing while that field is null. Notification taps
 * go to doClickHandleMessage, which may switch DeviceManager.curDevice, finish the current top
 * activity and start the screen that matches the message's msgType or SOS flag.
 */
package cn.lorlemex.watch.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.lorlemex.watch.AppApplication;
import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.event.CostFlowEvent;
import cn.lorlemex.watch.event.DeviceClickEvent;
import cn.lorlemex.watch.event.LocationUpdateEvent;
import cn.lorlemex.watch.event.MessageEvent;
import cn.lorlemex.watch.event.NewContactEvent;
import cn.lorlemex.watch.event.RefreshMessageEvent;
import cn.lorlemex.watch.event.SOSEvent;
import cn.lorlemex.watch.model.Device;
import cn.lorlemex.watch.ui.activity.CostFlowQueryActivity;
import cn.lorlemex.watch.ui.activity.MainActivity;
import cn.lorlemex.watch.ui.activity.MessageActivity;
import cn.lorlemex.watch.ui.activity.WatchContactActivity;
import cn.lorlemex.watch.ui.base.BaseActivity;
import cn.lorlemex.watch.util.UserProfileSPUtils;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UHandler;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * 友盟推送帮助类.
 */
public class UMPushHelper {
    /**
     * 别名类型.
     */
    public static final String AliasType = "BSWatch";

    /**
     * 推送代理.
     */
    public static PushAgent mPushAgent;

    /**
     * 初始化.
     */
    public static void initialize() {
        // 获取实例
        mPushAgent = PushAgent.getInstance(AppApplication.getInstance());
        // 关闭调试模式
        mPushAgent.setDebugMode(false);
        // Notification taps are routed to doClickHandleMessage, which chooses the screen to open
        // from the message extras.
        mPushAgent.setNotificationClickHandler(new UHandler() {
            @Override
            public void handleMessage(Context context, UMessage uMessage) {
                UMPushHelper.doClickHandleMessage(context, uMessage);
            }
        });
        // Each received message first posts a RefreshMessageEvent. Calling the super method is
        // what shows the system notification, so each branch below decides whether to make that
        // call.
        mPushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, UMessage msg) {
                Map<String, String> extraMap = msg.extra;
                // deviceId comes from the message extras and is null when the key is absent; the
                // refresh event is posted with it either way.
                String deviceId = extraMap.get("deviceId");
                //发送通知消息，刷新消息列表
                EventBus.getDefault().post(new RefreshMessageEvent(deviceId));

                // The message is handed back to the library's default handling only after the
                // refresh event has been posted.
                super.dealWithCustomMessage(context, msg);
            }

            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                Map<String, String> extraMap = msg.extra;
                // Boolean.parseBoolean returns true only for the string "true" (any case), so a
                // missing or different SOS value takes the normal-message path.
                final boolean isSOS = Boolean.parseBoolean(extraMap.get("SOS"));
                final String deviceId = extraMap.get("deviceId");
                //发送通知消息，刷新消息列表
                EventBus.getDefault().post(new RefreshMessageEvent(deviceId));
                // SOS信息
                if (isSOS) {
                    // Both SOS branches post the SOSEvent on the dedicated SOS bus. The system
                    // notification is added only when the top activity is stopped, because an app
                    // in the foreground handles the SOS itself.
                    if (AppApplication.topActivityIsOnStop) {
                        EventBusHelper.getSosEventBus().post(new SOSEvent(deviceId));
                        // 当前的topActivity正处于onStop的状态,才弹出通知栏
                        super.dealWithNotificationMessage(context, msg);
                    } else {
                        // 应用在前台启动时,不需要弹出通知栏
                        EventBusHelper.getSosEventBus().post(new SOSEvent(deviceId));
                    }
                } else {
                    // msgType picks the branch: empty, Contact.new, Device.CostFlow or
                    // Device.LocationUpdate. A location update only posts an event and never shows
                    // a notification, and any other non-empty type is dropped without a
                    // notification.
                    String msgType = extraMap.get("msgType");
                    if (msgType == null || "".equals(msgType)) {
                        // 当前界面为Main,并且是当前Device信息,并且topActivity不处在onStop状态,才不加入通知栏
                        if (AppApplication.mTaskTopActivity instanceof MainActivity
                                && DeviceManager.curDevice != null
                                && DeviceManager.curDevice.deviceId != null
                                && DeviceManager.curDevice.deviceId.equals(deviceId)) {
                            // When the main screen already shows this same device, the text goes
                            // in-app as a MessageEvent, and a notification is added only if that
                            // screen has been stopped.
                            if (!TextUtils.isEmpty(deviceId)) {
                                String text = msg.text;
                                EventBus.getDefault().post(new MessageEvent(deviceId, text));
                            }

                            if (AppApplication.topActivityIsOnStop) {
                                super.dealWithNotificationMessage(context, msg);
                            }
                        } else {
                            // Any other screen, or a different device, always gets the system
                            // notification.
                            super.dealWithNotificationMessage(context, msg);
                        }
                    } else if (msgType.equals("Contact.new")) {
                            // 联系人
                            if (DeviceManager.curDevice != null
                                    && DeviceManager.curDevice.deviceId != null
                                    && DeviceManager.curDevice.deviceId.equals(deviceId)) {
                                // For a new contact on the current device, a NewContactEvent is
                                // posted and the notification is still shown. For any other
                                // device, only the notification is shown.
                                if (!TextUtils.isEmpty(deviceId)) {
                                    String text = msg.text;
                                    EventBus.getDefault().post(new NewContactEvent(deviceId, text));
                                }

                                super.dealWithNotificationMessage(context, msg);
                            } else {
                                super.dealWithNotificationMessage(context, msg);
                            }
                    } else if (msgType.equals("Device.CostFlow")) {
                        // 流量
                        if (!TextUtils.isEmpty(deviceId)) {
                            // Stores a per-device flag that marks new cost-flow data. For example,
                            // deviceId "42" writes true under
                            // Watch::WatchSettingActivity::42::CostFlowHasNew.
                            UserProfileSPUtils.saveBoolean("Watch::WatchSettingActivity::" + deviceId
                                    + "::CostFlowHasNew", true);
                        }
                        // 刷新设置界面流量使用情况
                        EventBus.getDefault().post(new CostFlowEvent(deviceId));
                        super.dealWithNotificationMessage(context, msg);
                    } else if (msgType.equals("Device.LocationUpdate")) {
                        // 位置更新
                        EventBus.getDefault().post(new LocationUpdateEvent(deviceId));
                    }
                }
            }
        });

        // 注册推送
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // 把用户ID作为别名传给服务器。
                if (!TextUtils.isEmpty(UserManager.getUserId())) {
                    // Once registration succeeds, the logged-in user's ID is bound as an alias of
                    // type AliasType. With no user ID, no alias is added.
                    addAlias(UserManager.getUserId());
                }
            }
            // Registration failures are ignored, so no alias is added in that case.
            @Override
            public void onFailure(String s, String s1) {

            }
        });
    }

    /**
     * Returns null until initialize() has run.
     */
    public static PushAgent getPushAgent() {
        return mPushAgent;
    }

    /**
     * 添加别名.
     *
     * @param alias
     */
    public static void addAlias(String alias) {
        // Does nothing before initialize() has run, and the result reported to the callback is
        // ignored.
        if (mPushAgent != null) {
            mPushAgent.addAlias(alias, AliasType, new UTrack.ICallBack() {

                @Override
                public void onMessage(boolean b, String s) {

                }
            });
        }
    }

    /**
     * 移除别名.
     *
     * @param alias
     */
    public static void removeAlias(final String alias) {
        if (mPushAgent != null) {
            // Removal runs on a new thread, so this method returns before removal finishes. Any
            // exception thrown by the agent is caught and printed on that thread rather than
            // reaching the caller.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mPushAgent.removeAlias(alias, AliasType, new UTrack.ICallBack() {
                            @Override
                            public void onMessage(boolean b, String s) {

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();
        }
    }

    /**
     * Notification handle message
     *
     * @param uMessage
     */
    private static void doClickHandleMessage(Context context, UMessage uMessage) {
        /**
         * 针对自定义通知的点击    处理事件.
         */
        if (uMessage.clickOrDismiss) {
            // When the message names an activity and after_open is "go_activity", that class is
            // opened by name and all msgType routing below is skipped.
            if (uMessage.after_open != null && uMessage.after_open.equals("go_activity")
                    && uMessage.activity != null) {
                // 打开消息中指定的Activity
                Intent clickIntent = new Intent();
                clickIntent.setClassName(context, uMessage.activity);
                // FLAG_ACTIVITY_NEW_TASK is needed because the context passed in need not be an
                // Activity.
                clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(clickIntent);
            } else {
                // 根据消息类型跳转到要显示的Activity
                Map<String, String> extraMap = uMessage.extra;
                String deviceId = extraMap.get("deviceId");
                String msgType = extraMap.get("msgType");
                if ("Contact.new".equals(msgType)) {
                    // 联系人
                    if (!TextUtils.isEmpty(deviceId)) {
                        // Unless the contact screen is already on top for this same device, the
                        // clicked device becomes curDevice (announced with DeviceClickEvent) and
                        // any contact screen on top is finished. Example: the contact screen shows
                        // device A and the tap is for B, so curDevice becomes B if B is known, the
                        // old screen closes and a new one opens.
                        if (!(AppApplication.mTaskTopActivity instanceof WatchContactActivity)
                                || TextUtils.isEmpty(deviceId)
                                || DeviceManager.curDevice == null
                                || !deviceId.equals(DeviceManager.curDevice.deviceId)) {
                            Device curDevice = DeviceManager.getDeviceByDeviceId(deviceId);
                            if (curDevice != null) {
                                DeviceManager.curDevice = curDevice;
                                EventBus.getDefault().post(new DeviceClickEvent(DeviceManager.curDevice));
                            }
                            // 判断当前界面是否为联系人，是就关闭当前界面
                            if (AppApplication.mTaskTopActivity instanceof WatchContactActivity) {
                                AppApplication.mTaskTopActivity.finish();
                            }
                        }

                        // The contact screen is started even when it is already on top for this
                        // device. Nothing is started when deviceId is empty.
                        Intent clickIntent = new Intent(context, WatchContactActivity.class);
                        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(clickIntent);
                    }
                    // Returning here keeps the SOS and message handling below from running for
                    // contact notifications.
                    return;
                } else if ("Device.CostFlow".equals(msgType)) {
                    // 流量
                    if (!TextUtils.isEmpty(deviceId)) {
                        // Same device-switch and finish rule as for contacts, applied to the
                        // cost-flow query screen.
                        if (!(AppApplication.mTaskTopActivity instanceof CostFlowQueryActivity)
                                || TextUtils.isEmpty(deviceId)
                                || DeviceManager.curDevice == null
                                || !deviceId.equals(DeviceManager.curDevice.deviceId)) {
                            Device curDevice = DeviceManager.getDeviceByDeviceId(deviceId);
                            if (curDevice != null) {
                                DeviceManager.curDevice = curDevice;
                                EventBus.getDefault().post(new DeviceClickEvent(DeviceManager.curDevice));
                            }
                            // 判断当前界面是否是流量使用界面，是就关闭当前界面
                            if (AppApplication.mTaskTopActivity instanceof CostFlowQueryActivity) {
                                AppApplication.mTaskTopActivity.finish();
                            }
                        }

                        Intent clickIntent = new Intent(context, CostFlowQueryActivity.class);
                        // Unlike the contact screen, this screen receives the deviceId as an
                        // extra.
                        clickIntent.putExtra("deviceId", deviceId);
                        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(clickIntent);
                    }
                    return;
                } else if ("Device.LocationUpdate".equals(msgType)) {
                    // 位置更新
                    Intent clickIntent = new Intent(context, MainActivity.class);
                    // MainActivity receives the isLocationUpdate and deviceId extras; curDevice is
                    // not changed on this path.
                    clickIntent.putExtra("isLocationUpdate", true);
                    clickIntent.putExtra("deviceId", deviceId);
                    clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(clickIntent);
                    return;
                } else {
                    // Other types fall through to here. curDevice is switched to the message's
                    // device when it is known, and then the SOS flag decides which screen opens.
                    if (!TextUtils.isEmpty(deviceId)) {
                        // 防止接收到其他手表的推送时，跳转回应用但未选中正确的手表，在这里也处理一次手表数据
                        Device curDevice = DeviceManager.getDeviceByDeviceId(deviceId);
                        if (curDevice != null) {
                            DeviceManager.curDevice = curDevice;
                            EventBus.getDefault().post(new DeviceClickEvent(DeviceManager.curDevice));
                        }
                    }
                }

                boolean isSOS = Boolean.parseBoolean(extraMap.get("SOS"));
                try {
                    Intent clickIntent;
                    if (isSOS) {
                        clickIntent = new Intent(context, MessageActivity.class);

                        // 当前界面为消息界面时先关闭
                        if (AppApplication.mTaskTopActivity instanceof MessageActivity) {
                            // An open message screen is finished first, so a fresh one starts with
                            // this deviceId.
                            AppApplication.mTaskTopActivity.finish();
                        }

                        // 关闭SOS对话框
                        if (BaseActivity.mSosDialog != null) {
                            // The shared SOS dialog is dismissed and cleared. A failing dismiss is
                            // caught, so the message screen still opens.
                            try {
                                BaseActivity.mSosDialog.dismiss();
                                BaseActivity.mSosDialog = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        clickIntent.putExtra("deviceId", deviceId);
                        context.startActivity(clickIntent);
                        return;
                    } else {
                        // A non-SOS tap with no deviceId opens nothing.
                        if (!TextUtils.isEmpty(deviceId)) {
                            String text = uMessage.text;

                            clickIntent = new Intent(context, MessageActivity.class);
                            if (AppApplication.mTaskTopActivity instanceof MessageActivity) {
                                AppApplication.mTaskTopActivity.finish();
                            }
                            clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            clickIntent.putExtra("deviceId", deviceId);
                            context.startActivity(clickIntent);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while starting the screen is printed and swallowed.
                    e.printStackTrace();
                }
            }

        }
    }
}
