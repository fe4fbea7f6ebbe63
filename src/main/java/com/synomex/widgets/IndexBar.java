package com.synomex.widgets;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.synomex.adapter.SectionAdapter;

/**
 * The alphabet index drawn along the right edge of an indexable list. Touching or dragging over a
 * letter asks the list's SectionAdapter.SectionIndexer for that section's first position and
 * hands it to the list; the touched letter is shown large in the middle while the finger is down.
 */
class IndexBar {

    /**
     * Scrolls the list that owns the bar.
     */
    interface OnIndexSelectedListener {
        void onIndexSelected(int position);
    }

    private final View host;
    private final OnIndexSelectedListener listener;
    private final float density;
    private final float scaledDensity;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private SectionAdapter.SectionIndexer indexer;
    private Object[] sections;
    private RectF barRect;
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private int currentSection = -1;
    private boolean touching;

    IndexBar(View host, OnIndexSelectedListener listener) {
        this.host = host;
        this.listener = listener;
        density = host.getResources().getDisplayMetrics().density;
        scaledDensity = host.getResources().getDisplayMetrics().scaledDensity;
        barPaint.setColor(Color.BLACK);
        barPaint.setAlpha(48);
        letterPaint.setColor(Color.DKGRAY);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        previewPaint.setColor(Color.BLACK);
        previewPaint.setAlpha(120);
        previewTextPaint.setColor(Color.WHITE);
        previewTextPaint.setTextAlign(Paint.Align.CENTER);
        previewTextPaint.setTextSize(40 * scaledDensity);
    }

    void setAdapter(Object adapter) {
        if (adapter instanceof SectionAdapter.SectionIndexer) {
            indexer = (SectionAdapter.SectionIndexer) adapter;
            sections = indexer.getIndexSectionList();
        } else {
            indexer = null;
            sections = null;
        }
    }

    void setOrientation(int orientation) {
        this.orientation = orientation;
        onSizeChanged(host.getWidth(), host.getHeight());
    }

    void onSizeChanged(int w, int h) {
        float margin = (orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 8) * density;
        float width = 20 * density;
        barRect = new RectF(w - margin - width, margin, w - margin, h - margin);
    }

    void draw(Canvas canvas) {
        if (indexer == null || sections == null || sections.length == 0 || barRect == null) {
            return;
        }
        float radius = 5 * density;
        if (touching) {
            canvas.drawRoundRect(barRect, radius, radius, barPaint);
        }
        float sectionHeight = barRect.height() / sections.length;
        float maxText = (orientation == Configuration.ORIENTATION_LANDSCAPE ? 9 : 12) * scaledDensity;
        letterPaint.setTextSize(Math.min(maxText, sectionHeight * 0.9f));
        float offset = (sectionHeight - (letterPaint.descent() - letterPaint.ascent())) / 2;
        for (int i = 0; i < sections.length; i++) {
            String letter = sections[i].toString().toUpperCase();
            canvas.drawText(letter, barRect.centerX(),
                    barRect.top + sectionHeight * i + offset - letterPaint.ascent(), letterPaint);
        }
        if (touching && currentSection >= 0) {
            String letter = sections[currentSection].toString().toUpperCase();
            float size = 72 * density;
            RectF preview = new RectF((host.getWidth() - size) / 2, (host.getHeight() - size) / 2,
                    (host.getWidth() + size) / 2, (host.getHeight() + size) / 2);
            canvas.drawRoundRect(preview, radius, radius, previewPaint);
            canvas.drawText(letter, preview.centerX(),
                    preview.centerY() - (previewTextPaint.descent() + previewTextPaint.ascent()) / 2, previewTextPaint);
        }
    }

    boolean contains(float x, float y) {
        return indexer != null && barRect != null && x >= barRect.left && y >= barRect.top && y <= barRect.bottom;
    }

    /**
     * Consumes the touches that start on the bar.
     */
    boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (contains(ev.getX(), ev.getY())) {
                    touching = true;
                    selectAt(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    selectAt(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touching) {
                    touching = false;
                    currentSection = -1;
                    host.invalidate();
                    return true;
                }
                break;
        }
        return false;
    }

    private void selectAt(float y) {
        int section = (int) ((y - barRect.top) / (barRect.height() / sections.length));
        section = Math.max(0, Math.min(sections.length - 1, section));
        if (section != currentSection) {
            currentSection = section;
            listener.onIndexSelected(indexer.getPositionForSection(section));
        }
        host.invalidate();
    }
}
