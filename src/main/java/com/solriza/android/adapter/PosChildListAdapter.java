/*
 * Shows PosChildBean child position names, one per name_item row, reusing the recycled view and
 * rewriting only its text. Count, items and ids come straight from the caller's list, with the row
 * position as the id. The caller must therefore notify the list view after any change to that
 * list.
 */
package com.solriza.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solriza.android.R;
import com.solriza.android.bean.PosChildBean;

import java.util.List;

/**
 * 职业 sub-types: one name a row.
 */
public class PosChildListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	List<PosChildBean> list;

	public PosChildListAdapter(Context context, List<PosChildBean> list) {
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.name_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.name_item_text)).setText(list.get(position).getChildposname());
		return convertView;
	}
}
