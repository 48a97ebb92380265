/*
 * Keeps one app-wide banner popup, built from a single TextView, and shows it at the top of a
 * given view's window. showMessage sets the text, cancels any pending auto-dismiss, closes a
 * banner already up, then shows the new one and schedules mDismissTask on the main-thread handler.
 * The timer and a tap both end in dismissQuietly, which acts only on a showing popup and logs
 * runtime errors instead of throwing.
 */
package cn.lorlemex.watch.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lorlemex.watch.R;

/**
 * A banner at the top of a screen announcing a new message. It closes itself after a few seconds
 * or on a tap. One instance serves the whole app.
 */
public class NewMessagePopupWindow extends PopupWindow {
    /**
     * Milliseconds from showing to the automatic dismiss.
     */
    private static final long SHOW_TIME = 3000;
    private static NewMessagePopupWindow sInstance;
    private final TextView mTvMessage;
    /**
     * Bound to the main looper, so the dismiss task always runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mDismissTask = new Runnable() {
        @Override
        public void run() {
            dismissQuietly();
        }
    };

    private NewMessagePopupWindow(Context context) {
        super(context);
        mTvMessage = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mTvMessage.setPadding(padding, padding, padding, padding);
        mTvMessage.setGravity(Gravity.CENTER);
        mTvMessage.setTextColor(context.getResources().getColor(R.color.white));
        mTvMessage.setBackgroundResource(R.color.color_9CD20A);
        mTvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissQuietly();
            }
        });
        setContentView(mTvMessage);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(false);
    }

    public static NewMessagePopupWindow getInstance(Context context) {
        if (sInstance == null) {
            // Holds the application context rather than the caller's, so the shared instance can
            // outlive any one screen; the window it appears in comes from the anchor given to
            // showMessage.
            sInstance = new NewMessagePopupWindow(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Shows the text at the top of the anchor's window, replacing a banner already showing.
     */
    public void showMessage(View anchor, String message) {
        // A view without a window token is not attached to a window, and showing against it would
        // fail, so the call is dropped.
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        mTvMessage.setText(message);
        // Cancelling the old timer first gives the new banner its full time instead of closing it
        // on the previous schedule.
        mHandler.removeCallbacks(mDismissTask);
        dismissQuietly();
        try {
            showAtLocation(anchor, Gravity.TOP, 0, 0);
            mHandler.postDelayed(mDismissTask, SHOW_TIME);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void dismissQuietly() {
        if (isShowing()) {
            try {
                dismiss();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
