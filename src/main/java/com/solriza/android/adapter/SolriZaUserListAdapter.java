/*
 * Binds NearChatBean records to rows of activity_nearbaruser_list_item, showing age, last-visit
 * time, a gender symbol, a location name, nickname, autograph, an image and a distance. The area
 * and xiaoquid given to the constructor decide per row whether the home or the work location is
 * shown. When the record has no location name, the name is looked up through UserDao by area code.
 * BitmapUtils loads each image asynchronously and a callback sets it as the view background. Each
 * row's views are cached in a ViewHolder kept as the row's tag.
 */
package com.solriza.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.solriza.android.R;
import com.solriza.android.bean.NearChatBean;
import com.solriza.android.dao.UserDao;
import com.solriza.android.tools.SolriZaDateTimeUtils;

import java.util.List;

/**
 * 酒吧用户列表数据适配器
 * 
 */
public class SolriZaUserListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	Context context;
	List<NearChatBean> list;
	String area;
	String xiaoquid;
	BitmapUtils bitmapUtils;
	UserDao userDao;
	/**
	 * Keeps area and xiaoquid for the home/work choice in getView; xiaoquid "0" switches that
	 * choice to matching by area code instead of by xiaoqu id.
	 */
	@SuppressWarnings("static-access")
	public SolriZaUserListAdapter(Context context, List<NearChatBean> list,
			String area, String xiaoquid) {
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.area = area;
		this.xiaoquid = xiaoquid;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.app_icon);
		bitmapUtils.configDefaultLoadingImage(R.color.lightgrey);
		userDao = new UserDao(context);
	}

	@Override
	public int getCount() {
		// Both branches return list.size(), so an empty list gives zero rows.
		return list.size() > 0 ? list.size() : 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// findViewById runs only when a row is first inflated; a recycled row takes its views from
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.activity_nearbaruser_list_item, null);
			// 获取到activity_nearbaruser_list_item布局文件中的各个控件对象
			holder.age = (TextView) convertView.findViewById(R.id.userlist_age);
			holder.nickname = (TextView) convertView
					.findViewById(R.id.userlist_item_tv);
			holder.areato = (ImageView) convertView
					.findViewById(R.id.userlist_barzhu_iv);
			holder.gendertext = (TextView) convertView
					.findViewById(R.id.userlist_gender_txt);
			holder.length = (TextView) convertView
					.findViewById(R.id.userlist_km);
			holder.time = (TextView) convertView.findViewById(R.id.userlist_mm);
			holder.auto = (TextView) convertView
					.findViewById(R.id.userlist_auto);
			holder.userlist_location=(TextView) convertView.findViewById(R.id.userlist_location);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.age.setText(list.get(position).getAge() + "");
		// A null or empty last-visit time shows "0mm" instead of a formatted time.
		if (!TextUtils.isEmpty(list.get(position).getLastvisittime())) {
			holder.time.setText(SolriZaDateTimeUtils.formatDateTime(list.get(
					position).getLastvisittime()));
		} else {
			holder.time.setText("0mm");
		}

		// Only the exact value "M" gets the male symbol; every other value gets the female one.
		if (list.get(position).getGender().equals("M")) {
			holder.gendertext.setText("\u2642");
		} else {
			holder.gendertext.setText("\u2640");
		}
		// Home is shown when xiaoquid is "0" and the home area contains area, or when xiaoquid is
		// not "0" and equals the home xiaoqu; otherwise the work location is shown. For example,
		// with area "A1", xiaoquid "0" and home area "A1B2", the home name is used.
		if ((list.get(position).getHomearea().contains(area) && xiaoquid.equals("0"))
				|| (xiaoquid.equals(list.get(position).getHomexiaoqu())&& !xiaoquid.equals("0"))) {
			String homename=list.get(position).getHomexqname();
			if(TextUtils.isEmpty(homename)){
				// With no stored name, the area name comes from the UserDao lookup of the home
				// area code.
				homename=userDao.getArea(list.get(position).getHomearea()).getAreaname();
			}
			holder.userlist_location.setText(homename);
		} else {
			String workname=list.get(position).getWorkxqname();
			if(TextUtils.isEmpty(workname)){
				// Same fallback for the work side, using the work area code.
				workname=userDao.getArea(list.get(position).getWorkarea()).getAreaname();
			}
			holder.userlist_location.setText(workname);
		}
		
		holder.nickname.setText(list.get(position).getName());
		holder.auto.setText(list.get(position).getAutograph());

		// A new default display config is made for every row that is bound.
		BitmapDisplayConfig mConfig = new BitmapDisplayConfig();
		bitmapUtils.display(holder.areato, list.get(position).getLinks(),
				mConfig,
				new BitmapLoadCallBack<ImageView>() {
					@SuppressWarnings("deprecation")
					@Override
					public void onLoadCompleted(ImageView imageView, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						// The loaded bitmap goes in as the background, not the image source.
						Drawable drawable = new BitmapDrawable(bitmap);
						imageView.setBackground(drawable);
					}

					@Override
					public void onLoadFailed(ImageView container, String uri,
							Drawable drawable) {
						// A failed load leaves item_bg as the background.
						container.setBackgroundResource(R.drawable.item_bg);
					}
				});

		// An empty distance shows "0km"; otherwise "km" is appended, so "1.5" shows as "1.5km".
		if (TextUtils.isEmpty(list.get(position).getDistance())) {
			holder.length.setText("0km");
		} else {
			holder.length.setText(list.get(position).getDistance() + "km");
		}
		return convertView;
	}

	/**
	 * Holds one row's views so they are looked up once per inflated row.
	 */
	static class ViewHolder {
		TextView nickname;
		TextView auto;
		ImageView areato;
		TextView age;
		TextView gendertext;
		TextView length;
		TextView time;
		TextView userlist_location;
	}
}
