package cn.lorlemex.watch.helper;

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
     * The current skin's variant of a default image. The app ships one set of images for both
     * skins, so the default itself is returned.
     */
    public static int getMipmapByDefaultMipmap(int defaultResId) {
        return defaultResId;
    }
}
