// Stand-in for the Umeng push SDK's PushAgent (com.umeng.message). There is no Umeng push service
// here: register answers with a device token made on this device, aliases are kept in memory,
// and deliver/click hand a UMessage to the registered handlers as the push service would.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PushAgent {
    private static PushAgent sInstance;

    private final Context mContext;
    private UHandler mMessageHandler = new UmengMessageHandler();
    private UHandler mNotificationClickHandler;
    private String mDeviceToken;
    /** alias type to the aliases bound under it. */
    private final Map<String, List<String>> mAliases = new HashMap<String, List<String>>();

    private PushAgent(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** One agent per running application: a new Application, a new process, starts with a new one. */
    public static synchronized PushAgent getInstance(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != application) {
            sInstance = new PushAgent(application);
        }
        return sInstance;
    }

    /**
     * Hands an arriving message to the message handler, as the push service does when a message
     * reaches the device. Does nothing before getInstance has been called.
     */
    public static void deliver(UMessage message) {
        PushAgent agent = sInstance;
        if (agent != null && agent.mMessageHandler != null) {
            agent.mMessageHandler.handleMessage(agent.mContext, message);
        }
    }

    /**
     * A push to an alias: delivered only when this device has bound the alias under the type.
     * Returns whether it was.
     */
    public static boolean deliver(String alias, String type, UMessage message) {
        PushAgent agent = sInstance;
        if (agent == null || !agent.getAliases(type).contains(alias)) {
            return false;
        }
        deliver(message);
        return true;
    }

    /**
     * Hands a click on the message's notification to the notification click handler.
     */
    public static void click(UMessage message) {
        PushAgent agent = sInstance;
        if (agent != null && agent.mNotificationClickHandler != null) {
            message.clickOrDismiss = true;
            agent.mNotificationClickHandler.handleMessage(agent.mContext, message);
        }
    }

    public void setDebugMode(boolean debugMode) {
    }

    public void onAppStart() {
    }

    public void setMessageHandler(UHandler handler) {
        mMessageHandler = handler;
    }

    public UHandler getMessageHandler() {
        return mMessageHandler;
    }

    public void setNotificationClickHandler(UHandler handler) {
        mNotificationClickHandler = handler;
    }

    public UHandler getNotificationClickHandler() {
        return mNotificationClickHandler;
    }

    public void register(IUmengRegisterCallback callback) {
        if (mDeviceToken == null) {
            mDeviceToken = UUID.randomUUID().toString().replace("-", "");
        }
        if (callback != null) {
            callback.onSuccess(mDeviceToken);
        }
    }

    public synchronized void addAlias(String alias, String type, UTrack.ICallBack callBack) {
        List<String> aliases = mAliases.get(type);
        if (aliases == null) {
            aliases = new ArrayList<String>();
            mAliases.put(type, aliases);
        }
        if (!aliases.contains(alias)) {
            aliases.add(alias);
        }
        if (callBack != null) {
            callBack.onMessage(true, alias);
        }
    }

    public synchronized void removeAlias(String alias, String type, UTrack.ICallBack callBack) {
        List<String> aliases = mAliases.get(type);
        boolean removed = aliases != null && aliases.remove(alias);
        if (callBack != null) {
            callBack.onMessage(removed, alias);
        }
    }

    /** The aliases bound under the type, in the order they were added. */
    public synchronized List<String> getAliases(String type) {
        List<String> aliases = mAliases.get(type);
        return aliases == null ? new ArrayList<String>() : new ArrayList<String>(aliases);
    }
}
