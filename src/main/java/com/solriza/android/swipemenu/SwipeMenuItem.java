/*
 * Plain holder for one menu button's look, where each setter stores its value unchanged. The int
 * fields stay 0, and the title and background stay null, until set.
 */
package com.solriza.android.swipemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: its background, width, title and the title's size and colour.
 */
public class SwipeMenuItem {
	private Drawable background;
	private int width, titleSize, titleColor;
	private String title;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}
}
