/*
 * Composes a 动态 with text and up to nine images and posts it; when a "topicbean" extra is present,
 * it edits that entry instead. list holds the image paths followed by a trailing "" that stands
 * for the add cell. In edit mode, oldphotos and delphotos record which existing images are kept or
 * removed. SelectImageDialog calls doTakePhoto or doAlbum, and onActivityResult inserts the
 * returned paths before the add cell. send posts the text and any new files; when the server
 * reports a login error, it logs in again and calls send once more.
 */
package com.solriza.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.adapter.SelectImageAdapter;
import com.solriza.android.bean.SolriZaPhotoBean;
import com.solriza.android.bean.TopicBean;
import com.solriza.android.iviews.SelectImageDialog;
import com.solriza.android.iviews.WithScrollGridView;
import com.solriza.android.iviews.onLoadDialog;
import com.solriza.android.photoselect.PhotoSelectorActivity;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.LoginCallBack;
import com.solriza.android.tools.LoginUtils;
import com.solriza.android.tools.MyToasts;
import com.solriza.android.tools.SharedUtils;
import com.solriza.android.tools.Urls;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布动态：文字和最多9张图片；带 topicbean 时编辑这条动态
 */
public class TopicNewActivity extends Activity implements View.OnClickListener, SelectImageDialog.SelectImageLister {
	/**
	 * Because list also holds the add cell, the check list.size() <= MAXPHOTOS allows an insert
	 * only while fewer than nine images are present.
	 */
	private static final int MAXPHOTOS = 9;
	private EditText topicnew_content;
	private SelectImageAdapter adapter;
	private List<String> list = new ArrayList<String>();// 图片路径，最后一项为添加按钮
	private Map<String, String> oldphotos = new HashMap<String, String>();// 编辑时原有的图片：链接 → photoid
	private String delphotos = "";// 编辑时删掉的原有图片，以;分隔
	private SharedUtils sharedUtils;
	private onLoadDialog dialog;
	/**
	 * A non-null tp means edit mode; it decides the URL, the extra params and the success toast.
	 */
	private TopicBean tp;
	private String area = "";
	private String xiaoquid = "";
	private File photofile;// 拍照保存的文件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_topicnew);
		sharedUtils = new SharedUtils(this, "login");
		dialog = new onLoadDialog(this);
		// The intent must carry extras with "title" and "btnname"; without extras the calls below
		// throw.
		Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.topicnew_title)).setText(extras.getString("title"));
		Button topicnew_send = (Button) findViewById(R.id.topicnew_send);
		topicnew_send.setText(extras.getString("btnname"));
		topicnew_send.setOnClickListener(this);
		findViewById(R.id.topicnew_back).setOnClickListener(this);
		topicnew_content = (EditText) findViewById(R.id.topicnew_content);
		tp = (TopicBean) extras.getSerializable("topicbean");
		if (tp == null) {
			// 发到首页正在看的区域
			String str_area = sharedUtils.getIsOtherArea() ? sharedUtils.getOthArea() : sharedUtils.getArea();
			// The stored area JSON is parsed twice, once for areacode and once for xiaoquid.
			area = JSON.parseObject(str_area).getString("areacode");
			xiaoquid = JSON.parseObject(str_area).getString("xiaoquid");
		} else {
			area = tp.getAreacode();
			xiaoquid = tp.getXiaoquid();
			topicnew_content.setText(tp.getContent());
			// Existing images are shown by their small link and mapped to their photoid. This lets
			// send skip re-uploading them and lets a removal be recorded in delphotos.
			for (SolriZaPhotoBean photo : tp.getPhotos()) {
				list.add(photo.getLinkS());
				oldphotos.put(photo.getLinkS(), photo.getPhotoid());
			}
		}
		// The add cell always stays last, so the image count is always list.size() - 1.
		list.add("");
		adapter = new SelectImageAdapter(this, list);
		WithScrollGridView topicnew_grid = (WithScrollGridView) findViewById(R.id.topicnew_grid);
		topicnew_grid.setAdapter(adapter);
		topicnew_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == list.size() - 1) {
					SelectImageDialog selectImageDialog = new SelectImageDialog(TopicNewActivity.this);
					selectImageDialog.setSelectimagelister(TopicNewActivity.this);
					selectImageDialog.show();
				} else {
					// 点已选的图片即删除
					String path = list.remove(position);
					if (oldphotos.containsKey(path)) {
						// Only images that were already in the entry are recorded; for example,
						// removing photoids 12 and then 15 gives "12;15". A newly picked image is
						// simply dropped from list.
						delphotos += (delphotos.length() > 0 ? ";" : "") + oldphotos.get(path);
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void doTakePhoto() {
		// The temporary folder is created if missing, and the file is named after the user id and
		// the current time. The camera writes to this path, so photofile is kept to check the
		// result.
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/Solriza/solriza_temp/");
		dir.mkdirs();
		photofile = new File(dir, sharedUtils.getUserid() + "_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photofile));
		// Request code 10001 means camera and 10000 means album; onActivityResult matches on
		// these.
		startActivityForResult(intent, 10001);
	}

	@Override
	public void doAlbum() {
		Intent intent = new Intent(this, PhotoSelectorActivity.class);
		intent.putExtra("isqiehuan", true);
		startActivityForResult(intent, 10000);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		List<String> paths = new ArrayList<String>();
		// The album reports success with resultCode 10002 and a serializable "images" list. A
		// camera result also requires that the file now exists.
		if (requestCode == 10000 && resultCode == 10002) {
			paths = (List<String>) data.getExtras().getSerializable("images");
		} else if (requestCode == 10001 && resultCode == RESULT_OK && photofile.exists()) {
			paths.add(photofile.getPath());
		}
		for (String path : paths) {
			if (list.size() <= MAXPHOTOS) {
				// Each path goes in just before the add cell. With eight images (size 9), one more
				// is inserted, making size 10, and any further paths are dropped.
				list.add(list.size() - 1, path);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topicnew_back:
			finish();
			break;
		case R.id.topicnew_send:
			send();
			break;
		default:
			break;
		}
	}

	/**
	 * 新动态发到 Urls.TOPICNEW，编辑的发到 Urls.TOPICUPDATE；新选的图片以 photos0.. 上传
	 */
	private void send() {
		String content = topicnew_content.getText().toString().trim();
		// Posting is refused only when the text is empty and there are no images, because size 1
		// means only the add cell remains.
		if (TextUtils.isEmpty(content) && list.size() == 1) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", sharedUtils.getUserid());
		params.put("loginkey", sharedUtils.getLoginkey());
		params.put("area", area);
		params.put("xiaoquid", xiaoquid);
		params.put("content", content);
		Map<String, File> files = new LinkedHashMap<String, File>();// 按选图的顺序上传
		for (int i = 0; i < list.size() - 1; i++) {
			if (!oldphotos.containsKey(list.get(i))) {
				// Part names use the position in list, so with two kept old images the new ones
				// are sent as photos2 and photos3.
				files.put("photos" + i, new File(list.get(i)));
			}
		}
		String url = Urls.TOPICNEW;
		// Edit mode posts to TOPICUPDATE with the entry's infoid, its infotype and the removed
		// photoids.
		if (tp != null) {
			url = Urls.TOPICUPDATE;
			params.put("infoid", tp.getInfoid());
			params.put("infotype", tp.getInfotype());
			params.put("delphotos", delphotos);
		}
		HttpRequest.doPost(url, params, files, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				dialog.show();
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				Toast.makeText(TopicNewActivity.this, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				JSONObject obj = JSON.parseObject(responseInfo.result);
				if (obj.getString("errormsg") == null) {
					Toast.makeText(TopicNewActivity.this, tp == null ? "发布成功" : "保存成功", Toast.LENGTH_SHORT).show();
					// The broadcast tells listeners the topic data changed, and RESULT_OK tells
					// the caller that something was saved.
					sendBroadcast(new Intent("com.solriza.android.nearbaraction.topic"));
					setResult(RESULT_OK);
					finish();
				} else if ("10001".equals(obj.getString("error"))) {
					LoginUtils.doLogin(sharedUtils, TopicNewActivity.this, TopicNewActivity.this, new LoginCallBack() {
						@Override
						public void onRefresh() {
							send();
						}
					});
				} else {
					MyToasts.toast(TopicNewActivity.this, obj.getString("errormsg"), true);
				}
			}
		});
	}
}
