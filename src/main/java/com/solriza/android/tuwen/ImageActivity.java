/*
 * Shows one picture, named by the "image" extra, at a size taken from the screen width, and lets
 * the user swap it, clear it or confirm it. Confirming, or going back after a swap, sends a
 * BianJiActivity.UPDATEIMAGE broadcast with "src" and either the paragraph "index" or an
 * "isheadimg" flag. Swapping opens PhotoSelectorActivity with request code 10000. A result of
 * 10002 takes the first entry of the returned "images" list as the new src and updateimg, then
 * reloads the view. init, onClick and onActivityResult share the fields src, updateimg, isheadimg
 * and index.
 */
package com.solriza.android.tuwen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.solriza.android.R;
import com.solriza.android.photoselect.PhotoSelectorActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class ImageActivity extends Activity implements View.OnClickListener{

	
	private TextView back, image_title, qiehuan;
	private ImageView imaView;
	private Button wancheng, delete;
	private List<String> list = new ArrayList<String>();
	// Paragraph position from the "index" extra; it stays 0 for a head image and is sent back only
	// when isheadimg is false.
	private int index = 0;
	// Screen width in pixels, read once in init; setbackground derives the display size from it.
	private int windowswidth = 0;
	private boolean isheadimg = false;
	// Becomes non-empty only when a picture is chosen in onActivityResult; the back button uses it
	// to decide whether to broadcast.
	private String updateimg = "";
	BitmapUtils bitmapUtils;
	BitmapDisplayConfig mconConfig = new BitmapDisplayConfig();
	// Current picture: it starts from the "image" extra, is replaced by a chosen picture and is
	// emptied by delete; every broadcast carries it as "src".
	private String src;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		init();
	}
	
	
	public void init() {
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowswidth = wm.getDefaultDisplay().getWidth();
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadFailedImage(R.color.lightgry);
		bitmapUtils.configDefaultLoadingImage(R.color.lightgry);
		back = (TextView) findViewById(R.id.image_back);
		image_title = (TextView) findViewById(R.id.image_title);
		qiehuan = (TextView) findViewById(R.id.image_updata);
		imaView = (ImageView) findViewById(R.id.image_show);
		wancheng = (Button) findViewById(R.id.image_ok);
		delete = (Button) findViewById(R.id.image_delete);
		// Head-image mode skips reading index and keeps the layout's title; paragraph mode sets
		// the paragraph title.
		isheadimg = getIntent().getExtras().getBoolean("isheadimg", false);
		src = getIntent().getExtras().getString("image");
		if (!isheadimg) {
			index = getIntent().getExtras().getInt("index");
			image_title.setText("段落图片");
		}
		// Loading needs windowswidth and bitmapUtils, both set above, so this call must stay after
		// them.
		setbackground();
		back.setOnClickListener(this);
		qiehuan.setOnClickListener(this);
		wancheng.setOnClickListener(this);
		delete.setOnClickListener(this);
	}
	
	
	public void setbackground() {
		bitmapUtils.display(imaView, src, mconConfig,new BitmapLoadCallBack<ImageView>() {
					@Override
					public void onLoadCompleted(
							ImageView container,
							String uri,
							android.graphics.Bitmap bitmap,
							BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						// The target is 85% of the screen width less 10 pixels, e.g. a 1080-pixel
						// screen gives (1080 - 10) * 0.85 = 909.5.
						container
								.setImageBitmap(zoomImage(
										bitmap,
										(windowswidth - 10)*0.85,
										(windowswidth - 10)*0.85));
					}

					@Override
					public void onLoadFailed(ImageView container, String uri,
							Drawable drawable) {
						// Clears whatever was shown before, so a failed load never leaves the
						// previous picture on screen.
						container.setImageBitmap(null);
					}

				});
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.image_back:
			// Back reports a picture only if one was swapped in; otherwise the activity just
			// closes without broadcasting.
			if(!TextUtils.isEmpty(updateimg)) {
				Intent intent1 = new Intent(
						BianJiActivity.UPDATEIMAGE);
				Bundle bundle1 = new Bundle();
				if (!isheadimg)
					bundle1.putInt(
							"index",
							index);
				else
					bundle1.putBoolean(
							"isheadimg",
							true);
				bundle1.putString("src", src);
				intent1.putExtras(bundle1);
				sendBroadcast(intent1);
			}
			finish();
			break;
		case R.id.image_updata:
			Intent intent = new Intent(this ,
					PhotoSelectorActivity.class);
			intent.putExtra("isqiehuan", true);
			// Request code 10000 is the one onActivityResult checks for.
			startActivityForResult(intent, 10000);
			break;
		// Confirm always broadcasts, even when src is unchanged or was emptied by delete.
		case R.id.image_ok:
			Intent intent1 = new Intent(
					BianJiActivity.UPDATEIMAGE);
			Bundle bundle1 = new Bundle();
			if (!isheadimg)
				bundle1.putInt(
						"index",
						index);
			else
				bundle1.putBoolean(
						"isheadimg",
						true);
			bundle1.putString("src", src);
			intent1.putExtras(bundle1);
			sendBroadcast(intent1);
			finish();
			break;
		case R.id.image_delete:
			// updateimg is left as it was, so after a swap a back press still broadcasts, now with
			// an empty src.
			list = new ArrayList<String>();
			src = "";
			setbackground();
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode,data);
		// Other request or result codes leave the picture as it is.
		if (requestCode == 10000 && resultCode == 10002) {
			list = new ArrayList<String>();
			list.addAll((List<String>) data.getExtras().getSerializable(
					"images"));
			// Only the first returned entry is used; it becomes both the shown picture and the
			// marker that the back button checks.
			src = list.get(0);
			updateimg = list.get(0);
			setbackground();
		}
	}
	
	
	// Both scale factors divide the target by the source width, so with equal targets the picture
	// is scaled evenly to about newWidth pixels wide. For example, a 500x800 bitmap with 909.5
	// gets a factor of 1.819 on both axes and becomes about 910x1455.
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleHeight = (float) newHeight / width;
		float scaleWidth = (float) newWidth / width;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
	}
}
