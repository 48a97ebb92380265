/*
 * Asks the package manager about packages: this app's version name, and whether a given package is
 * installed, treating NameNotFoundException as not found.
 */
package cn.lorlemex.watch.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about this phone: the app's version and the other apps installed.
 */
public class DeviceUtil {

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string means the app's own package could not be looked up.
            return "";
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for basic info only; a lookup that does not throw is enough to count as
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
