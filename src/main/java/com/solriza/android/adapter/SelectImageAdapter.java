/*
 * Backs a grid of image paths for picking photos, showing at most nine cells. The constructor sets
 * up a BitmapUtils loader with placeholder colors. Then getView fills each reused cell: it loads
 * the image at that path into the image view, or shows an add button on the last list entry.
 */
package com.solriza.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.solriza.android.R;

import java.util.List;

/**
 * 选择图片
 * 
 */
@SuppressLint("NewApi")
public class SelectImageAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	Context context;
	List<String> list;
	BitmapUtils mBitmapUtils;

	public SelectImageAdapter(Context context, List<String> list) {
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		if (mBitmapUtils == null) {
			mBitmapUtils = new BitmapUtils(context);
			// Loading and failure both use the same color resource, so a cell looks the same while
			// its image loads and after a failed load.
			mBitmapUtils.configDefaultLoadFailedImage(R.color.lightgry);
			mBitmapUtils.configDefaultLoadingImage(R.color.lightgry);
		}
	}

	@Override
	public int getCount() {
		// Caps the grid at nine cells: a list of 12 paths shows positions 0–8, and a list of 4
		// shows all four.
		return list.size() < 9 ? list.size() : 9;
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
		// Uses SolriZaAdapter.ViewHolder for its select_image and select_delete fields.
		SolriZaAdapter.ViewHolder holder = null;
		if (convertView == null) {
			holder = new SolriZaAdapter.ViewHolder();
			convertView = layoutInflater
					.inflate(R.layout.selectimage_item, null);
			holder.select_image = (TextView) convertView
					.findViewById(R.id.select_image);
			holder.select_delete = (TextView) convertView
					.findViewById(R.id.select_delete);
			convertView.setTag(holder);
		} else {
			holder = (SolriZaAdapter.ViewHolder) convertView.getTag();
		}
		// Stores the path string for this position on the image view as its tag.
		holder.select_image.setTag(list.get(position));
		// The last list entry is drawn as the add slot rather than a photo. With 4 entries,
		// positions 0–2 load their paths, and position 3 shows add_photo with the delete view
		// hidden.
		if (position == list.size() - 1) {
			holder.select_image.setBackground(context.getResources().getDrawable(R.drawable.add_photo));
			holder.select_delete.setVisibility(View.INVISIBLE);
		} else {
			// A null path is passed to the loader as an empty string.
			mBitmapUtils.display(holder.select_image,
					list.get(position) == null ? "" : list.get(position));
			holder.select_delete.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
}
