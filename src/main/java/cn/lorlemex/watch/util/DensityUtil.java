/*
 * Reads display metrics, from the application's resources or from a given activity, to turn dp
 * into pixels and to report the screen size in pixels.
 */
package cn.lorlemex.watch.util;

import android.app.Activity;

import cn.lorlemex.watch.AppApplication;

/**
 * dp to px, and the size of the screen.
 */
public class DensityUtil {

    public static int dip2px(float dpValue) {
        float scale = AppApplication.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 3dp at density
        // 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getDisplayWidth() {
        return AppApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
