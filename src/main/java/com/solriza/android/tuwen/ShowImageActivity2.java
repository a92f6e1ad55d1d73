/*
 * Scans the device's JPEG and PNG images on a background thread and shows them in a grid through
 * AlumAdapter, most recently modified first. The scan thread fills list and map, then posts
 * SCAN_OK to mHandler, which reverses list and attaches a new adapter. sure() depends on that
 * adapter, so it only prompts until the scan is done. With isadd, the selections are broadcast
 * with BianJiActivity.ADD and the "items" position. With isqiehuan, exactly one selection is
 * returned as result 10002. Otherwise the selections open BianJiActivity with isfabu set.
 */
package com.solriza.android.tuwen;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.solriza.android.R;
import com.solriza.android.adapter.AlumAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowImageActivity2 extends Activity {

	private GridView mGridView;
	private static final int SCAN_OK = 1;
	/**
	 * Holds image paths in query order until SCAN_OK, then is reversed in place so the most
	 * recently modified come first.
	 */
	private List<String> list;
	protected AlumAdapter adapter;
	private boolean isadd = false;
	private boolean isqiehuan = false;
	/**
	 * Records each image's folder name, with the value "select", as the scan meets it.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Position from the "items" extra; it is handed to the adapter and sent back as "position" in
	 * add mode.
	 */
	private int items = 0;
	/**
	 * The handler is built with the activity on the main thread, so SCAN_OK is handled there and
	 * the adapter is attached after the scan thread has finished filling list.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCAN_OK:
				Collections.reverse(list);
				adapter = new AlumAdapter(ShowImageActivity2.this, list,mGridView,items);
				mGridView.setAdapter(adapter);
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showimage);
		items = getIntent().getIntExtra("items", 0);
		isadd = getIntent().getBooleanExtra("isadd", false);
		isqiehuan = getIntent().getBooleanExtra("isqiehuan", false);
		mGridView = (GridView) findViewById(R.id.child_grid);
		list = new ArrayList<String>();
		getImages();
	}

	private void getImages() {
		// Without mounted storage the scan never starts and adapter stays null, so sure() only
		// shows its prompt.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = ShowImageActivity2.this
						.getContentResolver();

				// Selects JPEG or PNG rows ordered by modification time, ascending; the reverse in
				// the handler turns that into newest first.
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);

				while (mCursor.moveToNext()) {
					String path = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));

					String parentName = new File(path).getParentFile().getName();
					// Both branches append the path, so list ends up with every row; the lookup
					// only decides whether the folder name is recorded.
					if (!map.containsKey(parentName)) {
						List<String> chileList = new ArrayList<String>();
						chileList.add(path);
						list.addAll(chileList);
						map.put(parentName, "select");
					} else {
						list.add(path);
					}
				}

				mCursor.close();

				// 通知Handler扫描图片完成
				mHandler.sendEmptyMessage(SCAN_OK);

			}
		}).start();

	}
	
	
	@Override
	public void onBackPressed() {
		// The null check sits in the loop condition, so a back press before the scan finishes logs
		// nothing.
		for(int i=0;adapter!=null&&i<adapter.getSelectItems().size();i++) {
			Log.e("111111", adapter.getSelectItems().get(i).toString());
		}
		super.onBackPressed();
	}
	
	
	public void back(View v) {
		finish();
	}
	
	
	public void sure(View v) {
		// Before the scan is done, or with no external storage, there is nothing to choose.
		if (adapter == null) {
			Toast.makeText(this, "先选择一张图片吧？", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isadd) {
			// Swap mode needs exactly one selection and returns it as result 10002 under "images".
			if (isqiehuan) {
				if (adapter.getSelectItems().size() > 1) {
					Toast.makeText(this,"只能选择一张图片奥",
							Toast.LENGTH_SHORT).show();
				} else if (adapter.getSelectItems().size() == 0) {
					Toast.makeText(this,"先选择一张图片吧？",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("images",(Serializable) adapter.getSelectItems());
					intent.putExtras(bundle);
					setResult(10002, intent);
					finish();
				}
			} else {
				// Default mode opens the editor with the selections and isfabu set, then closes
				// this screen.
				if (adapter.getSelectItems().size() == 0) {
					Toast.makeText(this,
							 "先选择一张图片吧？",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.setClass(this, BianJiActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("images",(Serializable) adapter.getSelectItems());
					bundle.putBoolean("isfabu", true);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			}
		} else {
			// Add mode broadcasts whatever is selected, including an empty list, together with the
			// position from items.
			Intent intent = new Intent(BianJiActivity.ADD);
			Bundle bundle = new Bundle();
			bundle.putSerializable("images",(Serializable) adapter.getSelectItems());
			bundle.putInt("position", items);
			intent.putExtras(bundle);
			sendBroadcast(intent);
			finish();
		}
	}
	
}
