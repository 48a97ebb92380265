/*
 * Keeps the signed-in account in the "user" preference file through PreferenceManager. Username
 * and password are each encrypted with EncryptUtils, and user info is turned into JSON with Gson,
 * then encrypted. Readers decrypt on the way out and return null when nothing is stored or
 * decryption fails. A failed username or password decrypt also removes both stored credentials, so
 * one unreadable value clears the pair.
 */
package cn.lorlemex.watch.helper;

import android.text.TextUtils;

import cn.lorlemex.netapi.utils.GsonUtil;
import cn.lorlemex.watch.AppApplication;
import cn.lorlemex.watch.model.UserInfo;
import cn.lorlemex.watch.util.EncryptUtils;

import com.google.gson.reflect.TypeToken;

/**
 * 本地账户帮助类
 */

public class LocalAccountHelper {

	//本地存储账户相关名称
	private static final String SPNAME_USER = "user";
	private static String SPKEY_USERNAME = "username";
	private static String SPKEY_PASSWORD = "password";
	private static String SPKEY_USERINFO = "userinfo";

	private LocalAccountHelper() {/* cannot be instantiated */}

	/**
	 * 保存用户名和密码到本地
	 * @param username 用户名
	 * @param password 密码
	 */
	public static void saveUsernameAndPwd(String username, String password) {
		// A null or empty username or password saves nothing and leaves any earlier pair in place.
		if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			try {
				String tmpUsername = EncryptUtils.encrypt(username);
				String tmpPassword = EncryptUtils.encrypt(password);
				username = tmpUsername;
				password = tmpPassword;
			} catch (Exception e) {
				e.printStackTrace();
			}
			PreferenceManager.getInstance(AppApplication.getInstance(), SPNAME_USER).putSharedString(SPKEY_USERNAME, username);
			PreferenceManager.getInstance(AppApplication.getInstance(), SPNAME_USER).putSharedString(SPKEY_PASSWORD, password);
		}
	}

	/**
	 * 获取当前登录用户名
	 * 
	 * @return 失败时返回null
	 */
	public static String getLocalUsername() {
		String result = null;
		String localUsername = PreferenceManager.getInstance(AppApplication.getInstance(), SPNAME_USER).getSharedString(SPKEY_USERNAME, null);
		// An empty stored value is treated like a missing one and gives null without trying to
		// decrypt.
		if (!TextUtils.isEmpty(localUsername)) {
			try {
				result = EncryptUtils.decrypt(localUsername);
			} catch (Exception e) {
				e.printStackTrace();
				clearLocalAccount();
			}
		}
		return result;
	}

	/**
	 * 获取当前登录密码
	 * 
	 * @return 失败时返回null
	 */
	public static String getLocalPassword() {
		String result = null;
		String localPassword = PreferenceManager.getInstance(AppApplication.getInstance(), SPNAME_USER).getSharedString(SPKEY_PASSWORD, null);
		if (!TextUtils.isEmpty(localPassword)) {
			try {
				result = EncryptUtils.decrypt(localPassword);
			} catch (Exception e) {
				e.printStackTrace();
				clearLocalAccount();
			}
		}
		return result;
	}

	/**
	 * 保存用户信息到本地
	 * 
	 * @param userInfo
	 */
	public static void saveCurrentUserInfo(UserInfo userInfo) {
		try {
			String userinfoJson = GsonUtil.toJson(userInfo);
			userinfoJson = EncryptUtils.encrypt(userinfoJson);
			PreferenceManager.getInstance(AppApplication.getInstance(), SPNAME_USER).putSharedString(SPKEY_USERINFO, userinfoJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取当前登陆用户的用户信息
	 * 
	 * @return null if failure
	 */
	public static UserInfo getCurrentUserInfo() {
		UserInfo userInfo = null;
		try {
			String userinfoJson = PreferenceManager.getInstance(AppApplication.getInstance(), SPNAME_USER).getSharedString(SPKEY_USERINFO, null);
			// A missing entry returns null before any decrypt is attempted.
			if(userinfoJson == null)
				return null;
			userinfoJson = EncryptUtils.decrypt(userinfoJson);
			// TypeToken gives Gson the full UserInfo type. A decrypt or parse exception yields
			// null, but unlike the credential getters it leaves the stored entry in place.
			userInfo = GsonUtil.fromJson(userinfoJson, new TypeToken<UserInfo>(){}.getType());
		} catch (Exception e) {
			e.printStackTrace();
			userInfo = null;
		}
		
		return userInfo;
	}

	public static void clearCurrentUserInfo(){
		PreferenceManager.getInstance(AppApplication.getInstance(), SPNAME_USER).removeShare(SPKEY_USERINFO);
	}

	/**
	 * 判断本地是否保存了当前的账户
	 * @return 成功返回true
	 */
	public static boolean hasLocalAccount() {
		// Both getters run here, so a failed decrypt in either one clears the stored pair as a
		// side effect.
		return !TextUtils.isEmpty(LocalAccountHelper.getLocalUsername()) && !TextUtils.isEmpty(LocalAccountHelper.getLocalPassword());
	}

	/**
	 * 清除SP中保存的用户名和密码的信息
	 */
	public static void clearLocalAccount(){
		// Removes both credentials in one call; the stored user info is left as it is.
		PreferenceManager.getInstance(AppApplication.getInstance(), SPNAME_USER).removeShare(SPKEY_PASSWORD,SPKEY_USERNAME);
	}
}
