/*
 * Runs the app's four-tab home screen and connects it to device location, the chat server and push
 * messages. onCreate signs in to chat when a user id is stored, saves a user-agent string and
 * enables push registration. It then reacts to a deep-link VIEW intent or a pending push status.
 * onAttachedToWindow shows the loading dialog, registers receivers and opens the first tab, and
 * onResume starts periodic location. Each fix goes through getdata, which resolves either the
 * device position (getArea) or a pushed target area (dogetXiaoquLat) and stores the result in
 * SharedUtils, where the fragments read it. Public static flags such as isMyLocation let other
 * classes steer this flow.
 */
package com.solriza.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMValueCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.HanziToPinyin;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.bean.AreaBean;
import com.solriza.android.bean.TopicBean;
import com.solriza.android.dao.AssetsDatabaseManager;
import com.solriza.android.dao.UserDao;
import com.solriza.android.findaction.FindFragment;
import com.solriza.android.findaction.FindListActivity;
import com.solriza.android.hxactivity.ContactlistActivity;
import com.solriza.android.hxdb.UserDao2;
import com.solriza.android.hxdomain.User;
import com.solriza.android.hxutils.DemoHXSDKHelper;
import com.solriza.android.hxutils.HXSDKHelper;
import com.solriza.android.iviews.onLoadDialog;
import com.solriza.android.login.LoginActivity;
import com.solriza.android.meaction.MeFragment;
import com.solriza.android.meaction.MoneyChongZhiActivity;
import com.solriza.android.meaction.SettingYiJianActivity;
import com.solriza.android.nearbaraction.SolriZaActivity;
import com.solriza.android.nearbaraction.SolriZaFragment;
import com.solriza.android.nearchataction.NearChatFragment2;
import com.solriza.android.nearchataction.UserInfoActivity;
import com.solriza.android.tools.ExitUtils;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.MyLog;
import com.solriza.android.tools.MyToasts;
import com.solriza.android.tools.SharedUtils;
import com.solriza.android.tools.UmShareUtils;
import com.solriza.android.tuwen.BianJiActivity;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "CommitTransaction", "InflateParams", "DefaultLocale" })
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainActivity extends Activity implements AMapLocationListener,
		RadioGroup.OnCheckedChangeListener, View.OnClickListener, EMEventListener {

	// Static so the static getInstance can build its dialog builder on the most recently created
	// instance; onCreate assigns it before anything else uses it.
	private static Context mContext;
	// Public static title view, fetched again in initView and changeTitle; it shows str_location
	// on tabs 0 and 2 and fixed text on the other tabs.
	public static TextView location = null;
	// Current area name for the title. It is replaced from the stored area JSON in addLister, by
	// getArea and getUserinfo responses, by the life and work zone menu entries, and by the
	// refresh broadcast.
	public static String str_location = "北京市";
	// True means follow the device fix, and getArea saves the result with setArea. False means a
	// chosen or pushed area, saved with setOthArea. The "topiclist" deep link, push status 4 and
	// the zone menu entries set it false; tapping the title and the "pop_mlocal" entry set it back
	// to true.
	public static boolean isMyLocation = true;
	public static boolean isOnback = false;// 从别的界面回到首页的标志
	public static boolean isConflict = false;// 从别的账号登录导致的被迫退出
	public static boolean isRefresh = false;// 更新环信信息
	// onResume clears this, and getdata sets it true again after every fix. Fixes that follow the
	// first one therefore also skip the expiry check until the next onResume.
	public static boolean isIgnoreLocationExpired = true;// 保证初次进入App时都要更新周边数据
	// Created lazily by getInstance and then reused. While it is non-null, mReceiver stops showing
	// its no-network toast.
	public static AlertDialog.Builder bu = null;
	public static boolean isrefreshui = false;
	// Set true just before a deep link opens a detail screen, and passed on as that screen's
	// "isrefresh" extra.
	public static boolean isrefresh_umeng = false;
	

	public static AreaBean ab = new AreaBean();

	// 声明AMapLocationClient类对象
	public AMapLocationClient locationClient = null;
	// 声明AMapLocationClientOption对象
	private AMapLocationClientOption locationOption = null;
	private RadioGroup main_tab = null;
	private Button btn_location = null;
	private Button btn_edit = null;
	private Button btn_at = null;
	private SolriZaFragment solriza = null;
	private NearChatFragment2 nearchat = null;
	private FindFragment find = null;
	private MeFragment me = null;
	private Intent i_getvalue;
	private onLoadDialog dialog = null;
	private PopupWindow popupWindow = null;
	private PopupWindow rightpop = null;
	// Back-press latch for exitBy2Click. It is true only during the 2000 ms window after a first
	// back press.
	private static Boolean isExit = false;
	private View layout = null;
	private View rightview = null;
	private RelativeLayout rel_title = null;
	// Shared by getArea and doLogin, so it holds whichever of those requests was issued last.
	private HttpHandler<String> handler = null;
	private String action;
	// Index (0 to 3) of the tab last accepted. A login-gated tab that is refused keeps the old
	// value, so changeFragment can switch back to it; getArea, getUserinfo and the refresh
	// broadcast check it before touching the title.
	private int tabnumber = 0;

	private TextView pop_mlocal = null;
	private TextView pop_lifezone = null;
	private TextView pop_workzone = null;
	private TextView pop_mnear = null;
	private TextView pop_changecity = null;

	private NetworkInfo info;
	private ConnectivityManager connectivityManager;

	private HttpHandler<String> userhandler = null;
	// Taken from the application when the instance is built, then replaced in onCreate and again
	// in initData with PushAgent.getInstance for this activity.
	private PushAgent mPushAgent = SolriZaApplication.getmPushAgent();
	private MyRefreshBroad reciver;
	private int width = 0;
	private TextView right_huati = null;
	private TextView right_huodong = null;
	private TextView right_zixun = null;
	private TextView right_zixun_line = null;
	private TextView right_share = null;
	private TextView right_reback = null;
	// setDeviceToken and umzhuce in onCreate use whatever value is held at that moment; a
	// registration callback that arrives later only updates this field.
	String device_token = "";
	private boolean isCurrentAccountRemoved = false;
	// Created only after a successful chat login, so onDestroy removes it only when it is
	// non-null.
	private MyConnectionListener connectionListener = null;

	private String area = "1101";// 区域编码
	private String xiaoquid = "0";// 小区编码

	private String homexqname = "";// 居住地名称
	private String workxqname = "";// 工作地名称
	private String homexiaoqu = "0";// 居住地小区编码，0为商圈
	private String workxiaoqu = "0";// 工作地小区编码，0为商圈

	private boolean isotherarea = false;// 用以判断是否是推送消息跳转到其他商圈
	private boolean recharge = false;// 是否是其他应用调用充值接口

	// Target area code taken from a deep link or push. While it is non-empty and isMyLocation is
	// false, every location result moves the home screen to this area.
	private String nb_area;
	// "0" makes getdata switch to the whole area using the local area table; any other value goes
	// through dogetXiaoquLat. Push status 4 sets only nb_area, so this stays "" and getdata calls
	// dogetXiaoquLat(nb_area, "").
	private String nb_xiaoquid = "";

	private String ordernum = "";
	private String price = "1";

	// changeFragment checks these so that a programmatic tab switch keeps the tab bar in step with
	// the fragment shown.
	private RadioButton rb1;
	private RadioButton rb2;
	private RadioButton rb3;
	private RadioButton rb4;

	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The asset database must be ready before UserDao area lookups in getdata and the zone
		// menu entries; onResume calls initManager again.
		AssetsDatabaseManager.initManager(getApplication());
		// Assigned before every other step because almost everything below reads the stored login
		// state; the field itself is declared further down in the class.
		sharedUtils = new SharedUtils(MainActivity.this, "login");
		mContext = this;
		// Throughout this class the stored user id "0" means no signed-in user, so only signed-in
		// users start the chat login.
		if (!sharedUtils.getUserid().equals("0")) {
			HXlogin();
		}

		// getUA builds a WebView, so this block must run on the UI thread. Appending "" turns a
		// null user agent into the text "null" rather than storing null.
		SharedPreferences sharedPreferences = SolriZaApplication.getInstance()
				.getSharedPreferences("UA", Context.MODE_PRIVATE);
		SharedPreferences.Editor peditor = sharedPreferences.edit(); // 获取编辑器
		peditor.putString("User-Agent", getUA() + "");
		peditor.commit(); // 提交修改

		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		PushAgent.getInstance(this).onAppStart();

		// The registration id can still be empty on first launch; in that case the callback fills
		// device_token once registration completes.
		device_token = UmengRegistrar.getRegistrationId(MainActivity.this);
		if (TextUtils.isEmpty(device_token)) {
			mPushAgent.enable(new IUmengRegisterCallback() {
				@Override
				public void onRegistered(final String registrationId) {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							device_token = registrationId;
						}
					});
				}
			});
		}

		// Clears any other-area flag left from an earlier session. initWebDiaoqiApp or
		// initUmengReceiver may set it true again for a deep link or push target.
		sharedUtils.setIsOtherArea(false);
		// The layout must be set before initView, because findViewById returns null without it.
		setContentView(R.layout.activity_main);
		initView();
		// 初始化定位
		locationClient = new AMapLocationClient(getApplicationContext());
		// 初始化定位参数
		locationOption = new AMapLocationClientOption();

		// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		locationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置定位监听
		locationClient.setLocationListener(this);
		// The action is kept in a field because initWebDiaoqiApp acts only on VIEW intents, and
		// onDestroy checks it again before unregistering receivers.
		i_getvalue = getIntent();

		action = i_getvalue.getAction();
		initWebDiaoqiApp();
		initUmengReceiver();// 获取友盟推送消息
		sharedUtils.setDeviceToken(device_token);
		umzhuce(device_token);
	}

	// Handles a VIEW deep link whose data string contains a JSON object from its first "{" onward.
	// Suppose the URI ends in ?d={"action":"userview","userid":"7"}. The substring from "{"
	// parses, the "userview" branch opens UserInfoActivity for user 7, and this screen finishes.
	// With no "{", indexOf returns -1 and substring throws, and the generic catch only prints the
	// trace. A missing "action" key fails the same way at the equals call.
	public void initWebDiaoqiApp() {
		sharedUtils.setIsOtherArea(false);
		// onDestroy reads recharge: when it is true, or when the intent is a VIEW intent, the
		// receivers and the connection listener are left registered.
		recharge = getIntent().getBooleanExtra("recharge", false);

		if ("android.intent.action.VIEW".equals(action)) {
			Uri uri = i_getvalue.getData();
			String data = uri.toString();
			int index = data.indexOf("{");
			String s = data.substring(index);
			try {
				JSONObject customJson = JSON.parseObject(s);
				String action2 = customJson.getString("action");
				if (action2.equals("userview")) {
					String userid = customJson.getString("userid");
					Intent intent = new Intent(MainActivity.this,
							UserInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("userId", userid);
					// Every routing branch except "topiclist" finishes this screen after starting
					// the target, so the target screen stands on its own.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtras(bundle);
					startActivity(intent);
					this.finish();
				} else if (action2.equals("topicview")) {
					TopicBean topicBean = new TopicBean();

					// The topic bean carries the intent action (the VIEW action) in its action
					// field, next to the ids from the JSON.
					topicBean.setAction(action);
					topicBean.setAreacode(customJson.getString("area"));
					topicBean.setTopicid(customJson.getString("infoid"));
					topicBean.setXiaoquid(customJson.getString("xiaoquid"));
					topicBean.setTopictype(customJson.getString("infotype"));

					Intent topicintent = new Intent(MainActivity.this,
							SolriZaActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("topicbean", topicBean);
					isrefresh_umeng = true;
					bundle.putBoolean("isrefresh", isrefresh_umeng);
					topicintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					topicintent.putExtras(bundle);
					startActivity(topicintent);
					this.finish();
				} else if (action2.equals("webview")) {// 资讯
					String url = customJson.getString("url");

					// The url may arrive HTML-escaped, so "&amp;" is turned back into "&":
					// "a=1&amp;b=2" becomes "a=1&b=2".
					if (url.contains("&amp;")) {
						url = url.replace("&amp;", "&");
					}

					Intent webviewIntent = new Intent(getApplicationContext(),
							FindListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					bundle.putString("title", "");
					isrefresh_umeng = true;
					bundle.putBoolean("isrefresh", isrefresh_umeng);
					TopicBean b = new TopicBean();
					b.setAreacode(customJson.getString("area"));
					b.setInfoid(customJson.getString("infoid"));
					b.setInfotype(customJson.getString("infotype"));
					b.setDigest(customJson.getString("digest"));
					b.setTitle(customJson.getString("title"));
					b.setSource(customJson.getString("source"));
					b.setHeadimgs(customJson.getString("headimgs"));
					bundle.putBoolean("isrefresh", true);
					// Only infotype "07" or "05" adds the "iscollect" extra; any other type leaves
					// it absent. A missing infotype throws here and lands in the generic catch.
					if (b.getInfotype().equals("07")
							|| b.getInfotype().equals("05")) {
						bundle.putBoolean("iscollect", true);
					}
					bundle.putSerializable("zixuntp", b);
					webviewIntent.putExtras(bundle);
					startActivity(webviewIntent);
					this.finish();
				} else if (action2.equals("topiclist")) {
					// Unlike the other branches this one does not leave the screen. It records the
					// target area so that the next location result in getdata switches to it.
					nb_area = customJson.getString("area");
					nb_xiaoquid = customJson.getString("xiaoquid");
					isMyLocation = false;
					sharedUtils.setIsOtherArea(true);
					isotherarea = true;
				}
				//收银台
				else if(action2.equals("pay")){
					// The recharge flag also changes onDestroy's clean-up. The local price below
					// hides the field of the same name.
					recharge = true;
					String type = customJson.getString("ordertype");
					String price = customJson.getString("paymoney");// 支付金额
					String prodcode = customJson.getString("prodcode");// 商品编码
					String orderid = customJson.getString("orderid");// 订单号
					String digest = Uri.decode(customJson.getString("digest"));
					String title = Uri.decode(customJson.getString("prodname"));
					
					String back = "";
					// "back" is optional. It is URL-decoded only when it is present and non-empty,
					// so "a%20b" becomes "a b", and an absent key is passed on as "".
					if(customJson.containsKey("back")){
						back = customJson.getString("back");
						if (!TextUtils.isEmpty(back)) {
							back = Uri.decode(back);// 返回的信息，购买成功或失败需要返回给调用方
						}
					}
					
					Intent zfintent = new Intent(this,MoneyChongZhiActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("digest", digest);
					bundle.putString("amount",price);
					bundle.putString("orderid", orderid);
					bundle.putString("back", back);
					bundle.putString("prodcode", prodcode);
					bundle.putString("prodname", title);
					bundle.putBoolean("recharge", true);
					zfintent.putExtras(bundle);
					MainActivity.this.startActivity(zfintent);
					MainActivity.this.finish();
				}
				else{
					// For an action with no branch, the location expiry is reset so the next fix
					// reloads nearby data for the device's own position.
					sharedUtils.resetLocationExpiredTime();
					isMyLocation = true;
				}
			} catch (JSONException e) {
				// A JSON parse failure is shown to the user as a toast with the exception text;
				// any other failure is only printed.
				Toast.makeText(this,e.toString(),Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// SolriZaApplication's curstaus, set outside this file, picks a push target: 1 topic, 2 web
	// article, 3 user page, 4 switch area. Each branch resets the status to 0 first so the same
	// push is forwarded only once, and each expects the launching intent to carry the matching
	// extras. Unlike a deep link, this screen stays open behind the target.
	public void initUmengReceiver() {
		// The value 1 marks the home screen as started; onDestroy sets it back to 0.
		SolriZaApplication.setCurstart(1);
		curstart = SolriZaApplication.getCurstart();

		if (SolriZaApplication.getCurstaus() == 1) {
			SolriZaApplication.setCurstaus(0);
			TopicBean topicbean = (TopicBean) getIntent().getExtras()
					.getSerializable("topicbean");
			Intent topicintent = new Intent(MainActivity.this,
					SolriZaActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("topicbean", topicbean);
			bundle.putBoolean("isrefresh", true);
			topicintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			topicintent.putExtras(bundle);
			startActivity(topicintent);
		} else if (SolriZaApplication.getCurstaus() == 2) {
			SolriZaApplication.setCurstaus(0);
			String weburl = getIntent().getExtras().getString("url");
			String title = getIntent().getExtras().getString("title");
			TopicBean tb = (TopicBean) getIntent().getExtras().getSerializable(
					"zixuntp");
			Intent webviewIntent = new Intent(this, FindListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", weburl);
			bundle.putString("title", title);
			bundle.putBoolean("isrefresh", true);
			if (tb.getInfotype().equals("07") || tb.getInfotype().equals("05")) {
				bundle.putBoolean("iscollect", true);
			}
			bundle.putSerializable("zixuntp", tb);
			webviewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			webviewIntent.putExtras(bundle);
			startActivity(webviewIntent);
		} else if (SolriZaApplication.getCurstaus() == 3) {
			SolriZaApplication.setCurstaus(0);
			String tuisonguserid = getIntent().getExtras().getString("userid");
			Intent userintent = new Intent(this, UserInfoActivity.class);
			Bundle bo = new Bundle();
			bo.putString("userId", tuisonguserid);
			userintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			userintent.putExtras(bo);
			startActivity(userintent);
		} else if (SolriZaApplication.getCurstaus() == 4) {
			SolriZaApplication.setCurstaus(0);
			// Only the area code arrives with status 4, so nb_xiaoquid keeps its default "" and
			// getdata later resolves the target through dogetXiaoquLat.
			nb_area = getIntent().getExtras().getString("area");
			isMyLocation = false;
			sharedUtils.setIsOtherArea(true);
			isotherarea = true;
		}
	}

	// Lazily creates one dialog builder bound to mContext and hands the same instance back
	// afterwards. Its existence also silences mReceiver's network toast.
	public static AlertDialog.Builder getInstance() {
		if (bu == null) {
			bu = new AlertDialog.Builder(mContext);
		}
		return bu;
	}

	private SharedUtils sharedUtils;
	int curstart;
	HttpHandler<String> handler2;
	private TextView unreadLabel;
	private UserDao userDao;

	// Signs in to chat with the stored user id and chat password. Success registers
	// MyConnectionListener so that each connection can sync groups and contacts; failure is only
	// logged.
	private void HXlogin() {
		String username = sharedUtils.getUserid();
		String pwd = sharedUtils.getHxpwd();
		EMChatManager.getInstance().login(sharedUtils.getUserid(),
				sharedUtils.getHxpwd(), new EMCallBack() {

					@Override
					public void onSuccess() {
						Log.e("HXlogin()", "环信登录成功！！！！！");
						connectionListener = new MyConnectionListener();
						EMChatManager.getInstance().addConnectionListener(
								connectionListener);
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, final String message) {
						MyLog.e("HXlogin()", code + "---环信登录失败了---" + message);
					}
				});
	}

	// Reports the group sync result to the helper's listeners. Event delivery starts only when
	// contacts are also synced, and the contacts path makes the same check, so whichever sync
	// finishes second is the one that turns events on.
	private void asyncFetchGroupsFromServer() {
		HXSDKHelper.getInstance().asyncFetchGroupsFromServer(new EMCallBack() {
			@Override
			public void onSuccess() {
				Log.d("asyncFetchGroupsFromServer()------", "环信登录成功");
				HXSDKHelper.getInstance().notifyGroupSyncListeners(true);
				if (HXSDKHelper.getInstance().isContactsSyncedWithServer()) {
					HXSDKHelper.getInstance().notifyForReceivingEvents();
				}
			}

			@Override
			public void onError(int code, String message) {
				MyLog.e("asyncFetchGroupsFromServer()-----", "环信登录失败--" + code
						+ "////////" + message);
				HXSDKHelper.getInstance().notifyGroupSyncListeners(false);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * 获取联系人列表
	 */
	private void asyncFetchContactsFromServer() {
		// Fetches contact names and builds a User for each, with its index header from
		// setUserHearder. The list goes into the helper's memory and the UserDao2 table before the
		// contacts-synced listeners are notified. Profile details are then fetched in a second
		// request and merged with updateContactList. Errors in either request are ignored.
		HXSDKHelper.getInstance().asyncFetchContactsFromServer(
				new EMValueCallBack<List<String>>() {

					@Override
					public void onSuccess(List<String> usernames) {
						Context context = HXSDKHelper.getInstance()
								.getAppContext();

						// 在此更新好友列表----------
						Map<String, User> userlist = new HashMap<String, User>();
						// Keyed by username, so a name that appears twice ends up as a single
						// contact.
						for (String username : usernames) {
							User user = new User();
							user.setUsername(username);
							setUserHearder(username, user);
							userlist.put(username, user);
						}
						// 存入内存
						((DemoHXSDKHelper) HXSDKHelper.getInstance())
								.setContactList(userlist);
						// 存入db
						UserDao2 dao = new UserDao2(context);
						List<User> users = new ArrayList<User>(userlist.values());
						dao.saveContactList(users);

						HXSDKHelper.getInstance().notifyContactsSyncListener(
								true);
						if (HXSDKHelper.getInstance()
								.isGroupsSyncedWithServer()) {
							HXSDKHelper.getInstance().notifyForReceivingEvents();
						}

						((DemoHXSDKHelper) HXSDKHelper.getInstance())
								.getUserProfileManager()
								.asyncFetchContactInfosFromServer(usernames,
										new EMValueCallBack<List<User>>() {

											@Override
											public void onSuccess(List<User> uList) {
												((DemoHXSDKHelper) HXSDKHelper
														.getInstance())
														.updateContactList(uList);
												((DemoHXSDKHelper) HXSDKHelper
														.getInstance())
														.getUserProfileManager()
														.notifyContactInfosSyncListener(
																true);

											}

											@Override
											public void onError(int error,
													String errorMsg) {
											}
										});
					}

					@Override
					public void onError(int error, String errorMsg) {
					}
				});
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewMessage: {
			EMMessage message = (EMMessage) event.getData();
			// 提示新消息
			HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
			isrefreshui = true;
			refreshUI();// 未读信息
			break;
		}
		case EventOfflineMessage: {
			refreshUI();
			break;
		}
		case EventConversationListChanged: {
			isrefreshui = true;
			refreshUI();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 刷新ui
	 */

	private void refreshUI() {
		// runOnUiThread keeps the label and fragment updates on the UI thread whatever thread
		// delivers the chat event.
		runOnUiThread(new Runnable() {
			public void run() {
				// 刷新bottom bar消息未读数
				updateUnreadLabel();
				if (nearchat != null)
					nearchat.refresh2();
			}
		});
	}

	/**
	 * 刷新未读消息数
	 */
	public void updateUnreadLabel() {
		// INVISIBLE rather than GONE, so the badge keeps its space in the layout when the count is
		// zero.
		int count = getUnreadMsgCountTotal();

		if (count > 0) {
			unreadLabel.setText(String.valueOf(count));
			unreadLabel.setVisibility(View.VISIBLE);
		} else {
			unreadLabel.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 获取未读消息数
	 * 
	 * @return
	 */
	public int getUnreadMsgCountTotal() {
		// Chat-room messages are left out of the badge. Example: 9 unread in total, with 3 and 2
		// of them in two chat rooms, gives 9 − 5 = 4.
		int unreadMsgCountTotal = 0;
		int chatroomUnreadMsgCount = 0;
		unreadMsgCountTotal = EMChatManager.getInstance()
				.getUnreadMsgsCount();
		for (EMConversation conversation : EMChatManager.getInstance()
				.getAllConversations().values()) {
			if (conversation.getType() == EMConversation.EMConversationType.ChatRoom)
				chatroomUnreadMsgCount = chatroomUnreadMsgCount
						+ conversation.getUnreadMsgCount();
		}
		return unreadMsgCountTotal - chatroomUnreadMsgCount;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the flag before init makes the first fix after a resume obey the stored expiry
		// time, unless initWebDiaoqiApp reset that time.
		isIgnoreLocationExpired = false;
		init();

		AssetsDatabaseManager.initManager(getApplication());
		if (!isConflict && !isCurrentAccountRemoved) {
			updateUnreadLabel();
			// Chat resume and the unread badge are skipped while isConflict or
			// isCurrentAccountRemoved is set.
			EMChatManager.getInstance().activityResumed();
		}

		DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper
				.getInstance();
		sdkHelper.pushActivity(this);

		// The listener is registered again on every resume, for new messages, offline messages and
		// conversation list changes only.
		EMChatManager.getInstance().registerEventListener(
				this,
				new EMNotifierEvent.Event[] {
						EMNotifierEvent.Event.EventNewMessage,
						EMNotifierEvent.Event.EventOfflineMessage,
						EMNotifierEvent.Event.EventConversationListChanged });
	}

	// Picks the first-letter index key for a contact, using the nick when it is non-empty and
	// otherwise the username. The username must be non-empty, because charAt(0) is read. Examples:
	// "item_new_friends" gets "", "3abc" gets "#", and "zhang" gets "Z". A first character whose
	// converted letter is outside a–z also gets "#".
	private static void setUserHearder(String username, User user) {
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance()
					.get(headerName.substring(0, 1)).get(0).target
					.substring(0, 1).toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}

	// The loading dialog opens here and is closed by the first location result or area response.
	// addLister installs the tab listener first, so setChecked on the first tab already runs
	// onCheckedChanged; the explicit calls after it show tab 0 once more.
	@SuppressLint("CommitTransaction")
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		dialog = new onLoadDialog(this);
		dialog.show();
		initData();
		addLister();
		((RadioButton) findViewById(R.id.tab_solriza)).setChecked(true);
		changeTitle(0);
		changeFragment(0);
	}

	// Must run after setContentView; it only looks up the views that later steps use.
	private void initView() {
		userDao = new UserDao(this);
		location = (TextView) findViewById(R.id.main_location);
		main_tab = (RadioGroup) findViewById(R.id.main_tab);
		btn_location = (Button) findViewById(R.id.btn_location);
		btn_edit = (Button) findViewById(R.id.btn_edit);
		btn_at = (Button) findViewById(R.id.btn_at);
		rel_title = (RelativeLayout) findViewById(R.id.main_rel_title);
		unreadLabel = (TextView) findViewById(R.id.unread_msg_number);
		rb1 = ((RadioButton) findViewById(R.id.tab_solriza));
		rb2 = ((RadioButton) findViewById(R.id.tab_nearchat));
		rb3 = ((RadioButton) findViewById(R.id.tab_find));
		rb4 = ((RadioButton) findViewById(R.id.tab_me));
	}

	// Builds a new option on every call and starts continuous location with an interval of
	// 10*60*1000 = 600000 ms, i.e. 10 minutes. Callers normally stop the client first; onResume
	// and onRestart call it directly.
	private void init() {
		locationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		locationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置是否需要显示地址信息
		locationOption.setNeedAddress(true);
		// 设置是否只定位一次
		locationOption.setOnceLocation(false);
		// 设置是否强制刷新WIFI
		locationOption.setWifiActiveScan(true);
		// 设置是否允许模拟位置
		locationOption.setMockEnable(false);
		// 设置定位间隔,单位毫秒
		locationOption.setInterval(10*60*1000);
		// 给定位客户端对象设置定位参数
		locationClient.setLocationOption(locationOption);
		// 启动定位
		locationClient.startLocation();
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		// Example: with scaledDensity 2.0 and density 2.0, 64 sp gives 128 px and 10 dp gives 20
		// px, so width is 148.
		width = this.sp2px(64) + this.Dp2Px(10);
		solriza = new SolriZaFragment();
		nearchat = new NearChatFragment2();
		find = new FindFragment();
		me = new MeFragment();

		// The four custom actions are handled in MyRefreshBroad. This receiver and mReceiver are
		// registered once per attach and unregistered in onDestroy under its recharge/VIEW
		// condition.
		reciver = new MyRefreshBroad();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.jtkj.main.refresh");
		intentFilter.addAction("com.solriza.android.nearbaraction.topic");
		intentFilter.addAction("com.solriza.android.nearchat.refresh");
		intentFilter.addAction("com.solriza.android.me.locationtomain");
		registerReceiver(reciver, intentFilter);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, filter);
		mPushAgent = PushAgent.getInstance(MainActivity.this);
	}

	// Expects sharedUtils.getArea() to hold a JSON object string, which is parsed twice here. When
	// it has no "xiaoquname", the title falls back to a fixed default name.
	private void addLister() {
		main_tab.setOnCheckedChangeListener(this);
		btn_location.setOnClickListener(this);
		location.setOnClickListener(this);
		btn_edit.setOnClickListener(this);
		btn_at.setOnClickListener(this);
		str_location = JSON.parseObject(sharedUtils.getArea()).getString(
				"xiaoquname") == null ? "尚品公寓"
				: JSON.parseObject(sharedUtils.getArea()).getString("xiaoquname");
		location.setText(str_location);
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// The time of each fix is stored in the application before the fix itself is processed.
		SolriZaApplication.getGpsTime();
		long temptime = System.currentTimeMillis();
		SolriZaApplication.setGpsTime(System.currentTimeMillis());
		getdata(aMapLocation);
	}

	// Called for every location result. When the fix succeeds it saves the coordinates and
	// address, signs in again once two hours have passed, and refreshes the area when the stored
	// expiry has passed or is being ignored. When the fix fails it falls back to saved or fixed
	// coordinates. In both cases a pending pushed area (nb_area) is applied, which is why that
	// block appears three times.
	public void getdata(AMapLocation aMapLocation) {

		try {
			// Tells the near-chat fragment that its pull-to-refresh is finished; any exception
			// from that call is swallowed so the fix is still handled.
			if (nearchat != null) {
				NearChatFragment2.reFreshComplete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (aMapLocation != null
				&& aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
			
			sharedUtils.setLat(aMapLocation.getLatitude());
			sharedUtils.setLon(aMapLocation.getLongitude());
			// 获取手机位置的坐标
			if (aMapLocation.getCity() != null
					&& aMapLocation.getDistrict() != null
					&& aMapLocation.getAddress() != null) {
				// Keeps only the text before the first "靠近", so "X路1号靠近Y" is saved as "X路1号"; an
				// address without that marker is kept whole.
				String s = aMapLocation
						.getAddress()
						.split("靠近")[0];
				sharedUtils.setAddress(s);
			}
			// 登录逻辑
			long current = System.currentTimeMillis();
			if (sharedUtils.getUserid().equals("0")
					|| TextUtils.isEmpty(sharedUtils.getUserid())) {

			} else {
				long passtime = sharedUtils.getPassTime();
				// 2*60*60*1000 = 7,200,000 ms. If the last login (passtime) was 7,260,000 ms ago,
				// the value is larger, so doLogin runs again with the stored credentials, which
				// also refreshes passtime.
				if ((current - passtime) > (2 * 60 * 60 * 1000)
						&& !TextUtils.isEmpty(sharedUtils.getUser())) {
					doLogin(sharedUtils.getUser(), sharedUtils.getPassword());
				}
			}

			// 如果距离下次更新时间已过，则根据以下逻辑判断当前周边
			MyLog.e(
					"现在与上次定位对比",
					"current==" + current + "sharedUtils.getLocationExpiredTime()"
							+ sharedUtils.getLocationExpiredTime()
							+ "current > sharedUtils.getLocationExpiredTime()"
							+ (current > sharedUtils.getLocationExpiredTime()));
			// The expiry time is written in onStop and onDestroy and reset in initWebDiaoqiApp.
			// Note that getArea takes longitude first and latitude second.
			if ((current > sharedUtils.getLocationExpiredTime())
					|| isIgnoreLocationExpired) {
				if (isMyLocation) {
					isotherarea = false;
					getArea(aMapLocation.getLongitude() + "",
							aMapLocation.getLatitude() + "");
				} else if (!TextUtils.isEmpty(nb_area)) {
					// "0" means the whole area: its centre and name come from the local area table
					// and are written as a hand-built other-area JSON before solriza refreshes.
					// Any other xiaoquid is looked up remotely.
					if (nb_xiaoquid.equals("0")) {
						AreaBean abean = userDao.getArea(nb_area);// 推送消息，跳转到某个商圈(第一次接收到消息时进入到商圈，以后就停留在商圈，不在过去有没有商圈)
						sharedUtils.setLatOther(abean.getLatitude());
						sharedUtils.setLonOther(abean.getLongitude());
						sharedUtils.setIsOtherArea(true);
						sharedUtils.setOthArea("{\"areacode\":\"" + nb_area
								+ "\",\"xiaoquid\":\"0\",\"xiaoquname\":\""
								+ abean.getAreaname() + "\"}");
						SolriZaFragment.pullHeaderRefresh(false);
					} else {
						dogetXiaoquLat(nb_area, nb_xiaoquid);// 推送消息，跳转到小区
					}
				}
			}

			// Runs on every successful fix while a pushed area is pending, independent of the
			// expiry check above.
			if (!isMyLocation && !TextUtils.isEmpty(nb_area)) {
				if (nb_xiaoquid.equals("0")) {
					AreaBean abean = userDao.getArea(nb_area);// 推送消息，跳转到某个商圈(第一次接收到消息时进入到商圈，以后就停留在商圈，不在过去有没有商圈)
					sharedUtils.setLatOther(abean.getLatitude());
					sharedUtils.setLonOther(abean.getLongitude());
					sharedUtils.setIsOtherArea(true);
					sharedUtils.setOthArea("{\"areacode\":\"" + nb_area
							+ "\",\"xiaoquid\":\"0\",\"xiaoquname\":\""
							+ abean.getAreaname() + "\"}");
					SolriZaFragment.pullHeaderRefresh(false);
				} else {
					dogetXiaoquLat(nb_area, nb_xiaoquid);// 推送消息，跳转到小区
				}
			}
			isIgnoreLocationExpired = true;
			// The near-chat list refreshes on each successful fix unless isRefresh is set.
			if (nearchat != null && !isRefresh) {
				nearchat.refresh2();
			}
			dialog.dismiss();
		} else {
			// A failed fix on the device's own position tries the last saved coordinates, which
			// are used only if both are non-zero. Otherwise fixed fallback coordinates are saved
			// and requested, so the home screen always gets an area.
			if (isMyLocation) {
				// Error code 32 gets its own log line, separate from the generic failure log.
				if (aMapLocation != null && aMapLocation.getErrorCode() == 32) {
					MyLog.e("MainActivity", "key 鉴权验证失败，请检查key绑定的sha1值、packageName与apk是否对应");
				} else {
					MyLog.e("MainActivity",
							"定位失败++" + (aMapLocation == null ? null : aMapLocation.getErrorCode()));
				}

				MyToasts.toast(this, "定位失败,请检查网络", true);
				if (sharedUtils.getLat() != 0 && sharedUtils.getLon() != 0) {
					getArea(sharedUtils.getLon() + "", sharedUtils.getLat()
							+ "");
				} else {
					sharedUtils.setLat(40.035269);
					sharedUtils.setLon(116.316909);
					getArea("116.316909", "40.035269");
				}
			} else {
				// Without a fix a pending pushed area is still applied. The dialog is closed
				// directly because no getArea response will close it.
				if (!TextUtils.isEmpty(nb_area)) {
					if (nb_xiaoquid.equals("0")) {
						AreaBean abean = userDao.getArea(nb_area);// 推送消息，跳转到某个商圈(第一次接收到消息时进入到商圈，以后就停留在商圈，不在过去有没有商圈)
						sharedUtils.setLatOther(abean.getLatitude());
						sharedUtils.setLonOther(abean.getLongitude());
						sharedUtils.setIsOtherArea(true);
						sharedUtils.setOthArea("{\"areacode\":\"" + nb_area
								+ "\",\"xiaoquid\":\"0\",\"xiaoquname\":\""
								+ abean.getAreaname() + "\"}");
						SolriZaFragment.pullHeaderRefresh(false);
					} else {
						dogetXiaoquLat(nb_area, nb_xiaoquid);// 推送消息，跳转到小区
					}
				}
				dialog.dismiss();
			}

			isIgnoreLocationExpired = true;
		}

	}

	private void stopLocation() {
		// 停止定位
		locationClient.stopLocation();
	}

	@Override
	protected void onRestart() {
		// Only when isOnback is set does returning to this screen restart location and, for a
		// chosen area, reload it from the saved other-area coordinates. The dismiss that follows
		// runs in both cases.
		if (isOnback) {
			dialog.show();
			init();
			// 如果没有点击重新定位，则下次从别的切换到首页时仍用以前的商圈
			if (!isMyLocation) {
				getArea(sharedUtils.getLonOther() + "",
						sharedUtils.getLatOther() + "");
			}
			isOnback = false;
		}
		dialog.dismiss();
		super.onRestart();
	}

	// RadioGroup 监听事件
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.tab_solriza:
			tabnumber = 0;

			changeFragment(0);
			changeTitle(0);
			break;
		case R.id.tab_nearchat:
			if (sharedUtils.getUserid().equals("0")) {
				changeFragment(tabnumber);
				changeTitle(tabnumber);
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				tabnumber = 1;

				changeFragment(1);
				changeTitle(1);
			}
			break;
		case R.id.tab_find:
			tabnumber = 2;

			changeFragment(2);
			changeTitle(2);
			break;
		case R.id.tab_me:
			if (sharedUtils.getUserid().equals("0")) {
				changeFragment(tabnumber);
				changeTitle(tabnumber);
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				tabnumber = 3;

				changeFragment(3);
				changeTitle(3);
			}

			break;

		default:
			break;
		}
	}

	// Tab 0 shows the location and edit buttons, tab 1 only the contacts button, tab 2 only the
	// location button, and any other value none. The title shows the area name on tabs 0 and 2 and
	// fixed labels otherwise.
	private void changeTitle(int tab) {
		location = (TextView) findViewById(R.id.main_location);
		if (tab == 0) {
			btn_location.setVisibility(View.VISIBLE);
			btn_edit.setVisibility(View.VISIBLE);
			btn_at.setVisibility(View.GONE);
			location.setText(str_location);
		} else if (tab == 1) {
			btn_location.setVisibility(View.GONE);
			btn_edit.setVisibility(View.GONE);
			btn_at.setVisibility(View.VISIBLE);
			location.setText("近聊");
		} else if (tab == 2) {
			btn_location.setVisibility(View.VISIBLE);
			btn_edit.setVisibility(View.GONE);
			btn_at.setVisibility(View.GONE);
			location.setText(str_location);
		} else {
			btn_location.setVisibility(View.GONE);
			btn_edit.setVisibility(View.GONE);
			btn_at.setVisibility(View.GONE);
			location.setText("我");
		}
	}

	// Swaps the matching fragment into frame_cotent and checks its tab button. A value outside 0–3
	// changes nothing, and the transaction it opened is never committed.
	private void changeFragment(int tabnumber) {
		FragmentTransaction tf = getFragmentManager().beginTransaction();// 开始事物

		switch (tabnumber) {
		case 0:
			rb1.setChecked(true);
			tf.replace(R.id.frame_cotent, solriza);
			tf.commit();// 提交
			break;
		case 1:
			rb2.setChecked(true);
			tf.replace(R.id.frame_cotent, nearchat);
			tf.commit();// 提交
			break;
		case 2:
			rb3.setChecked(true);
			tf.replace(R.id.frame_cotent, find);
			tf.commit();// 提交
			break;
		case 3:
			rb4.setChecked(true);
			tf.replace(R.id.frame_cotent, me);
			tf.commit();// 提交
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_location:// 切换商圈
			showPop();
			break;
		case R.id.main_location:// 当前定位点
			// Tapping the title starts a fresh fix for the device position. solriza gets
			// setOnlyparty(0), and the dialog stays up until getdata or getArea closes it.
			stopLocation();
			init();
			solriza.setOnlyparty(0);
			isMyLocation = true;
			sharedUtils.setIsOtherArea(false);
			dialog.show();
			break;
		case R.id.btn_edit:// 三个操作（话题、资讯和活动）功能开关
			showRightMenu();
			break;
		case R.id.btn_at:
			Intent intent = new Intent();
            intent.setClass(mContext, ContactlistActivity.class);
            startActivity(intent);
			break;
		case R.id.pop_mlocal:
			solriza.setOnlyparty(0);
			stopLocation();
			init();
			isMyLocation = true;
			sharedUtils.setIsOtherArea(false);
			dialog.show();
			popupWindow.dismiss();
			break;
		case R.id.pop_lifezone:
			// isMyLocation is set false before the login check and set true again when the user is
			// sent to log in instead.
			isMyLocation = false;
			popupWindow.dismiss();
			solriza.setOnlyparty(0);
			if (sharedUtils.getUserid().equals("0")) {
				isMyLocation = true;
				Intent lifezone_login = new Intent(this, LoginActivity.class);
				startActivity(lifezone_login);
				break;
			}
			String info = userDao.getInfo(sharedUtils.getUserid());
			// "{}" means no cached profile, so the profile is fetched and getUserinfo(1) switches
			// to the home area. Otherwise the cached JSON is used: an empty "homexqname" falls
			// back to the area name from the local table, and an empty "homexiaoqu" becomes "0".
			// Example: homearea "A" with both empty gives
			// {"areacode":"A","xiaoquid":"0","xiaoquname":<name of A>}.
			if (info.equals("{}")) {
				getUserinfo(1);
			} else {
				try {
					String areacode = JSON.parseObject(info).getString(
							"homearea");
					String xiaoquname = JSON.parseObject(info).getString(
							"homexqname").equals("") ? userDao
							.getArea(areacode).getAreaname() : JSON
							.parseObject(info).getString("homexqname");
					String xiapquid = JSON.parseObject(info)
							.getString("homexiaoqu").equals("") ? "0"
							: JSON.parseObject(info).getString("homexiaoqu");
					str_location = xiaoquname;
					location.setText(str_location);
					sharedUtils.setIsOtherArea(true);
					sharedUtils.setOthArea("{\"areacode\":\"" + areacode
							+ "\",\"xiaoquid\":\"" + xiapquid
							+ "\",\"xiaoquname\":\"" + xiaoquname + "\"}");
					// Coordinates are read from "homelat"/"homelong". If parsing fails, the catch
					// only logs it, and the title and other-area JSON set above stay in place.
					sharedUtils.setLatOther(Double.parseDouble(JSON
							.parseObject(info).getString("homelat")));
					sharedUtils.setLonOther(Double.parseDouble(JSON
							.parseObject(info).getString("homelong")));
					SolriZaFragment.pullHeaderRefresh(false);
					if (find != null) {
						find.pullDownRefresh();
					}
				} catch (Exception e) {
					Log.e("Mainactivty", "case R.id.pop_lifezone:"
							+ e.toString());
				}
			}

			break;
		// Same flow as the life zone entry, using the work fields and getUserinfo(2).
		case R.id.pop_workzone:
			isMyLocation = false;
			popupWindow.dismiss();
			solriza.setOnlyparty(0);
			if (sharedUtils.getUserid().equals("0")) {
				isMyLocation = true;
				Intent lifezone_login = new Intent(this, LoginActivity.class);
				startActivity(lifezone_login);
				break;
			}
			String uinfo = userDao.getInfo(sharedUtils.getUserid());
			if (uinfo.equals("{}")) {
				getUserinfo(2);
			} else {
				try {
					String areacode = JSON.parseObject(uinfo).getString(
							"workarea");
					String xiaoquname = JSON.parseObject(uinfo).getString(
							"workxqname").equals("") ? userDao.getArea(areacode)
							.getAreaname() : JSON.parseObject(uinfo).getString(
							"workxqname");
					String xiapquid = JSON.parseObject(uinfo)
							.getString("workxiaoqu").equals("") ? "0" : JSON
							.parseObject(uinfo).getString("workxiaoqu");
					str_location = xiaoquname;
					location.setText(str_location);
					sharedUtils.setIsOtherArea(true);
					sharedUtils.setOthArea("{\"areacode\":\"" + areacode
							+ "\",\"xiaoquid\":\"" + xiapquid
							+ "\",\"xiaoquname\":\"" + xiaoquname + "\"}");
					sharedUtils.setLatOther(Double.parseDouble(JSON
							.parseObject(uinfo).getString("worklat")));
					sharedUtils.setLonOther(Double.parseDouble(JSON
							.parseObject(uinfo).getString("worklong")));
					SolriZaFragment.pullHeaderRefresh(false);
					if (find != null) {
						find.pullDownRefresh();
					}
				} catch (Exception e) {
					MyLog.e("Mainactivty", e);
				}
			}

			break;
		case R.id.pop_mnear:
			popupWindow.dismiss();
			Intent ite = new Intent(this, MyNearActivity.class);
			startActivity(ite);
			break;
		case R.id.pop_changecity:
			popupWindow.dismiss();
			Intent itet = new Intent(this, ChangeCityActivity.class);
			startActivity(itet);
			break;
		case R.id.right_huati:
			// A signed-out user goes to the login screen; otherwise a new post screen opens with
			// its title and button labels passed as extras. The menu closes either way.
			if (sharedUtils.getUserid().equals("0")) {
				isMyLocation = true;
				Intent lifezone_login = new Intent(this, LoginActivity.class);
				startActivity(lifezone_login);
			} else {
				Intent itetot = new Intent(this, TopicNewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", "发布动态");
				bundle.putString("btnname", "发布");
				itetot.putExtras(bundle);
				startActivity(itetot);
			}
			rightpop.dismiss();
			break;
		case R.id.right_fabuzixun:
			// In the signed-out branch the menu is not dismissed here. In the signed-in branch the
			// area code and xiaoquid of the area now shown are copied into fields before the
			// editor opens with an empty image list.
			if (sharedUtils.getUserid().equals("0")) {
				isMyLocation = true;
				Intent lifezone_login = new Intent(this, LoginActivity.class);
				startActivity(lifezone_login);
			} else {
				rightpop.dismiss();
				String str_area = "";
				if (isMyLocation) {
					str_area = sharedUtils.getArea();
				} else {
					str_area = sharedUtils.getOthArea();
				}
				area = JSON.parseObject(str_area).getString("areacode");
				xiaoquid = JSON.parseObject(str_area).getString("xiaoquid");

				List<String> list1 = new ArrayList<String>();
				Intent intent2 = new Intent(this, BianJiActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("images", (Serializable) list1);
				bundle.putBoolean("isfabu", true);
				intent2.putExtras(bundle);
				startActivity(intent2);
				break;

			}
			break;
		case R.id.right_huodong:
			if (sharedUtils.getUserid().equals("0")) {
				isMyLocation = true;
				Intent lifezone_login = new Intent(this, LoginActivity.class);
				startActivity(lifezone_login);
			} else {
				// Opens the same editor as the article entry, with the extra "isparty" flag set.
				List<String> list1 = new ArrayList<String>();
				Intent intent2 = new Intent(this, BianJiActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("images", (Serializable) list1);
				bundle.putBoolean("isfabu", true);
				bundle.putBoolean("isparty", true);
				intent2.putExtras(bundle);
				startActivity(intent2);
			}
			rightpop.dismiss();
			break;
		case R.id.right_reback:
			if (sharedUtils.getUserid().equals("0")) {
				isMyLocation = true;
				Intent inten = new Intent(this, LoginActivity.class);
				startActivity(inten);
			} else {
				Intent itent2 = new Intent(this, SettingYiJianActivity.class);
				startActivity(itent2);
			}
			rightpop.dismiss();
			break;
		case R.id.right_share:
			rightpop.dismiss();
			if (sharedUtils.getUserid().equals("0")) {
				Intent lifezone_login = new Intent(this, LoginActivity.class);
				startActivity(lifezone_login);
			} else {
				// The shared link is built from the shown area's code, its xiaoquid and
				// SolriZaFragment.topictype. The image is the first entry of
				// SolriZaFragment.list_link, which must not be empty. The title gets a suffix for
				// topictype "0" to "3", and any other value leaves it empty.
				String str_area = "";
				if (isMyLocation) {
					str_area = sharedUtils.getArea();
				} else {
					str_area = sharedUtils.getOthArea();
				}
				area = JSON.parseObject(str_area).getString("areacode");
				xiaoquid = JSON.parseObject(str_area).getString("xiaoquid");

				String shareNearbarurl = "http://m.app-host.example/m/bbs/index.jsp?area="
						+ area
						+ "&xiaoquid="
						+ xiaoquid
						+ "&topictype="
						+ SolriZaFragment.topictype;

				String imgurl = SolriZaFragment.list_link.get(0).getLink();
				String topictype = SolriZaFragment.topictype;
				String sharetitle = "";
				if (topictype.equals("0")) {
					sharetitle = str_location + "-近吧";
				} else if (topictype.equals("1")) {
					sharetitle = str_location + "-动态";
				} else if (topictype.equals("2")) {
					sharetitle = str_location + "-资讯";
				} else if (topictype.equals("3")) {
					sharetitle = str_location + "-活动";
				}

				UmShareUtils.setshared(this, "近吧，让社区生活更美好！",
						sharetitle, imgurl, shareNearbarurl,
						MainActivity.this);

			}
			break;
		}
	}

	// 判断是否有资格进行“发布资讯”或“发布活动”操作
	private boolean isfabuzixun() {
		String userinfo = "";
		boolean isfabuzixun = false;
		if (!sharedUtils.getUserid().equals("0")) {
			userinfo = userDao.getInfo(sharedUtils.getUserid());

			String homesqname = "";
			String worksqname = "";
			if (!userinfo.equals("{}")) {
				String homecode = JSON.parseObject(userinfo).getString(
						"homearea");
				homexqname = JSON.parseObject(userinfo).getString("homexqname")
						.equals("") ? userDao.getArea(homecode).getAreaname()
						: JSON.parseObject(userinfo).getString("homexqname");
				homexiaoqu = JSON.parseObject(userinfo).getString("homexiaoqu")
						.equals("") ? "0" : JSON.parseObject(userinfo)
						.getString("homexiaoqu");
				if (!homexiaoqu.equals("0")) {
					homesqname = userDao.getArea(homecode).getAreaname();
				}

				String workcode = JSON.parseObject(userinfo).getString(
						"workarea");
				workxqname = JSON.parseObject(userinfo).getString("workxqname")
						.equals("") ? userDao.getArea(workcode).getAreaname()
						: JSON.parseObject(userinfo).getString("workxqname");
				workxiaoqu = JSON.parseObject(userinfo).getString("workxiaoqu")
						.equals("") ? "0" : JSON.parseObject(userinfo)
						.getString("workxiaoqu");
				if (!workxiaoqu.equals("0")) {
					worksqname = userDao.getArea(workcode).getAreaname();
				}
				if (str_location.equals(workxqname)
						|| str_location.equals(homexqname)
						|| str_location.equals(homesqname)
						|| str_location.equals(worksqname)) {
					isfabuzixun = true;
				}
			}
		}
		return isfabuzixun;
	}

	private void showPop() {
		// The location menu is built once and reused. The background drawable, together with
		// outside-touchable and focusable, lets a tap outside close it.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);
			layout = LayoutInflater.from(this).inflate(R.layout.menu_layout,
					null);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow
					.setWidth(android.view.WindowManager.LayoutParams.WRAP_CONTENT);
			popupWindow
					.setHeight(android.view.WindowManager.LayoutParams.WRAP_CONTENT);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setContentView(layout);
			initPopView(layout);
		}
		popupWindow.showAsDropDown(rel_title, 0, 0);
	}

	@SuppressLint("InflateParams")
	private void showRightMenu() {
		rightpop = new PopupWindow(this);
		rightview = LayoutInflater.from(this).inflate(R.layout.rightmenu_layout, null);

		rightpop.setBackgroundDrawable(new BitmapDrawable());
		rightpop
				.setWidth(android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		rightpop
				.setHeight(android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		rightpop.setOutsideTouchable(true);
		rightpop.setFocusable(true);
		rightpop.setContentView(rightview);
		initRightMenu(rightview);
		rightpop.showAsDropDown(btn_edit, -rightpop.getWidth(), 0);
	}

	private void initRightMenu(View v) {

		right_huati = (TextView) v.findViewById(R.id.right_huati);
		right_huodong = (TextView) v.findViewById(R.id.right_huodong);
		right_share = (TextView) v.findViewById(R.id.right_share);
		right_zixun = (TextView) v.findViewById(R.id.right_fabuzixun);
		right_zixun_line = (TextView) v.findViewById(R.id.right_fabuzixun_line);
		right_reback = (TextView) v.findViewById(R.id.right_reback);

		// 发布资讯功能开关
		boolean isfabu_zixun = SolriZaApplication.isIsfabu_zixun();
		// The article entry and its divider line are always shown.
		right_zixun.setVisibility(View.VISIBLE);
		right_zixun_line.setVisibility(View.VISIBLE);
		right_huati.setOnClickListener(this);
		right_huodong.setOnClickListener(this);
		right_zixun.setOnClickListener(this);
		right_reback.setOnClickListener(this);
		right_share.setOnClickListener(this);
	}

	private void initPopView(View view) {
		pop_mlocal = (TextView) view.findViewById(R.id.pop_mlocal);
		pop_lifezone = (TextView) view.findViewById(R.id.pop_lifezone);
		pop_workzone = (TextView) view.findViewById(R.id.pop_workzone);
		pop_mnear = (TextView) view.findViewById(R.id.pop_mnear);
		pop_changecity = (TextView) view.findViewById(R.id.pop_changecity);
		// The change-city entry is hidden, but it keeps its click listener.
		pop_changecity.setVisibility(View.GONE);
		pop_mlocal.setOnClickListener(this);
		pop_lifezone.setOnClickListener(this);
		pop_workzone.setOnClickListener(this);
		pop_mnear.setOnClickListener(this);
		pop_changecity.setOnClickListener(this);
	}

	// 根据手机的分辨率从 dp 的单位 转成为 px
	public int Dp2Px(float dp) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5
		// + 0.5 = 28 px.
		return (int) (dp * scale + 0.5f);
	}

	public int sp2px(float spValue) {
		// Same rounding with the font scale: 64 sp at scaledDensity 2.0 is 128.5, truncated to 128
		// px.
		final float fontScale = getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	// 请求小区或商圈的areacod,areaName,lng,lat等信息
	private HttpHandler<String> getArea(String lng, String lat) {

		handler = HttpRequest.doGet(
				"http://m.app-host.example/app/1.3/location.jsp?lng=" + lng
						+ "&lat=" + lat, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception,
							String message) {
						MyLog.e("Mainactivity", "getArea()" + message);
						dialog.dismiss();
						Toast.makeText(MainActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();

						if (JSON.parseObject(responseInfo.result).getString("errormsg") != null) {
							Toast.makeText(MainActivity.this, JSON.parseObject(responseInfo.result).getString("errormsg"), Toast.LENGTH_SHORT).show();
							isMyLocation = !sharedUtils.getIsOtherArea();// 未开通的地点：仍用原来的区域
						} else {
							try {
								str_location = JSON.parseObject(responseInfo.result)
										.getString("xiaoquname");
								if (tabnumber == 0 || tabnumber == 2) {
									location.setText(str_location);
								}

								// 重新定位，或首次定位为附近所获取的location为定位坐标，若是他区域，location为小区中心
								if (isMyLocation) {
									sharedUtils.setIsOtherArea(false);
									sharedUtils.setArea(responseInfo.result);
								}
								// 其他区域，location为小区中心
								else {
									sharedUtils.setIsOtherArea(true);
									sharedUtils.setOthArea(responseInfo.result);
									try {
										sharedUtils
												.setLatOther(JSON.parseObject(responseInfo.result).getDouble("xqlat"));
										sharedUtils
												.setLonOther(JSON.parseObject(responseInfo.result).getDouble("xqlng"));
									} catch (Exception e) {
										MyLog.e("MainActivity", e);
									}
								}

								// 对区域进行赋值后刷新相应的列表
								if (tabnumber == 0) {
									SolriZaFragment.pullHeaderRefresh(false);
									if (find != null) {
										find.pullDownRefresh();
									}
								} else if (tabnumber == 2) {
									SolriZaFragment.pullHeaderRefresh(false);
									find.pullDownRefresh();
								}
							} catch (Exception e) {
								MyLog.e("MainActivity", e);
							}
						}
					}
				});

		return handler;

	}

	// 请求该商圈或小区的中心点位（财富城等商圈没有中心点，但会有业务数据，其商圈的卖点需要自己设置,后台服务已返回对象经纬度数据）
	private void dogetXiaoquLat(String areacode, String xiaoquid) {
		// Any response text that does not contain "errormsg" is saved as the other area, with its
		// "lat"/"lng" as the centre, and solriza refreshes. Request failures are ignored.
		String url = "http://m.app-host.example/app/1.3/xiaoqu.jsp?area=" + areacode
				+ "&xiaoquid=" + xiaoquid;
		HttpRequest.doGet(url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					if (!responseInfo.result.contains("errormsg")) {
						sharedUtils.setIsOtherArea(true);
						sharedUtils.setLatOther(JSON.parseObject(responseInfo.result)
								.getDouble("lat"));
						sharedUtils.setLonOther(JSON.parseObject(responseInfo.result)
								.getDouble("lng"));
						sharedUtils.setOthArea(responseInfo.result);
						SolriZaFragment.pullHeaderRefresh(false);
					}
				} catch (Exception e) {
					MyLog.e("SelectPositionActivity+dogetXiaoquLat()", e);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	@Override
	protected void onStop() {
		// Writes the expiry time before stopping location; onResume starts location again through
		// init.
		sharedUtils.setLocationExpiredTime();
		stopLocation();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Receivers and the chat connection listener are released only when this screen was opened
		// neither for recharge nor by a VIEW intent. The expiry time and the started marker are
		// reset in every case.
		if(!(recharge||"android.intent.action.VIEW".equals(action))){
			if (reciver != null) {
				unregisterReceiver(reciver);
			}
	
			if (connectionListener != null) {
				EMChatManager.getInstance()
						.removeConnectionListener(connectionListener);
			}
	
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
			}
		}
		sharedUtils.setLocationExpiredTime();
		SolriZaApplication.setCurstart(0);
	}

	// 从服务端获取用户信息，并根据type（1居住地，其他工作地）切换商圈
	private HttpHandler<String> getUserinfo(final int type) {

		if (sharedUtils.getUserid().equals("0")) {
			dialog.dismiss();

		} else {
			String url = "https://m.app-host.example/app/1.3/userinfo.jsp?userid="
					+ sharedUtils.getUserid() + "&loginkey="
					+ sharedUtils.getLoginkey();

			userhandler = HttpRequest.doGet(url,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {

							dialog.dismiss();
						}

						@Override
						public void onStart() {
							dialog.show();
							super.onStart();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							dialog.dismiss();
							if (JSON.parseObject(responseInfo.result).getString(
									"errormsg") != null) {
								if (JSON.parseObject(responseInfo.result)
										.getString("error").equals("10001")
										&& !TextUtils.isEmpty(sharedUtils
												.getUser())) {
									doLogin(sharedUtils.getUser(),
											sharedUtils.getPassword());
								}
							} else {
								try {
									// The cached profile is replaced, not merged: the old row is
									// deleted before the new response is inserted for the current
									// user.
									userDao.deleteInfo();
									userDao.insert(sharedUtils.getUserid(),
											responseInfo.result);
									SolriZaApplication.setUserinfo(responseInfo.result);

									String xiaoquname = "";
									String areacode = "";
									String xiaoquid = "";
									// 居住地或工作地
									if (type == 1) {
										xiaoquname = JSON.parseObject(responseInfo.result)
												.getString("homexqname");
										areacode = JSON.parseObject(responseInfo.result)
												.getString("homearea");
										xiaoquid = JSON.parseObject(responseInfo.result)
												.getString("homexiaoqu");
									} else {
										xiaoquname = JSON.parseObject(responseInfo.result)
												.getString("workxqname");
										areacode = JSON.parseObject(responseInfo.result)
												.getString("workarea");
										xiaoquid = JSON.parseObject(responseInfo.result)
												.getString("workxiaoqu");
									}
									str_location = xiaoquname;
									if (tabnumber == 0 || tabnumber == 2) {
										location.setText(str_location);
									}
									sharedUtils.setIsOtherArea(true);
									sharedUtils.setOthArea("{\"areacode\":\""
											+ areacode + "\",\"xiaoquid\":\""
											+ xiaoquid + "\",\"xiaoquname\":\""
											+ xiaoquname + "\"}");

									SolriZaFragment.pullHeaderRefresh(false);
									if (find != null) {
										find.pullDownRefresh();
									}
								} catch (Exception e) {
									MyLog.e("MainActivity", e);
								}
							}
						}
					});

			dialog.dismiss();
		}
		return userhandler;

	}

	// Signs in again with the saved mobile and password, using the stored own area (code and
	// xiaoquid default to "0" when absent), the last coordinates and the push token. Any failure
	// or "errormsg" response calls ExitUtils.removeUser. Success saves the returned ids and keys,
	// using "" or "0" defaults, and stamps passtime, which getdata uses for its two-hour re-login
	// check.
	private HttpHandler<String> doLogin(final String username,
			final String password) {
		String area = sharedUtils.getArea();
		String areaCode = "";
		if (JSON.parseObject(area).getString("areacode") == null) {
			areaCode = "0";
		} else {
			areaCode = JSON.parseObject(area).getString("areacode");
		}
		String s = JSON.parseObject(area).getString("xiaoquid") == null ? "0"
				: JSON.parseObject(area).getString("xiaoquid");
		String umToken = sharedUtils.getDeviceToken();
		String loginURL = "https://m.app-host.example/app/1.3/login.jsp?mobile="
				+ Uri.encode(username) + "&password=" + Uri.encode(password) + "&area=" + areaCode
				+ "&xiaoquid=" + s + "&lat=" + sharedUtils.getLat() + "&lng="
				+ sharedUtils.getLon() + "&umtoken=" + Uri.encode(umToken);

		handler = HttpRequest.doGet(loginURL, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.e("近吧界面登录失败", error.toString() + "-----" + msg);
				ExitUtils.removeUser(sharedUtils, MainActivity.this,
						MainActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (JSON.parseObject(responseInfo.result).getString("errormsg") != null) {
					ExitUtils.removeUser(sharedUtils, MainActivity.this,
							MainActivity.this);
				} else {

					// 保存账号到本地文件
					sharedUtils.setUsername(username);
					sharedUtils.setPassword(password);
					sharedUtils.setHxpwd(JSON.parseObject(responseInfo.result)
							.getString("hxpwd") == null ? "" : JSON
							.parseObject(responseInfo.result).getString("hxpwd"));
					sharedUtils.setIsnew(JSON.parseObject(responseInfo.result)
							.getString("isnew") == null ? "" : JSON
							.parseObject(responseInfo.result).getString("isnew"));
					sharedUtils.setUserid(JSON.parseObject(responseInfo.result)
							.getString("userid") == null ? "0" : JSON
							.parseObject(responseInfo.result).getString("userid"));

					sharedUtils.setLoginkey(JSON.parseObject(responseInfo.result)
							.getString("loginkey") == null ? "" : JSON
							.parseObject(responseInfo.result).getString("loginkey"));
					sharedUtils.setPassTime(System.currentTimeMillis());
				}
			}
		});

		return handler;
	}

	// umeng注册
	private HttpHandler<String> umzhuce(String umtoken) {
		// Sends the push token to the backend's registration endpoint; the request handle is kept
		// in handler2.
		String umurl = "http://m.app-host.example/app/1.3/umengreg.jsp?token="
				+ umtoken;
		handler2 = HttpRequest.doGet(umurl, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String statu = JSON.parseObject(responseInfo.result).getString("result");
				if (statu.equals("true")) {

				} else if (statu.equals("false")) {

				}
			}
		});

		return handler2;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses go to exitBy2Click, and every key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	// A second back press within 2000 ms of the first finishes the screen and ends the process.
	// Presses at 0 and 1500 ms exit; at 0 and 2500 ms the timer has already cleared the latch, so
	// the second press starts a new window.
	private void exitBy2Click() {
		Timer tExit = null;
		if (isExit == false) {
			isExit = true;
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			this.finish();
			System.exit(0);
		}
	}

	// 在需要取得UA的地方调用
	public String getUA() {
		WebView webview = new WebView(this);
		webview.layout(0, 0, 0, 0);
		webview.loadUrl("http://www.app-host.example");
		WebSettings settings = webview.getSettings();
		return settings.getUserAgentString();
	}

	// Reacts to the four actions registered in initData. "com.jtkj.main.refresh" reloads the title
	// from the saved other area and refreshes both lists; when the intent has extras, it also
	// selects the first tab after 200 ms, and any exception there is swallowed. The two location
	// actions stop the client and call init again. Every action ends by closing the loading
	// dialog.
	public class MyRefreshBroad extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.jtkj.main.refresh".equals(action)) {
				try {
					if (intent.getExtras() != null) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								main_tab.check(R.id.tab_solriza);
							}
						}, 200);
					}
					str_location = JSON.parseObject(sharedUtils.getOthArea())
							.getString("xiaoquname");
					if (tabnumber == 0 || tabnumber == 2) {
						location.setText(str_location);
					}
					solriza.setOnlyparty(0);
					SolriZaFragment.pullHeaderRefresh(false);
					if (find != null) {
						find.pullDownRefresh();
					}
				} catch (Exception e) {
				}

			} else if ("com.solriza.android.nearbaraction.topic".equals(action)) {
				solriza.setOnlyparty(0);
				SolriZaFragment.pullHeaderRefresh(false);
			}
			// 重新定位
			else if ("com.solriza.android.nearchat.refresh".equals(action)) {
				MainActivity.this.solriza.setOnlyparty(0);
				stopLocation();
				MainActivity.this.init();
			} else if ("com.solriza.android.me.locationtomain".equals(action)) {
				if (MainActivity.this.locationClient != null) {
					stopLocation();
				}
				MainActivity.this.init();
			}
			MainActivity.this.dialog.dismiss();
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				// The toast appears only when there is no active network or it is not available,
				// and only while the shared dialog builder has not been created.
				if ((info == null || !info.isAvailable()) && bu == null) {
					Toast.makeText(MainActivity.this, "网络暂时不可用，请设置网络",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	// Registered only after a successful chat login.
	public class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
			boolean groupSynced = HXSDKHelper.getInstance()
					.isGroupsSyncedWithServer();
			boolean contactSynced = HXSDKHelper.getInstance()
					.isContactsSyncedWithServer();

			// in case group and contact were already synced, we supposed to
			// notify sdk we are ready to receive the events
			if (groupSynced && contactSynced) {
				new Thread() {
					@Override
					public void run() {
						HXSDKHelper.getInstance().notifyForReceivingEvents();
					}
				}.start();
			} else {
				if (!groupSynced) {
					asyncFetchGroupsFromServer();
				}
				if (!contactSynced) {
					asyncFetchContactsFromServer();
				}
				if (!HXSDKHelper.getInstance().isBlackListSyncedWithServer()) {
				}
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

		@Override
		public void onDisconnected(final int error) {
			final String st1 = getResources().getString(
					R.string.can_not_connect_chat_server_connection);
			final String st2 = getResources().getString(
					R.string.the_current_network);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only -1014 does anything: it loads the logout page in a hidden WebView,
					// ignoring errors, and then clears the stored user through
					// ExitUtils.removeUser.
					if (error == -1023) {
						// 帐号已经被移除
					} else if (error == -1014) {
						// 帐号在其他设备登录
						try {
							WebView webview = new WebView(MainActivity.this);
							webview.layout(0, 0, 0, 0);
							webview.loadUrl("http://m.app-host.example/m/logout.jsp");
						} catch (Exception e) {

						}

						ExitUtils.removeUser(sharedUtils, MainActivity.this,
								MainActivity.this);

					}
				}

			});
		}
	}
}
