/*
 * Stacks four children in a FrameLayout: the swipe layout holding the RecyclerView, the empty
 * view, the first-load progress view and the bottom spinner. Scroll events run checkLoadMore,
 * which asks the OnMoreListener for a page near the end and sets isLoadingMore so it asks only
 * once. Any change in the registered adapter runs update, which clears the loading state, hides
 * the spinners and shows the empty view for an empty adapter. The adapter must be set through
 * setAdapter for these updates to happen.
 */
package cn.lorlemex.superrecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.lorlemex.watch.R;

/**
 * A RecyclerView inside a pull-to-refresh layout, with a progress view for the first load, an
 * empty view shown while the adapter has no items, and a small spinner with an
 * {@link OnMoreListener} call when the list is scrolled to its end. A view given as the child of
 * the SuperRecyclerView element in a layout becomes its empty view.
 */
public class SuperRecyclerView extends FrameLayout {
    private final SwipeRefreshLayout mSwipeToRefresh;
    private final RecyclerView mRecyclerView;
    private View mEmptyView;
    private final View mProgressView;
    private final View mMoreProgressView;
    private OnMoreListener mOnMoreListener;
    /**
     * Distance from the end, in items, at which the next page is asked for.
     */
    private int mItemLeftMoreToLoad = 10;
    /**
     * Blocks further requests until update runs or setLoadingMore(false) is called.
     */
    private boolean isLoadingMore;
    private boolean mLoadingMoreEnabled = true;
    private RecyclerView.Adapter mAdapter;

    /**
     * Every kind of change ends the loading state, so one notify call after a page arrives is
     * enough.
     */
    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            update();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            update();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            update();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            update();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            update();
        }
    };

    public SuperRecyclerView(Context context) {
        this(context, null);
    }

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwipeToRefresh = new SwipeRefreshLayout(context);
        mRecyclerView = new RecyclerView(context);
        mSwipeToRefresh.addView(mRecyclerView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The child order, swipe layout 0, empty view 1, progress 2 and spinner 3, is what
        // onFinishInflate relies on to find a fifth child.
        addView(mSwipeToRefresh, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mEmptyView = new FrameLayout(context);
        mEmptyView.setVisibility(View.GONE);
        addView(mEmptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Inflated with attachToRoot false so the layout's own parameters are kept when it is
        // added.
        mProgressView = LayoutInflater.from(context).inflate(R.layout.superrecyclerview_progress, this, false);
        mProgressView.setVisibility(View.GONE);
        addView(mProgressView);

        mMoreProgressView = new ProgressBar(context);
        mMoreProgressView.setVisibility(View.GONE);
        // The spinner sits centred along the bottom edge, above the list.
        addView(mMoreProgressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout's child is added after the four views above and takes the empty view's place.
        if (getChildCount() > 4) {
            // Only the first child from the layout becomes the empty view.
            View emptyView = getChildAt(4);
            removeView(mEmptyView);
            mEmptyView = emptyView;
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void checkLoadMore() {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        // For example, a list with no more pages, or one waiting for the current page, does
        // nothing on scroll.
        if (mOnMoreListener == null || !mLoadingMoreEnabled || isLoadingMore || layoutManager == null || mAdapter == null) {
            return;
        }
        int lastVisible = findLastVisibleItemPosition(layoutManager);
        int total = mAdapter.getItemCount();
        // Asks once the last itemLeftMoreToLoad items are in view.
        if (total > 0 && lastVisible >= 0 && total - lastVisible <= mItemLeftMoreToLoad) {
            // Example: with 50 items and a distance of 10, last visible 40 gives 50-40=10 and
            // asks, while 39 gives 11 and does not.
            isLoadingMore = true;
            mMoreProgressView.setVisibility(View.VISIBLE);
            mOnMoreListener.onMoreAsked(total, mItemLeftMoreToLoad, lastVisible);
        }
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so it takes the first branch. Any other
     * manager yields -1, and checkLoadMore then never asks.
     */
    private static int findLastVisibleItemPosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int last = -1;
            // Staggered grids report one last position per span; the largest is taken, and passing
            // null lets the manager allocate the array.
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        return -1;
    }

    /**
     * After any adapter change: the loading views go away, and the empty view shows if no item is
     * left.
     */
    private void update() {
        // Any change, even one that adds no items, clears this, so the next scroll may ask again.
        isLoadingMore = false;
        mProgressView.setVisibility(View.GONE);
        mMoreProgressView.setVisibility(View.GONE);
        mSwipeToRefresh.setRefreshing(false);
        // With no adapter set, the empty view stays hidden.
        mEmptyView.setVisibility(mAdapter != null && mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public SwipeRefreshLayout getSwipeToRefresh() {
        return mSwipeToRefresh;
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    public View getProgressView() {
        return mProgressView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (mAdapter != null) {
            // Unregistering keeps the old adapter's changes from updating this view.
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }
        mAdapter = adapter;
        // The empty view is not recomputed here; it follows the adapter's next change.
        mRecyclerView.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeToRefresh.setOnRefreshListener(listener);
    }

    public void setRefreshingColorResources(int colRes1, int colRes2, int colRes3, int colRes4) {
        mSwipeToRefresh.setColorSchemeResources(colRes1, colRes2, colRes3, colRes4);
    }

    /**
     * @param max how many items from the end the next page is asked for
     */
    public void setupMoreListener(OnMoreListener onMoreListener, int max) {
        mOnMoreListener = onMoreListener;
        // Since the last visible position is at most total-1, a max of 0 never asks, and 1 asks
        // only when the last item shows.
        mItemLeftMoreToLoad = max;
    }

    /**
     * Stops asking for more pages on scroll, for lists loaded in one go.
     */
    public void disableLoadingMore() {
        // From now on checkLoadMore returns early on every scroll.
        mLoadingMoreEnabled = false;
        mMoreProgressView.setVisibility(View.GONE);
    }

    public void setLoadingMore(boolean isLoadingMore) {
        // Lets a caller end the loading state when a page fails and the adapter does not change.
        this.isLoadingMore = isLoadingMore;
    }

    public boolean isLoadingMore() {
        return isLoadingMore;
    }

    public void hideMoreProgress() {
        mMoreProgressView.setVisibility(View.GONE);
    }

    public void showProgress() {
        mEmptyView.setVisibility(View.GONE);
        // Stays visible until hideProgress or the next adapter change.
        mProgressView.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        mProgressView.setVisibility(View.GONE);
        // Ends a pull-to-refresh spinner as well as the first-load view.
        mSwipeToRefresh.setRefreshing(false);
    }
}
