package com.solriza.android.iviews;

import android.view.ViewGroup;
import android.widget.GridView;

/**
 * Sizes a photo grid: a column is a third of the screen, so a 2-column grid keeps the cells of a
 * 3-column one.
 */
public class GridViewUtils {

	public static void updateGridViewLayoutParams(GridView grid, int numColumns) {
		int column = grid.getResources().getDisplayMetrics().widthPixels / 3;
		grid.setNumColumns(numColumns);
		ViewGroup.LayoutParams lp = grid.getLayoutParams();
		lp.width = column * numColumns;
		grid.setLayoutParams(lp);
	}
}
