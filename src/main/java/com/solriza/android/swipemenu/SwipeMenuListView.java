/*
 * A ListView that stores a SwipeMenuCreator and an OnMenuItemClickListener through its setters;
 * both stay null until set. The two-argument constructor is the one used when the view is inflated
 * from a layout.
 */
package com.solriza.android.swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of IMyCollectActivity2: a ListView that keeps the swipe menu creator and the menu click
 * listener it is given (that screen never sets them up today).
 */
public class SwipeMenuListView extends ListView {
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;

	public interface OnMenuItemClickListener {
		/**
		 * Receives the row position, that row's menu and the clicked item's index within the menu.
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		onMenuItemClickListener = listener;
	}
}
