package cn.lorlemex.watch.ui.voice;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Records from the microphone into an AMR file in {@link CommonUtil#getSDUrl(Context)} and reports
 * the loudness while recording.
 */
public class SoundMeter {
    /**
     * Max amplitude (0..32767) divided by this gives about 0..12, the range of the volume images.
     */
    private static final double EMA_FILTER = 0.6;
    private static final double AMPLITUDE_STEP = 2700.0;
    private final Context mContext;
    private MediaRecorder mRecorder;
    private double mEMA = 0.0;

    public SoundMeter(Context context) {
        mContext = context;
    }

    /**
     * Starts recording into the given file name. A recording already running is stopped first.
     */
    public void start(String name) {
        stop();
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(CommonUtil.getSDUrl(mContext) + name);
            mRecorder.prepare();
            mRecorder.start();
            mEMA = 0.0;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            release();
        }
    }

    public void stop() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stop right after start throws when nothing was recorded yet.
                e.printStackTrace();
            }
            release();
        }
    }

    private void release() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Loudness since the last call, smoothed, on a 0..12 scale. 0 when not recording.
     */
    public double getAmplitude() {
        if (mRecorder == null) {
            return 0;
        }
        double amp = mRecorder.getMaxAmplitude() / AMPLITUDE_STEP;
        mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
        return mEMA;
    }
}
