package com.synomex.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView with an alphabet index along its right edge (fast scroll): touching a letter
 * scrolls the first row of that letter's section, as the SectionAdapter.SectionIndexer adapter
 * reports it, to the top. The index is drawn while fast scroll is enabled and showIndexable has
 * not hidden it.
 */
public class IndexableRecyclerView extends RecyclerView {

    private boolean fastScrollEnabled;
    private boolean showIndexable = true;
    private IndexBar indexBar;

    public IndexableRecyclerView(Context context) {
        super(context);
    }

    public IndexableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFastScrollEnabled(boolean enabled) {
        fastScrollEnabled = enabled;
        if (enabled && indexBar == null) {
            indexBar = new IndexBar(this, new IndexBar.OnIndexSelectedListener() {
                @Override
                public void onIndexSelected(int position) {
                    LayoutManager layoutManager = getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
                    } else if (layoutManager != null) {
                        layoutManager.scrollToPosition(position);
                    }
                }
            });
            indexBar.setAdapter(getAdapter());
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
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (indexBar != null) {
            indexBar.setAdapter(adapter);
        }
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
