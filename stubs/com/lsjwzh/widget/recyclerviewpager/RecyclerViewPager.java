// Stand-in for com.lsjwzh's RecyclerViewPager (com.lsjwzh.widget.recyclerviewpager): a horizontal
// RecyclerView that settles one page at a time with the current page centred, tells listeners
// when the page changes, and can be locked against swiping (setScrollable(false)).
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewPager extends RecyclerView {

    public interface OnPageChangedListener {
        void OnPageChanged(int oldPosition, int newPosition);
    }

    private final List<OnPageChangedListener> mListeners = new ArrayList<OnPageChangedListener>();
    private boolean mScrollable = true;
    private int mCurrentPosition;
    /** The current page still has to be brought to the centre once it is laid out. */
    private boolean mNeedCentre;
    private boolean mDragged;

    public RecyclerViewPager(Context context) {
        this(context, null);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        mListeners.add(listener);
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public boolean isScrollable() {
        return mScrollable;
    }

    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        mNeedCentre = true;
    }

    @Override
    public void smoothScrollToPosition(int position) {
        goToPage(position, true);
    }

    @Override
    public void scrollToPosition(int position) {
        goToPage(position, false);
    }

    private void goToPage(int position, boolean smooth) {
        int count = getAdapter() == null ? -1 : getAdapter().getItemCount();
        if (count == 0) {
            return;
        }
        if (count > 0) {
            position = Math.max(0, Math.min(position, count - 1));
        }
        int old = mCurrentPosition;
        mCurrentPosition = position;
        if (count > 0 && getLayoutManager() != null) {
            View page = getLayoutManager().findViewByPosition(position);
            if (page != null && smooth) {
                smoothScrollBy(offsetToCentre(page), 0);
            } else {
                super.scrollToPosition(position);
                mNeedCentre = true;
                requestLayout();
            }
        } else {
            mNeedCentre = true;
        }
        // Listeners are told at once, before any scroll has run, whereas the library tells them
        // when scrolling comes to rest on the new page.
        notifyPageChanged(old, position);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mNeedCentre && getLayoutManager() != null && getAdapter() != null && getAdapter().getItemCount() > 0) {
            mCurrentPosition = Math.min(mCurrentPosition, getAdapter().getItemCount() - 1);
            View page = getLayoutManager().findViewByPosition(mCurrentPosition);
            if (page == null) {
                super.scrollToPosition(mCurrentPosition);
            } else {
                mNeedCentre = false;
                int dx = offsetToCentre(page);
                if (dx != 0) {
                    scrollBy(dx, 0);
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return mScrollable && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return mScrollable && super.onTouchEvent(e);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (!mScrollable || getAdapter() == null) {
            return false;
        }
        mDragged = false;
        // Every fling moves exactly one page, whatever its speed, whereas the library's pager can
        // move several pages on a fast fling, scaled by its fling factor.
        smoothScrollToPosition(mCurrentPosition + (velocityX > 0 ? 1 : -1));
        return true;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            mDragged = true;
        } else if (state == SCROLL_STATE_IDLE && mDragged) {
            // A drag that ended without a fling settles on the page nearest the centre.
            mDragged = false;
            View nearest = null;
            int nearestDx = Integer.MAX_VALUE;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int dx = offsetToCentre(child);
                if (Math.abs(dx) < Math.abs(nearestDx)) {
                    nearestDx = dx;
                    nearest = child;
                }
            }
            if (nearest != null && getChildAdapterPosition(nearest) != NO_POSITION) {
                smoothScrollToPosition(getChildAdapterPosition(nearest));
            }
        }
    }

    private int offsetToCentre(View page) {
        return (page.getLeft() + page.getRight()) / 2 - getWidth() / 2;
    }

    private void notifyPageChanged(int oldPosition, int newPosition) {
        if (oldPosition != newPosition) {
            for (OnPageChangedListener listener : new ArrayList<OnPageChangedListener>(mListeners)) {
                listener.OnPageChanged(oldPosition, newPosition);
            }
        }
    }
}
