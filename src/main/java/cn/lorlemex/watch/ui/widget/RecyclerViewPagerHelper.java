package cn.lorlemex.watch.ui.widget;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

/**
 * Gives an avatar pager its look: the page in the middle is drawn full size and its neighbours
 * shrink with their distance from the middle, while scrolling and after each layout.
 */
public class RecyclerViewPagerHelper {
    private static final float MIN_SCALE = 0.7f;
    private final RecyclerViewPager mRecyclerViewPager;
    private final float mMaxDistance;

    public RecyclerViewPagerHelper(RecyclerViewPager recyclerViewPager, Activity activity) {
        mRecyclerViewPager = recyclerViewPager;
        // Half the screen: a page that far from the middle is drawn at the smallest scale.
        mMaxDistance = activity.getResources().getDisplayMetrics().widthPixels / 2f;
        mRecyclerViewPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scaleChildren();
            }
        });
        mRecyclerViewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                scaleChildren();
            }
        });
    }

    private void scaleChildren() {
        float center = mRecyclerViewPager.getWidth() / 2f;
        for (int i = 0; i < mRecyclerViewPager.getChildCount(); i++) {
            View child = mRecyclerViewPager.getChildAt(i);
            float childCenter = (child.getLeft() + child.getRight()) / 2f;
            float rate = Math.min(1f, Math.abs(childCenter - center) / mMaxDistance);
            float scale = 1f - (1f - MIN_SCALE) * rate;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
