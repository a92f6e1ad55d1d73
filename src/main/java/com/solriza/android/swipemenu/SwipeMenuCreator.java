/*
 * One-method callback in which the list's owner adds SwipeMenuItem objects to the passed menu.
 */
package com.solriza.android.swipemenu;

/**
 * Fills the menu a row of a SwipeMenuListView shows when swiped.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
