/*
 * Lets the user compose a new illustrated post, or edit an existing one, as an ordered list of
 * sections; the post is either a news item or a party (event). Each section is kept at the same
 * index in the parallel lists coin, coin2, src, src2 and hide, and in listbody, which the
 * drag-sort adapter reads. Child screens change these lists through the broadcasts handled by
 * mBroadcastReceiver. In publish mode the sections come from image paths in the intent; in edit
 * mode gethtml downloads the post and parses its HTML sections. The done button validates the
 * fields, wancheng builds the content HTML and the file list, postcontent sends the text fields,
 * and TopicnewTask2 then uploads the images in batches.
 */
package com.solriza.android.tuwen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.solriza.android.MainActivity;
import com.solriza.android.R;
import com.solriza.android.dao.MyOpenHelper;
import com.solriza.android.dao.UserDao;
import com.solriza.android.iviews.DateTimePickDialogUtil2;
import com.solriza.android.iviews.onLoadDialog;
import com.solriza.android.photoselect.PhotoSelectorActivity;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.LoginCallBack;
import com.solriza.android.tools.LoginUtils;
import com.solriza.android.tools.MyToasts;
import com.solriza.android.tools.SharedUtils;
import com.solriza.android.tuwen.iviews.DragSortListView;
import com.solriza.android.tuwen.iviews.HttpUtilTuWen;
import com.solriza.android.tuwen.iviews.ImageUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class BianJiActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	// Broadcast actions registered in registerBroadcastReceiver and handled in mBroadcastReceiver:
	// UPDATE edits a section's text, ADD inserts images, ADDTEXT inserts a text section,
	// UPDATEIMAGE replaces a section image or the cover, and ADDHEADIMG sets the cover.
	public static String UPDATE = "com.example.fangmeipian.update";
	public static String ADD = "com.example.fangmeipian.addimg";
	public static String ADDTEXT = "com.example.fangmeipian.addtext";
	public static String UPDATEIMAGE = "com.example.fangmeipian.updateimage";
	public static String ADDHEADIMG = "com.example.fangmeipian.addheadimg";
	private BitmapUtils bitmapUtils;
	BitmapDisplayConfig mconConfig = new BitmapDisplayConfig();
	private RelativeLayout relativeLayout;
	private TextView back, wancheng;
	private TextView head_qiehuan;
	private TextView add_title;
	TextView add_time, add_area;
	// Static so that the static setfootshow can reach it; it always refers to the footer of the
	// most recently created instance.
	private static LinearLayout linearLayout;
	private ImageView headImage;
	private TextView foot_add_text, foot_add_img;
	private RelativeLayout bianji_footview;
	private static ImageView foot_add;
	private View headview, footview;
	private AMDragRateAdapter adapter;
	// One body per section, in display order. The adapter receives this list and the parallel
	// lists below as shared objects, so a change followed by notifyDataSetChanged shows up on
	// screen.
	ArrayList<body> listbody = new ArrayList<body>();
	// Per-section display text. The placeholder "点击添加内容" means the section has no text yet, and
	// wancheng then emits an image-only section.
	ArrayList<String> coin = new ArrayList<String>();
	// Per-section HTML form of the text (the h5str extra); for downloaded posts it is the same as
	// coin.
	ArrayList<String> coin2 = new ArrayList<String>();
	// Original image path or URL per section; "null" or "" marks a section with no image.
	ArrayList<String> src = new ArrayList<String>();
	// Per-row flags passed to the adapter; tapping foot_add resets every flag to false.
	ArrayList<Boolean> hide = new ArrayList<Boolean>();
	// The placeholder text also acts as the marker for "no title entered yet". onClick, myFinishi
	// and postcontent compare against this exact string.
	private String text_title = "请输入标题";
	private DragSortListView listView;
	private TextView bianji_title;
	// Multipart file parts for the image upload. wancheng clears and rebuilds this list, so
	// entries added earlier by the receiver only matter until then.
	public ArrayList<FileBody> files = new ArrayList<FileBody>();
	// Per-section image used for upload: a compressed temp copy for local pictures, or the
	// existing URL for downloaded ones.
	ArrayList<String> src2 = new ArrayList<String>();
	// Stays 0 in this class, so init always seeds sections from src.
	private int index = 0;

	Element body;
	Document doc;
	String html;
	private String content;
	ContentValues values = new ContentValues();

	// When this is empty, postcontent sends the stored latitude and longitude instead.
	private String xiaoquid = "";

	// Moves the dragged section by removing it and reinserting it at the target index. For
	// example, with [A,B,C,D], drop(1,3) removes B to give [A,C,D] and then inserts B at 3 to give
	// [A,C,D,B].
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				body item = (body) adapter.getItem(from);
				adapter.remove(from);
				adapter.insert(item, to);
			}
		}
	};
	// In edit mode, a removed image that was already uploaded (its src2 contains the upload path)
	// has its file name added to delphotos, separated by semicolons. For example, removing
	// ".../upload/a.png" and then ".../upload/b.png" gives "a.png;b.png". TopicnewTask2 sends this
	// list.
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			if (!isfabu && src.size() != 0) {
				String delPhotoParth = src2.get(which);
				String delPhoto = delPhotoParth.substring(delPhotoParth
						.lastIndexOf("/") + 1);
				if (!src2.get(which).equals("null")
						&& delPhotoParth.contains("m.site.example/upload/")) {
					delphotos += (delphotos.length() > 0 ? ";" : "")
							+ delPhoto;
				}
			}
			adapter.remove(which);
		}
	};
	private UserDao userDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bianji);
		sharedUtils = new SharedUtils(BianJiActivity.this, "login");
		// getExtras() is dereferenced directly, so this screen must be started with extras.
		isfabu = getIntent().getExtras().getBoolean("isfabu", false);
		isparty = getIntent().getExtras().getBoolean("isparty", false);
		partyType = getResources().getStringArray(R.array.partytype);
		initView();
		// 发布
		if (isfabu) {
			// Publish mode: the intent carries the chosen image paths as a serializable list.
			src.addAll((List<String>) getIntent().getExtras()
					.getSerializable("images"));
			for (int i = 0; i < src.size(); i++) {
				String photo = src.get(i);
				File f = new File(photo);
				// Only paths that exist on disk get a compressed copy, a FileBody and an src2
				// entry.
				if (f.exists()) {
					try {
						File pfile = new File(path);
						if (!pfile.exists()) {
							pfile.mkdirs();
						}
						// Compressed copies are named <userid>_<millis>.png inside the temp
						// directory, which onDestroy clears.
						String filepath = Environment
								.getExternalStorageDirectory().getPath()
								+ "/Solriza/solriza_temp/"
								+ sharedUtils.getUserid() + "_"
								+ System.currentTimeMillis() + ".png";
						// 将图片压缩
						ImageUtil.imageZoom(src.get(i), filepath);
						File file = new File(filepath);
						FileBody fileBody = new FileBody(file);
						files.add(fileBody);
						src2.add(filepath);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// 编辑
			if (!isparty) {
				// Edit mode reads either newsid or partyid, depending on the post type. gethtml
				// then fetches the post asynchronously.
				newsid = getIntent().getExtras().getString("newsid", "");
			} else {
				partyid = getIntent().getExtras().getString("partyid", "");
			}
			area = getIntent().getExtras().getString("area");
			gethtml();
		}
		// Runs right after gethtml is started. In edit mode, gethtml's callback later overwrites
		// the area, time and party fields that init sets here.
		init();
	}

	private boolean isfabu, isparty;

	// Registers the receiver, opens the database, configures image loading and wires every view
	// and listener. onCreate calls it before any section data is loaded.
	public void initView() {
		registerBroadcastReceiver();
		userDao = new UserDao(this);
		myOpenHelper = new MyOpenHelper(this);
		sqLiteDatabase = myOpenHelper.getReadableDatabase();
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		windowswidth = wm.getDefaultDisplay().getWidth();
		bitmapUtils = new BitmapUtils(this);
		// A plain white image is shown while a cover loads and when it fails to load.
		bitmapUtils.configDefaultLoadFailedImage(R.color.white);
		bitmapUtils.configDefaultLoadingImage(R.color.white);

		back = (TextView) findViewById(R.id.bianji_back);
		wancheng = (TextView) findViewById(R.id.bianji_ok);
		headview = LayoutInflater.from(this).inflate(R.layout.headview, null);
		add_title = (TextView) headview.findViewById(R.id.add_title);
		add_time = (TextView) headview.findViewById(R.id.add_time);
		add_area = (TextView) headview.findViewById(R.id.add_area);
		head_qiehuan = (TextView) headview.findViewById(R.id.head_qiehuan);
		head_qiehuan.setVisibility(View.GONE);
		headImage = (ImageView) headview.findViewById(R.id.headimg);

		partyLinear = (LinearLayout) headview
				.findViewById(R.id.bianji_headview_party);
		spinner = (Spinner) headview.findViewById(R.id.bianji_headview_spinner);
		party_money = (EditText) headview
				.findViewById(R.id.bianji_headview_money);
		party_user_num = (EditText) headview
				.findViewById(R.id.bianji_headview_user_number);
		bianji_headview_starttime = (TextView) headview
				.findViewById(R.id.bianji_headview_starttime);
		bianji_headview_endtime = (TextView) headview
				.findViewById(R.id.bianji_headview_endtime);
		bianji_headview_endbaoming = (TextView) headview
				.findViewById(R.id.bianji_headview_endbaoming);
		bianji_headview_user = (EditText) headview
				.findViewById(R.id.bianji_headview_user);
		bianji_headview_phone = (EditText) headview
				.findViewById(R.id.bianji_headview_phone);
		bianji_headview_headuser = (EditText) headview
				.findViewById(R.id.bianji_headview_headuser);
		bianji_headview_address = (EditText) headview
				.findViewById(R.id.bianji_headview_address);
		bianji_headview_money_miaoshu = (EditText) headview
				.findViewById(R.id.bianji_headview_money_miaoshu);
		bianji_headview_time_miaoshu = (EditText) headview
				.findViewById(R.id.bianji_headview_time_miaoshu);

		bianji_title = (TextView) findViewById(R.id.bianji_title);
		footview = LayoutInflater.from(this).inflate(R.layout.footview, null);
		bianji_footview = (RelativeLayout) footview
				.findViewById(R.id.bianji_footview);
		linearLayout = (LinearLayout) footview
				.findViewById(R.id.foot_add_linear);
		foot_add = (ImageView) footview.findViewById(R.id.foot_add);
		foot_add_text = (TextView) footview.findViewById(R.id.foot_add_text);
		foot_add_img = (TextView) footview.findViewById(R.id.foot_add_img);

		listView = (DragSortListView) findViewById(R.id.dslvList);
		listView.setDropListener(onDrop);
		listView.setRemoveListener(onRemove);
		// The header and footer are added before setAdapter, as older ListView versions require.
		listView.addHeaderView(headview);
		listView.addFooterView(footview);
		// The adapter gets the same list objects this activity mutates, not copies.
		adapter = new AMDragRateAdapter(BianJiActivity.this, listbody, coin,
				coin2, src, src2, hide);
		listView.setAdapter(adapter);
		listView.setDragEnabled(true);
		wancheng.setOnClickListener(this);
		back.setOnClickListener(this);
		add_title.setOnClickListener(this);
		head_qiehuan.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		foot_add.setOnClickListener(this);
		foot_add_img.setOnClickListener(this);
		foot_add_text.setOnClickListener(this);
		bianji_footview.setOnClickListener(this);
		headImage.setOnClickListener(this);

		bianji_headview_endbaoming.setOnClickListener(this);
		bianji_headview_endtime.setOnClickListener(this);
		bianji_headview_starttime.setOnClickListener(this);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Spinner position i maps to the code partyType2[i], which is the value sent as
				// partytype.
				partytype = partyType2[arg2];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				partytype = partyType2[0];
			}
		});
	}

	private TextView bianji_headview_endbaoming, bianji_headview_endtime,
			bianji_headview_starttime;
	private EditText bianji_headview_phone, bianji_headview_headuser,
			bianji_headview_address, bianji_headview_user,
			bianji_headview_money_miaoshu, bianji_headview_time_miaoshu;

	private LinearLayout partyLinear;
	private EditText party_money, party_user_num;
	private Spinner spinner;

	public void init() {
		// 活动的初始化
		if (isparty) {
			bianji_title.setText("编辑活动");
			partyLinear.setVisibility(View.VISIBLE);
			ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(this,
					R.layout.spinner_item, partyType);
			spinner.setAdapter(spAdapter);

			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so 1 is added; the numbers are not zero-padded, and
			// every default time is set to 8:00 today.
			int month = c.get(Calendar.MONTH) + 1;
			int day = c.get(Calendar.DAY_OF_MONTH);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			bianji_headview_starttime.setText(year + "-" + month + "-" + day
					+ " " + "8" + ":" + "00");
			bianji_headview_endtime.setText(year + "-" + month + "-" + day
					+ " " + "8" + ":" + "00");
			bianji_headview_endbaoming.setText(year + "-" + month + "-" + day
					+ " " + "8" + ":" + "00");
			party_user_num.setText("0");
			party_money.setText("0");
			bianji_headview_money_miaoshu.setText("无");
			bianji_headview_time_miaoshu.setText("今天");
			partytype = partyType2[0];

			bianji_headview_user.setText("无");
		} else {
			partyLinear.setVisibility(View.GONE);
			bianji_title.setText("编辑资讯");
		}

		// The user profile JSON comes from the local database. A missing nickname or mobile
		// becomes "", and the organizer defaults to the nickname.
		userinfo = userDao.getInfo(sharedUtils.getUserid());
		nickname = JSON.parseObject(userinfo).getString("nickname") == null ? ""
				: JSON.parseObject(userinfo).getString("nickname");
		organizer = nickname;
		contact = JSON.parseObject(userinfo).getString("mobile") == null ? ""
				: JSON.parseObject(userinfo).getString("mobile");

		// Creates one section per src path with placeholder text. In edit mode the sections are
		// added by gethtml's callback instead.
		if (index == 0) {
			for (int i = 0; i < src.size(); i++) {
				coin.add("点击添加内容");
				coin2.add("点击添加内容");
				hide.add(false);
				body body = new body();
				body.coin = coin.get(i);
				body.src = src.get(i);
				listbody.add(body);
			}
		}
		CharSequence styledTitle = Html.fromHtml(text_title);
		add_title.setText(styledTitle);
		add_title.setMovementMethod(LinkMovementMethod.getInstance());
		relativeLayout = (RelativeLayout) headview
				.findViewById(R.id.bianji_background);
		if (isfabu) {
			// Own location uses the stored area, falling back to code "1101" and a fixed name when
			// missing. Otherwise the "other area" preference is used, with no code fallback.
			if (MainActivity.isMyLocation) {
				String str_area = sharedUtils.getArea();
				areacode = JSON.parseObject(str_area).getString("areacode") == null ? "1101"
						: JSON.parseObject(str_area).getString("areacode");
				xiaoquid = JSON.parseObject(str_area).getString("xiaoquid");
				areaname = JSON.parseObject(str_area).getString("xiaoquname") == null ? "尚品公寓"
						: JSON.parseObject(str_area).getString("xiaoquname");
			} else {
				String str_area = sharedUtils.getOthArea();
				areacode = JSON.parseObject(str_area).getString("areacode");
				xiaoquid = JSON.parseObject(str_area).getString("xiaoquid");
				areaname = JSON.parseObject(str_area).getString("xiaoquname") == null ? "尚品公寓"
						: JSON.parseObject(str_area).getString("xiaoquname");
			}
			add_area.setText(areaname);
		} else {
			// In edit mode areaname is still empty at this point; gethtml's callback sets the real
			// name.
			add_area.setText(areaname);
		}
		bianji_headview_address.setText(areaname);
		// Shows the current time. In edit mode this is replaced by the post's posttime.
		add_time.setText(formateDate(System.currentTimeMillis()) + "");
		bianji_headview_headuser.setText(nickname);
		bianji_headview_phone.setText(contact);
	}

	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(UPDATE);
		myIntentFilter.addAction(ADD);
		myIntentFilter.addAction(ADDTEXT);
		myIntentFilter.addAction(UPDATEIMAGE);
		myIntentFilter.addAction(ADDHEADIMG);
		// From API 33 a runtime-registered receiver can be marked not exported, so only broadcasts
		// from this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, myIntentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, myIntentFilter);
		}
	}

	// Loads a URL or local path into the cover view and sets it as the background through
	// ImageUtil.centerBitmap. If loading fails, the add_photo drawable is shown.
	public void setbackground(String url) {
		bitmapUtils.display(headImage, url, mconConfig,
				new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadFailed(View imageView, String uri,
							Drawable failedDrawable) {
						imageView.setBackgroundResource(R.drawable.add_photo);
					}

					@Override
					public void onLoadCompleted(View imageView, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						imageView.setBackground(ImageUtil.centerBitmap(bitmap));
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.bianji_back:
			myFinishi();
			break;
		case R.id.bianji_ok:
			// 完成
			if (ClickUtils.isFastClick()) {
				Toast.makeText(BianJiActivity.this, "2s内不允许重复点击",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Checks run in this order: at least one section, then the title, then (for parties)
			// every text field, then the cover image.
			if (listbody.size() > 0) {
				if (text_title.equals("请输入标题")) {
					Toast.makeText(BianJiActivity.this, "标题不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					if (isparty) {
						begintime = bianji_headview_starttime.getText()
								.toString();
						endtime = bianji_headview_endtime.getText().toString();
						deadline = bianji_headview_endbaoming.getText()
								.toString();
						attendee = bianji_headview_user.getText().toString();
						userlimit = party_user_num.getText().toString();
						fee = party_money.getText().toString();
						feedesc = bianji_headview_money_miaoshu.getText()
								.toString();
						partytime = bianji_headview_time_miaoshu.getText()
								.toString();
						organizer = bianji_headview_headuser.getText()
								.toString();
						contact = bianji_headview_phone.getText().toString();
						place = bianji_headview_address.getText().toString();
						// If any field is empty, the chain below picks the first empty one in a
						// fixed order for the toast. partytype and the three times have no message
						// of their own, so for them the method just returns.
						if (TextUtils.isEmpty(partytype)
								|| TextUtils.isEmpty(begintime)
								|| TextUtils.isEmpty(endtime)
								|| TextUtils.isEmpty(deadline)
								|| TextUtils.isEmpty(attendee)
								|| TextUtils.isEmpty(userlimit)
								|| TextUtils.isEmpty(fee)
								|| TextUtils.isEmpty(feedesc)
								|| TextUtils.isEmpty(organizer)
								|| TextUtils.isEmpty(contact)
								|| TextUtils.isEmpty(place)
								|| TextUtils.isEmpty(partytime)) {
							if (TextUtils.isEmpty(attendee)) {
								Toast.makeText(BianJiActivity.this, "请输入参加对象",
										Toast.LENGTH_SHORT).show();
								bianji_headview_user.requestFocus();
							} else if (TextUtils.isEmpty(userlimit)) {
								Toast.makeText(BianJiActivity.this, "请输入人数限制",
										Toast.LENGTH_SHORT).show();
								party_user_num.requestFocus();
							} else if (TextUtils.isEmpty(fee)) {
								Toast.makeText(BianJiActivity.this, "请输入报名费用",
										Toast.LENGTH_SHORT).show();
								party_money.requestFocus();
							} else if (TextUtils.isEmpty(feedesc)) {
								Toast.makeText(BianJiActivity.this, "请输入费用描述",
										Toast.LENGTH_SHORT).show();
								bianji_headview_money_miaoshu.requestFocus();
							} else if (TextUtils.isEmpty(organizer)) {
								Toast.makeText(BianJiActivity.this, "请输入组织人",
										Toast.LENGTH_SHORT).show();
								bianji_headview_headuser.requestFocus();
							} else if (TextUtils.isEmpty(place)) {
								Toast.makeText(BianJiActivity.this, "请输入活动地点",
										Toast.LENGTH_SHORT).show();
								bianji_headview_address.requestFocus();
							} else if (TextUtils.isEmpty(contact)) {
								Toast.makeText(BianJiActivity.this, "请输入联系方式",
										Toast.LENGTH_SHORT).show();
								bianji_headview_phone.requestFocus();
							} else if (TextUtils.isEmpty(partytime)) {
								Toast.makeText(BianJiActivity.this, "请输入时间描述",
										Toast.LENGTH_SHORT).show();
								bianji_headview_time_miaoshu.requestFocus();
							}
							return;
						}
						if (TextUtils.isEmpty(headimg)) {
							Toast.makeText(BianJiActivity.this, "请添加封面图片",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// wancheng must run before postcontent, because it fills html2 and files,
						// which postcontent and its upload tasks read.
						wancheng();
						postcontent();
					} else {
						if (TextUtils.isEmpty(headimg)) {
							Toast.makeText(BianJiActivity.this, "请添加封面图片",
									Toast.LENGTH_SHORT).show();
							return;
						}
						wancheng();
						postcontent();

					}
				}
			} else {
				Toast.makeText(BianJiActivity.this, "內容不能为空",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bianji_footview:
			setfootshow();
			break;
		// Opens the add menu and resets hide to one false flag per src entry.
		case R.id.foot_add:
			hide.clear();
			for (int i = 0; i < src.size(); i++) {
				hide.add(false);
			}
			adapter.notifyDataSetChanged();
			foot_add.setVisibility(View.GONE);
			linearLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.foot_add_text:
			Intent intent = new Intent(this, BianJiTextActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("text", "点击添加内容");
			bundle.putBoolean("bianji", true);
			// The index equals the current section count, so the ADDTEXT broadcast appends the new
			// text at the end.
			bundle.putInt("index", listbody.size());
			bundle.putBoolean("isadd", true);
			intent.putExtras(bundle);
			startActivity(intent);
			foot_add.setVisibility(View.VISIBLE);
			linearLayout.setVisibility(View.GONE);
			break;
		case R.id.foot_add_img:
			Intent imageintent = new Intent(this, PhotoSelectorActivity.class);
			imageintent.putExtra("items", listbody.size());
			imageintent.putExtra("isadd", true);
			startActivity(imageintent);
			foot_add.setVisibility(View.VISIBLE);
			linearLayout.setVisibility(View.GONE);
			break;
		case R.id.headimg:
			Intent headintent;
			Bundle headbundle = new Bundle();
			// With no cover, the picker is opened. Otherwise the image viewer is opened with the
			// current cover. Both are flagged isheadimg so the result comes back as a cover
			// update.
			if (TextUtils.isEmpty(headimg)) {
				headintent = new Intent(this, PhotoSelectorActivity.class);
				headbundle.putBoolean("isheadimg", true);
			} else {
				headintent = new Intent(this, ImageActivity.class);
				headbundle.putString("image", headimg);
				headbundle.putBoolean("isheadimg", true);
			}
			headintent.putExtras(headbundle);
			startActivity(headintent);
			break;
		case R.id.add_title:
			Intent titleintent = new Intent(this, BianjiTitleActivity.class);
			Bundle titlebundle = new Bundle();
			titlebundle.putString("text", text_title);
			titlebundle.putBoolean("bianji", false);
			titlebundle.putInt("index", 0);
			titleintent.putExtras(titlebundle);
			// The request code 10001 must match the check in onActivityResult, which also expects
			// result code 10001.
			startActivityForResult(titleintent, 10001);
			break;
		case R.id.head_qiehuan:
			Intent intent1 = new Intent(BianJiActivity.this, ImageActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putString("image", headimg);
			bundle1.putBoolean("isheadimg", true);
			intent1.putExtras(bundle1);
			startActivity(intent1);
			break;
		case R.id.bianji_headview_starttime:
			// 播放时间对话框
			DateTimePickDialogUtil2 dateTimePicKDialog = new DateTimePickDialogUtil2(
					BianJiActivity.this, bianji_headview_starttime.getText()
							.toString(), bianji_headview_endtime.getText()
							.toString(), bianji_headview_endbaoming.getText()
							.toString());
			// The picker gets the start, end and registration-deadline views. For start, the
			// dialog is seeded with all three current values.
			dateTimePicKDialog.dateTimePicKDialog(bianji_headview_starttime,
					bianji_headview_endtime, bianji_headview_endbaoming);
			break;
		case R.id.bianji_headview_endtime:
			// 播放时间对话框
			DateTimePickDialogUtil2 dateTimePicKDialog2 = new DateTimePickDialogUtil2(
					BianJiActivity.this, bianji_headview_endtime.getText()
							.toString(), "", "");
			dateTimePicKDialog2.dateTimePicKDialog(bianji_headview_endtime,
					bianji_headview_endtime, bianji_headview_endbaoming);
			break;
		case R.id.bianji_headview_endbaoming:
			// 播放时间对话框
			DateTimePickDialogUtil2 dateTimePicKDialog3 = new DateTimePickDialogUtil2(
					BianJiActivity.this, bianji_headview_endbaoming.getText()
							.toString(), "", "");
			dateTimePicKDialog3.dateTimePicKDialog(bianji_headview_endbaoming,
					bianji_headview_endtime, bianji_headview_endbaoming);
			break;
		default:
			break;
		}
	}

	// Builds html2 from the sections by index, reading coin and src2 rather than listbody, so
	// these lists must stay aligned with listbody. It also rebuilds files with the local images,
	// in order, followed by the compressed cover.
	public void wancheng() {
		String helpsrc = "";
		String helpimg = "";
		html2 = "";
		files.clear();
		for (int i = 0; i < listbody.size(); i++) {
			helpsrc += listbody.get(i).getCoin() + ";";
			helpimg += listbody.get(i).getSrc() + ";";
			String str = coin.get(i);
			String url = src2.get(i);

			// Local images become upload parts; entries already under the upload path were
			// uploaded earlier and are skipped.
			if (!url.equals("null") && !TextUtils.isEmpty(url)
					&& !url.contains("m.site.example/upload/")) {
				File file = new File(url);
				FileBody bin = new FileBody(file);
				files.add(bin);
			}
			// A local path is rewritten to the upload URL plus its file name, so the content
			// refers to the uploaded copy. For example, ".../solriza_temp/7_123.png" becomes the
			// upload prefix followed by "7_123.png".
			if (!url.equals("null") && !TextUtils.isEmpty(url)
					&& !url.contains("m.site.example/upload/")) {
				String[] urls = url.split("/");
				url = urls[urls.length - 1];
				url = "http://m.site.example/upload/" + url;
			}
			// A placeholder produces an image-only section; text with an image produces a text div
			// then an image div; text alone produces only a text div. Text that already contains a
			// section_txt div is inserted as-is.
			if (str.equals("点击添加内容")) {
				html2 += "<div class=\"section\">" + "<div class=\"section_img\">" + "<img src=\""
						+ url + "\"/>" + "</div>" + "</div>";
			} else if (!url.equals("null") && !TextUtils.isEmpty(url)) {
				if (str.contains("section_txt")) {
					html2 += "<div class=\"section\">" + str
							+ "<div class=\"section_img\">"
							+ "<img src=\"" + url + "\"/>"
							+ "</div>" + "</div>";
				} else {
					html2 += "<div class=\"section\">" + "<div class=\"section_txt\">"
							+ str
							+ "</div>"
							+ "<div class=\"section_img\"><img src=\""
							+ url
							+ "\"/></div>" + "</div>";
				}
			} else {
				if (str.contains("section_txt")) {
					html2 += "<div class=\"section\">" + str
							+ "</div>";
				} else {
					html2 += "<div class=\"section\">" + "<div class=\"section_txt\">"
							+ str + "</div>" + "</div>";
				}
			}
		}
		// The cover is compressed only when headimg is an existing local file; a URL cover from an
		// edited post is not re-uploaded.
		if (!TextUtils.isEmpty(headimg)) {
			File f = new File(headimg);
			if (f.exists()) {
				try {
					File pfile = new File(path);
					if (!pfile.exists()) {
						pfile.mkdirs();
					}
					// The cover always gets the fixed name headimg_<userid>.png. Any old copy is
					// deleted first so the compressed output replaces it.
					String filepath = Environment
							.getExternalStorageDirectory().getPath()
							+ "/Solriza/solriza_temp/"
							+ "headimg"
							+ "_"
							+ sharedUtils.getUserid() + ".png";
					File file = new File(filepath);
					if (file.exists()) {
						file.delete();
					}
					// 将图片压缩
					ImageUtil.imageZoom(headimg, filepath);
					File file1 = new File(filepath);
					headfileBody = new FileBody(file1);
					files.add(headfileBody);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private FileBody headfileBody;

	// Static, so it acts on the views of the most recently created instance.
	public static void setfootshow() {
		foot_add.setVisibility(View.VISIBLE);
		linearLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10001 returns the edited title. 10002 returns a cover URL to display.
		if (requestCode == 10001 && resultCode == 10001) {
			text_title = data.getStringExtra("text");
			CharSequence styledTitle = Html.fromHtml(text_title);
			add_title.setText(styledTitle);
			add_title.setMovementMethod(LinkMovementMethod.getInstance());
		} else if (requestCode == 10002 && resultCode == 10002) {
			String url = data.getStringExtra("url");
			setbackground(url);
		}
	}

	private HttpHandler<String> handler1;
	private String mynewsid;
	private MyOpenHelper myOpenHelper;

	SQLiteDatabase sqLiteDatabase;
	private String nickname, userinfo;
	private SharedUtils sharedUtils;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		deleteAllFiles(new File(path));
	}

	// Deletes every file under root recursively. Directories are kept and only emptied; for a
	// plain file listFiles returns null, so the recursive call on it does nothing.
	private void deleteAllFiles(File root) {
		File files[] = root.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteAllFiles(f);
				} else {
					if (f.exists()) {
						deleteAllFiles(f);
						try {
							f.delete();
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}

	private HttpHandler<String> barlistHandler;
	public String delphotos = "";
	String html2 = "";
	private String newsid = "";

	// Posts the title, the HTML content, the area and, for parties, all event fields. On success
	// the returned id is used to upload the collected files.
	private HttpHandler<String> postcontent() {
		Map<String, String> mapCome = new HashMap<String, String>();
		Map<String, File> mapCome1 = new HashMap<String, File>();
		// The placeholder title is sent as "". text_title itself is changed, so a retry after
		// re-login also sends "".
		if (text_title.equals("请输入标题")) {
			text_title = "";
		}
		mapCome.put("title", text_title);
		mapCome.put("content", html2);
		mapCome.put("area", areacode);

		mapCome.put("xiaoquid", xiaoquid); // 小区
		if (TextUtils.isEmpty(xiaoquid)) {
			mapCome.put("lat", sharedUtils.getLat() + "");
			mapCome.put("lng", sharedUtils.getLon() + "");
		}
		// Only edits send the existing newsid or partyid.
		if (!isfabu) {
			if (isparty) {
				mapCome.put("partyid", partyid);
			} else {
				mapCome.put("newsid", newsid);
			}
		}
		mapCome.put("userid", sharedUtils.getUserid());
		mapCome.put("loginkey", sharedUtils.getLoginkey());
		String url;
		if (isparty) {
			mapCome.put("partytime", partytime);
			mapCome.put("partytype", partytype);
			mapCome.put("begintime", begintime);
			mapCome.put("endtime", endtime);
			mapCome.put("deadline", deadline);
			mapCome.put("attendee", attendee);
			mapCome.put("userlimit", userlimit);
			mapCome.put("fee", fee);
			mapCome.put("feedesc", feedesc);
			mapCome.put("organizer", organizer);
			mapCome.put("contact", contact);
			mapCome.put("place", place);

			url = "https://m.site.example/app/1.3/partyedit.jsp";
		} else {
			mapCome.put("newstime", formateDate(System.currentTimeMillis())
					+ "");
			url = "https://m.site.example/app/1.3/newsedit.jsp";

		}

		barlistHandler = HttpRequest.doPost(url, mapCome, mapCome1,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {

						// Error "10001" triggers a login followed by a full repost. Any other
						// error shows the server's errormsg.
						if (!TextUtils.isEmpty(response.result)) {
							if (JSON.parseObject(response.result).getString(
									"error") != null) {
								if (JSON.parseObject(response.result)
										.getString("error").equals("10001")) {
									LoginUtils.doLogin(sharedUtils,
											BianJiActivity.this,
											BianJiActivity.this,
											new LoginCallBack() {
												@Override
												public void onRefresh() {
													postcontent();
												}
											});
								} else {
									MyToasts.toast(
											BianJiActivity.this,
											JSON.parseObject(response.result)
													.getString("errormsg"),
											true);
								}
							} else {
								String id;
								if (!isparty) {
									id = JSON.parseObject(response.result)
											.getString("newsid");
								} else {
									id = JSON.parseObject(response.result)
											.getString("partyid");
								}
								// Fewer than six files go in one task marked as the last batch.
								// Otherwise files are sent in groups of six: for 14 files, batches
								// are cut at i=5, 11 and 13 (6, 6 and 2 files), and only the last
								// is flagged.
								if (files.size() > 0) {
									if (files.size() < 6) {
										handler2 = new TopicnewTask2(id, files,
												true);
										handler2.execute();
									} else {
										// 图片按每批最多6张分批上传，最后一批完成后结束
										ArrayList<FileBody> newfile = new ArrayList<FileBody>();
										for (int i = 0; i < files.size(); i++) {
											newfile.add(files.get(i));
											if (newfile.size() == 6
													|| i == (files.size() - 1)) {

												ArrayList<FileBody> newfile2 = new ArrayList<FileBody>();
												// A copy is passed because newfile is cleared right
												// after execute. AsyncTask.execute runs tasks one
												// after another, so the flagged last batch finishes
												// last.
												newfile2.addAll(newfile);
												boolean isLast = i == (files
														.size() - 1);
												handler2 = new TopicnewTask2(id,
														newfile2, isLast);
												handler2.execute();
												newfile.clear();
											}
										}
									}
								} else {
									// With no files but pending deletions, an empty-batch task
									// still sends delphotos. The screen then broadcasts a refresh
									// and finishes at once.
									if (!TextUtils.isEmpty(delphotos)) {
										handler2 = new TopicnewTask2(id, files,
												true);
										handler2.execute();
									}
									Intent intent = new Intent(
											"com.solriza.android.nearbaraction.topic");
									sendBroadcast(intent);
									finish();

								}
							}
						} else {
							MyToasts.toast(BianJiActivity.this, "result为空", true);
						}

					}

					private TopicnewTask2 handler2;

					@Override
					public void onFailure(HttpException error, String message) {
						MyToasts.toast(BianJiActivity.this, message, true);

					}
				});
		return barlistHandler;
	}

	// Rejects a second call within 2000 ms of the last accepted one. For example, accepted at t=0,
	// a call at t=1500 returns true and t=2100 returns false and becomes the new reference.
	public static class ClickUtils {
		private static long lastclicktime = 0;

		public synchronized static boolean isFastClick() {
			long time = System.currentTimeMillis();
			if (time - lastclicktime < 2000) {

				return true;
			}
			lastclicktime = time;
			return false;
		}
	}

	private boolean hasTime = true;
	// Default area code; init or gethtml's callback normally replaces it.
	private String areacode = "11010805";
	private String areaname = "";

	// Rounds to the nearest pixel; for example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
	public int Dp2Px(float dp) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:ss");

	/**
	 * 时间转化为标准格式
	 */
	public String formateDate(long time) {
		// The pattern has three spaces and a trailing space. The result is used for add_time and
		// newstime.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd   HH:mm:ss ");
		return formatter.format(time);
	}

	// Uploads one batch of images for the post id with a loading dialog. iswancheng marks the
	// final batch, the only one that closes the screen.
	class TopicnewTask2 extends AsyncTask<String, String, String> {

		String content;
		String title;
		boolean iswancheng = true;
		String newsid;
		ArrayList<FileBody> fileimg;
		private onLoadDialog onLoadDialog;

		public TopicnewTask2(String newsid, ArrayList<FileBody> fileimg,
				boolean iswancheng) {
			this.newsid = newsid;
			this.fileimg = fileimg;
			this.iswancheng = iswancheng;
		}

		@Override
		protected String doInBackground(String... params) {
			// Every batch carries the area, the credentials and, when non-empty, the full
			// delphotos list. The id is sent as partyid or newsid depending on the post type.
			Map<String, String> map = new HashMap<String, String>();
			map.put("area", areacode);
			map.put("userid", sharedUtils.getUserid());
			map.put("loginkey", sharedUtils.getLoginkey());
			if (!TextUtils.isEmpty(delphotos)) {
				map.put("delphotos", delphotos);
			}
			if (isparty) {
				map.put("partyid", newsid);
			} else {
				map.put("newsid", newsid);
			}
			String result;
			// Posts the id, the section src list and this batch's files to the news or party photo
			// endpoint.
			if (!isparty)
				result = HttpUtilTuWen.doPost(
						"http://m.site.example/app/1.3/newsphotos.jsp", map,
						src, true, fileimg);
			else
				result = HttpUtilTuWen.doPost(
						"http://m.site.example/app/1.3/partyphotos.jsp", map,
						src, true, fileimg);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			onLoadDialog.dismiss();
			// A response containing "areacode" counts as success. The final batch broadcasts a
			// refresh and finishes after 300 ms. A response containing "errormsg" shows a toast;
			// anything else is ignored.
			if (result.contains("areacode")) {
				if (iswancheng) {
					Intent intent = new Intent(
							"com.solriza.android.nearbaraction.topic");
					sendBroadcast(intent);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							finish();
						}
					}, 300);

				}
			} else if (result.contains("errormsg")) {
				Toast.makeText(BianJiActivity.this, "出错了", Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		protected void onPreExecute() {
			// Each task creates its own dialog, shown before the upload and dismissed after it.
			if (onLoadDialog == null) {
				onLoadDialog = new onLoadDialog(BianJiActivity.this);
			}
			onLoadDialog.show();
			super.onPreExecute();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	// One section: src is the original image, src2 the upload path, coin the display text, coin2
	// the HTML text.
	public static class body {
		String src = "";
		String src2 = "";
		String coin = "";
		String coin2 = "";

		public String getCoin2() {
			return coin2;
		}

		public void setCoin2(String coin2) {
			this.coin2 = coin2;
		}

		public String getSrc2() {
			return src2;
		}

		public void setSrc2(String src2) {
			this.src2 = src2;
		}

		public String getSrc() {
			return src;
		}

		public void setSrc(String src) {
			this.src = src;
		}

		public String getCoin() {
			return coin;
		}

		public void setCoin(String coin) {
			this.coin = coin;
		}
	}

	// The same directory the compressed file names are built in, and the one onDestroy empties.
	private String path = Environment.getExternalStorageDirectory().getPath()
			+ "/Solriza/solriza_temp/";
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Replaces the text of an existing section; index must already be in range.
			if (action.equals(UPDATE)) {
				String h5str = intent.getExtras().getString("h5str");
				String text = intent.getExtras().getString("text");
				int index = intent.getExtras().getInt("index", 0);
				coin.set(index, text);
				coin2.set(index, h5str);
				listbody.get(index).setCoin(text);
				listbody.get(index).setCoin2(h5str);
			} else if (action.equals(ADD)) {
				// Inserts the images starting at position, for example at 2 with two images they
				// take indices 2 and 3. hide is appended at the end, since all its entries are
				// false. src2 gets an entry only for files that exist.
				List<String> list = (List<String>) intent.getExtras()
						.getSerializable("images");
				int index = intent.getExtras().getInt("position", 0);
				for (int i = 0; i < list.size(); i++) {
					src.add(index + i, list.get(i));
					hide.add(false);
					coin.add(index + i, "点击添加内容");
					coin2.add(index + i, "点击添加内容");
					body b = new body();
					b.setSrc(list.get(i));

					b.setCoin(coin.get(index + i));
					File f = new File(list.get(i));
					if (f.exists()) {
						try {
							File pfile = new File(path);
							if (!pfile.exists()) {
								pfile.mkdirs();
							}
							String filepath = Environment
									.getExternalStorageDirectory().getPath()
									+ "/Solriza/solriza_temp/"
									+ sharedUtils.getUserid()
									+ "_"
									+ System.currentTimeMillis() + ".png";
							src2.add(index + i, filepath);
							b.setSrc2(filepath);

							// 将图片压缩
							ImageUtil.imageZoom(list.get(i), filepath);
							File file = new File(filepath);
							FileBody fileBody = new FileBody(file);
							files.add(fileBody);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					listbody.add(index + i, b);
				}
			} else if (action.equals(ADDTEXT)) {
				// A text-only section stores "" in src and src2 but "null" in the body; wancheng
				// treats both as "no image".
				String text = intent.getExtras().getString("text");
				String h5str = intent.getExtras().getString("h5str");
				int index = intent.getExtras().getInt("index", 0);
				coin.add(index, text);
				coin2.add(index, h5str);
				src.add(index, "");
				src2.add(index, "");
				hide.add(false);
				body b = new body();
				b.setCoin(text);
				b.setSrc("null");
				b.setSrc2("null");
				b.setCoin2(h5str);
				listbody.add(index, b);
			} else if (action.equals(ADDHEADIMG)) {
				// Only the first selected path becomes the cover.
				List<String> list = (List<String>) intent.getExtras()
						.getSerializable("headimg");
				headimg = list.get(0);
				setbackground(headimg);
			} else if (action.equals(UPDATEIMAGE)) {
				String imagesrc = intent.getExtras().getString("src");
				// Replaces either the cover or a section image. In edit mode an uploaded image
				// being replaced by a different one is added to delphotos. A local replacement is
				// compressed, and src2 and the body's src2 point to the copy.
				if (intent.getExtras().getBoolean("isheadimg", false)) {
					headimg = imagesrc;
					setbackground(imagesrc);
				} else {
					int index = intent.getExtras().getInt("index");
					String delPhotoParth = src2.get(index);
					String delPhoto = delPhotoParth
							.substring(delPhotoParth.lastIndexOf("/") + 1);
					if (!isfabu && !delPhotoParth.equals("null")
							&& delPhotoParth.contains("m.site.example/upload/")
							&& !delPhotoParth.equals(imagesrc)) {
						delphotos += (delphotos.length() > 0 ? ";" : "")
								+ delPhoto;
					}
					src.set(index, imagesrc);
					src2.set(index, imagesrc);
					listbody.get(index).setSrc2(imagesrc);
					if (new File(imagesrc).exists()) {
						try {
							File pfile = new File(path);
							if (!pfile.exists()) {
								pfile.mkdirs();
							}
							String filepath = Environment
									.getExternalStorageDirectory().getPath()
									+ "/Solriza/solriza_temp/"
									+ sharedUtils.getUserid()
									+ "_"
									+ System.currentTimeMillis() + ".png";
							src2.set(index, filepath);
							// 将图片压缩
							ImageUtil.imageZoom(imagesrc, filepath);
							File file = new File(filepath);
							listbody.get(index).setSrc2(filepath);
							FileBody fileBody = new FileBody(file);
							files.add(fileBody);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					listbody.get(index).setSrc(imagesrc);
				}
			}
			adapter.notifyDataSetChanged();
		}
	};
	private int windowswidth = 0;
	private int id = 0;
	private String headimg = "";

	private String begintime = "", endtime = "", deadline = "", attendee = "",
			userlimit = "", fee = "", feedesc = "", partytime = "",
			organizer = "", contact = "", place = "";
	// Default code, used until the spinner or partyinit sets one.
	private String partytype = "A";
	private String partyid = "";
	private String[] partyType = null;
	// Codes sent to the server, indexed by spinner position.
	private String[] partyType2 = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "Z" };

	private HttpHandler<String> handler3;

	private String area;

	// 修改文章
	private HttpHandler<String> gethtml() {
		final String urlceshi;
		if (isparty) {
			urlceshi = "https://m.site.example/app/1.3/party.jsp?userid="
					+ sharedUtils.getUserid() + "&loginkey="
					+ sharedUtils.getLoginkey() + "&partyid=" + partyid
					+ "&area=" + area;
		} else {
			urlceshi = "https://m.site.example/app/1.3/news.jsp?userid="
					+ sharedUtils.getUserid() + "&loginkey="
					+ sharedUtils.getLoginkey() + "&newsid=" + newsid
					+ "&area=" + area;
		}

		handler3 = HttpRequest.doGet(urlceshi, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				MyToasts.toast(BianJiActivity.this, message, true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Error "10001" triggers a login, but only if a user is stored, and then
				// refetches. Other errors show errormsg.
				if (JSON.parseObject(responseInfo.result).getString("errormsg") != null) {
					if (JSON.parseObject(responseInfo.result).getString("error")
							.equals("10001")) {
						if (!TextUtils.isEmpty(sharedUtils.getUser())) {
							LoginUtils.doLogin(sharedUtils,
									BianJiActivity.this, BianJiActivity.this,
									new LoginCallBack() {
										@Override
										public void onRefresh() {
											gethtml();
										}
									});
						}
					} else {
						MyToasts.toast(
								BianJiActivity.this,
								JSON.parseObject(responseInfo.result).getString(
										"errormsg"), true);
					}
				} else {
					try {
						String data = responseInfo.result;
						JSONObject jsonObject = JSON.parseObject(data);
						areacode = jsonObject.getString("areacode");
						xiaoquid = jsonObject.getString("xiaoquid");
						areaname = jsonObject.getString("xiaoquname");
						// Without a name in the response, the name is looked up in the local area
						// table by areacode.
						if (TextUtils.isEmpty(areaname)) {
							areaname = userDao.getArea(areacode).getAreaname();
						}
						add_area.setText(areaname);
						partyinit(jsonObject);
						html = jsonObject.getString("content");
						text_title = jsonObject.getString("title");
						headimg = jsonObject.getString("headimg");
						add_time.setText(jsonObject.getString("posttime"));
						CharSequence styledTitle = Html.fromHtml(text_title);
						add_title.setText(styledTitle);
						add_title
								.setMovementMethod(LinkMovementMethod
										.getInstance());
						// Each div.section yields one text entry: the inner HTML of its first
						// section_txt div, or else the section's plain text. It also yields one
						// src entry per img, or "null" when there is none.
						doc = Jsoup.parseBodyFragment(html);
						body = doc.body();
						Elements sections = doc.select("div.section");
						for (Element section : sections) {
							Elements section_txts = section
									.select("div.section_txt");
							String sectionText;
							if (section_txts.isEmpty()) {
								sectionText = section.text();
								section.ownText();
							} else {
								sectionText = section_txts.get(0).html();
							}
							// An empty text becomes the placeholder, so wancheng treats the
							// section as image-only.
							if (TextUtils.isEmpty(sectionText)) {
								sectionText = "点击添加内容";
							}
							coin.add(sectionText);
							coin2.add(sectionText);
							Elements srcLinks = section.select("img");
							int size = srcLinks.size();
							if (size == 0) {
								src.add("null");
								src2.add("null");
							} else {
								for (Element src_img : srcLinks) {
									String imgSrc = src_img.attr("src");
									src.add(imgSrc);
									src2.add(imgSrc);
								}
							}
						}
						// Builds one body per src entry and adds a matching false hide flag.
						for (int i = 0; i < src.size(); i++) {
							body body = new body();
							body.setCoin(coin.get(i));
							body.setCoin2(coin2.get(i));
							body.setSrc(src.get(i));
							body.setSrc2(src2.get(i));
							hide.add(false);
							listbody.add(body);
						}
						// Displays the downloaded cover and refreshes the list once the sections
						// are in place.
						if (adapter != null) {
							setbackground(headimg);
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
					}
				}
			}
		});
		return handler3;
	}

	// Copies the party fields from the response into the header and selects the spinner entry
	// whose code matches partytype. Any exception stops the copy silently.
	public void partyinit(JSONObject jsonObject) {
		try {
			bianji_headview_starttime.setText(jsonObject.getString("begintime"));
			bianji_headview_endtime.setText(jsonObject.getString("endtime"));
			bianji_headview_endbaoming.setText(jsonObject.getString("deadline"));
			party_user_num.setText(jsonObject.getString("userlimit"));
			party_money.setText(jsonObject.getString("fee"));
			bianji_headview_money_miaoshu
					.setText(jsonObject.getString("feedesc"));
			bianji_headview_time_miaoshu.setText(jsonObject
					.getString("partytime"));
			bianji_headview_phone.setText(jsonObject.getString("contact"));
			bianji_headview_headuser.setText(jsonObject
					.getString("organizer"));
			bianji_headview_address.setText(jsonObject.getString("place"));
			bianji_headview_user.setText(jsonObject.getString("attendee"));

			partytype = jsonObject.getString("partytype");

			for (int i = 0; i < partyType2.length; i++) {
				if (partytype.equals(partyType2[i])) {
					spinner.setSelection(i, true);
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	// An untouched screen (no sections, no cover, placeholder title) closes at once; otherwise the
	// user must confirm leaving.
	public void myFinishi() {
		if (listbody.size() <= 0 && TextUtils.isEmpty(headimg)
				&& text_title.equals("请输入标题")) {
			finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示：");
			builder.setMessage("确认退出编辑吗？");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Only the first back-key event is routed to myFinishi; returning true keeps the default
		// back action from closing the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			myFinishi();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
