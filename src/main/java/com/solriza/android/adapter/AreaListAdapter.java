/*
 * Binds each AreaBean to one TextView. The label and colour are recomputed on every bind, because
 * recycled rows may carry another position's style. The list is read live, so its owner must
 * notify the adapter after changing it.
 */
package com.solriza.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solriza.android.R;
import com.solriza.android.bean.AreaBean;

import java.util.List;

/**
 * The area breadcrumb (city > district > 小区): each item shows the 小区 name if it has one, else the
 * area name; the items before the last, the current place, are links followed by ">".
 */
public class AreaListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * The same list object the caller passed in.
	 */
	List<AreaBean> list;

	public AreaListAdapter(Context context, List<AreaBean> list) {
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
			convertView = layoutInflater.inflate(R.layout.area_list_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.area_list_name);
		AreaBean ab = list.get(position);
		String s = TextUtils.isEmpty(ab.getXiaoquname()) ? ab.getAreaname() : ab.getXiaoquname();
		// With three items, positions 0 and 1 read "name >" in 0xFF3A8EE6, and position 2 shows
		// plain text in 0xFF333333.
		boolean current = position == list.size() - 1;
		name.setText(current ? s : s + " >");
		name.setTextColor(current ? 0xFF333333 : 0xFF3A8EE6);
		return convertView;
	}
}
