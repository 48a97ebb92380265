package cn.lorlemex.superrecyclerview.swipe;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

/**
 * Item animator that can skip the animation of the next removal, for an item the user already
 * swiped off the screen.
 */
public class SparseItemRemoveAnimator extends DefaultItemAnimator {
    private boolean mSkipNext = false;

    public void setSkipNext(boolean skipNext) {
        mSkipNext = skipNext;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        if (mSkipNext) {
            mSkipNext = false;
            dispatchRemoveFinished(holder);
            return false;
        }
        return super.animateRemove(holder);
    }
}
