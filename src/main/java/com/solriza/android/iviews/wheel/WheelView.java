/*
 * Vertical picker built on TosAdapterView. offset, in pixels, decides which adapter rows sit
 * around the centre slot. layoutRows rebuilds only the visible rows on each move and reuses old
 * children through the scrap list. Touches drag offset directly; on release a Scroller moves it to
 * a whole row, by fling or by snapping, and settle reports the centred row as the selection. The
 * wanted height is five rows of the first row's height, and two lines mark the centre slot.
 */
package com.solriza.android.iviews.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: the adapter's rows scroll vertically and the row that comes to rest between the two
 * lines in the middle is the selected one.
 */
public class WheelView extends TosAdapterView<Adapter> {
	private static final int VISIBLE_ROWS = 5;
	/**
	 * Height of every row, taken once from row 0. A value of 0 means it is not known yet.
	 */
	private int itemHeight;
	/** Pixels scrolled: row i is centred when offset == i * itemHeight. */
	private int offset;
	private float lastY;
	private VelocityTracker velocity;
	private final Scroller scroller;
	private final int minFling;
	private final Paint linePaint = new Paint();
	/**
	 * Children detached in layoutRows, waiting to be passed back to the adapter as convertView.
	 */
	private final List<View> scrap = new ArrayList<View>();
	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			// Each frame applies the scroller's position. When the scroller finishes, the row is
			// settled; otherwise the next frame is posted.
			if (scroller.computeScrollOffset()) {
				moveTo(scroller.getCurrY());
				if (scroller.isFinished()) {
					settle();
				} else {
					postOnAnimation(this);
				}
			}
		}
	};
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			int count = mAdapter.getCount();
			// Keeps the old selection when it still exists, clamps it to the new last row, or
			// gives -1 for an empty adapter. For example, selection 7 with a new count of 5 gives
			// 4.
			int sel = count == 0 ? -1 : Math.max(0, Math.min(mSelectedPosition, count - 1));
			scroller.forceFinished(true);
			offset = Math.max(sel, 0) * itemHeight;
			// Only the empty case goes through selectionChanged. A clamped position is stored
			// directly, so the listener is not told about it.
			if (sel < 0) {
				selectionChanged(-1, null);
			}
			mSelectedPosition = sel;
			requestLayout();
			invalidate();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		minFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(2);
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(observer);
		}
		mAdapter = adapter;
		adapter.registerDataSetObserver(observer);
		// A new adapter starts at its first row, and the listener is not called for this.
		mSelectedPosition = adapter.getCount() > 0 ? 0 : -1;
		offset = 0;
		// Old scrap views belong to the previous adapter, so they are discarded instead of reused.
		scrap.clear();
		requestLayout();
	}

	private int rowHeight() {
		// Measured once and cached. An explicit pixel height in the row's layout params takes
		// priority over its measured height.
		if (itemHeight == 0 && mAdapter != null && mAdapter.getCount() > 0) {
			View v = mAdapter.getView(0, null, this);
			v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			LayoutParams lp = v.getLayoutParams();
			itemHeight = lp != null && lp.height > 0 ? lp.height : v.getMeasuredHeight();
			// offset is rebuilt from the selection because it could not be computed before the row
			// height was known.
			offset = Math.max(mSelectedPosition, 0) * itemHeight;
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Five rows tall, so two rows show above the centre row and two below it.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(rowHeight() * VISIBLE_ROWS, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutRows();
	}

	/**
	 * Every child moves to scrap and is removed before the visible rows are rebuilt, so the
	 * children always match the current offset.
	 */
	private void layoutRows() {
		for (int i = 0; i < getChildCount(); i++) {
			scrap.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		if (mAdapter == null || rowHeight() == 0) {
			return;
		}
		// Top of the centre slot; row i's top is this value plus i rows minus offset. For example,
		// with height 500 and rows 100 tall, the centre slot starts at 200, and with offset 300
		// row 3 sits at 200.
		int center = (getHeight() - itemHeight) / 2;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			int top = center + i * itemHeight - offset;
			// Rows lying wholly above or below the view are skipped and get no child.
			if (top + itemHeight <= 0 || top >= getHeight()) {
				continue;
			}
			// Uses the last scrap view as convertView; any views left over stay in scrap for the
			// next pass.
			View v = mAdapter.getView(i, scrap.isEmpty() ? null : scrap.remove(scrap.size() - 1), this);
			LayoutParams lp = v.getLayoutParams() != null ? v.getLayoutParams() : generateDefaultLayoutParams();
			addViewInLayout(v, -1, lp, true);
			// Every row is forced to the full width and to exactly itemHeight.
			v.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			v.layout(0, top, getWidth(), top + itemHeight);
		}
	}

	private int maxOffset() {
		// Offset of the last row. With no rows the result is 0 rather than negative.
		return Math.max(0, (mAdapter.getCount() - 1) * itemHeight);
	}

	private void moveTo(int y) {
		// Clamped so the first row cannot be dragged below the centre slot, nor the last row above
		// it.
		offset = Math.max(0, Math.min(y, maxOffset()));
		layoutRows();
		invalidate();
	}

	/** The rows have come to rest: the centred one is selected. */
	private void settle() {
		// offset is a whole multiple of itemHeight here, because every scroll ends on a row, so
		// the division gives that row exactly.
		int pos = offset / itemHeight;
		int center = getHeight() / 2;
		View view = null;
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			// The child covering the vertical centre is handed to the listener, or null if no
			// child covers it.
			if (v.getTop() <= center && v.getBottom() > center) {
				view = v;
			}
		}
		selectionChanged(pos, view);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// There is nothing to scroll before rows exist and their height is known. Returning false
		// lets the touch go elsewhere.
		if (mAdapter == null || mAdapter.getCount() == 0 || itemHeight == 0) {
			return false;
		}
		if (velocity == null) {
			velocity = VelocityTracker.obtain();
		}
		velocity.addMovement(e);
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastY = e.getY();
			// The parent may not take over scrolling while the wheel is being touched.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger up raises offset and brings later rows toward the centre. moveTo
			// clamps the value and lays the rows out again.
			moveTo(offset + (int) (lastY - e.getY()));
			lastY = e.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocity.computeCurrentVelocity(1000);
			int vy = (int) velocity.getYVelocity();
			velocity.recycle();
			velocity = null;
			int target;
			if (Math.abs(vy) > minFling) {
				// The velocity is negated because offset grows as the finger moves up. The end
				// point is then rounded to the nearest row. For example, with rows 100 tall, a
				// fling ending at 1260 is moved to 1300.
				scroller.fling(0, offset, 0, -vy, 0, 0, 0, maxOffset());
				target = Math.round((float) scroller.getFinalY() / itemHeight) * itemHeight;
				scroller.setFinalY(target);
			} else {
				// A slow release snaps to the nearest row. For example, with rows 100 tall, offset
				// 249 goes to 200 and offset 250 goes to 300.
				target = Math.round((float) offset / itemHeight) * itemHeight;
				scroller.startScroll(0, offset, 0, target - offset);
			}
			// Already on a row, so there is no animation and the selection settles at once.
			if (target == offset) {
				scroller.forceFinished(true);
				settle();
			} else {
				postOnAnimation(animation);
			}
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The lines mark the top and bottom of the centre slot. They are drawn after the children
		// so they sit on top.
		int top = (getHeight() - itemHeight) / 2;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
	}
}
