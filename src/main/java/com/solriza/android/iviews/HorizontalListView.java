/*
 * Adapter-backed strip of views. rebuild creates a child for every adapter item at once, and
 * onLayout places the children side by side from the left padding, shifted left by offsetX. Drags
 * reported by the GestureDetector change offsetX within the content width and request a new
 * layout. A single tap is matched to the child under the finger. Any adapter change rebuilds all
 * children and scrolls back to the start.
 */
package com.solriza.android.iviews;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * An AdapterView that lays its rows out from left to right and scrolls them sideways by dragging;
 * tapping a row calls the item click listener with its position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * Number of pixels the content is scrolled to the left, kept between 0 and the content width
	 * minus the view width.
	 */
	private int offsetX;
	private final GestureDetector gesture;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown lets the detector go on to report scrolls and taps
				// for this gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx is the distance since the previous scroll event and is positive when the
				// finger moves left. Adding it moves the content along with the finger.
				scrollContent(offsetX + (int) dx);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Only x is tested because all children share one row, and their bounds
					// already include the scroll offset. The child index equals the adapter
					// position because rebuild adds the items in order.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter a) {
		if (adapter != null) {
			// Unregisters from the old adapter so its changes no longer rebuild this view.
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = a;
		// The adapter must not be null, because it is used without a check. Once registered, every
		// later change triggers a full rebuild.
		adapter.registerDataSetObserver(observer);
		rebuild();
	}

	private void rebuild() {
		// Each item gets a fresh view because no convertView is passed. offset is reset because
		// old scroll positions may not match the new children.
		removeAllViewsInLayout();
		for (int i = 0; i < adapter.getCount(); i++) {
			// addViewInLayout avoids a layout request for each child; the single requestLayout
			// below covers them all.
			addViewInLayout(adapter.getView(i, null, this), i, generateDefaultLayoutParams(), true);
		}
		offsetX = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Children take their own width and the full height.
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = 0;
		// Children get at most this view's height, or no limit when the parent sets none. Width is
		// always unconstrained, so each child takes its natural width.
		int childH = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? heightMeasureSpec
				: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childH);
			h = Math.max(h, child.getMeasuredHeight());
		}
		// The width comes from the parent, and the height is the tallest child plus padding.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = getPaddingLeft() - offsetX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	private void scrollContent(int x) {
		int content = 0;
		for (int i = 0; i < getChildCount(); i++) {
			content += getChildAt(i).getMeasuredWidth();
		}
		// For example, content 800 wide with no padding in a view 300 wide gives offsets from 0 to
		// 500. Content narrower than the view makes the upper bound negative, and the outer max
		// keeps the offset at 0.
		offsetX = Math.max(0, Math.min(x, content + getPaddingLeft() + getPaddingRight() - getWidth()));
		requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Every touch goes to the detector, and its result decides whether this view keeps the
		// gesture.
		return gesture.onTouchEvent(e);
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}
}
