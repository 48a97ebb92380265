package cn.lorlemex.watch.helper;

import cn.lorlemex.watch.R;

/**
 * The app's two skins, panda (AppTheme, the default) and duck (AppDuckTheme), chosen in
 * PeelingActivity and kept in the default preferences.
 */
public class ThemeHelper {

    private static final String KEY_IS_PANDER_THEME = "ThemeHelper:isPanderTheme";

    public static boolean isPanderTheme() {
        return PreferenceManager.getInstance().getSharedBoolean(KEY_IS_PANDER_THEME, true);
    }

    public static void setIsPanderTheme(boolean isPanderTheme) {
        PreferenceManager.getInstance().putSharedBoolean(KEY_IS_PANDER_THEME, isPanderTheme);
    }

    /**
     * The current skin's variant of a default (panda) image; an image both skins share comes back
     * as it is.
     */
    public static int getMipmapByDefaultMipmap(int defaultResId) {
        if (isPanderTheme()) {
            return defaultResId;
        }
        if (defaultResId == R.mipmap.img_login_pander1) {
            return R.mipmap.img_login_duck1;
        } else if (defaultResId == R.mipmap.img_login_pander2) {
            return R.mipmap.img_login_duck2;
        } else if (defaultResId == R.mipmap.img_login_pander3) {
            return R.mipmap.img_login_duck3;
        } else if (defaultResId == R.mipmap.device_portrait_def) {
            return R.mipmap.device_portrait_def_duck;
        }
        return defaultResId;
    }
}
