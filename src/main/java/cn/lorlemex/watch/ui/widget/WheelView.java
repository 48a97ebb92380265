/*
 * Draws mData as rows spaced one item height apart around the vertical centre, shifted by mOffset,
 * which is the drag within the current row. Touch moves add to mOffset and step mSelected each
 * time the drag passes half a row, calling selecting on a change. Lifting or cancelling the touch
 * snaps mOffset to 0 and calls endSelect. Once the view is laid out, the item height is its height
 * divided by mItemNumber, so exactly that many rows fit.
 */
package cn.lorlemex.watch.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Vertical picker wheel: shows itemNumber rows of text with the selected one in the middle. A drag
 * moves the selection row by row and the release settles on the middle row.
 */
public class WheelView extends View {
    private static final int COLOR_NORMAL = 0xFFB3B3B3;
    private static final int COLOR_SELECTED = 0xFF333333;

    protected ArrayList<String> mData = new ArrayList<>();
    /**
     * Index of the middle row; held within 0..size-1 once there is data.
     */
    private int mSelected;
    private int mItemNumber = 5;
    /**
     * Pixel shift of all rows from their resting place; positive moves them down, and it stays
     * within half a row after each move.
     */
    private float mOffset;
    private float mLastY;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTextSize;
    private OnSelectListener mOnSelectListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(ArrayList<String> data) {
        // The list is copied, so later changes to the caller's list do not reach the wheel.
        // Re-applying the old index clamps it to the new size: index 40 with 24 rows becomes 23.
        mData = data == null ? new ArrayList<String>() : new ArrayList<>(data);
        setDefault(mSelected);
    }

    /**
     * Selects the row without calling the listener. An index past the data is kept until data
     * arrives, then clamped to the last row.
     */
    public void setDefault(int index) {
        // For example, index 7 with 5 rows gives 4 and index -3 gives 0; with no data only the
        // lower bound applies.
        mSelected = Math.max(0, mData.isEmpty() ? index : Math.min(index, mData.size() - 1));
        mOffset = 0;
        invalidate();
    }

    public int getSelected() {
        return mSelected;
    }

    public String getSelectedText() {
        // Gives an empty text rather than throwing when there is no data.
        return mSelected < mData.size() ? mData.get(mSelected) : "";
    }

    /**
     * Number of rows shown at once.
     */
    public void setItemNumber(int itemNumber) {
        mItemNumber = Math.max(1, itemNumber);
        requestLayout();
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    private float getItemHeight() {
        // Before layout the height is 0, so this falls back to two text sizes per row, the same
        // per-row height that onMeasure asks for.
        return getHeight() > 0 ? getHeight() / (float) mItemNumber : mTextSize * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If 18sp is 36px, 5 rows ask for 360px plus padding; resolveSize lets the parent's spec
        // cap or fix that height.
        int height = (int) (mTextSize * 2 * mItemNumber) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        for (int i = 0; i < mData.size(); i++) {
            // With 5 rows in 360px, the row height is 72 and the centre 180, so row mSelected+1
            // sits at 252 plus the offset.
            float y = centerY + (i - mSelected) * itemHeight + mOffset;
            // Rows more than one row outside the view are skipped.
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            // Rows shrink and fade with their distance from the middle.
            float distance = Math.min(1f, Math.abs(y - centerY) / (getHeight() / 2f));
            mPaint.setColor(i == mSelected ? COLOR_SELECTED : COLOR_NORMAL);
            // Text size goes from full at the centre down to 70% at distance 1, half the view
            // height away.
            mPaint.setTextSize(mTextSize * (1f - 0.3f * distance));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Ascent is negative, so subtracting half of ascent plus descent puts the glyphs'
            // vertical middle on y.
            canvas.drawText(mData.get(i), x, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no data the default View handling runs and no drag starts.
        if (mData.isEmpty()) {
            return super.onTouchEvent(event);
        }
        float itemHeight = getItemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                int before = mSelected;
                // Example: row height 72 and offset 80 is past 36, so mSelected drops by one and
                // the offset becomes 8. The loops handle fast drags across several rows.
                while (mOffset > itemHeight / 2 && mSelected > 0) {
                    mSelected--;
                    mOffset -= itemHeight;
                }
                while (mOffset < -itemHeight / 2 && mSelected < mData.size() - 1) {
                    mSelected++;
                    mOffset += itemHeight;
                }
                // The first and last rows cannot be pulled further than half a row.
                mOffset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, mOffset));
                // Fires at most once per move event, and only if the index changed, even when
                // several rows were passed.
                if (before != mSelected && mOnSelectListener != null) {
                    mOnSelectListener.selecting(mSelected, getSelectedText());
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Rows jump back to their resting places, with no animation.
                mOffset = 0;
                invalidate();
                if (mOnSelectListener != null) {
                    mOnSelectListener.endSelect(mSelected, getSelectedText());
                }
                break;
            default:
                break;
        }
        // Consuming every event keeps the MOVE and UP events coming after DOWN.
        return true;
    }

    public interface OnSelectListener {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }
}
