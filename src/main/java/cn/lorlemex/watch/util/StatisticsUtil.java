/*
 * Records usage events, page starts and ends, activity resume and pause, and the app start type by
 * writing one debug line for each through LogUtil, so nothing leaves the device. The Context
 * arguments are not read; an Activity argument is read only for its class name, in the resume and
 * pause lines.
 */
package cn.lorlemex.watch.util;

import android.app.Activity;
import android.content.Context;

/**
 * Usage events and page views. No analytics service is connected; each record goes to the log.
 */
public class StatisticsUtil {

    public static void onEvent(Context context, String eventId) {
        LogUtil.d("Statistics event: " + eventId);
    }

    public static void onPageStart(Context context, String pageName) {
        LogUtil.d("Statistics page start: " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        LogUtil.d("Statistics page end: " + pageName);
    }

    /**
     * The activity must not be null, because its simple class name is read to build the log line.
     */
    public static void onStatResume(Activity activity) {
        LogUtil.d("Statistics resume: " + activity.getClass().getSimpleName());
    }

    public static void onStatPause(Activity activity) {
        LogUtil.d("Statistics pause: " + activity.getClass().getSimpleName());
    }

    /**
     * Only the type goes into the log line; the activity is not read.
     */
    public static void appStartType(Activity activity, String type) {
        LogUtil.d("Statistics start type: " + type);
    }
}
