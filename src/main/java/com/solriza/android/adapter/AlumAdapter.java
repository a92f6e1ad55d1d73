/*
 * Binds each path to a recycled cell, loads the bitmap with BitmapUtils and sets the image height
 * from the grid's column width. Selection lives only in selectItems and is keyed by path. Every
 * bind therefore recomputes the check mark and replaces the click listener.
 */
package com.solriza.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.solriza.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册 grid: square cells of the grid's column width showing the images at the given paths;
 * tapping a cell selects or unselects it. getSelectItems gives the selected paths in the order
 * they were picked.
 */
public class AlumAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private BitmapUtils bitmapUtils;
	private List<String> list;
	private GridView gridView;
	/**
	 * Paths appear in tap order. A path is added only when removing it failed, so it never appears
	 * twice.
	 */
	private ArrayList<String> selectItems = new ArrayList<String>();

	public AlumAdapter(Context context, List<String> list, GridView gridView, int items) {
		this.layoutInflater = LayoutInflater.from(context);
		this.bitmapUtils = new BitmapUtils(context);
		this.list = list;
		this.gridView = gridView;
	}

	/**
	 * Returns the adapter's own list, which later taps keep changing.
	 */
	public ArrayList<String> getSelectItems() {
		return selectItems;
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
			convertView = layoutInflater.inflate(R.layout.alum_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.alum_item_image);
		final CheckBox check = (CheckBox) convertView.findViewById(R.id.alum_item_check);
		// The column width is 0 before the grid has been laid out; until then the image keeps its
		// inflated height.
		if (gridView.getColumnWidth() > 0) {
			image.getLayoutParams().height = gridView.getColumnWidth();
		}
		final String path = list.get(position);
		bitmapUtils.display(image, path);
		check.setChecked(selectItems.contains(path));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// remove returns false when the path was not selected, so one tap either unselects
				// or appends it.
				if (!selectItems.remove(path)) {
					selectItems.add(path);
				}
				check.setChecked(selectItems.contains(path));
			}
		});
		return convertView;
	}
}
