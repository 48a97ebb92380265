/*
 * Lets a screen react to a tap on the field's right-hand drawable while other touches keep normal
 * EditText handling. When a listener is set, each finger release is checked; a release in the
 * drawable's column calls the listener and ends the event there.
 */
package cn.lorlemex.watch.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * EditText whose right compound drawable (the show/hide password eye) reports taps.
 */
public class ExtEditText extends EditText {
    /**
     * Null until set; while it is null every touch goes to the EditText as usual.
     */
    private DrawableRightListener mDrawableRightListener;

    public ExtEditText(Context context) {
        super(context);
    }

    public ExtEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableRightListener(DrawableRightListener listener) {
        mDrawableRightListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mDrawableRightListener != null) {
            // Index 2 is the right drawable, in left, top, right, bottom order.
            Drawable right = getCompoundDrawables()[2];
            // A release over the right drawable, inside its padding, counts as a click on it.
            if (right != null && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
                // Only the x position is checked. With width 300, right padding 20 and a 40 px
                // drawable, any release at x 240 or more is a click, at any height.
                mDrawableRightListener.onDrawableRightClick(this);
                // Returning true keeps the release from the EditText, so it does not also act on
                // the text.
                return true;
            }
        }
        // Presses, moves and other releases keep the normal editing behaviour.
        return super.onTouchEvent(event);
    }

    public interface DrawableRightListener {
        void onDrawableRightClick(View view);
    }
}
