/*
 * Lets a GridView inside a scrolling parent measure to the full height of all its rows while
 * hasScrollBar is true.
 */
package com.solriza.android.iviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class WithScrollGridView extends GridView {
	public boolean hasScrollBar = true;

	public WithScrollGridView(Context context) {
		this(context, null);
	}

	public WithScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public WithScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if (hasScrollBar) {
			// MeasureSpec keeps its mode in the top two bits, so the size is shifted down to fit
			// in the remaining 30.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
