package com.synomex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * List adapter whose rows fall into sections (SectionIndexer), each row view getting the chance
 * to show its section's header when it is the first row of the section (bindSectionHeader), and
 * the list's pinned header being set up for a position (configurePinnedHeader). When the last row
 * is shown, the next page of rows is asked for (onNextPageRequested), once per row count.
 */
public abstract class PinnedSectionAdapter extends BaseAdapter implements SectionIndexer {

    protected static final String TAG = PinnedSectionAdapter.class.getSimpleName();

    private int page = 1;
    private int lastRequestedCount = -1;

    /**
     * The row view at the position, without its section header.
     */
    public abstract View getRowView(int position, View convertView, ViewGroup parent);

    /**
     * Shows or hides the section header inside the row view.
     */
    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    /**
     * Sets the pinned header to the section of the position, with the given alpha (0-255).
     */
    public abstract void configurePinnedHeader(View header, int position, int alpha);

    /**
     * Asks for the rows of the given page (the first page is 1 and is shown from the start).
     */
    protected abstract void onNextPageRequested(int page);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = getRowView(position, convertView, parent);
        int section = getSectionForPosition(position);
        bindSectionHeader(view, position, section >= 0 && getPositionForSection(section) == position);

        int count = getCount();
        if (position == count - 1 && count != lastRequestedCount) {
            lastRequestedCount = count;
            page++;
            onNextPageRequested(page);
        }
        return view;
    }
}
