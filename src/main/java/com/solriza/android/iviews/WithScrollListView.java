/*
 * ListView that reports the combined height of all its rows, whatever height its parent offers.
 */
package com.solriza.android.iviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView measured to the full height of all its rows, so that an enclosing ScrollView scrolls
 * (the ListView twin of WithScrollGridView).
 */
public class WithScrollListView extends ListView {

	public WithScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Shown inside another list: it takes no focus, or out of touch mode its layout would ask for another one each pass.
		setFocusable(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large size makes ListView measure and add up every row. The size is
		// shifted right by two bits because the top two bits of a measure spec hold its mode, and
		// a larger value would overwrite them.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
