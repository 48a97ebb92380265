// Stand-in for the Umeng share SDK's PlatformConfig (com.umeng.socialize): platform keys are the
// share service's business; with no share service there is nothing to configure.
package com.umeng.socialize;

import android.content.Context;

public class PlatformConfig {
    public static void updateConfig(Context context) {
    }
}
