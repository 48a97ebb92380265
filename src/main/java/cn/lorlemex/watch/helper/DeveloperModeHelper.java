/*
 * Keeps developer-mode settings in PreferenceManager's shared store: an open flag, an online flag,
 * and test host, host IP, CDN host and CDN host IP strings, each under a key prefixed
 * "DeveloperMode:". A separate call wipes the current user's cached data across several stores.
 */
package cn.lorlemex.watch.helper;

import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.util.UserProfileSPUtils;

public class DeveloperModeHelper {

    private final static String BASE_KEY_NAME = "DeveloperMode";
    private final static String KEY_IS_OPEN = BASE_KEY_NAME + ":isOpen";
    private final static String KEY_IS_ONLINE = BASE_KEY_NAME + ":isOnline";
    private final static String KEY_HOST = BASE_KEY_NAME + ":host";
    private final static String KEY_HOST_IP = BASE_KEY_NAME + ":hostIp";
    private final static String KEY_CDN_HOST = BASE_KEY_NAME + ":cdnHost";
    private final static String KEY_CDN_HOST_IP = BASE_KEY_NAME + ":cdnHostIp";

    public static void openDeveloperMode() {
        PreferenceManager.getInstance().putSharedBoolean(KEY_IS_OPEN, true);
    }

    public static boolean isOnline() {
        // Defaults to true when never saved, while isOpen defaults to false.
        return PreferenceManager.getInstance().getSharedBoolean(KEY_IS_ONLINE, true);
    }

    public static void setIsOnline(boolean isOnline) {
        PreferenceManager.getInstance().putSharedBoolean(KEY_IS_ONLINE, isOnline);
    }

    public static boolean isOpen() {
        return PreferenceManager.getInstance().getSharedBoolean(KEY_IS_OPEN, false);
    }

    /**
     * Every getter returns null for a key that was never saved.
     */
    public static void saveTestHostAndIp(String host, String hostIp, String cdnHost, String cdnHostIp) {
        // The four values are always written together, so each save replaces the whole earlier
        // set.
        PreferenceManager.getInstance().putSharedString(KEY_HOST, host);
        PreferenceManager.getInstance().putSharedString(KEY_HOST_IP, hostIp);
        PreferenceManager.getInstance().putSharedString(KEY_CDN_HOST, cdnHost);
        PreferenceManager.getInstance().putSharedString(KEY_CDN_HOST_IP, cdnHostIp);
    }

    public static String getHost() {
        return PreferenceManager.getInstance().getSharedString(KEY_HOST, null);
    }

    public static String getHostIp() {
        return PreferenceManager.getInstance().getSharedString(KEY_HOST_IP, null);
    }

    public static String getCdnHost() {
        return PreferenceManager.getInstance().getSharedString(KEY_CDN_HOST, null);
    }

    public static String getCdnHostIp() {
        return PreferenceManager.getInstance().getSharedString(KEY_CDN_HOST_IP, null);
    }

    public static void clearUserAllCache() {
        // Clears profile preferences, the device cache and stored user info, then removes the push
        // alias; the user id passed to removeAlias is read only after those three clears have run.
        UserProfileSPUtils.clear();
        DeviceManager.clearCache();
        LocalAccountHelper.clearCurrentUserInfo();
        UMPushHelper.removeAlias(UserManager.getUserId());
    }
}
