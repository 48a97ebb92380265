package cn.lorlemex.watch.ui.widget;

import android.view.View;

/**
 * Click listener that drops a click coming sooner than the interval after the last accepted one,
 * so a double tap does not start the same action twice.
 */
public abstract class LimitClickOnClickListener implements View.OnClickListener {
    private static final int DEFAULT_INTERVAL = 500;
    private final int mInterval;
    private long mLastClickTime;

    public LimitClickOnClickListener() {
        this(DEFAULT_INTERVAL);
    }

    public LimitClickOnClickListener(int interval) {
        mInterval = interval;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - mLastClickTime >= mInterval) {
            mLastClickTime = now;
            onLimitClick(v);
        }
    }

    public abstract void onLimitClick(View v);
}
