/*
 * Feeds AreaBean names into a list, one name_item row each. A recycled convertView is reused and
 * only its name_item_text is rewritten. Count, items and ids come straight from the caller's list,
 * so changes to that list need notifyDataSetChanged.
 */
package com.solriza.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solriza.android.R;
import com.solriza.android.bean.AreaBean;

import java.util.List;

/**
 * 家乡 wheel rows: one area name a row.
 */
public class HomeTownAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	List<AreaBean> list;

	public HomeTownAdapter(Context context, List<AreaBean> list) {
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
			// Passing false leaves the row unattached, so the AdapterView can add it to the parent
			// itself.
			convertView = layoutInflater.inflate(R.layout.name_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.name_item_text)).setText(list.get(position).getAreaname());
		return convertView;
	}
}
