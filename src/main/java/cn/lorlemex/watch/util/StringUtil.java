package cn.lorlemex.watch.util;

import android.text.TextUtils;

import cn.lorlemex.netapi.utils.MD5;

/**
 * String checks for the input forms, and the password hash.
 */
public class StringUtil {

    /**
     * Digits only, at least one.
     */
    public static boolean isNumber(String str) {
        return !TextUtils.isEmpty(str) && str.matches("[0-9]+");
    }

    /**
     * Chinese characters only, at least one.
     */
    public static boolean isChinese(String str) {
        return !TextUtils.isEmpty(str) && str.matches("[\\u4e00-\\u9fa5]+");
    }

    /**
     * Lower-case hex MD5.
     */
    public static String string2MD5(String str) {
        return MD5.md5Hex(str);
    }

    /**
     * null becomes "".
     */
    public static String makeSafe(String str) {
        return str == null ? "" : str;
    }

    /**
     * Two nulls are equal.
     */
    public static boolean equalsIgnoreCase(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
    }
}
