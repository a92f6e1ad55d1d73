/*
 * FlowLayout whose children come from a TagAdapter. setAdapter links this layout to the adapter
 * and fills it. changeAdapter removes every child and asks the adapter for a new view at each
 * position, in order.
 */
package com.solriza.android.iviews;

import android.content.Context;
import android.util.AttributeSet;

import com.solriza.android.adapter.TagAdapter;

/**
 * A FlowLayout showing the tags of a TagAdapter; it rebuilds its children whenever the adapter's
 * notifyDataChanged is called. Clicks stay with the children.
 */
public class TagFlowLayout extends FlowLayout {
	private TagAdapter<?> adapter;
	private int maxSelectCount;

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxSelectCount(int count) {
		maxSelectCount = count;
	}

	public void setAdapter(TagAdapter<?> adapter) {
		this.adapter = adapter;
		// The adapter keeps a reference to this layout from here on. changeAdapter uses the
		// adapter without a check, so setAdapter must come first.
		adapter.attach(this);
		changeAdapter();
	}

	public void changeAdapter() {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(this, i));
		}
	}
}
