/*
 * Shows and edits the signed-in user's profile. initData reads the cached profile JSON from
 * UserDao, fills every text view and both tag flow layouts, and loads the header photo either from
 * a local folder or from its URL. Tapping a row opens an editor screen or dialog. Edited values do
 * not come back as activity results: they arrive as broadcasts that mBroadcastReceiver copies into
 * fields and views, so the receiver stays registered from onCreate to onDestroy. Birthday and
 * header photo are sent to the server from here, the photo after imageZoom shrinks it in place.
 * Leaving either opens MainActivity, when isgomain is set, or fetches the profile again into
 * UserDao before finishing.
 */
package com.solriza.android.meaction;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.MainActivity;
import com.solriza.android.R;
import com.solriza.android.adapter.TagAdapter;
import com.solriza.android.dao.UserDao;
import com.solriza.android.iviews.DateTimePickDialogUtil;
import com.solriza.android.iviews.FlowLayout;
import com.solriza.android.iviews.MyLabelView;
import com.solriza.android.iviews.TagFlowLayout;
import com.solriza.android.iviews.UIPopwindowPhoto;
import com.solriza.android.iviews.onLoadDialog;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.SharedUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click listener; onClick dispatches on the view ids wired in addlistener.
 */
public class MeInfoActivity extends Activity implements View.OnClickListener {
	protected static final Object ACTION_NAME = null;
	private TextView me_info_infoheader = null;// 个人信息(头像)
	private Button me_info_back;// 返回到个人界面
	/** 各信息条目控件 **/
	private RelativeLayout me_info_mylocation, me_info_myxingbie_rel, me_info_shengri_rel, me_info_xingqu_rel, me_info_guxiang_rel,
			me_info_shemghuoquan_rel, me_info_gongzuoquan_rel,me_info_email_rel,me_info_school_rel,me_info_gongsi_rel,me_info_marriage_rel,me_info_gongzuo_rel,
			me_info_autograph_rel,me_info_label_rel,me_info_zhuye_rel,me_info_qq_rel,me_info_weixin_rel;
	private TextView me_info_mylocation_nicheng_tv, me_info_mysex, me_info_shengri_tv, me_info_guxiang_tv, me_info_shemghuoquan_tv, txt_my_name,
			me_info_gongzuoquan_tv, me_info_shouji_tv, me_info_qq_tv, me_info_weixin_tv, me_info_email_tv,me_info_school_tv,me_info_company_tv,me_info_marriage,me_info_gongzuo_tv,
			me_info_autograph_tv,me_info_homepage_tv;;
	/**
	 * me_xingqu_flowlayout shows the interests and tagFlowLayout the labels; each gets a new
	 * TagAdapter whenever its list is replaced.
	 */
	private TagFlowLayout me_xingqu_flowlayout,tagFlowLayout;// 兴趣,标签
	private MyLabelView myLabelView;
	/**
	 * intent and bundle are reused by every onClick branch, so each branch builds a fresh Bundle
	 * before attaching it.
	 */
	private Intent intent;
	private Bundle bundle;
	/**
	 * Cached profile JSON for the current user, read once in initData; every profile field below
	 * is parsed out of it.
	 */
	private String userinfo = "";
	private String nickname = "";// 昵称
	private String genderdesc = "";// 性别
	private String birthday = "";// 生日
	private String interest = "";// 兴趣
	private String homeplace = "";// 故乡
	private String homenick;// 生活圈地区
	private String homenickname = "";// 生活圈地区名称
	private String worknick;// 工作圈地区
	private String worknickname = "";// 工作圈地区名称
	private String mobile = "";// 手机
	private String qq = "";//qq账号
	private String gender = "";// 性别
	private String weixin = "";//微信账号
	private String email="";//邮箱账号
	private String autograph="";//我的签名
	private String homepage="";//个人主页
	private String marriage;// 婚姻
	private TagAdapter<String> tagAdapter;
	private TagAdapter<String> interest_tagAdapter;
	private String nickname1 = "";
	private String interest1 = "";
	private String email1 = "";
	
	/**
	 * Labels from the profile's space-separated label string; the label broadcast replaces this
	 * reference outright.
	 */
	private ArrayList<String> arrayList = new ArrayList<String>();
	/**
	 * Interests built the same way from the interest string, and replaced outright by the xingqu
	 * broadcast.
	 */
	private ArrayList<String> list_interest = new ArrayList<String>();// 修改后的兴趣标签
	
	private BitmapUtils mBitmapUtils;
	
	private onLoadDialog dialog;
	/**
	 * Set in onActivityResult to the shrunk picture; uploadPhoto sends whatever this points to.
	 */
	private File file;// 路径
	
	private String pic_url;
	
	/**
	 * loginkey comes from SharedUtils and goes with every update request; select_name holds the
	 * last circle name received.
	 */
	private String loginkey,select_name;// 用于修改
	private String photo;
	
	
	/**
	 * Local folder for header images. saveFile repeats the same path literal, so both must change
	 * together. onDestroy empties this folder, so a cached photo lasts only while this screen is
	 * open.
	 */
	private String headerDir = Environment.getExternalStorageDirectory().getPath() + "/Solriza/solriza_image/";
	
	
	/**
	 * Shared by uploadPhoto and updateBirthday; each call overwrites it with its own request.
	 */
	private HttpHandler<String> updateHandler = null;
	/**
	 * Starts as "0" and is replaced from SharedUtils in initData before any request can read it.
	 */
	private String userid = "0";// 用户id
	private HttpHandler<String> handler = null;
	
	private SharedUtils sharedUtils;
	private UserDao userDao;
	
	
	/**
	 * occupation_pos holds the occupation code, "0" when the profile has none; it is passed to
	 * MyOccupationActivity and replaced by the occupation broadcast.
	 */
	private String school,company,occupation_pos="0";//学校,公司,工作
	String occupation;
	/**
	 * Read from the launching intent. When true, leaving goes straight to MainActivity and the
	 * profile is not fetched again.
	 */
	private boolean isgomain = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_me_info);

		isgomain = getIntent().getBooleanExtra("isgomain", false);
		
		dialog = new onLoadDialog(this);
		
		userDao = new UserDao(this);
		sharedUtils = new SharedUtils(this, "login");
		
		// initview must run first because initData writes into the views it finds, and addlistener
		// calls setOnClickListener on them.
		initview();
		initData();
		addlistener();

		// Registered before any editor can be opened, so no broadcast from an editor is missed;
		// onDestroy unregisters it.
		registerBroadcastReceiver();
	}

	
	private void initview() {
		me_xingqu_flowlayout = (TagFlowLayout) findViewById(R.id.me_xingqu_flowlayout);// 兴趣
		tagFlowLayout = (TagFlowLayout) findViewById(R.id.me_label_flowlayout);//标签
		
		me_info_marriage = (TextView) findViewById(R.id.me_info_hunyin);
		me_info_school_tv = (TextView) findViewById(R.id.me_info_schoolname);
		me_info_company_tv = (TextView) findViewById(R.id.me_info_mygongsiname);
		me_info_gongzuo_tv = (TextView) findViewById(R.id.me_info_gongzuo_tv);
		me_info_autograph_tv = (TextView) findViewById(R.id.me_info_autograph_tv);
		
		me_info_back = (Button) findViewById(R.id.me_info_back);// 返回到个人界面
		txt_my_name = (TextView) findViewById(R.id.txt_my_name);//昵称
		me_info_mylocation_nicheng_tv = (TextView) findViewById(R.id.me_info_mylocation_nicheng_tv);//昵称
		me_info_mysex = (TextView) findViewById(R.id.me_info_mysex);// 性别
		me_info_shengri_tv = (TextView) findViewById(R.id.me_info_shengri_tv);// 生日
		me_info_guxiang_tv = (TextView) findViewById(R.id.me_info_guxiang_tv);// 故乡
		me_info_shemghuoquan_tv = (TextView) findViewById(R.id.me_info_shemghuoquan_tv);// 生活圈
		me_info_gongzuoquan_tv = (TextView) findViewById(R.id.me_info_gongzuoquan_tv);// 工作圈
		me_info_shouji_tv = (TextView) findViewById(R.id.me_info_shouji_tv);// 手机
		me_info_qq_tv = (TextView) findViewById(R.id.me_info_qq_tv);//qq账号
		me_info_weixin_tv = (TextView) findViewById(R.id.me_info_weixin_tv);//微信号
		me_info_email_tv = (TextView) findViewById(R.id.me_info_email_tv);//邮箱号
		me_info_infoheader = (TextView) findViewById(R.id.me_info_infoheader);// 头像
		
		me_info_mylocation = (RelativeLayout) this.findViewById(R.id.me_info_mylocation);
		me_info_myxingbie_rel = (RelativeLayout) this.findViewById(R.id.me_info_myxingbie_rel);
		me_info_shengri_rel = (RelativeLayout) this.findViewById(R.id.me_info_shengri_rel);
		me_info_xingqu_rel = (RelativeLayout) this.findViewById(R.id.me_info_xingqu_rel);
		me_info_guxiang_rel = (RelativeLayout) this.findViewById(R.id.me_info_guxiang_rel);
		me_info_shemghuoquan_rel = (RelativeLayout) this.findViewById(R.id.me_info_shemghuoquan_rel);
		me_info_gongzuoquan_rel = (RelativeLayout) this.findViewById(R.id.me_info_gongzuoquan_rel);
		me_info_email_rel = (RelativeLayout) this.findViewById(R.id.me_info_email_rel);
		me_info_school_rel = (RelativeLayout) this.findViewById(R.id.me_info_myschool_rel);
		me_info_gongsi_rel = (RelativeLayout) this.findViewById(R.id.me_info_mygongsi_rel);
		me_info_marriage_rel = (RelativeLayout) this.findViewById(R.id.me_info_myhunyin_rel);
		me_info_gongzuo_rel = (RelativeLayout) this.findViewById(R.id.me_info_gongzuo_rel);
		me_info_autograph_rel = (RelativeLayout) this.findViewById(R.id.me_info_autograph_rel);
		me_info_label_rel = (RelativeLayout) this.findViewById(R.id.me_info_label_rel);
		me_info_zhuye_rel = (RelativeLayout) this.findViewById(R.id.me_info_homepage_rel);
		me_info_weixin_rel = (RelativeLayout) this.findViewById(R.id.me_info_weixin_rel);
		me_info_qq_rel = (RelativeLayout) this.findViewById(R.id.me_info_qq_rel);
		me_info_homepage_tv = (TextView) findViewById(R.id.me_info_homepage_tv);
	}

	private void addlistener() {
		me_info_back.setOnClickListener(this);// 返回到个人界面
		me_info_mylocation.setOnClickListener(this);//昵称
		me_info_myxingbie_rel.setOnClickListener(this);//性别
		me_info_shengri_rel.setOnClickListener(this);//生日
		me_info_xingqu_rel.setOnClickListener(this);//兴趣
		me_info_guxiang_rel.setOnClickListener(this);//故乡
		me_info_shemghuoquan_rel.setOnClickListener(this);//生活圈
		me_info_gongzuoquan_rel.setOnClickListener(this);//工作圈
		me_info_email_rel.setOnClickListener(this);//邮箱号
		me_info_infoheader.setOnClickListener(this);// 头像
		me_info_school_rel.setOnClickListener(this);//学校信息
		me_info_gongsi_rel.setOnClickListener(this);//公司信息
		me_info_marriage_rel.setOnClickListener(this);//婚姻状况
		me_info_gongzuo_rel.setOnClickListener(this);//工作
		me_info_autograph_rel.setOnClickListener(this);//我的签名
		me_info_label_rel.setOnClickListener(this);//标签
		me_info_zhuye_rel.setOnClickListener(this);//个人主页
		me_info_qq_rel.setOnClickListener(this);//qq账号
		me_info_weixin_rel.setOnClickListener(this);//微信号
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_info_back:// 返回到个人界面
			if (isgomain) {
				intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				// Without isgomain, updateUserinfo closes the screen only once its request
				// completes, after refreshing the cached profile.
				updateUserinfo();
			}
			break;
		

		case R.id.me_info_infoheader:// 头像
			Intent photoIntent = new Intent(this, UIPopwindowPhoto.class);
			// 111 is the request code that onActivityResult checks before reading the picked photo
			// path.
			startActivityForResult(photoIntent,111);
			break;
			
		case R.id.me_info_shemghuoquan_rel:// 生活圈
			intent = new Intent(this,MeUpdateQuanActivity.class);
			bundle = new Bundle();
			// "1" opens the editor for the living circle and "2" for the working circle; the
			// chosen name returns through the life or work broadcast.
			bundle.putString("switch_activity1", "1");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
			
		case R.id.me_info_gongzuoquan_rel:// 工作圈
			intent = new Intent(this,MeUpdateQuanActivity.class);
			bundle = new Bundle();
			bundle.putString("switch_activity1", "2");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.me_info_autograph_rel:// 我的签名
			intent = new Intent(this,MeUpdateNameActivity.class);
			bundle = new Bundle();
			bundle.putString("autograph", autograph);
			// switch_activity picks the field MeUpdateNameActivity edits: 1 nickname, 3 email, 4
			// school, 5 company, 6 autograph, 7 homepage. Each value goes under its own key.
			bundle.putString("switch_activity", "6");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.me_info_label_rel:// 我的标签
			intent = new Intent(this,MyAddLableActivity.class);
			bundle = new Bundle();
			// MyAddLableActivity serves both labels and interests. The title and the list's key
			// tell it which one to edit, and the result returns through the label or xingqu
			// broadcast.
			bundle.putStringArrayList("label", arrayList);
			bundle.putString("title", "标签");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.me_info_homepage_rel:// 个人主页
			intent = new Intent(this,MeUpdateNameActivity.class);
			bundle = new Bundle();
			bundle.putString("homepage", homepage);
			bundle.putString("switch_activity", "7");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.me_info_mylocation:// 我的昵称
			intent = new Intent(this,MeUpdateNameActivity.class);
			bundle = new Bundle();
			bundle.putString("info_name", nickname);
			bundle.putString("switch_activity", "1");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
			
		case R.id.me_info_myxingbie_rel:// 修改性别
			// Any code other than "M" shows 女. The sex broadcast sent afterwards is in this
			// screen's filter, but the receiver has no branch for it, so this callback is what
			// updates the view.
			DialogMeUpdateSex updatesex = new DialogMeUpdateSex(this, new DialogMeUpdateSex.getsex() {
				@Override
				public void sex(String sex) {
					if ("M".equals(sex)) {
						me_info_mysex.setText("男");
					} else {
						me_info_mysex.setText("女");
					}
					Intent mIntent1 = new Intent("com.solriza.android.meaction.sex");
					MeInfoActivity.this.sendBroadcast(mIntent1);
				}
			});
			updatesex.show();
			break;
		case R.id.me_info_myhunyin_rel:// 婚姻状况
			DialogMeUpdateHunyin updatehunyin = new DialogMeUpdateHunyin(this,new DialogMeUpdateHunyin.gethunyin() {
				@Override
				public void hunyin(String hunyin) {
					// A, B and C map to the three states; any other code leaves the text
					// unchanged.
					if ("A".equals(hunyin)) {
						me_info_marriage.setText("已婚");
					} else if ("B".equals(hunyin)) {
						me_info_marriage.setText("未婚");
					}else if ("C".equals(hunyin)) {
						me_info_marriage.setText("离异");
					}
					Intent mIntent1 = new Intent("com.solriza.android.meaction.marriage");
					MeInfoActivity.this.sendBroadcast(mIntent1);
				}
			});
			updatehunyin.show();
			break;
		case R.id.me_info_shengri_rel:// 修改生日
			/** 时间日期选择器 */
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(MeInfoActivity.this);
			dateTimePicKDialog.setOnsurelister(new DateTimePickDialogUtil.onSureLister() {
				@Override
				public void onSetbirthday(String initDateTime) {
					// The request starts and the text changes at once, without waiting for the
					// server. A failed request shows a toast but leaves the new date on screen.
					updateBirthday(userid, loginkey, initDateTime);
					me_info_shengri_tv.setText(initDateTime);
				}
			});
			dateTimePicKDialog.dateTimePicKDialog();
			
			break;
		case R.id.me_info_gongzuo_rel:// 工作
			intent = new Intent(this,MyOccupationActivity.class);
			// The current code lets the picker start from the saved occupation; the choice comes
			// back through the occupation broadcast.
			intent.putExtra("occupation_pos", occupation_pos);
			startActivity(intent);
			break;
		case R.id.me_info_xingqu_rel:// 兴趣
			intent = new Intent(this,MyAddLableActivity.class);
			bundle = new Bundle();
			// The interest editor receives the current list, so it edits what is shown rather than
			// the raw profile string.
			bundle.putStringArrayList("interest", list_interest);
			bundle.putString("title", "兴趣");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.me_info_myschool_rel:// 学校
			intent = new Intent(this,MeUpdateNameActivity.class);
			bundle = new Bundle();
			bundle.putString("school", school);
			bundle.putString("switch_activity", "4");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.me_info_mygongsi_rel://公司
			intent = new Intent(this,MeUpdateNameActivity.class);
			bundle = new Bundle();
			bundle.putString("company", company);
			bundle.putString("switch_activity", "5");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.me_info_guxiang_rel://故乡
			// The new hometown arrives through the hometown broadcast, which changes only the
			// view.
			Intent i = new Intent(this,MyHomeTownActivity.class);
			startActivity(i);
			break;
		case R.id.me_info_qq_rel://qq账号
			Intent qqIntent = new Intent(this,UpdateThreeInfoActivity.class);
			bundle = new Bundle();
			// UpdateThreeInfoActivity takes the current value, a row label and a title; the QQ and
			// WeChat branches differ only in these strings.
			bundle.putString("content", qq);
			bundle.putString("menu", "QQ账号：");
			bundle.putString("title", "QQ");
			qqIntent.putExtras(bundle);
			startActivity(qqIntent);
			break;
		case R.id.me_info_weixin_rel://微信号
			Intent weixinIntent = new Intent(this,UpdateThreeInfoActivity.class);
			bundle = new Bundle();
			bundle.putString("content", weixin);
			bundle.putString("menu", "微信账号：");
			bundle.putString("title", "微信");
			weixinIntent.putExtras(bundle);
			startActivity(weixinIntent);
			break;
		case R.id.me_info_email_rel://邮箱号
			intent = new Intent(this,MeUpdateNameActivity.class);
			bundle = new Bundle();
			bundle.putString("email", email);
			bundle.putString("switch_activity", "3");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	
	
	private void initData() {
		//获取用户信息
		userinfo = userDao.getInfo(sharedUtils.getUserid());
		
		mBitmapUtils = new BitmapUtils(this);
		// These grey defaults belong to the field instance, which onActivityResult uses. The
		// header load at the end of this method uses a separate local instance.
		mBitmapUtils.configDefaultLoadFailedImage(R.color.lightgry);
		mBitmapUtils.configDefaultLoadingImage(R.color.lightgry);
		
		userid = sharedUtils.getUserid();
		loginkey = sharedUtils.getLoginkey();
		
		//个人主页
		homepage =  JSON.parseObject(userinfo).getString("homepage") == null ?"":JSON.parseObject(userinfo).getString("homepage");
		me_info_homepage_tv.setText(homepage);
		
		//工作
		occupation =  JSON.parseObject(userinfo).getString("occupationname") == null ?"":JSON.parseObject(userinfo).getString("occupationname");
		me_info_gongzuo_tv.setText(occupation);
		
		
		
		nickname = JSON.parseObject(userinfo).getString("nickname") == null ? "" : JSON.parseObject(userinfo).getString("nickname");// 昵称
		txt_my_name.setText(nickname);
		me_info_mylocation_nicheng_tv.setText(nickname);
		
		genderdesc = JSON.parseObject(userinfo).getString("genderdesc") == null ? "" : JSON.parseObject(userinfo).getString("genderdesc");// 性别
		me_info_mysex.setText(genderdesc);

		birthday =JSON.parseObject(userinfo).getString("birthday") == null ? "" : JSON.parseObject(userinfo).getString("birthday");// 生日
		me_info_shengri_tv.setText(birthday);
		
		interest = JSON.parseObject(userinfo).getString("interest") == null ? "" : JSON.parseObject(userinfo).getString("interest");// 兴趣
		// Interests are separated by single spaces. A doubled space yields an empty piece, which
		// is skipped, so "a  b" gives [a, b] and an empty string gives an empty list.
		String[] array_interest = interest.split(" ");
		for (int i = 0; i < array_interest.length; i++) {
			if (!TextUtils.isEmpty(array_interest[i])) {
				list_interest.add(array_interest[i]);
			}
		}
		LayoutInflater mInflater1 =LayoutInflater.from(this);
		// getView inflates one item_textview per tag, with the flow layout as parent for layout
		// params, without attaching it.
		interest_tagAdapter = new TagAdapter<String>(list_interest,this){

			@Override
			public View getView(FlowLayout parent, int position, String s) {
				TextView tv = (TextView) mInflater1.inflate(R.layout.item_textview, me_xingqu_flowlayout, false);
				tv.setText(s);
				return tv;
			}
		};
		me_xingqu_flowlayout.setAdapter(interest_tagAdapter);
		
		// homearea holds an area code, which UserDao resolves to an area name.
		homenick = userDao.getArea(JSON.parseObject(userinfo).getString("homearea")).getAreaname();// 生活圈
		// A missing homexqname shows nothing, an empty one falls back to the area name, and any
		// other value is shown as it is. The working circle below follows the same rule with
		// workxqname.
		if (null==JSON.parseObject(userinfo).getString("homexqname")) {
			homenickname = "";
		}else {
			homenickname = TextUtils.isEmpty(JSON.parseObject(userinfo).getString("homexqname")) ? homenick : JSON.parseObject(userinfo).getString("homexqname");// 生活圈
		}
		me_info_shemghuoquan_tv.setText(homenickname);
		
		worknick = userDao.getArea(JSON.parseObject(userinfo).getString("workarea")).getAreaname();// 工作圈
		
		if (JSON.parseObject(userinfo).getString("workxqname")==null) {
			worknickname = "";
		}else {
			worknickname = TextUtils.isEmpty(JSON.parseObject(userinfo).getString("workxqname")) ? worknick : JSON.parseObject(userinfo).getString("workxqname");// 工作圈
		}
		me_info_gongzuoquan_tv.setText(worknickname);

		mobile = JSON.parseObject(userinfo).getString("mobile") == null ? "" : JSON.parseObject(userinfo).getString("mobile");// 手机
		me_info_shouji_tv.setText(mobile);
		
		qq = JSON.parseObject(userinfo).getString("qq")== null ? "" : JSON.parseObject(userinfo).getString("qq");//QQ账号
		me_info_qq_tv.setText(qq);
		weixin = JSON.parseObject(userinfo).getString("weixin") == null ? "" : JSON.parseObject(userinfo).getString("weixin");//微信号
		me_info_weixin_tv.setText(weixin);
		email = JSON.parseObject(userinfo).getString("email") == null ? "" : JSON.parseObject(userinfo).getString("email");//邮箱号
		me_info_email_tv.setText(email);
		
		// 故乡
		homeplace = JSON.parseObject(userinfo).getString("homeplace") == null ? "" : JSON.parseObject(userinfo).getString("homeplace");
		// homeplace holds a code; the view shows the city name UserDao maps it to.
		me_info_guxiang_tv.setText(userDao.getCityName(homeplace));
		
		//婚姻
		String marr;
		if (JSON.parseObject(userinfo).getString("marriage") ==null) {
			marr ="";
		}else {
			marr =JSON.parseObject(userinfo).getString("marriage");
		}
		// marr is never null here, so equals can be called on it; unknown codes leave the view's
		// layout text.
		if (marr.equals("A")) {
			me_info_marriage.setText("已婚");
		} else if ("B".equals(marr)) {
			me_info_marriage.setText("未婚");
		}else if (marr.equals("C")) {
			me_info_marriage.setText("离异");
		}
		
		//我的签名
		autograph = JSON.parseObject(userinfo).getString("autograph") == null ? "" : JSON.parseObject(userinfo).getString("autograph");
		me_info_autograph_tv.setText(autograph);
		
		//学校
		school = JSON.parseObject(userinfo).getString("school") == null ? "" : JSON.parseObject(userinfo).getString("school");
		me_info_school_tv.setText(school);
		
		//公司名
		company = JSON.parseObject(userinfo).getString("company") == null ? "" : JSON.parseObject(userinfo).getString("company");
		me_info_company_tv.setText(company);
		
		//工作
		occupation_pos = JSON.parseObject(userinfo).getString("occupation") == null ? "0" : JSON.parseObject(userinfo).getString("occupation");
		
		//标签
		String[] array = (JSON.parseObject(userinfo).getString("label") == null ? "" : JSON.parseObject(userinfo).getString("label")).split(" ");
		for (int i = 0; i < array.length; i++) {
			if (!TextUtils.isEmpty(array[i])) {
				arrayList.add(array[i]);
			}
		}
		LayoutInflater mInflater =LayoutInflater.from(this);
		tagAdapter = new TagAdapter<String>(arrayList,this){

			@Override
			public View getView(FlowLayout parent, int position, String s) {
				TextView tv = (TextView) mInflater.inflate(R.layout.item_textview, tagFlowLayout, false);
				tv.setText(s);
				return tv;
			}
		};
		tagFlowLayout.setAdapter(tagAdapter);
		
		// This local instance shadows the field inside this method and the load callback below, so
		// the header uses item_bg as its loading and failure image.
		BitmapUtils mBitmapUtils = new BitmapUtils(this);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.item_bg);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.item_bg);

		//判断原图是否已经存在文件中
		String filename =  JSON.parseObject(userinfo).getString("photo") == null ? "" : JSON.parseObject(userinfo).getString("photo").split("/")[JSON.parseObject(userinfo).getString("photo").split("/").length-1];
		File file = new File(headerDir +filename);
		// A cached copy is shown straight from disk. Otherwise the URL is loaded and the callback
		// stores the result.
		if(file.exists()){
			mBitmapUtils.display(me_info_infoheader,headerDir +filename);
		}
		else {
			mBitmapUtils.display(me_info_infoheader,  JSON.parseObject(userinfo).getString("photo"), new BitmapLoadCallBack<View>() {

				@Override
				public void onLoadCompleted(View container, String uri,
						Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					try {
						// The downloaded bitmap is written as PNG under the URL's file name, then
						// shown again from that file. An IOException is only printed.
						saveFile(bitmap, filename);
						mBitmapUtils.display(me_info_infoheader,headerDir +filename);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onLoadFailed(View container, String uri,
						Drawable drawable) {
				}
			});
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the photo picker's request code with RESULT_OK is handled. The picker returns a
		// file path in the "data" extra.
		if (requestCode == 111 & resultCode == RESULT_OK) {

			photo = data.getStringExtra("data");
			
			try {
				// The source and the target are the same path, so the picked file is overwritten
				// by a downsampled JPEG. imageZoom catches and prints its own errors.
				imageZoom(photo, photo);
				
				file = new File(photo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The header shows the local file at once. uploadPhoto reads the same file field, so
			// it must be set before the upload starts.
			mBitmapUtils.display(me_info_infoheader, file.getAbsolutePath());
			
			uploadPhoto();
		} 
	}
	
	
	/**
	 * 保存图片
	 * @param bm 保存对象
	 * @param fileName 保存名称
	 * @throws IOException 错误
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		// The same folder as headerDir; mkdirs creates it on first use.
		String path = Environment.getExternalStorageDirectory().getPath() + "/Solriza/solriza_image/";
		File dirFile = new File(path);
		dirFile.mkdirs();
		File myCaptureFile = new File(path + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		// The quality value has no effect for PNG, which is lossless.
		bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
		bos.flush();
		bos.close();
	}
	
	private void registerBroadcastReceiver() { // 注册广播监听。
		IntentFilter myIntentFilter = new IntentFilter();
		// Each action is sent by an editor screen or dialog. Sex and marriage are listed, but the
		// receiver has no branch for them.
		myIntentFilter.addAction("com.solriza.android.meaction.sex");
		myIntentFilter.addAction("com.solriza.android.meaction.name");
		myIntentFilter.addAction("com.solriza.android.meaction.xingqu");
		myIntentFilter.addAction("com.solriza.android.meaction.email");
		myIntentFilter.addAction("com.solriza.android.meaction.life");
		myIntentFilter.addAction("com.solriza.android.meaction.work");
		myIntentFilter.addAction("com.solriza.android.meaction.hometown");
		myIntentFilter.addAction("com.solriza.android.meaction.marriage");
		myIntentFilter.addAction("com.solriza.android.meaction.school");
		myIntentFilter.addAction("com.solriza.android.meaction.company");
		myIntentFilter.addAction("com.solriza.android.meaction.autograph");
		myIntentFilter.addAction("com.solriza.android.meaction.label");
		myIntentFilter.addAction("com.solriza.android.meaction.occupation");
		myIntentFilter.addAction("com.solriza.android.meaction.homepage");
		myIntentFilter.addAction("com.solriza.android.meaction.weixin");
		myIntentFilter.addAction("com.solriza.android.meaction.qq");
		
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	/* 定义一个BroadcastReceiver对象接收广播信息 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.solriza.android.meaction.name")){
				// Only nickname1 and the two views change. nickname keeps its value from initData,
				// and that value is what the nickname editor receives next time; email and email1
				// behave the same way.
				nickname1 = intent.getExtras().getString("nickname");
				me_info_mylocation_nicheng_tv.setText(nickname1);
				txt_my_name.setText(nickname1);
			} else if(action.equals("com.solriza.android.meaction.xingqu")){
				// The list reference is replaced, so a new adapter is built around it, because the
				// old adapter still holds the previous list.
				list_interest = intent.getExtras().getStringArrayList("interest");
				LayoutInflater mInflater1 =LayoutInflater.from(MeInfoActivity.this);
				interest_tagAdapter = new TagAdapter<String>(list_interest,MeInfoActivity.this){

					@Override
					public View getView(FlowLayout parent, int position, String s) {
						TextView tv = (TextView) mInflater1.inflate(R.layout.item_textview, me_xingqu_flowlayout, false);
						tv.setText(s);
						return tv;
					}
				};
				me_xingqu_flowlayout.setAdapter(interest_tagAdapter);
			}else if(action.equals("com.solriza.android.meaction.email")){
				email1 = intent.getExtras().getString("email");
				me_info_email_tv.setText(email1);
			}else if(action.equals("com.solriza.android.meaction.life")){
				select_name = intent.getExtras().getString("select_name");
				me_info_shemghuoquan_tv.setText(select_name);
			}else if(action.equals("com.solriza.android.meaction.work")){
				select_name = intent.getExtras().getString("select_name");
				me_info_gongzuoquan_tv.setText(select_name);
			}else if(action.equals("com.solriza.android.meaction.hometown")){
				String newHomeplace = intent.getExtras().getString("homeplace");
				// Only the view changes; homeplace keeps the code read in initData.
				me_info_guxiang_tv.setText(newHomeplace);
			}else if(action.equals("com.solriza.android.meaction.school")){
				school = intent.getExtras().getString("school");
				me_info_school_tv.setText(school);
			}else if(action.equals("com.solriza.android.meaction.company")){
				company = intent.getExtras().getString("company");
				me_info_company_tv.setText(company);
			}else if(action.equals("com.solriza.android.meaction.autograph")){
				autograph = intent.getExtras().getString("autograph");
				me_info_autograph_tv.setText(autograph);
			}else if(action.equals("com.solriza.android.meaction.label")){
				arrayList = intent.getExtras().getStringArrayList("label");

				LayoutInflater mInflater =LayoutInflater.from(MeInfoActivity.this);
				tagAdapter = new TagAdapter<String>(arrayList,MeInfoActivity.this){

					@Override
					public View getView(FlowLayout parent, int position, String s) {
						TextView tv = (TextView) mInflater.inflate(R.layout.item_textview, tagFlowLayout, false);
						tv.setText(s);
						return tv;
					}
				};
				tagFlowLayout.setAdapter(tagAdapter);
			}else if(action.equals("com.solriza.android.meaction.occupation")){
				occupation = intent.getExtras().getString("posname");
				me_info_gongzuo_tv.setText(occupation);
				// occupation_code becomes the occupation_pos that MyOccupationActivity receives on
				// the next tap.
				occupation_pos = intent.getExtras().getString("occupation_code");
			}else if(action.equals("com.solriza.android.meaction.homepage")){
				homepage = intent.getExtras().getString("homepage");
				me_info_homepage_tv.setText(homepage);
			} else if(action.equals("com.solriza.android.meaction.qq")){
				qq = intent.getExtras().getString("qq");
				me_info_qq_tv.setText(qq);
			} else if(action.equals("com.solriza.android.meaction.weixin")){
				weixin = intent.getExtras().getString("weixin");
				me_info_weixin_tv.setText(weixin);
			}
		}
	};
	
	/** POST修改头像 */
	private HttpHandler<String> uploadPhoto() {
		// Text parameters go in mapCome, and the picture goes in mapCome1 under the part name
		// photos; file must already point at the shrunk picture.
		Map<String, String> mapCome = new HashMap<String, String>();
		Map<String, File> mapCome1 = new HashMap<String, File>();
		mapCome.put("userid",userid);
		mapCome.put("loginkey", loginkey);
		mapCome1.put("photos",file);
		updateHandler = HttpRequest
				.doPost("https://m.appserver.example/app/1.3/userphoto.jsp",mapCome,mapCome1, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						Toast.makeText(MeInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						// Any response whose text contains errormsg counts as an error, and its
						// errormsg value is shown. Otherwise the touxiang broadcast tells other
						// screens that the header changed.
						if (responseInfo.result.contains("errormsg")) {
							Toast.makeText(MeInfoActivity.this,JSON.parseObject(responseInfo.result).getString("errormsg"),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MeInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
							//广播出去
							Intent mIntent = new Intent("com.solriza.android.meaction.touxiang");
							MeInfoActivity.this.sendBroadcast(mIntent);
							//删除二外生成的文件
							deleteAllFiles(file);
						}
					}
					@Override
					public void onStart() {
						super.onStart();
						// The dialog is recreated only if it is null; onCreate already builds one.
						if(dialog == null){
							dialog = new onLoadDialog(MeInfoActivity.this);
						}
						dialog.show();
					}
				});
		return updateHandler;
	}
	
	
	/** GET修改时间 */
	private HttpHandler<String> updateBirthday(String userid,String loginkey,String initDateTime) {
		// The user id, login key and date are joined into the query string as they are, with no
		// encoding. The date is the string the picker returned.
		updateHandler = HttpRequest.doGet("https://m.appserver.example/app/1.3/userupdate.jsp?userid="+userid+"&loginkey="+loginkey+"&birthday="+initDateTime,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						Toast.makeText(MeInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						// Here the response is parsed, and only an errormsg key marks failure;
						// success sends the time broadcast.
						if (JSON.parseObject(responseInfo.result).getString("errormsg") != null) {
							Toast.makeText(MeInfoActivity.this,JSON.parseObject(responseInfo.result).getString("errormsg"),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MeInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
							//广播出去
							Intent mIntent = new Intent("com.solriza.android.meaction.time");
							MeInfoActivity.this.sendBroadcast(mIntent);
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						if(dialog == null){
							dialog = new onLoadDialog(MeInfoActivity.this);
						}
						dialog.show();
					}
				});
		return updateHandler;
	}
	
	
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		
		// Empties the header cache folder but keeps the folder itself, so the next visit downloads
		// the photo again.
		deleteAllFiles(new File(headerDir));
		super.onDestroy();
	}
	
	//更新个人信息
	private HttpHandler<String> updateUserinfo() {
		String str_area = sharedUtils.getArea();
		// The stored area is a JSON string; a missing areacode falls back to "1101".
		String areaCode = JSON.parseObject(str_area).getString("areacode") == null ? "1101" : JSON.parseObject(str_area).getString("areacode");
		String url = "https://m.appserver.example/app/1.3/userinfo.jsp?userid="+sharedUtils.getUserid()+"&loginkey="+sharedUtils.getLoginkey()+"&area="+areaCode;
	
		handler =HttpRequest.doGet(url, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The cached profile is replaced by the fresh response before finishing, so the
				// next screen that reads UserDao sees the server's data. On failure the screen
				// closes and the old cache stays.
				userDao.deleteInfo();
				userDao.insert(sharedUtils.getUserid(), responseInfo.result);
				finish();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				finish();
			}
		});
		return handler;
	}
	
	
	/**
	 * 根据路径获得图片信息并按比例压缩，返回bitmap
	 */
	private  static Bitmap getSmallBitmap(String filePath) {
		// The first decode, with inJustDecodeBounds set, only fills outWidth and outHeight; the
		// second decodes the pixels at the chosen sample size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		//只解析图片边沿，获取宽高
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// The size-based factor is tripled. A 3000x4000 photo gives 4 from calculateInSampleSize
		// and 12 here, and a 400x300 image gives 1 and then 3.
		options.inSampleSize = calculateInSampleSize(options,480,800)*3;
		//真正解析图片
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 图片按比例大小压缩方法
	 * @param options （根据图片的url获取的）
	 */
	private  static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		
		// 宽高都取较短的一边
		if(height > width){
			height = width;
		} else {
			width = height;
		}
		
		// For width 3000 and height 4000, both become 3000. 3000/800 rounds to 4 and 3000/480
		// rounds to 6, and the smaller, 4, is returned. A short side of 600 gives 1 from both
		// ratios, and one of 480 or less skips this block and returns 1.
		if (height > reqHeight || width > reqWidth) {
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float)reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
	
	/**
     * 旋转图片
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int degress) {
            // Rotates around the origin with filtering and returns the new bitmap; a null bitmap
            // is returned unchanged.
            if (bitmap != null) {
                    Matrix m = new Matrix();
                    m.postRotate(degress);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), m, true);
                    return bitmap;
            }
            return bitmap;
    }
 
    
    /**
     *  生成小图
     *  传入参数：fileo 是大图的路径
     *  myCaptureFile 是缩略图的路径
     */
    private  static void imageZoom(String fileo,String myCaptureFile) {
        // Decodes a reduced copy of fileo and writes it as JPEG at quality 100 to myCaptureFile,
        // which may be the same path. The bitmap is recycled after writing, and any exception is
        // only printed.
        try {
            Bitmap bitMap = getSmallBitmap(fileo);
            BufferedOutputStream bos;
            bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            bitMap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bitMap.recycle();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
	* 递规删除产生的所有文件（文件夹本身保留）
	*/
	private void deleteAllFiles(File root) {
	   // listFiles gives null for a missing path or a plain file, so those calls return at once.
	   // Directories at every depth are emptied but kept, and only files are deleted.
	   File files[] = root.listFiles();
	    if (files != null) {
	        for (File f : files) {
	            if (f.isDirectory()) { // 判断是否为文件夹
	                deleteAllFiles(f);
	            } else {
		            if (f.exists()) { // 判断是否存在
		                deleteAllFiles(f);
		                try {
		                    f.delete();
		                } catch (Exception e) {
		                    e.printStackTrace();
		                }
		            }
	        	}
	        }
	    }
	}

	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The back key repeats the back button's choice between MainActivity and refreshing the
		// profile; the event is still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isgomain) {
				intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				updateUserinfo();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

}
