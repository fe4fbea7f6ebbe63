package com.synomex.delegate;

import android.widget.AbsListView;

/**
 * Scroll listener for a ListView that pages downwards: when its last row comes into view it asks
 * for more with the current row count, once per growth of the list.
 */
public abstract class EndlessListViewScrollListener implements AbsListView.OnScrollListener {

    private int previousTotal = 0;
    private boolean loading = true;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (totalItemCount < previousTotal) {
            previousTotal = totalItemCount;
        }
        if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            onLoadMore(totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Called when the end of the list is reached.
     *
     * @param limit rows in the list now
     */
    public abstract void onLoadMore(int limit);
}
