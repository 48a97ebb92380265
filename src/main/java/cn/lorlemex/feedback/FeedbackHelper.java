/*
 * Wraps the feedback SDK in two static calls: init registers it with a non-null Application, and
 * start opens its feedback screen.
 */
package cn.lorlemex.feedback;

import android.app.Application;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

public class FeedbackHelper {
    private FeedbackHelper() {
    }

    public static void init(Application application) {
        if (null != application) {
            FeedbackAPI.init(application, "YOUR_FEEDBACK_APP_KEY");
        }
    }

    public static void start() {
        FeedbackAPI.openFeedbackActivity();
    }

}
