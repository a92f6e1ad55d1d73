/*
 * Abstract source of tag views for a TagFlowLayout. Subclasses build each view from its item in
 * getView(parent, position, t), and the two-argument getView looks the item up by position. The
 * layout registers itself through attach, and after that notifyDataChanged asks it to rebuild
 * through changeAdapter.
 */
package com.solriza.android.adapter;

import android.content.Context;
import android.view.View;

import com.solriza.android.iviews.FlowLayout;
import com.solriza.android.iviews.TagFlowLayout;

import java.util.List;

/**
 * The tags a TagFlowLayout shows: one view per item of the list; after changing the list, call
 * notifyDataChanged to rebuild the layout.
 */
public abstract class TagAdapter<T> {
	private final List<T> datas;
	private TagFlowLayout layout;

	public TagAdapter(List<T> datas, Context context) {
		this.datas = datas;
	}

	public abstract View getView(FlowLayout parent, int position, T t);

	public int getCount() {
		return datas.size();
	}

	public View getView(FlowLayout parent, int position) {
		return getView(parent, position, datas.get(position));
	}

	public void attach(TagFlowLayout layout) {
		this.layout = layout;
	}

	public void notifyDataChanged() {
		// Before attach has been called, the notification is dropped.
		if (layout != null) {
			layout.changeAdapter();
		}
	}
}
