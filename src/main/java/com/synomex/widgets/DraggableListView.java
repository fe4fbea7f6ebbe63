package com.synomex.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to a new place by their drag handle (the view with the
 * adapter's drag handler id). While dragging, a copy of the row follows the finger and the list
 * scrolls near its edges; the adapter is told when the drag starts and where the row was dropped.
 */
public class DraggableListView extends ListView {

    /**
     * Told when a row starts being dragged and when it is dropped.
     */
    public interface OnItemDragNDropListener {
        void onItemDrag(DraggableListView parent, View view, int position, long id);

        void onItemDrop(DraggableListView parent, View view, int startPosition, int endPosition, long id);
    }

    private OnItemDragNDropListener dragNDropListener;
    private int handlerId;

    private Bitmap dragBitmap;
    private final Paint dragPaint = new Paint();
    private View draggedView;
    private int startPosition = INVALID_POSITION;
    private long draggedId;
    private int touchOffsetY;
    private int dragY;

    public DraggableListView(Context context) {
        super(context);
    }

    public DraggableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the adapter; it is also the drag listener and names the drag handle view.
     */
    public void setDropAndDragAdapter(IntegrationCommandsListView.IntegrationAdapter adapter) {
        setAdapter(adapter);
        dragNDropListener = adapter;
        handlerId = adapter.getDragHandler();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && dragNDropListener != null && startDrag(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (startPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                dragY = (int) ev.getY();
                int edge = getHeight() / 6;
                if (dragY < edge) {
                    smoothScrollBy(-edge / 3, 0);
                } else if (dragY > getHeight() - edge) {
                    smoothScrollBy(edge / 3, 0);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag((int) ev.getY(), ev.getAction() == MotionEvent.ACTION_UP);
                break;
        }
        return true;
    }

    private boolean startDrag(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        View handle = row.findViewById(handlerId);
        if (handle == null || handle.getVisibility() != VISIBLE) {
            return false;
        }
        Rect handleRect = new Rect();
        handle.getDrawingRect(handleRect);
        offsetDescendantRectToMyCoords(handle, handleRect);
        if (!handleRect.contains(x, y)) {
            return false;
        }

        if (row.getWidth() <= 0 || row.getHeight() <= 0) {
            return false;
        }
        dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(dragBitmap));
        dragPaint.setAlpha(180);
        draggedView = row;
        startPosition = position;
        draggedId = getItemIdAtPosition(position);
        touchOffsetY = y - row.getTop();
        dragY = y;
        row.setVisibility(INVISIBLE);
        dragNDropListener.onItemDrag(this, row, position, draggedId);
        invalidate();
        return true;
    }

    private void endDrag(int y, boolean drop) {
        int endPosition = pointToPosition(getWidth() / 2, y);
        if (endPosition == INVALID_POSITION) {
            endPosition = y < 0 || getChildCount() == 0 || y < getChildAt(0).getTop()
                    ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        View view = draggedView;
        int start = startPosition;
        view.setVisibility(VISIBLE);
        draggedView = null;
        startPosition = INVALID_POSITION;
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
        invalidate();
        if (drop) {
            dragNDropListener.onItemDrop(this, view, start, endPosition, draggedId);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, 0, dragY - touchOffsetY, dragPaint);
        }
    }
}
