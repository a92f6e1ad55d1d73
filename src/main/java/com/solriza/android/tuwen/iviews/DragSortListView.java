/*
 * Turns a ListView into a drag-to-reorder list with tap-to-delete rows. A drag can start only in
 * onInterceptTouchEvent, on a down press inside a visible drag_handle of a data row. That press
 * stores dragPos, dragView and downY. onTouchEvent then uses them to slide the row with the finger
 * and, on release or cancel, to find the target row and clear them. Removal buttons are wired
 * again after every layout.
 */
package com.solriza.android.tuwen.iviews;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.solriza.android.R;

/**
 * 可拖动排序的ListView：按住行内的 drag_handle 拖动，松手时回调 DropListener.drop；
 * 点击行内的 click_remove 回调 RemoveListener.remove。位置都不含头部。
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener dropListener;
	private RemoveListener removeListener;
	private boolean dragEnabled = true;
	/**
	 * INVALID_POSITION means no drag is running; onTouchEvent then passes events to normal list
	 * handling.
	 */
	private int dragPos = INVALID_POSITION;
	private View dragView;
	private float downY;

	private final OnClickListener removeClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int pos = getPositionForView(v);
			if (removeListener != null && pos != INVALID_POSITION) {
				removeListener.remove(pos - getHeaderViewsCount());
			}
		}
	};

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		dropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		removeListener = l;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Rows are recycled and re-created, so the one shared listener is attached again to every
		// visible row's click_remove after each layout.
		for (int i = 0; i < getChildCount(); i++) {
			View remove = getChildAt(i).findViewById(R.id.click_remove);
			if (remove != null) {
				remove.setOnClickListener(removeClick);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && dragEnabled
				&& dropListener != null) {
			int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
			// Only adapter rows count: a press on a header or footer never starts a drag.
			if (pos >= getHeaderViewsCount()
					&& pos < getCount() - getFooterViewsCount()) {
				View row = getChildAt(pos - getFirstVisiblePosition());
				View handle = row.findViewById(R.id.drag_handle);
				if (handle != null && handle.isShown()) {
					Rect r = new Rect();
					handle.getDrawingRect(r);
					offsetDescendantRectToMyCoords(handle, r);
					if (r.contains((int) ev.getX(), (int) ev.getY())) {
						dragPos = pos;
						dragView = row;
						downY = ev.getY();
						return true;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPos == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			dragView.setTranslationY(ev.getY() - downY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragView.setTranslationY(0);
			int first = getHeaderViewsCount();
			int last = getCount() - getFooterViewsCount() - 1;
			int to = last;
			for (int i = 0; i < getChildCount(); i++) {
				// Takes the first visible child whose bottom is below the finger; a release below
				// all children keeps last. Example: one header, six items, no footer gives first 1
				// and last 6. Releasing over the third visible child with first visible position 0
				// gives to 2, and a drag from position 4 reports drop(3, 1).
				if (ev.getY() < getChildAt(i).getBottom()) {
					to = getFirstVisiblePosition() + i;
					break;
				}
			}
			to = Math.max(first, Math.min(last, to));
			int from = dragPos;
			dragPos = INVALID_POSITION;
			dragView = null;
			// Cancel only clears the drag state; the listener is told only on a real release.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
				dropListener.drop(from - first, to - first);
			}
			break;
		}
		return true;
	}
}
