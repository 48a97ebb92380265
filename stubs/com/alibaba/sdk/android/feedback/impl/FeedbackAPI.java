// Stand-in for Alibaba's feedback SDK FeedbackAPI (com.alibaba.sdk.android.feedback.impl). The
// feedback service and its screen are an outside service that is not rebuilt: init keeps the
// application and key, and opening the feedback screen only logs.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.util.Log;

public class FeedbackAPI {
    private static Application sApplication;
    private static String sAppKey;

    public static void init(Application application, String appKey) {
        sApplication = application;
        sAppKey = appKey;
    }

    public static void openFeedbackActivity() {
        if (sApplication == null) {
            Log.w("FeedbackAPI", "openFeedbackActivity before init");
        } else {
            Log.i("FeedbackAPI", "no feedback service for key " + sAppKey);
        }
    }
}
