/*
 * Shows toasts through a chain of overloads: shortToast picks the short duration, the next adds
 * bottom gravity, the next adds a cached vertical offset, and the last shows the toast. A null
 * context is replaced by NetApi.getContext().
 */
package cn.lorlemex.netapi.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import cn.lorlemex.netapi.NetApi;
import cn.lorlemex.netapi.R;

public final class ToastUtil {
    private ToastUtil() {}

    public static void shortToast(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void toast(Context context, CharSequence text, int duration) {
        toast(context, text, duration, Gravity.BOTTOM);
    }

    public static void toast(Context context, CharSequence text, int duration,
                             int gravity) {
        if (context == null) {
            context = NetApi.getContext();
        }

        // The offset is read from R.dimen.toast_delta_y once and cached in DELTA_Y; if that
        // dimension is 0, it is read again on every call.
        if (DELTA_Y == 0) {
                DELTA_Y = context.getResources().getDimensionPixelSize(
                        R.dimen.toast_delta_y);
        }

        toast(context, text, duration, gravity, DELTA_Y);
    }

    public static void toast(Context context, CharSequence text, int duration,
                             int gravity, int deltaY) {

        if (context == null) {
            context = NetApi.getContext();
        }

        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(gravity, 0, deltaY);
        toast.show();
    }

    private static int DELTA_Y = 0;
}
