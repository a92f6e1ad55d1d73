/*
 * Backs a list of NearChatBean groups. Each row inflates chat_group_item once and caches its image
 * and name views in a ViewHolder tag. Each bind then sets the name and has BitmapUtils load
 * getLinks into the image. The list is read live, so its owner must notify the adapter after
 * changing it.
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
import com.solriza.android.bean.NearChatBean;

import java.util.List;

/**
 * 近聊 chat group rows: the group's image and name.
 */
public class ChatGroupInfoAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private BitmapUtils bitmapUtils;
	/**
	 * The same list object the caller passed in.
	 */
	List<NearChatBean> list;

	public ChatGroupInfoAdapter(Context context, List<NearChatBean> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.chat_group_item, parent, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.chat_group_image);
			holder.name = (TextView) convertView.findViewById(R.id.chat_group_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position).getName());
		// getLinks is passed straight to BitmapUtils as the image source for this recycled
		// ImageView.
		bitmapUtils.display(holder.icon, list.get(position).getLinks());
		return convertView;
	}

	/**
	 * Set as the tag on first inflation so that later binds skip findViewById.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
