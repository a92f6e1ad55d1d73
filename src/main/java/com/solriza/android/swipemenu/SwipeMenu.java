/*
 * Collects a row's swipe-menu buttons in a list in the order addMenuItem is called, keeping
 * duplicates.
 */
package com.solriza.android.swipemenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a row's swipe menu, in order (the index handed to OnMenuItemClickListener).
 */
public class SwipeMenu {
	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
