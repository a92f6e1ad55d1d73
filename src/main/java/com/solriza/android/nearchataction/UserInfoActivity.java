/*
 * Shows one user's profile and offers chat, homepage, posts, block and report actions. onCreate
 * reads the userId and usernick extras, binds views, loads the location and helpers, registers
 * clicks, then requests the profile with getuserview. The response fills the text views and two
 * tag flows, and stores zhuye_url and infotype for later clicks. onClick routes both screen
 * buttons and the items of a lazily built popup menu, and the web pages open in FindListActivity
 * with a url and title. A loading dialog is shown when the request starts and dismissed in both
 * callbacks.
 */
package com.solriza.android.nearchataction;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.R;
import com.solriza.android.adapter.TagAdapter;
import com.solriza.android.dao.UserDao;
import com.solriza.android.findaction.FindListActivity;
import com.solriza.android.iviews.FlowLayout;
import com.solriza.android.iviews.TagFlowLayout;
import com.solriza.android.iviews.onLoadDialog;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.SharedUtils;

import java.util.ArrayList;

public class UserInfoActivity extends Activity implements View.OnClickListener{
	private boolean isOneself;//是否是自己Ifo
	private Button user_info_back;
	private TextView user_info_preview;//跟他私聊
	private TextView user_info_infoheader;//头像
	private TextView user_info_mylocation_gender_tv;//性别
	private TextView user_info_age_tv;//年龄
	private TextView user_info_guxiang_tv;//故乡
	private TextView user_info_shemghuoquan_tv;//生活圈
	private TextView user_info_gongzuoquan_tv;//工作圈
	private TextView txt_user_name;//名字
	private Button user_info_more;//更多
	private TextView user_info_homepage_text;//个人主页地址
	private RelativeLayout user_zhuye;//个人主页
	private RelativeLayout user_info_dongtai_rel;//用户动态
	private TextView txt_user_auto;//签名
	private TextView user_info_company_tv;//工作地点
	private TextView user_info_school_tv;//毕业院校
	private TextView user_info_xingqu_tv;//兴趣
	private TagFlowLayout user_info_xingqu_flowlayout;//兴趣标签
	private TextView user_info_mylocation_distance_tv;//我在哪距离
	private TextView user_info_mylocation_marriage_tv;//婚姻
	private TextView user_info_mylocation_occupation_tv;//职位
	private TagFlowLayout tagflow;
	private TagAdapter<String> tagAdapter;
	private TagAdapter<String> interest_tagadapter;
	private BitmapUtils mBitmapUtils;
	private HttpHandler<String> barlistHandler = null;
	/**
	 * Replaced in onCreate by the userId extra, and used as the viewed user's id in every request
	 * and page address.
	 */
	private String userid="0";
	private String usernick;
	private ArrayList<String> arrayList = new ArrayList<String>();
	private ArrayList<String> interest_list= new ArrayList<String>();//兴趣
	/**
	 * Stays empty until a profile response arrives. It may then be null if the response has no
	 * homepage, and the click handler checks for both cases.
	 */
	String zhuye_url="";
	String user_info_dongtai="";
	private double lat;
	private double lng;
	private SharedUtils shared;
	private UserDao userdao;
	private onLoadDialog dialog;
	private PopupWindow rightpop=null;//右边弹出菜单
	private View rightview;//右边菜单的视图
	/**
	 * Not assigned anywhere in this class, so the popup's horizontal offset is 0.
	 */
	private int width=0;//控件的宽度
	
	private TextView userinfo_right_siliao;
	private TextView userinfo_right_lahei;
	private TextView userinfo_right_jubao;
	/**
	 * Filled from the profile response and sent in the report address. It is still empty if the
	 * user reports before the profile loads.
	 */
	private String infotype="";
	private String url;
	private String homeqname="";
	private String workqname="";
	/**
	 * Reused by the popup menu actions. setClass and putExtra overwrite matching keys, but extras
	 * added by an earlier action stay on it, for example userId after a chat.
	 */
	Intent intent=new Intent();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		isOneself=getIntent().getBooleanExtra("isOneseif", false);
		// usernick from the extras is a starting value; a successful response later overwrites it
		// with the server's nickname.
		userid=getIntent().getExtras().getString("userId");
		usernick =getIntent().getExtras().getString("usernick");
		initview();
		initData();
		addlistener();
		// Must run after initData, which sets lat, lng, userdao and mBitmapUtils used by the
		// request and its callback.
		getuserview(userid, lat, lng);
	}

	private void initview() {
		user_info_xingqu_flowlayout=(TagFlowLayout) findViewById(R.id.user_info_xingqu_flowlayout);
		user_info_back=(Button) findViewById(R.id.user_info_back);
		user_info_preview=(TextView) findViewById(R.id.user_info_preview);
		user_info_infoheader=(TextView) findViewById(R.id.user_info_infoheader);
		user_info_mylocation_gender_tv=(TextView) findViewById(R.id.user_info_mylocation_gender_tv);
		user_info_age_tv=(TextView) findViewById(R.id.user_info_age_tv);
		user_info_guxiang_tv=(TextView) findViewById(R.id.user_info_guxiang_tv);
		user_info_shemghuoquan_tv=(TextView) findViewById(R.id.user_info_shemghuoquan_tv);
		user_info_gongzuoquan_tv=(TextView) findViewById(R.id.user_info_gongzuoquan_tv);
		txt_user_name=(TextView) findViewById(R.id.txt_user_name);
		user_info_more=(Button) findViewById(R.id.user_info_more);
		user_info_homepage_text=(TextView) findViewById(R.id.user_info_homepage_text);
		user_zhuye=(RelativeLayout) findViewById(R.id.user_info_zhuye_rel);
		user_info_dongtai_rel = (RelativeLayout) findViewById(R.id.user_info_dongtai_rel);
		txt_user_auto=(TextView) findViewById(R.id.txt_user_auto);
		user_info_company_tv=(TextView) findViewById(R.id.user_info_company_tv);
		user_info_school_tv=(TextView) findViewById(R.id.user_info_school_tv);
		user_info_mylocation_distance_tv=(TextView) findViewById(R.id.user_info_mylocation_distance_tv);
		user_info_mylocation_marriage_tv=(TextView) findViewById(R.id.user_info_mylocation_marriage_tv);
		user_info_mylocation_occupation_tv=(TextView) findViewById(R.id.user_info_mylocation_occupation_tv);
		tagflow=(TagFlowLayout) findViewById(R.id.user_info_mylocation_flowlayout);
		arrayList=new ArrayList<String>();
	}

	private void addlistener() {
		user_info_back.setOnClickListener(this);
		user_info_preview.setOnClickListener(this);
		user_zhuye.setOnClickListener(this);
		user_info_dongtai_rel.setOnClickListener(this);
		user_info_more.setOnClickListener(this);		
	}
	private void initData() {
		shared = new SharedUtils(UserInfoActivity.this, "login");
		userdao=new UserDao(this);
		mBitmapUtils=new BitmapUtils(this);
		// item_bg is shown when an image fails to load, and the lightgry color while it is
		// loading.
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.item_bg);
		mBitmapUtils.configDefaultLoadingImage(R.color.lightgry);
		lat = shared.getLat();
		lng = shared.getLon();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_info_back:
			finish();
			break;
		case R.id.user_info_preview:
			// Compares the viewed id with the logged-in id from preferences. Chatting with
			// yourself is refused with a toast.
			if(userid.equals(shared.getUserid())){
				Toast.makeText(UserInfoActivity.this, "不允许与自己私聊", Toast.LENGTH_SHORT).show();
				return;
			}else{
			Intent intent=new Intent();
			intent.setClass(UserInfoActivity.this, ChatActivity.class);
			intent.putExtra("userId", userid);
			intent.putExtra("usernick", usernick);
			startActivity(intent);
			break;
			}
		case R.id.user_info_more:
			showRightMenu();
			break;
		case R.id.user_info_zhuye_rel:
			// Opens the homepage only when the response supplied a non-empty address.
			if (!TextUtils.isEmpty(zhuye_url)) {
				Bundle bundle = new Bundle();
				Intent activityIntent = new Intent(getApplicationContext(), FindListActivity.class);
				bundle.putString("url", zhuye_url);
				bundle.putString("title", "个人主页");
				activityIntent.putExtras(bundle);
				UserInfoActivity.this.startActivity(activityIntent);
			}
			break;
		case R.id.user_info_dongtai_rel:
			Bundle bund = new Bundle();
			// When the stored login id is "0", the tap does nothing.
			if (!shared.getUserid().equals("0")) {
				user_info_dongtai = "http://m.appsite.example/m/user/userpost.jsp?userid=" + userid;
				Intent activityIntent = new Intent(getApplicationContext(), FindListActivity.class);
				bund.putString("url", user_info_dongtai);
				bund.putString("title", "发布信息");
				activityIntent.putExtras(bund);
				UserInfoActivity.this.startActivity(activityIntent);
			}
			break;
		case R.id.userinfo_right_siliao:
			rightpop.dismiss();
			// Here the viewed user's id is checked: "0" or empty shows the login toast. Otherwise
			// the self-chat check from the preview button applies.
			if (!userid.equals("0")&&!TextUtils.isEmpty(userid)) {
				if(userid.equals(shared.getUserid())){
					Toast.makeText(UserInfoActivity.this, "不允许与自己私聊", Toast.LENGTH_SHORT).show();
					return;
				}else{
				intent.setClass(UserInfoActivity.this, ChatActivity.class);
				intent.putExtra("userId", userid);
				intent.putExtra("usernick", usernick);
				startActivity(intent);
				}

			}else{
				Toast.makeText(UserInfoActivity.this, "您还没有登录近吧,请先登录", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.userinfo_right_lahei://黑名单
			rightpop.dismiss();
			intent.setClass(UserInfoActivity.this, FindListActivity.class);
			intent.putExtra("title", "拉黑");
			// The blocked user is passed as touserid.
			url="http://m.appsite.example/m/user/block.jsp?touserid="+userid;
			intent.putExtra("url", url);
			startActivity(intent);
			break;
		case R.id.userinfo_right_jubao://举报:infoid=举报id&infotype=分类id&area=小区areacode&xiaoquid=商圈xiaoquid
			rightpop.dismiss();
			// The stored area is a JSON string. A missing areacode falls back to "1101" and a
			// missing xiaoquid to "0", e.g. "{}" gives area=1101 and xiaoquid=0.
			String strarea=shared.getArea();

			String area;
			if(JSON.parseObject(strarea).getString("areacode")==null){
				area="1101";
			}else{
				area=	JSON.parseObject(strarea).getString("areacode");
			}

			String s;
			if(JSON.parseObject(strarea).getString("xiaoquid")==null){
				s="0";
			}else{
			 s=JSON.parseObject(strarea).getString("xiaoquid");
			}
			intent.setClass(UserInfoActivity.this, FindListActivity.class);
			intent.putExtra("title", "举报");
			// infoid carries the viewed user's id, and infotype comes from the profile response.
			url="http://m.appsite.example/m/user/report_v1.2.jsp?infoid="+userid+"&infotype="+infotype+"&area="+area+"&xiaoquid="+s;
			intent.putExtra("url", url);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	private void showRightMenu() {
		// Built once and reused. The background drawable together with setOutsideTouchable lets a
		// tap outside the popup dismiss it.
		if(rightpop==null){
			rightpop=new PopupWindow(UserInfoActivity.this);
			rightview=LayoutInflater.from(UserInfoActivity.this).inflate(R.layout.userinfo_rightmenu_layout, null);
			rightpop.setBackgroundDrawable(new BitmapDrawable());
			rightpop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			rightpop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			rightpop.setOutsideTouchable(true);
			rightpop.setFocusable(true);
			rightpop.setContentView(rightview);
			// Registers this activity as the items' click listener, so their taps reach onClick,
			// where each first dismisses the popup.
			initRightMenu(rightview);
		}
		rightpop.showAsDropDown(user_info_more,-width,0);
	}
	/**
	 * 初始化右边点的菜单
	 */
	private void initRightMenu(View v) {
		userinfo_right_siliao=(TextView) v.findViewById(R.id.userinfo_right_siliao);
		userinfo_right_lahei=(TextView) v.findViewById(R.id.userinfo_right_lahei);
		userinfo_right_jubao=(TextView) v.findViewById(R.id.userinfo_right_jubao);
		userinfo_right_jubao.setOnClickListener(this);
		userinfo_right_lahei.setOnClickListener(this);
		userinfo_right_siliao.setOnClickListener(this);
	}
	/**
	 * 获取用户资料
	 */
	private HttpHandler<String> getuserview(String userid, double lat, double lng) {
		// lat and lng come from the stored preferences. The userid parameter shadows the field but
		// receives the same value.
		String url = "http://m.appsite.example/app/1.3/userview.jsp?userid="+userid+"&lat="+lat+"&lng="+lng;

	barlistHandler =	HttpRequest.doGet(url, new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException exception, String msg) {
			// dialog is created in this callback's onStart, so it exists by the time a result
			// arrives.
			dialog.dismiss();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			dialog.dismiss();
			// The profile fields are filled only when there is no errormsg. The response is parsed
			// again for each field read.
			if (JSON.parseObject(responseInfo.result).getString("errormsg") == null) {
				Log.e("xxxxxxxxxxxxxxxxxxxxx", responseInfo.result);
				// Caches the raw response in UserDao under the viewed user's id.
				userdao.insert(userid, responseInfo.result);
				mBitmapUtils.display(user_info_infoheader, JSON.parseObject(responseInfo.result).getString("photo"));

				// Only "M" shows 男. Any other value, including a missing gender, shows 女.
				if("M".equals(JSON.parseObject(responseInfo.result).getString("gender"))){
					user_info_mylocation_gender_tv.setText("男");
				}else{
					user_info_mylocation_gender_tv.setText("女");
				}
				infotype=JSON.parseObject(responseInfo.result).getString("infotype");
				user_info_age_tv.setText(JSON.parseObject(responseInfo.result).getString("age"));
					// The hometown is looked up through userdao only when homeplace is non-empty,
					// otherwise the view is left unchanged.
					String homeplace = JSON.parseObject(responseInfo.result).getString("homeplace");
					if(!TextUtils.isEmpty(homeplace)){
					String	hometown = userdao.getArea(homeplace).getAreaname();
					user_info_guxiang_tv.setText(hometown);
					}

				// The life circle shows homexqname when present, otherwise the name of homearea.
				// For example, an empty homexqname shows homearea's area name.
				String homearea = JSON.parseObject(responseInfo.result).getString("homearea");
				String areaname = userdao.getArea(homearea).getAreaname();
				String homexqname = JSON.parseObject(responseInfo.result).getString("homexqname");
					if (!TextUtils.isEmpty(homexqname)) {
						homeqname=homexqname;
					}else{
						homeqname=areaname;
					}
				user_info_shemghuoquan_tv.setText(homeqname);

				// Same rule as the life circle: workxqname if present, else the name of workarea.
				String workarea = JSON.parseObject(responseInfo.result).getString("workarea");
				String area2name = userdao.getArea(workarea).getAreaname();
				String workxqname = JSON.parseObject(responseInfo.result).getString("workxqname");
					if (!TextUtils.isEmpty(workxqname)) {
						workqname=workxqname;
					}else{
						workqname=area2name;
					}
				user_info_gongzuoquan_tv.setText(workqname);

				user_info_company_tv.setText(JSON.parseObject(responseInfo.result).getString("company"));
				user_info_school_tv.setText(JSON.parseObject(responseInfo.result).getString("school"));
				txt_user_name.setText(JSON.parseObject(responseInfo.result).getString("nickname"));
				// Overwrites the extra's nickname so later chat intents carry the server's name.
				usernick = JSON.parseObject(responseInfo.result).getString("nickname");
				txt_user_auto.setText(JSON.parseObject(responseInfo.result).getString("autograph"));
				user_info_mylocation_occupation_tv.setText(JSON.parseObject(responseInfo.result).getString("occupationname"));
				String marriage = JSON.parseObject(responseInfo.result).getString("marriagedesc");
				user_info_mylocation_marriage_tv.setText(marriage);
				// Shows 无 when the response has no homepage.
				user_info_homepage_text.setText(JSON.parseObject(responseInfo.result).getString("homepage")==null?"无":JSON.parseObject(responseInfo.result).getString("homepage"));
				String distance = JSON.parseObject(responseInfo.result).getString("distance");
				// An empty distance shows "0km". Otherwise "km" is appended, e.g. "1.2" becomes
				// "1.2km".
				if (TextUtils.isEmpty(distance)) {
					user_info_mylocation_distance_tv.setText("0km");
				}else{
					user_info_mylocation_distance_tv.setText(distance+"km");
				}
				zhuye_url = JSON.parseObject(responseInfo.result).getString("homepage");
				final	String str = JSON.parseObject(responseInfo.result).getString("label");
				String string = str == null ? "" : str;
				// Tags are split on single spaces and empty pieces are skipped, e.g. "a  b" gives
				// "a", "", "b" and adds a and b.
				String[] strings = string.split(" ");
				for (int i = 0; i < strings.length; i++) {
					if (!TextUtils.isEmpty(strings[i])) {
						arrayList.add(strings[i]);
					}
				}
					final LayoutInflater mInflater = LayoutInflater
							.from(UserInfoActivity.this);
					// Each tag is inflated from item_textview without being attached, since
					// TagFlowLayout adds the returned view itself.
					tagAdapter = new TagAdapter<String>(arrayList,UserInfoActivity.this) {
						@Override
						public View getView(FlowLayout parent, int position, String t) {
							TextView tv = (TextView) mInflater.inflate(
									R.layout.item_textview, tagflow, false);
							tv.setText(t);
							return tv;
						}
					};
					tagflow.setAdapter(tagAdapter);


			}
			// Runs on every successful response, including ones with errormsg. A null interest
			// becomes "", whose single empty piece is skipped, giving no tags.
			String interest = JSON.parseObject(responseInfo.result).getString("interest");
			String string2 = interest == null ? "" : interest;
			String[] strings2 = string2.split(" ");
			for (int i = 0; i < strings2.length; i++) {
				if (!TextUtils.isEmpty(strings2[i])) {
					interest_list.add(strings2[i]);
				}

			}

			final LayoutInflater mInflater2 = LayoutInflater
					.from(UserInfoActivity.this);
			// Built the same way as the label adapter, but inflates into the interest flow layout.
			interest_tagadapter = new TagAdapter<String>(interest_list,UserInfoActivity.this) {
				@Override
				public View getView(FlowLayout parent, int position, String t) {
					TextView tv = (TextView) mInflater2.inflate(
							R.layout.item_textview, user_info_xingqu_flowlayout, false);
					tv.setText(t);
					return tv;
				}
			};
			user_info_xingqu_flowlayout.setAdapter(interest_tagadapter);

		}

		@Override
		public void onStart() {
			super.onStart();
			if (dialog == null) {
				dialog = new onLoadDialog(UserInfoActivity.this);
			}
			dialog.show();
		}
	});
		return barlistHandler;
	}
}
