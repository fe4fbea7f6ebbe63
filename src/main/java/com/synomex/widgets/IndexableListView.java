package com.synomex.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView with an alphabet index along its right edge (fast scroll): touching a letter jumps to
 * the first row of that letter's section, as the SectionAdapter.SectionIndexer adapter reports it.
 * The index is drawn while fast scroll is enabled and showIndexable has not hidden it.
 */
public class IndexableListView extends ListView {

    private boolean fastScrollEnabled;
    private boolean showIndexable = true;
    private IndexBar indexBar;

    public IndexableListView(Context context) {
        super(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        fastScrollEnabled = enabled;
        if (enabled && indexBar == null) {
            indexBar = new IndexBar(this, new IndexBar.OnIndexSelectedListener() {
                @Override
                public void onIndexSelected(int position) {
                    setSelection(position + getHeaderViewsCount());
                }
            });
            indexBar.setAdapter(getAdapterWithoutHeaders());
            indexBar.onSizeChanged(getWidth(), getHeight());
        }
        invalidate();
    }

    /**
     * Shows or hides the index (it is hidden while a search filters the list).
     */
    public void showIndexable(boolean show) {
        showIndexable = show;
        invalidate();
    }

    public void setOrientation(int orientation) {
        if (indexBar != null) {
            indexBar.setOrientation(orientation);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (indexBar != null) {
            indexBar.setAdapter(adapter);
        }
    }

    private ListAdapter getAdapterWithoutHeaders() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            return ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }

    private boolean isIndexShown() {
        return fastScrollEnabled && showIndexable && indexBar != null;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (isIndexShown()) {
            indexBar.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (indexBar != null) {
            indexBar.onSizeChanged(w, h);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isIndexShown() && indexBar.contains(ev.getX(), ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isIndexShown() && indexBar.onTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
