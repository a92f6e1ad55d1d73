/*
 * Lists PosTypeListBean names in name_item rows and marks the row at selectPos as chosen. getView
 * works out the highlight again on every bind. To move the choice, the caller sets setSelectPos
 * and then calls notifyDataSetChanged; setSelectPos does not redraw by itself.
 */
package com.solriza.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solriza.android.R;
import com.solriza.android.bean.PosTypeListBean;

import java.util.List;

/**
 * 职业 types: one name a row; the selected row stands out in white with red text against the grey
 * list.
 */
public class OccupationListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	List<PosTypeListBean> list;
	/**
	 * Index of the highlighted row; a value outside 0..count-1, such as -1, highlights no row.
	 */
	private int selectPos;

	public OccupationListAdapter(Context context, List<PosTypeListBean> list, int selectPos) {
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.selectPos = selectPos;
	}

	public void setSelectPos(int selectPos) {
		this.selectPos = selectPos;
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
		TextView name = (TextView) convertView.findViewById(R.id.name_item_text);
		name.setText(list.get(position).getPosname());
		boolean selected = position == selectPos;
		// Both colours are set in either case because a recycled row may have been the selected
		// one; for example, with selectPos 3, a row reused from position 3 for position 5 goes
		// back to transparent with the normal text colour.
		name.setBackgroundColor(selected ? Color.WHITE : Color.TRANSPARENT);
		name.setTextColor(selected ? 0xFFE64340 : 0xFF333333);
		return convertView;
	}
}
