/*
 * Signs a string by passing it, a colon and the key to MD5.md5Hex, using PosterKey when key is
 * null or empty; str "a" with key "" gives md5Hex("a:POSTER_KEY").
 */
package cn.lorlemex.netapi.utils;

import android.text.TextUtils;

public class AuthUtil {
    public static final String PosterKey = "POSTER_KEY";

    public static String getPosterSign(String str, String key){
        return MD5.md5Hex(str + ":" + (TextUtils.isEmpty(key) ? PosterKey : key));
    }
}
