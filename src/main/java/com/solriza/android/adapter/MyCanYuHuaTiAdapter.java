/*
 * Lists topic rows showing a title, floor, post time, emoji-rendered content, a header image and
 * an optional photo area, plus a checkbox for picking a single row. getView binds each TopicBean
 * into a cached ViewHolder. The number of photos chooses between one ImageView and a grid backed
 * by the inner ImageAdapter, which borrows the outer LayoutInflater and BitmapUtils. Tapping a
 * photo opens PreViewActivity with the topic's photo list and the tapped index. Checkbox
 * visibility is set through settag, and the selection lives in map, read through getchecks and
 * emptied by clear.
 */
package com.solriza.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.solriza.android.R;
import com.solriza.android.bean.SolriZaPhotoBean;
import com.solriza.android.bean.TopicBean;
import com.solriza.android.hxutils.SmileUtils;
import com.solriza.android.iviews.GridViewUtils;
import com.solriza.android.iviews.WithScrollGridView;
import com.solriza.android.nearbaraction.PreViewActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class MyCanYuHuaTiAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	Context context;
	List<TopicBean> list;
	BitmapUtils mBitmapUtils;
	/**
	 * Decides whether each row's checkbox is shown when that row is bound.
	 */
	private boolean showCheck = false;
	/**
	 * Keys are row positions, and a non-null value means the row is checked. At most one key holds
	 * true after a check, because checking first sets every position to null. Unchecking stores
	 * null instead of removing the key.
	 */
	private Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

	public MyCanYuHuaTiAdapter(Context context, List<TopicBean> list) {
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		mBitmapUtils = new BitmapUtils(context);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.item_bg);
		mBitmapUtils.configDefaultLoadingImage(R.color.lightgry);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds one topic's photos into grid cells. It declares no inflater or BitmapUtils of its own
	 * and uses the enclosing adapter's fields.
	 */
	class ImageAdapter extends BaseAdapter {
		Context context;
		List<SolriZaPhotoBean> list;

		public ImageAdapter(Context context, List<SolriZaPhotoBean> list) {
			// Assigns the enclosing adapter's layoutInflater, since this inner class declares none
			// of its own.
			layoutInflater = LayoutInflater.from(context);
			this.context = context;
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.nearbarimage_item, null);
				holder.solriza_simage = (TextView) convertView
						.findViewById(R.id.solriza_simage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The getLink value is stored on the cell's tag, while the getLinkS value is what gets
			// loaded and shown. A null getLinkS is passed as the empty string.
			holder.solriza_simage.setTag(list.get(position).getLink());
			mBitmapUtils.display(holder.solriza_simage,
					list.get(position).getLinkS() == null ? "" : list.get(
							position).getLinkS(),
					new BitmapLoadCallBack<View>() {
						@SuppressLint("NewApi")
						@Override
						public void onLoadCompleted(View image, String url,
								Bitmap bitmap, BitmapDisplayConfig config,
								BitmapLoadFrom from) {
							try {
								// Writes to the holder captured when this cell was bound, not to
								// the image argument, using a centered square crop of the bitmap.
								// Any exception here is printed and the cell keeps its previous
								// background.
								holder.solriza_simage
										.setBackgroundDrawable(centerBitmap(bitmap));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onLoadFailed(View image, String url,
								Drawable drawable) {
							image.setBackgroundResource(R.color.lightgry);

						}
					});
			return convertView;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.canyu_huati_item,
					null);
			holder.huati_item_title = (TextView) convertView
					.findViewById(R.id.huati_item_title);
			holder.huati_item_loushu = (TextView) convertView
					.findViewById(R.id.huati_item_loushu);
			holder.huati_item_time = (TextView) convertView
					.findViewById(R.id.huati_item_time);
			holder.huati_item_user_name = (TextView) convertView
					.findViewById(R.id.huati_item_user_name);
			holder.nearbaritem_collect = (TextView) convertView
					.findViewById(R.id.nearbaritem_collect);
			holder.nearbaritem_commitcount = (TextView) convertView
					.findViewById(R.id.nearbaritem_commitcount);
			holder.huati_item_header = (TextView) convertView
					.findViewById(R.id.huati_item_header);
			holder.nearbaritem_check = (CheckBox) convertView
					.findViewById(R.id.nearbaritem_check);
			holder.huati_item_user_single_img = (ImageView) convertView
					.findViewById(R.id.huati_item_user_single_img);
			holder.huati_item_user_gridview = (WithScrollGridView) convertView
					.findViewById(R.id.huati_item_user_gridview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The listener is replaced on every bind so it captures this row's current position.
		// Because it is attached before setChecked below, a state change made while binding also
		// runs it, which rewrites map to the state it already held for this position.
		holder.nearbaritem_check
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// For example, with 5 rows and row 1 checked, checking row 3 sets keys 0
						// to 4 to null, then sets 3 to true. notifyDataSetChanged then rebinds
						// every row, so row 1's box appears unchecked.
						if (isChecked) {
							map.clear();
							for (int i = 0; i < list.size(); i++) {
								map.put(i, null);
							}
							map.put(position, true);
						} else {
							map.put(position, null);
						}
						MyCanYuHuaTiAdapter.this.notifyDataSetChanged();
					}
				});
		// Positions never touched are absent from map, read as null, and so show unchecked.
		holder.nearbaritem_check.setChecked(map.get(position) != null);
		if (showCheck) {
			holder.nearbaritem_check.setVisibility(View.VISIBLE);
		} else {
			holder.nearbaritem_check.setVisibility(View.GONE);
		}

		if (TextUtils.isEmpty(list.get(position).getTopictitle())) {
			holder.huati_item_title.setVisibility(View.GONE);
		} else {
			holder.huati_item_title.setVisibility(View.VISIBLE);
			holder.huati_item_title.setText(list.get(position).getTopictitle());
		}
		// A floor number gets the 楼 suffix; a null floor gives an empty label.
		holder.huati_item_loushu
				.setText(list.get(position).getFloor() == null ? ""
						: list.get(position).getFloor() + "楼");
		holder.huati_item_time
				.setText(list.get(position).getPosttime() == null ? ""
						: list.get(position).getPosttime());

		// A null content is passed to SmileUtils as "". The text view is then hidden whenever the
		// content is empty.
		Spannable span = SmileUtils.getSmiledText(context,
				list.get(position).getContent() == null ? "" : list.get(position).getContent());
		if (TextUtils.isEmpty(list.get(position).getContent())) {
			holder.huati_item_user_name.setVisibility(View.GONE);
		} else {
			holder.huati_item_user_name.setVisibility(View.VISIBLE);
			holder.huati_item_user_name.setText(span,TextView.BufferType.SPANNABLE);
		}		

		// The header is a TextView, and BitmapUtils loads the getPhoto value into it.
		mBitmapUtils.display(holder.huati_item_header, list.get(position)
				.getPhoto());

		// The photo count selects the layout. One photo uses the single ImageView, 2 or 4 photos
		// use a two-column grid, and 5 or more use a three-column grid. Zero, three or a null list
		// hide both views. For example, 4 photos form a 2x2 grid and 6 form two rows of three.
		if (list.get(position).getPhotos() != null
				&& (list.get(position).getPhotos().size() == 1)) {
			mBitmapUtils.display(holder.huati_item_user_single_img, list.get(
					position).getPhotos().get(0).getLink());
			holder.huati_item_user_single_img.setVisibility(View.VISIBLE);
			holder.huati_item_user_gridview.setVisibility(View.GONE);
		} else if (list.get(position).getPhotos() != null
				&& (list.get(position).getPhotos().size() == 4 || list.get(
						position).getPhotos().size() == 2)) {
			try {
				ImageAdapter myadapter = new ImageAdapter(context, list.get(position).getPhotos());
				holder.huati_item_user_gridview.setAdapter(myadapter);
				holder.huati_item_user_gridview.setVisibility(View.VISIBLE);
				holder.huati_item_user_single_img.setVisibility(View.GONE);
				GridViewUtils.updateGridViewLayoutParams(holder.huati_item_user_gridview, 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (list.get(position).getPhotos() != null
				&& list.get(position).getPhotos().size() > 3 && list.get(position).getPhotos().size() != 4) {
			try {
				ImageAdapter myadapter = new ImageAdapter(context,list.get(position).getPhotos());
				holder.huati_item_user_gridview.setAdapter(myadapter);
				GridViewUtils.updateGridViewLayoutParams(holder.huati_item_user_gridview, 3);
				holder.huati_item_user_gridview.setVisibility(View.VISIBLE);
				holder.huati_item_user_single_img.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			holder.huati_item_user_gridview.setVisibility(View.GONE);
			holder.huati_item_user_single_img.setVisibility(View.GONE);
		}

		// Opens the preview at index 0 with the topic's whole photo list. The "seralid" extra
		// joins the topic id and user id with no separator, so 12 and 34 give "1234". Any
		// exception while building or starting the intent is printed, and the tap does nothing
		// else.
		holder.huati_item_user_single_img
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							Intent iteIntent = new Intent(context,
									PreViewActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString(
									"seralid",
									list.get(position).getTopicid() + ""
											+ list.get(position).getUserid());
							bundle.putSerializable("linklist",
									(Serializable) list.get(position)
											.getPhotos());
							bundle.putInt("selected", 0);
							iteIntent.putExtras(bundle);
							context.startActivity(iteIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		holder.huati_item_user_gridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// position is the outer topic row and itemPosition is the tapped grid cell.
					// Passing itemPosition as "selected" makes the preview start on that photo.
					public void onItemClick(AdapterView<?> adapterView,
							View view, int itemPosition, long lon) {
						Intent iteIntent = new Intent(context,
								PreViewActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString(
								"seralid",
								list.get(position).getTopicid() + ""
										+ list.get(position).getUserid());
						bundle.putSerializable("linklist",(Serializable) list.get(position).getPhotos());
						bundle.putInt("selected", itemPosition);
						iteIntent.putExtras(bundle);
						context.startActivity(iteIntent);
					}
				});
		return convertView;
	}

	static class ViewHolder {
		CheckBox nearbaritem_check;
		TextView huati_item_title;
		TextView huati_item_loushu;
		TextView huati_item_time;
		TextView huati_item_user_name;
		TextView nearbaritem_collect;
		TextView nearbaritem_commitcount;
		TextView huati_item_header;
		ImageView huati_item_user_single_img;
		WithScrollGridView huati_item_user_gridview;
		TextView solriza_simage;
	}

	/**
	 * Only updates the flag. Rows already on screen keep their old checkbox visibility until they
	 * are bound again.
	 */
	public void settag(boolean showCheck) {
		this.showCheck = showCheck;
	}

	/**
	 * Returns the live map rather than a copy, so callers see later toggles. Only keys with a
	 * non-null value count as checked.
	 */
	public Map<Integer, Boolean> getchecks() {
		return map;
	}

	/**
	 * Empties every selection without calling notifyDataSetChanged, so visible checkboxes keep
	 * their state until rebound.
	 */
	public void clear() {
		map.clear();
	}

	/**
	 * 根据手机的分辨率将dp/dip的单位转成px(像素)
	 */
	public int Dp2Px(float dpvalue) {
		float scale = this.context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel by adding 0.5 before truncating.
		return (int) (dpvalue * scale + 0.5f);
	}

	/**
	 * Scales with one factor so the longer side becomes Dp2Px(100) pixels and the aspect ratio is
	 * kept. At density 2 the target is 200, so a 400x300 bitmap scales by 0.5 to 200x150.
	 */
	private Bitmap zoomImage(Bitmap bgimage) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		float size = 0;
		if (width >= height) {
			size = Dp2Px(100) / width;
		} else {
			size = Dp2Px(100) / height;
		}
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 缩放图片动作
		matrix.postScale(size, size);
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
	}

	// Crops the bitmap to a centered square.
	private Drawable centerBitmap(Bitmap bitmap) {
		// Crops the middle square along the longer side. A 600x400 bitmap gives x=100, y=0 and a
		// 400x400 crop. With 601x400, integer division also gives x=100. A null bitmap or any
		// exception returns null.
		try {
			Bitmap newBitmap = null;
			if (bitmap == null) {
				return null;
			}
			int wid = bitmap.getWidth();
			int high = bitmap.getHeight();
			int x = 0;
			int y = 0;
			if (wid > high) {
				x = (wid - high) / 2;
				y = 0;
				wid = high;
			} else {
				x = 0;
				y = (high - wid) / 2;
				high = wid;
			}
			newBitmap = Bitmap.createBitmap(bitmap, x, y, wid, high);
			return new BitmapDrawable(newBitmap);
		} catch (Exception e) {
			return null;
		}
	}
}
