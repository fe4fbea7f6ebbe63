/*
 * Frame layout that reports touches passing through it to an optional listener before normal
 * dispatch to its children. Up and cancel call onDrag, move calls onMove and then onDrag, and any
 * other action value, down included, reaches no listener method.
 */
package com.synomex.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapWrapperLayout extends FrameLayout {

	public interface OnDragListener {

		public void onDrag(MotionEvent ev);
		
		public void onMove(MotionEvent ev);
	}

	private OnDragListener mOnDragListener;

	public MapWrapperLayout(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mOnDragListener != null) {
			final int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_UP:
				mOnDragListener.onDrag(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				mOnDragListener.onMove(ev);
				mOnDragListener.onDrag(ev);
				break;
			case MotionEvent.ACTION_CANCEL:
				mOnDragListener.onDrag(ev);
				break;
			}
		}
		// Children get every event regardless of the listener.
		return super.dispatchTouchEvent(ev);
	}

	public void setOnDragListener(OnDragListener onDragListener) {
		mOnDragListener = onDragListener;
	}
}
