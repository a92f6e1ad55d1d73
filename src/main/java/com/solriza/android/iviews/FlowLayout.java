/*
 * Places children in rows, left to right. Each child, with its margins, goes to the right of the
 * previous one until it would pass the content width, and then a new row starts below the tallest
 * child of the row before. onMeasure and onLayout apply the same wrapping rule, and onLayout
 * relies on the sizes measured in onMeasure. GONE children take no space in either pass.
 */
package com.solriza.android.iviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewGroup that places its children left to right and wraps them into new rows.
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width available for the rows. The padding is removed here and added back when the size
		// is reported.
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// An UNSPECIFIED width means there is no limit, so every child stays on one row.
		boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int x = 0, rowHeight = 0, height = 0, maxWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The x > 0 test puts a child wider than the whole row on a row of its own, with no
			// empty row before it. For example, with width 300 and children 120 wide, the third
			// child wraps and starts the second row.
			if (bounded && x + w > width && x > 0) {
				height += rowHeight;
				x = 0;
				rowHeight = 0;
			}
			x += w;
			// The wanted width is the widest row, not the sum of all rows.
			maxWidth = Math.max(maxWidth, x);
			rowHeight = Math.max(rowHeight, h);
		}
		// Adds the height of the last row, which the loop never closes.
		height += rowHeight;
		setMeasuredDimension(resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Right limit in the parent's coordinates, while x starts at the left padding. The result
		// is the same fit test as in onMeasure, where x starts at 0 and both paddings were
		// removed.
		int width = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (x + w > width && x > getPaddingLeft()) {
				y += rowHeight;
				x = getPaddingLeft();
				rowHeight = 0;
			}
			// The child is placed inside its margin box. Its margins count toward x and the row
			// height but not toward its own bounds.
			child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(),
					y + lp.topMargin + child.getMeasuredHeight());
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Only MarginLayoutParams are accepted, which keeps the casts in onMeasure and onLayout
		// valid. ViewGroup converts any other params through generateLayoutParams(LayoutParams).
		return p instanceof MarginLayoutParams;
	}
}
