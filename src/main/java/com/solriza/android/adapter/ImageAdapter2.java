/*
 * Shows up to nine photo tiles from a list of SolriZaPhotoBean, loading each link through one
 * shared BitmapUtils instance. getView reuses rows through a ViewHolder kept in the view's tag and
 * then starts an asynchronous load. On success, the callback scales the bitmap to 200 px tall with
 * zoomImage and sets it as the ImageView background. On failure, the background becomes the
 * lightgry color.
 */
package com.solriza.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.solriza.android.R;
import com.solriza.android.bean.SolriZaPhotoBean;

import java.util.List;

public class ImageAdapter2 extends BaseAdapter {
	private LayoutInflater layoutInflater;
	Context context;
    List<SolriZaPhotoBean> list;
    BitmapUtils mBitmapUtils;

    public ImageAdapter2(Context context,List<SolriZaPhotoBean> list) {
        this.layoutInflater=LayoutInflater.from(context);
        this.context=context;
        this.list=list;
        // Created once per adapter, so every row shares these defaults: item_bg when a load fails
        // and lightgry while loading.
        mBitmapUtils=new BitmapUtils(context);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.item_bg);
        mBitmapUtils.configDefaultLoadingImage(R.color.lightgry);
        
        }
    
    @Override
    public int getCount() {
    	 // Caps the count at nine. A list of 12 photos shows only the first nine, a list of 5
    	 // shows all five, and an empty list gives no rows.
    	 if(list.size()<9) return list.size();
    	 else return 9;
    }
    
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	public class ViewHolder{
		ImageView solriza_simage;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row is inflated and has its ImageView looked up. A recycled convertView
		// already carries its ViewHolder in the tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=this.layoutInflater.inflate(R.layout.nearbarimage_item2, null);
			holder.solriza_simage=(ImageView) convertView.findViewById(R.id.solriza_simage2);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		BitmapDisplayConfig mconConfig=new BitmapDisplayConfig();
		// A null link is passed as the empty string. The loaded image goes onto the view
		// background, not into the image content.
		mBitmapUtils.display(holder.solriza_simage, list.get(position).getLink()==null?"":list.get(position).getLink(),mconConfig,new BitmapLoadCallBack<ImageView>(){
			@SuppressLint("NewApi")
			@Override
		    public void onLoadCompleted(ImageView image, String url, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
		        BitmapDrawable boxtop =new BitmapDrawable(zoomImage(bitmap,200));
		        image.setBackground(boxtop);
		    }
			@Override
			public void onLoadFailed(ImageView image, String url,
					Drawable drawable) {
				image.setBackgroundResource(R.color.lightgry);
				
			}
		});
		return convertView;
	}
	public static Bitmap zoomImage(Bitmap bgimage, double newHeight) { 
		// 获取这个图片的宽和高 
		float width = bgimage.getWidth(); 
		float height = bgimage.getHeight(); 
		// oldscale is width divided by height, so newHeight*oldscale is the target width, and
		// scaleWidth works out to the same factor as scaleHeight. For example, 400x800 with
		// newHeight 200 gives oldscale 0.5, both factors 0.25, and a 100x200 result.
		float oldscale=(float) bgimage.getWidth()/bgimage.getHeight();
		// 创建操作图片用的matrix对象 
		Matrix matrix = new Matrix();
		
		// 计算缩放比例 
		float scaleWidth =(float) (newHeight*oldscale/width);
		float scaleHeight =(float) (newHeight/height);
		matrix.postScale(scaleWidth, scaleHeight); 
		
		// 创建新的图片 
		return Bitmap.createBitmap(bgimage, 0, 0, (int)width, (int)height, matrix, true); 
	} 
	/**
	 * 根据手机的分辨率将dp/dip的单位转成px(像素)
	 */
	public int Dp2Px(float dpvalue) {
		float scale = this.context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. At density 2.0, 100.3 dp
		// gives 200.6 + 0.5, which truncates to 201.
		return (int) (dpvalue * scale + 0.5f);
	}
}
