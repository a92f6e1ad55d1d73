/*
 * Binds a list of topic replies to row views: each row shows the poster's avatar, name, a relative
 * time label, emoji-rendered text, a floor number, an optional quoted reply and a vertical strip
 * of photos loaded through xUtils BitmapUtils. getView reuses rows through a ViewHolder stored as
 * the view tag, and on every call it resets visibility and clears the photo strip so a recycled
 * row keeps nothing from its previous item. Tapping a photo opens PreViewActivity with the item's
 * photo list and the tapped index, and tapping the avatar opens UserInfoActivity. formatDateTime
 * and zoomImage build the time label and scale photos, and the inner ImageAdapter borrows the
 * outer inflater, bitmap loader and width.
 */
package com.solriza.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.solriza.android.R;
import com.solriza.android.bean.SolriZaPhotoBean;
import com.solriza.android.bean.TopicbackBean;
import com.solriza.android.hxutils.SmileUtils;
import com.solriza.android.iviews.WithScrollGridView;
import com.solriza.android.nearbaraction.PreViewActivity;
import com.solriza.android.nearchataction.UserInfoActivity;
import com.solriza.android.tools.SharedUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TopicbackAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	Context context;
	List<TopicbackBean> list;
	private String userid = "0";
	private SharedUtils sharedUtils;
	/**
	 * Width passed in by the caller and used to size photos: the row strip targets (width-60)
	 * scaled by 0.86 and 0.85, and ImageAdapter uses (width-70)*0.75.
	 */
	private int width = 0;
	/**
	 * Reassigned to each new photo view built in getView, so after a bind it refers to the last
	 * photo of that row.
	 */
	private ImageView imageView;
	private int clickindex = 0;
	/**
	 * One loader shared by the row strip and by ImageAdapter, so both get the placeholders
	 * configured in the constructor.
	 */
	BitmapUtils mBitmapUtils;

	public TopicbackAdapter(Context context, List<TopicbackBean> list,
			int width, ImageView imageView) {
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.width = width;
		this.imageView = imageView;
		mBitmapUtils = new BitmapUtils(context);
		// Failed loads show item_bg and pending loads show the lightgry colour until the bitmap
		// arrives.
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.item_bg);
		mBitmapUtils.configDefaultLoadingImage(R.color.lightgry);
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
		// The position doubles as the id, so ids follow list order rather than any field of the
		// bean.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A row is inflated only when no recycled view is offered; otherwise the holder saved in
		// its tag gives the child views without another findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.topic_item, null);
			holder.topic_item_header = (TextView) convertView
					.findViewById(R.id.topic_item_header);
			holder.topic_item_barname = (TextView) convertView
					.findViewById(R.id.topic_item_barname);
			holder.topic_item_time = (TextView) convertView
					.findViewById(R.id.topic_item_time);
			holder.topic_item_content = (TextView) convertView
					.findViewById(R.id.topic_item_content);
			holder.topic_item_floor = (TextView) convertView
					.findViewById(R.id.topic_item_floor);
			holder.topic_item_back = (TextView) convertView
					.findViewById(R.id.topic_item_back);
			holder.topic_item_back_content = (TextView) convertView
					.findViewById(R.id.topic_item_back_content);
			holder.topic_item_img = (ImageView) convertView
					.findViewById(R.id.topic_item_img);
			holder.topic_item_grid = (WithScrollGridView) convertView
					.findViewById(R.id.topic_item_grid);
			holder.topic_image_linear = (LinearLayout) convertView
					.findViewById(R.id.topic_image_linear);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mBitmapUtils.display(holder.topic_item_header, list.get(position)
				.getPhoto());
		holder.topic_item_barname.setText(list.get(position).getUsername());
		holder.topic_item_time.setText(formatDateTime(list.get(position)
				.getUpdatetime()));
		// The else branch is needed because rows are recycled: without hiding the view, an empty
		// reply would show the previous item's text.
		if (!TextUtils.isEmpty(list.get(position).getContent())) {
			holder.topic_item_content.setVisibility(View.VISIBLE);
			Spannable mSpannable = SmileUtils.getSmiledText(context, list
					.get(position).getContent());
			holder.topic_item_content.setText(mSpannable,
					TextView.BufferType.SPANNABLE);
		} else {
			holder.topic_item_content.setVisibility(View.GONE);
		}
		holder.topic_item_floor.setText(list.get(position).getFloor() + "楼");
		// A reply id of "0" marks a post that quotes no one; equals is called on the value, so
		// getToreplyid must not return null.
		if (!list.get(position).getToreplyid().equals("0")) {
			holder.topic_item_back.setVisibility(View.VISIBLE);
			holder.topic_item_back.setText("回复 "
					+ list.get(position).getToreplyfloor() + "楼 "
					+ list.get(position).getToreplyusername());
			holder.topic_item_back_content.setVisibility(View.VISIBLE);
			Spannable mSpannable = SmileUtils.getSmiledText(context, list
					.get(position).getToreplycontent());
			holder.topic_item_back_content.setText(mSpannable,
					TextView.BufferType.SPANNABLE);

		} else {
			holder.topic_item_back.setVisibility(View.GONE);
			holder.topic_item_back_content.setVisibility(View.GONE);
		}
		// Both are hidden before the strip is rebuilt; photos go only into topic_image_linear.
		holder.topic_item_img.setVisibility(View.GONE);
		holder.topic_item_grid.setVisibility(View.GONE);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Bottom margin in pixels separates stacked photos; the same params object is passed to
		// every addView in the loop.
		Params.setMargins(0, 0, 0, 10);
		BitmapDisplayConfig mconConfig = new BitmapDisplayConfig();
		// Clearing first stops a recycled row from piling new photos on top of those from its last
		// item.
		holder.topic_image_linear.removeAllViews();
		for (int i = 0; i < list.get(position).getPhotos().size(); i++) {
			imageView = new ImageView(context);
			clickindex = i;
			// The view id is the photo's index, which the click handler reads back as the selected
			// index, e.g. the third photo gets id 2 and opens the preview at 2.
			imageView.setId(i);
			imageView.setTag(list.get(position).getPhotos().get(i).getLink());
			mBitmapUtils.display(imageView, list.get(position).getPhotos()
					.get(i).getLink(), mconConfig,
					new BitmapLoadCallBack<ImageView>() {

						@Override
						public void onLoadCompleted(ImageView arg0, String arg1,
								Bitmap bitmap,
								BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
							// Target size for a width of 720 is 660*0.86=567.6 by 660*0.85=561;
							// zoomImage divides both by the source width, so a 1000x500 bitmap
							// comes out about 568x281.
							arg0.setImageBitmap(zoomImage(bitmap,(width-60)*0.86,(width-60)*0.85));
						}

						@Override
						public void onLoadFailed(ImageView arg0, String arg1,
								Drawable arg2) {
							// On failure the placeholder stays and a light grey background marks
							// the slot.
							arg0.setBackgroundColor(Color.LTGRAY);
						}
					});
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent iteIntent;
					Bundle bundle;
					// Every branch builds the same intent and only the selected index differs;
					// since default passes v.getId(), the index always equals the tapped view's
					// id.
					switch (v.getId()) {
					case 0:
						iteIntent = new Intent(context, PreViewActivity.class);
						bundle = new Bundle();
						// The preview key joins topic id, user id and reply id with no separator,
						// e.g. 12, 7 and 3 give "1273".
						bundle.putString("seralid", list.get(position)
								.getTopicid() + ""
								+ list.get(position).getUserid() + list.get(position).getReplyid());
						// The cast throws ClassCastException unless the list object returned by
						// getPhotos implements Serializable.
						bundle.putSerializable("linklist", (Serializable) list
								.get(position).getPhotos());
						bundle.putInt("selected", 0);
						iteIntent.putExtras(bundle);
						context.startActivity(iteIntent);
						break;
					case 1:
						iteIntent = new Intent(context, PreViewActivity.class);
						bundle = new Bundle();
						bundle.putString("seralid", list.get(position)
								.getTopicid() + ""
								+ list.get(position).getUserid() + list.get(position).getReplyid());
						bundle.putSerializable("linklist", (Serializable) list
								.get(position).getPhotos());
						bundle.putInt("selected", 1);
						iteIntent.putExtras(bundle);
						context.startActivity(iteIntent);
						break;
					case 2:
						iteIntent = new Intent(context, PreViewActivity.class);
						bundle = new Bundle();
						bundle.putString("seralid", list.get(position)
								.getTopicid() + ""
								+ list.get(position).getUserid() + list.get(position).getReplyid());
						bundle.putSerializable("linklist", (Serializable) list
								.get(position).getPhotos());
						bundle.putInt("selected", 2);
						iteIntent.putExtras(bundle);
						context.startActivity(iteIntent);
						break;
					case 3:
						iteIntent = new Intent(context, PreViewActivity.class);
						bundle = new Bundle();
						bundle.putString("seralid", list.get(position)
								.getTopicid() + ""
								+ list.get(position).getUserid() + list.get(position).getReplyid());
						bundle.putSerializable("linklist", (Serializable) list
								.get(position).getPhotos());
						bundle.putInt("selected", 3);
						iteIntent.putExtras(bundle);
						context.startActivity(iteIntent);
						break;

					default:
						iteIntent = new Intent(context, PreViewActivity.class);
						bundle = new Bundle();
						bundle.putString("seralid", list.get(position)
								.getTopicid() + ""
								+ list.get(position).getUserid() + list.get(position).getReplyid());
						bundle.putSerializable("linklist", (Serializable) list
								.get(position).getPhotos());
						bundle.putInt("selected", v.getId());
						iteIntent.putExtras(bundle);
						context.startActivity(iteIntent);
						break;
					}
				}
			});
			holder.topic_image_linear.addView(imageView, Params);
		}

		// Opens the preview at the first photo of this item; the view itself was hidden above.
		holder.topic_item_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, PreViewActivity.class);
				Bundle b = new Bundle();
				b.putString("seralid",
						list.get(position).getTopicid() + ""
								+ list.get(position).getUserid() + list.get(position).getReplyid());
				b.putSerializable("linklist", (Serializable) list
						.get(position).getPhotos());
				b.putInt("selected", 0);
				i.putExtras(b);
				context.startActivity(i);
			}
		});

		// Passes the poster's id and nickname so the profile screen can show them.
		holder.topic_item_header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("userId", list.get(position).getUserid());
				intent.putExtra("usernick", list.get(position).getUsername());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Crops the largest centred square; for a 400x300 bitmap the side is 300 and the crop starts
	 * at x=50, y=0. Returns null for a null bitmap or when cropping throws.
	 */
	private Drawable centerSquareScaleBitmap(Bitmap bitMap) {
		if (bitMap == null) {
			return null;
		}
		Drawable drawable = null;
		try {
			int w = bitMap.getWidth();
			int h = bitMap.getHeight();
			int wh = w > h ? h : w;// 裁切后所取的正方形区域边长
			int retX = w > h ? (w - h) / 2 : 0;// 基于原图，取正方形左上角x坐标
			int retY = w > h ? 0 : (h - w) / 2;
			Bitmap pResizeBmp = Bitmap.createBitmap(bitMap, retX, retY, wh, wh);
			drawable = new BitmapDrawable(pResizeBmp);
		} catch (Exception e) {

		}
		return drawable;
	}

	/**
	 * Shared by both adapters. ImageAdapter only uses solriza_report_image.
	 */
	static class ViewHolder {
		TextView topic_item_header;
		TextView topic_item_barname;
		TextView topic_item_time;
		TextView topic_item_content;
		TextView topic_item_floor;
		TextView topic_item_back;
		TextView topic_item_back_content;
		ImageView topic_item_img;// 图片
		WithScrollGridView topic_item_grid;
		LinearLayout topic_image_linear;
		TextView solriza_simage;
		ImageView solriza_report_image;
	}

	/**
	 * 格式化日期与时间（今天、昨天，去年以内省略年份）
	 * 
	 * @param datetime
	 *            格式：yyyy-MM-dd HH:mm
	 * @return 格式化后的时间，空值返回空串
	 */
	private String formatDateTime(String datetime) {
		// Parsing only succeeds for text in exactly this pattern, which also gives the space split
		// and first dash used below.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Null or empty input returns an empty string.
		if (datetime == null || "".equals(datetime)) {
			datetime = "";
		} else {
			Date date = null;
			try {
				date = format.parse(datetime);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			Calendar current = Calendar.getInstance();

			// Midnight of the current day, the lower bound for the "today" label.
			Calendar today = Calendar.getInstance();
			today.set(Calendar.YEAR, current.get(Calendar.YEAR));
			today.set(Calendar.MONTH, current.get(Calendar.MONTH));
			today.set(Calendar.DAY_OF_MONTH, current.get(Calendar.DATE));
			// Calendar.HOUR——12小时制的小时数 Calendar.HOUR_OF_DAY——24小时制的小时数
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);

			Calendar yesterday = Calendar.getInstance();
			yesterday.set(Calendar.YEAR, current.get(Calendar.YEAR));
			yesterday.set(Calendar.MONTH, current.get(Calendar.MONTH));
			// Calendar is lenient by default, so on the first of a month day 0 rolls back to the
			// last day of the previous month.
			yesterday
					.set(Calendar.DAY_OF_MONTH, current.get(Calendar.DATE) - 1);
			yesterday.set(Calendar.HOUR_OF_DAY, 0);
			yesterday.set(Calendar.MINUTE, 0);
			yesterday.set(Calendar.SECOND, 0);

			// thisyear keeps the current moment and yesyear is that moment one year earlier, so
			// the third branch covers times within the past twelve months older than yesterday's
			// midnight.
			Calendar thisyear = Calendar.getInstance();
			thisyear.set(Calendar.YEAR, current.get(Calendar.YEAR));

			Calendar yesyear = Calendar.getInstance();
			yesyear.set(Calendar.YEAR, current.get(Calendar.YEAR) - 1);
			// current is reused for the parsed time only after the three bounds have read the
			// current year, month and date from it; moving this line up would compute the bounds
			// from the post time.
			current.setTime(date);

			if (current.after(today)) {
				// The part after the space is the HH:mm text, e.g. "... 14:05" becomes "今天 14:05".
				datetime = "今天 " + datetime.split(" ")[1];
			} else if (current.before(today) && current.after(yesterday)) {
				datetime = "昨天 " + datetime.split(" ")[1];
			} else if (current.before(thisyear) && current.after(yesyear)) {
				// Drops the year and its dash, turning "yyyy-MM-dd HH:mm" into "MM-dd HH:mm";
				// anything older than a year is returned unchanged.
				int indexStart = datetime.indexOf("-") + 1;// 从第一个“-”下一个开始
				datetime = datetime.substring(indexStart, datetime.length());
			}
		}
		return datetime;
	}

	/**
	 * 等比缩放图片,自定义宽度、高度
	 * 
	 * @param bgimage
	 *            源图片资源
	 * @param newWidth
	 *            缩放后宽度
	 * @param newHeight
	 *            缩放后高度
	 * @return 缩放后的图片
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算缩放比例，两个方向都以原图宽度为基准
		float scaleHeight = (float) (newHeight) / width;
		float scaleWidth = ((float) newWidth) / width;

		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);

		// The output size is about width*scaleWidth by height*scaleHeight, with filtering on;
		// bgimage must not be null.
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
	}

	/**
	 * As a non-static inner class it uses the outer layoutInflater, mBitmapUtils, width and
	 * zoomImage, and its constructor replaces the outer inflater.
	 */
	class ImageAdapter extends BaseAdapter {
		Context context;
		List<SolriZaPhotoBean> list;

		public ImageAdapter(Context context, List<SolriZaPhotoBean> list) {
			layoutInflater = LayoutInflater.from(context);
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// At most nine cells are shown, e.g. twelve photos give a count of 9.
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
			final ViewHolder holderCopy;
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.nearbarimage_item2, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holderCopy = holder;
			// A fresh ImageView is created on each bind and stored in the holder; the loaded
			// bitmap is set on this view.
			holderCopy.solriza_report_image = new ImageView(context);
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int) ((width - 70) * 0.75));

			mBitmapUtils.display(holderCopy.solriza_report_image, list
					.get(position).getLink() == null ? "" : list.get(position)
					.getLink(), new BitmapLoadCallBack<View>() {
				@SuppressLint("NewApi")
				@Override
				public void onLoadCompleted(View container, String uri,
						Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {

					try {
						// For a 960x480 source both scales are 480/960=0.5, giving 480x240; a
						// square 960x960 gives 480x480.
						holderCopy.solriza_report_image
								.setImageBitmap(zoomImage(bitmap, 480, 480));
					} catch (Exception e) {
						// A failure while scaling, such as a null bitmap, is printed and leaves
						// the view unchanged.
						e.printStackTrace();
					}
				}

				@Override
				public void onLoadFailed(View container, String uri,
						Drawable drawable) {
				}
			});
			return convertView;
		}
	}
}
