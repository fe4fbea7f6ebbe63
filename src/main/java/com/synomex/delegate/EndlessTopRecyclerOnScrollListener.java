package com.synomex.delegate;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener for a list that pages upwards (older rows above, as in a chat): when the first
 * row comes into view while scrolling up it asks for more once, and asks again after the list
 * has grown or on the next drag. Every scroll and scroll-state change is also handed on.
 */
public abstract class EndlessTopRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager linearLayoutManager;
    private int previousTotal = 0;
    private boolean loading = false;

    public EndlessTopRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.linearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // A new drag may ask again, e.g. after a load that brought nothing new.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            loading = false;
        }
        onScrollStateChange(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        onScroll(recyclerView, dx, dy);

        int totalItemCount = linearLayoutManager.getItemCount();
        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

        if (loading && totalItemCount != previousTotal) {
            loading = false;
        }
        previousTotal = totalItemCount;

        if (!loading && dy < 0 && firstVisibleItem == 0) {
            loading = true;
            onLoadMore(totalItemCount, firstVisibleItem);
        }
    }

    /**
     * Called when the top of the list is reached.
     *
     * @param totalItemsCount  rows in the list now
     * @param firstVisibleItem position of the first visible row
     */
    public abstract void onLoadMore(int totalItemsCount, int firstVisibleItem);

    public abstract void onScroll(RecyclerView recyclerView, int dx, int dy);

    public abstract void onScrollStateChange(RecyclerView recyclerView, int scrollState);
}
