/*
 * Scroll listener that asks a subclass for the next page when the list gets near its end. It
 * tracks the current page and whether a load is pending. A load counts as finished when the item
 * count grows, and a drop in the count resets paging. Call resetState when the data is replaced
 * entirely.
 */
package com.rallalin.ireapassistant;

import android.widget.AbsListView;

public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;
    // The current offset index of data you have loaded
    private int currentPage = 0;
    // The total number of items in the dataset after the last load
    private int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    // Sets the starting page index
    private int startingPage = 0;


    public EndlessScrollListener() {
    }

    /**
     * Restores the initial state, in which the next rise in item count is treated as the first
     * page arriving.
     */
    public void resetState() {
        this.currentPage = this.startingPage;
        this.previousTotalItemCount = 0;
        this.loading = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                           int visibleItemCount, int totalItemCount) {
        // If the total item count is zero and the previous isn't, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < previousTotalItemCount) {
            // A partial shrink resets the page and baseline but leaves loading unchanged; only an
            // empty list re-arms loading.
            currentPage = startingPage;
            previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) { loading = true; }
        }
        // If it's still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the current page
        // number and total item count.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            // Trace from the start: the page is 0, loading is true and the baseline is 0. When 20
            // items arrive, loading becomes false, the baseline becomes 20 and the page becomes 1.
            currentPage++;
        }
        // If it isn't currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount) {
            // With threshold 5 and 20 items, first visible 8 and 7 visible gives 8+7+5=20, which
            // is at least 20, so page currentPage+1 is requested. A false return keeps loading
            // false, so onLoadMore is called again on every scroll event near the end.
            loading = onLoadMore(currentPage + 1, totalItemCount);
        }
    }
    // Defines the process for actually loading more data based on page
    // Returns true if more data is being loaded; returns false if there is no more data to load.
    public abstract boolean onLoadMore(int page, int totalItemsCount);
    /**
     * Empty; it exists only to satisfy the interface.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {}
}
