package cn.lorlemex.superrecyclerview;

/**
 * Called by {@link SuperRecyclerView} when the list is scrolled near its end and the next page
 * should be loaded.
 */
public interface OnMoreListener {
    /**
     * @param overallItemsCount      items in the adapter
     * @param itemsBeforeMore        how close to the end the request was made
     * @param maxLastVisiblePosition the last visible position
     */
    void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition);
}
