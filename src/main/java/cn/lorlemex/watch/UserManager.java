package cn.lorlemex.watch;

import cn.lorlemex.watch.model.UserInfo;

/**
 * Holds the user who is logged in. Login, register, retrieve-password and the splash screen set
 * mUserInfo; logging off clears it.
 */
public class UserManager {

    public static UserInfo mUserInfo;

    /**
     * A user counts as logged in while one with a positive userId is held.
     */
    public static boolean isLogin() {
        return mUserInfo != null && mUserInfo.getUserId() > 0;
    }

    /**
     * The decimal userId, or "" when no user is held.
     */
    public static String getUserId() {
        return mUserInfo == null ? "" : String.valueOf(mUserInfo.getUserId());
    }

    /**
     * The session id from login, or "" when no user is held.
     */
    public static String getSPSSID() {
        return mUserInfo == null ? "" : mUserInfo.getSPSSID();
    }
}
