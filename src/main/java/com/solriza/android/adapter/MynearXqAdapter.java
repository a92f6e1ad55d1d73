/*
 * Shows a list of XiaoQuListBean rows using the same mynear_item layout and divider rules as the
 * area list, with getXiaoquname as the label and the distance suffixed by "km". Views are reused
 * through a ViewHolder stored in the row's tag. The position alone decides which of the three
 * divider views are visible.
 */
package com.solriza.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solriza.android.R;
import com.solriza.android.bean.XiaoQuListBean;

import java.util.List;

public class MynearXqAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	Context context;
	List<XiaoQuListBean> list;
	public MynearXqAdapter(Context context, List<XiaoQuListBean> list) {
		this.layoutInflater=LayoutInflater.from(context);
		this.context=context;
		this.list=list;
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
		// Only a fresh row is inflated, and its five views are looked up once. Recycled rows read
		// them back from the tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=layoutInflater.inflate(R.layout.mynear_item, null);
			holder.areaname=(TextView) convertView.findViewById(R.id.areaname);
			holder.topdivider=(TextView) convertView.findViewById(R.id.topdivider);
			holder.distance=(TextView) convertView.findViewById(R.id.distance);
			holder.botttomdivider=(TextView)convertView.findViewById(R.id.botttomdivider);
			holder.botttomdividerpadding=(TextView)convertView.findViewById(R.id.botttomdividerpadding);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.areaname.setText(list.get(position).getXiaoquname());
		holder.distance.setText(list.get(position).getDistance()+"km");
		// The first-row check comes first, so a single-row list shows the top and padded bottom
		// dividers. For 4 rows, row 0 shows top plus padded, rows 1 and 2 padded only, and row 3
		// the full bottom divider. Every divider is set in every branch, so a recycled row never
		// keeps dividers from its previous position.
		if(position==0){
			holder.topdivider.setVisibility(View.VISIBLE);
			holder.botttomdividerpadding.setVisibility(View.VISIBLE);
			holder.botttomdivider.setVisibility(View.INVISIBLE);
		}else if(position==list.size()-1){
			holder.topdivider.setVisibility(View.INVISIBLE);
			holder.botttomdividerpadding.setVisibility(View.INVISIBLE);
			holder.botttomdivider.setVisibility(View.VISIBLE);
		}else{
			holder.topdivider.setVisibility(View.INVISIBLE);
			holder.botttomdividerpadding.setVisibility(View.VISIBLE);
			holder.botttomdivider.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	static class ViewHolder{
		TextView areaname;
		TextView topdivider;
		TextView distance;
		TextView botttomdivider;
		TextView botttomdividerpadding;
	}
}
