package cn.lorlemex.watch.util;

import cn.lorlemex.watch.AppApplication;
import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.helper.PreferenceManager;

/**
 * Preferences of the logged-in user, in a file of their own: the cached messages of each watch,
 * the newest message id seen, and the cost/flow read state.
 */
public class UserProfileSPUtils {

    private static final String KEY_MESSAGE_CACHE = "MessageCache::";
    private static final String KEY_MESSAGE_MAX_ID = "MessageMaxId::";
    private static final String KEY_COST_FLOW_READ_STATE = "CostFlowReadState::";

    private static PreferenceManager getPref() {
        return PreferenceManager.getInstance(AppApplication.getInstance(), UserManager.getUserId() + "_profile");
    }

    public static void saveString(String key, String value) {
        getPref().putSharedString(key, value);
    }

    public static String getString(String key, String defValue) {
        return getPref().getSharedString(key, defValue);
    }

    public static void saveBoolean(String key, boolean value) {
        getPref().putSharedBoolean(key, value);
    }

    /**
     * Removes everything kept for the current user.
     */
    public static void clear() {
        getPref().clear();
    }

    public static String getMessageCache(String deviceId) {
        return getString(KEY_MESSAGE_CACHE + deviceId, null);
    }

    public static void saveMessageCache(String deviceId, String messagesJson) {
        saveString(KEY_MESSAGE_CACHE + deviceId, messagesJson);
    }

    /**
     * "0" until a message id has been saved.
     */
    public static String getMessageMaxId(String deviceId) {
        return getString(KEY_MESSAGE_MAX_ID + deviceId, "0");
    }

    public static void saveMessageMaxId(String deviceId, String id) {
        saveString(KEY_MESSAGE_MAX_ID + deviceId, id);
    }

    /**
     * Forgets the cached messages of the watch and the newest id seen.
     */
    public static void clearMessageData(String deviceId) {
        getPref().removeShare(KEY_MESSAGE_CACHE + deviceId, KEY_MESSAGE_MAX_ID + deviceId);
    }

    /**
     * Set by the Device.CostFlow push, cleared when the cost/flow list is loaded.
     */
    public static boolean costFlowHasNew(String deviceId) {
        return getPref().getSharedBoolean("Watch::WatchSettingActivity::" + deviceId + "::CostFlowHasNew", false);
    }

    /**
     * The ids of the cost/flow records already read, as a JSON array.
     */
    public static String getCostFlowReadStateCache(String deviceId) {
        return getString(KEY_COST_FLOW_READ_STATE + deviceId, null);
    }

    public static void saveCostFlowReadStateCache(String deviceId, String readStateJson) {
        saveString(KEY_COST_FLOW_READ_STATE + deviceId, readStateJson);
    }
}
