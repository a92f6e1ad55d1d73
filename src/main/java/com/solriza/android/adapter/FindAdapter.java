/*
 * Supplies ListView rows from a list of FindBean items. getView inflates find_item only when no
 * recycled row is passed in, then keeps the row's icon and title views in a ViewHolder stored as
 * the row's tag, so rebinding a recycled row skips findViewById. Titles are set directly, and
 * icons are handed to xUtils BitmapUtils as the bean's icon string.
 */
package com.solriza.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.solriza.android.R;
import com.solriza.android.bean.FindBean;

import java.util.List;

/**
 * 发现 menu rows: the item's icon and title.
 */
public class FindAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private BitmapUtils bitmapUtils;
	/**
	 * The caller's list, kept by reference; after changing it the caller must call
	 * notifyDataSetChanged.
	 */
	List<FindBean> list;

	public FindAdapter(Context context, List<FindBean> list) {
		this.layoutInflater = LayoutInflater.from(context);
		this.bitmapUtils = new BitmapUtils(context);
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
		// Ids are plain positions, so an item's id shifts when items before it are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.find_item, parent, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.find_item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.find_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position).getTitle());
		bitmapUtils.display(holder.icon, list.get(position).getIcon());
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
