package cn.lorlemex.watch.ui.voice;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * Helpers for voice chat: where recordings are stored and whether the watch takes voice.
 */
public class CommonUtil {

    /**
     * Directory for recorded voice files, ending with a separator, so a file name can be appended.
     * It is the app's external files directory "voice", or the internal one when no external
     * storage is mounted.
     */
    public static String getSDUrl(Context context) {
        File dir = context.getExternalFilesDir("voice");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "voice");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Voice chat is offered only for a watch that reports its firmware version. A watch whose
     * record carries no firmware is an older model without voice.
     */
    public static boolean isShowVoice(String firmware) {
        return !TextUtils.isEmpty(firmware);
    }
}
