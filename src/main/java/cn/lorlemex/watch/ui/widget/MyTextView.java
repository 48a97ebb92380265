package cn.lorlemex.watch.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that tells a listener each time it computes its scroll, which happens on every draw,
 * once its text layout (line and ellipsis counts) is known.
 */
public class MyTextView extends TextView {
    private ComputeScrollListener mComputeScrollListener;

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setComputeScrollListener(ComputeScrollListener listener) {
        mComputeScrollListener = listener;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mComputeScrollListener != null) {
            mComputeScrollListener.computeScroll();
        }
    }

    public interface ComputeScrollListener {
        void computeScroll();
    }
}
