/*
 * Shows short or long toasts by passing text to cn.lorlemex.netapi.utils.ToastUtil. A resource id
 * is first turned into text, either through the application resources in ResUtil or through the
 * Context the caller gives.
 */
package cn.lorlemex.watch.util;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * Toasts through cn.lorlemex.netapi.utils.ToastUtil; without a Context given, the application's
 * is used.
 */
public class ToastUtil {

    public static void shortToast(String text) {
        cn.lorlemex.netapi.utils.ToastUtil.toast(null, text, Toast.LENGTH_SHORT);
    }

    public static void shortToast(@StringRes int resId) {
        shortToast(ResUtil.getString(resId));
    }

    public static void shortToast(Context context, @StringRes int resId) {
        // The id is resolved with this Context, so a null context throws here before any toast is
        // shown.
        cn.lorlemex.netapi.utils.ToastUtil.toast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void longToast(@StringRes int resId) {
        cn.lorlemex.netapi.utils.ToastUtil.toast(null, ResUtil.getString(resId), Toast.LENGTH_LONG);
    }
}
