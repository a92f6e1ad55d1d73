/*
 * Sets the column count of a GridView and makes its width match its parent. The grid must already
 * have layout params, because they are changed in place and then set back.
 */
package com.solriza.android.iviews;

import android.view.ViewGroup;
import android.widget.GridView;

/**
 * Sizes a photo grid: it fills the width its row gives it, in numColumns columns.
 */
public class GridViewUtils {

	public static void updateGridViewLayoutParams(GridView grid, int numColumns) {
		grid.setNumColumns(numColumns);
		ViewGroup.LayoutParams lp = grid.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		grid.setLayoutParams(lp);
	}
}
