/*
 * Shows the signed-in user's profile page with an avatar, a nickname, activity counts and a set of
 * rows that open other screens. The first time the view is created, it reads the cached profile
 * JSON from the local user store. It shows the avatar from a file cache on external storage, or
 * downloads the avatar and writes it into that cache, and then starts a pull-to-refresh. The
 * refresh fetches fresh profile JSON from the server, replaces the stored copy and updates the
 * counts. When the server answers with error 10001 and an account is stored, doLogin logs in
 * again, saves the new session values and starts another refresh. Broadcasts from profile-editing
 * screens also start refreshes, and onPause cancels an in-flight profile request.
 */
package com.solriza.android.meaction;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.SolriZaApplication;
import com.solriza.android.R;
import com.solriza.android.dao.UserDao;
import com.solriza.android.findaction.FindListActivity;
import com.solriza.android.iviews.PullToRefreshView;
import com.solriza.android.tools.ExitUtils;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.MyLog;
import com.solriza.android.tools.SharedUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The fragment is both the header-refresh listener and the click listener for every row, so all
 * row taps arrive in onClick and are told apart by view id.
 */
@SuppressLint({ "NewApi", "InflateParams" })
public class MeFragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener, View.OnClickListener {
	private PullToRefreshView me_pulltorefresh = null;
	// Inflated root kept across onCreateView calls, so the layout, the cached data and the
	// listeners are set up only once per fragment instance.
	private View view = null;
	// Last profile request started by getUserinfo; it stays null until a request is made for a
	// logged-in user, and onPause cancels it.
	private HttpHandler<String> handler = null;
	private SharedUtils sharedUtils = null;
	private UserDao userDao = null;
	// Profile JSON read from UserDao for the stored user id; initData reads photo and nickname
	// from it.
	private String userinfo = "";
	private Button iv_me_infoheader = null;
	private TextView txt_mytalk = null;// 我的近吧
	private TextView txt_common = null;// 我的评论
	private TextView txt_mycollect = null;// 我的收藏
	private TextView txt_my_name = null;// 我的昵称
	private TextView txt_my_canyuparty = null;// 参与的活动
	private TextView txt_my_jingao = null;// 我的近告
	private TextView txt_my_order = null;// 我的订单
	private TextView txt_my_shop = null;// 我的店铺
	private TextView txt_my_address = null;// 收货地址管理
	private RelativeLayout rel_mylocation = null;// 我的位置
	private RelativeLayout me_touxiang = null;
	private RelativeLayout me_settings = null;// 设置
	private RelativeLayout me_mytopic_rel = null;// 我的近吧
	private RelativeLayout me_mycollect_rel = null;// 我的收藏
	private RelativeLayout my_mecanyuhuati_rel = null;// 我评论的话题
	private RelativeLayout my_memoney_rel = null;// 我的钱包
	private RelativeLayout my_canyuparty_rel = null;// 我参与的活动
	private RelativeLayout my_jingao_rel = null;// 我的近告
	private RelativeLayout my_shop_rel = null;// 我的店铺
	private RelativeLayout my_order_rel = null;// 我的订单
	private RelativeLayout my_address_rel = null;// 收货地址管理
	private BitmapUtils mBitmapUtils = null;
	private String nickname = "";
	// Directory that holds cached avatars. Each file is named after the last path segment of the
	// photo URL, and saveFile writes into the same path.
	private String hearderfile = Environment.getExternalStorageDirectory().getPath() + "/Solriza/solriza_image/";
	protected static final Object ACTION_NAME = null;
	private String nickname1 = "";
	// Handle of the re-login request started by doLogin.
	private HttpHandler<String> handler1 = null;
	// Area code sent with the profile request; getUserinfo uses "1101" when the stored area JSON
	// has no areacode.
	private String area = "1101";
	private boolean isfirst = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A later onCreateView on the same instance skips setup and reuses the existing view.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_me, null);
			initView();
			initData();
			addListers();
			// Runs after addListers so that this fragment is already registered as the header
			// listener when the refresh starts.
			me_pulltorefresh.headerRefreshing();
		}
		// The reused view may still be attached to a previous container, and Android allows a view
		// only one parent, so it is detached before it is returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		// onDestroy removes this registration.
		registerBroadcastReceiver();
		return view;
	}

	private void initView() {
		me_pulltorefresh = (PullToRefreshView) view
				.findViewById(R.id.me_pulltorefresh);
		// Only header refresh is handled, so the footer is hidden.
		me_pulltorefresh.setFootershow(false);
		iv_me_infoheader = (Button) view.findViewById(R.id.iv_me_infoheader);
		txt_my_name = (TextView) view.findViewById(R.id.txt_my_name);
		txt_mytalk = (TextView) view.findViewById(R.id.txt_mytalk);
		txt_common = (TextView) view.findViewById(R.id.txt_common);
		txt_mycollect = (TextView) view.findViewById(R.id.txt_mycollect);
		txt_my_canyuparty = (TextView) view
				.findViewById(R.id.txt_my_canyuparty);
		txt_my_jingao = (TextView) view.findViewById(R.id.txt_jingao);
		rel_mylocation = (RelativeLayout) view
				.findViewById(R.id.rel_mylocation);
		me_touxiang = (RelativeLayout) view.findViewById(R.id.me_touxiang);
		me_settings = (RelativeLayout) view.findViewById(R.id.me_settings);
		me_mytopic_rel = (RelativeLayout) view
				.findViewById(R.id.me_mytopic_rel);
		me_mycollect_rel = (RelativeLayout) view
				.findViewById(R.id.me_mycollect_rel);
		my_mecanyuhuati_rel = (RelativeLayout) view
				.findViewById(R.id.my_mecanyuhuati_rel);
		my_memoney_rel = (RelativeLayout) view
				.findViewById(R.id.my_memoney_rel);
		my_canyuparty_rel = (RelativeLayout) view
				.findViewById(R.id.my_canyuparty_rel);
		my_jingao_rel = (RelativeLayout) view.findViewById(R.id.my_jingao_rel);
		my_order_rel = (RelativeLayout) view.findViewById(R.id.my_order_rel);
		my_shop_rel = (RelativeLayout) view.findViewById(R.id.my_shop_rel);
		my_address_rel = (RelativeLayout) view
				.findViewById(R.id.my_address_rel);
	}

	// Must run after initView, because it writes into iv_me_infoheader and txt_my_name.
	private void initData() {
		sharedUtils = new SharedUtils(getActivity(), "login");
		userDao = new UserDao(getActivity());
		userinfo = userDao.getInfo(sharedUtils.getUserid());
		File file=new File(hearderfile);
		// Makes sure the avatar cache directory exists; the result is ignored, since the call is a
		// no-op when the directory is already there.
		file.mkdirs();
		mBitmapUtils = new BitmapUtils(getActivity());
		// item_bg is used both as the loading placeholder and as the failure image.
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.item_bg);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.item_bg);
		// The avatar and the nickname are set only when the cached profile has a photo key;
		// otherwise the name stays as the layout leaves it.
		if (JSON.parseObject(userinfo).getString("photo") != null) {
			// Cache file name is the text after the last '/', for example ".../u/12/a.jpg" gives
			// "a.jpg".
			final String filename1=JSON.parseObject(userinfo).getString("photo").split("/")[JSON.parseObject(userinfo).getString("photo").split("/").length-1];
			File file1=new File(hearderfile+filename1);
			// A cache hit shows the local file without touching the network.
			if (file1.exists()) {
				mBitmapUtils.display(iv_me_infoheader,hearderfile+filename1);
			}else {
				// load the avatar from the network, cache it locally, then show the cached copy
				mBitmapUtils.display(iv_me_infoheader,
						JSON.parseObject(userinfo).getString("photo"),
						new BitmapLoadCallBack<View>() {
							// Writes the downloaded bitmap into the cache as PNG and then shows it
							// from the file, so the next view creation takes the cache-hit branch.
							@Override
							public void onLoadCompleted(View container,
									String filepath, Bitmap bitmap,
									BitmapDisplayConfig config, BitmapLoadFrom from) {
								try {
									saveFile(bitmap, filename1);
									mBitmapUtils.display(iv_me_infoheader,hearderfile+filename1);
								} catch (IOException e) {
									// A write failure is only logged; no file is created, so the
									// next load downloads the avatar again.
									MyLog.e("MeFragment", e);
								}
							}
							
							// Nothing is written, so a later load tries the network again.
							@Override
							public void onLoadFailed(View container, String uri,
									Drawable drawable) {
								
							}
						});
			}
			// A missing nickname is shown as an empty string.
			nickname=JSON.parseObject(userinfo).getString("nickname") == null ? ""
					: JSON.parseObject(userinfo).getString("nickname");
			txt_my_name.setText(nickname);
		}
	}

	private void addListers() {
		me_pulltorefresh.setOnHeaderRefreshListener(this);
		rel_mylocation.setOnClickListener(this);
		me_touxiang.setOnClickListener(this);
		me_settings.setOnClickListener(this);
		me_mytopic_rel.setOnClickListener(this);
		me_mycollect_rel.setOnClickListener(this);
		my_mecanyuhuati_rel.setOnClickListener(this);
		my_memoney_rel.setOnClickListener(this);
		my_canyuparty_rel.setOnClickListener(this);
		my_jingao_rel.setOnClickListener(this);
		my_order_rel.setOnClickListener(this);
		my_shop_rel.setOnClickListener(this);
		my_address_rel.setOnClickListener(this);
	}

	// Every header refresh, whether pulled by the user or started in code, fetches the profile
	// again.
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getUserinfo();
	}

	// Starts the profile request and returns its handle. When the stored user id is "0" it only
	// ends the refresh and returns the previous handle, which may be null.
	private HttpHandler<String> getUserinfo() {
		// "0" is also what doLogin stores when a login response has no userid, so such a session
		// is treated as signed out.
		if(!sharedUtils.getUserid().equals("0")){
			String str_area = sharedUtils.getArea();
			area = JSON.parseObject(str_area).getString("areacode") == null ? "1101"
					: JSON.parseObject(str_area).getString("areacode");
			// The request carries the stored user id, login key and area code.
			String url = "https://m.appsite.example/app/1.3/userinfo.jsp?userid=" + sharedUtils.getUserid() + "&loginkey="
					+ sharedUtils.getLoginkey() + "&area=" + area;
			handler = HttpRequest.doGet(url, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The refresh indicator is stopped before the response is parsed, so it stops
					// even if parsing throws.
					me_pulltorefresh.onHeaderRefreshComplete();
					// Any error key means the response holds no profile data. Only 10001 gets an
					// action; other codes leave the page as it is.
					if (JSON.parseObject(responseInfo.result).getString("error") != null) {
						// 10001: login expired, log in again with the stored account
						if (JSON.parseObject(responseInfo.result).getString("error").equals("10001")) {
							// Re-login needs a stored username; without one nothing more happens.
							if(!TextUtils.isEmpty(sharedUtils.getUser())){
								doLogin(sharedUtils.getUser(),sharedUtils.getPassword());
							}
						}
					}else {
						try {
							// The old stored profile is removed before the fresh JSON is inserted
							// under the current user id. The same JSON is then handed to the
							// application object.
							userDao.deleteInfo();
							userDao.insert(sharedUtils.getUserid(),
									responseInfo.result);
							SolriZaApplication.setUserinfo(responseInfo.result);
							String result = responseInfo.result;
							// Same cache-name rule as in initData, applied to the fresh photo URL.
							final String filename=JSON.parseObject(result).getString("photo").split("/")[JSON.parseObject(result).getString("photo").split("/").length-1];
							File file=new File(hearderfile+filename);
							if (file.exists()) {
								mBitmapUtils.display(iv_me_infoheader,hearderfile+filename);
							}else {
								mBitmapUtils.display(iv_me_infoheader,
										JSON.parseObject(result).getString("photo"), new BitmapLoadCallBack<View>() {
											
											@Override
											public void onLoadFailed(View container, String uri,
													Drawable drawable) {
												
											}
											
											@Override
											public void onLoadCompleted(View container, String uri,
													Bitmap bitmap, BitmapDisplayConfig config,
													BitmapLoadFrom from) {
												try {
													saveFile(bitmap, filename);
													mBitmapUtils.display(iv_me_infoheader,hearderfile+filename);
												} catch (IOException e) {
													MyLog.e("MeFragment", e);
												}
											}
										});
							}
							txt_my_name.setText(JSON.parseObject(result)
									.getString("nickname"));
							// Each count is appended to its label in parentheses, for example a
							// topiccount of 5 becomes "我的近吧(5)".
							txt_mytalk.setText("我的近吧("
									+ JSON.parseObject(result).getString(
											"topiccount") + ")");
							txt_common.setText("我的评论("
									+ JSON.parseObject(result).getString(
											"replycount") + ")");
							txt_mycollect.setText("我的收藏("
									+ JSON.parseObject(result).getString(
											"favcount") + ")");
							txt_my_canyuparty.setText("我参与的活动("
									+ JSON.parseObject(result).getString(
											"joinpartycount") + ")");
						} catch (Exception e) {
							MyLog.e("MeFragment", e);
						}
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					// On a network failure the page keeps its current values and the refresh
					// indicator is stopped.
					MyLog.e("MeFragment", "获取用户基本信息失败" + msg);
					me_pulltorefresh.onHeaderRefreshComplete();
				}
			});
		} else {
			me_pulltorefresh.onHeaderRefreshComplete();
		}
		return handler;
	}

	// Native screens are opened directly. Web pages open in FindListActivity with a url, a title
	// and hidemore set to true.
	@Override
	public void onClick(View v) {
		Intent inten;
		Intent ite;
		switch (v.getId()) {
		case R.id.me_touxiang:// 跳转到个人信息页面
			inten = new Intent(getActivity(), MeInfoActivity.class);
			inten.putExtra("isgomain", false);
			startActivity(inten);
			break;
		case R.id.rel_mylocation:
			ite = new Intent(getActivity(), MyLocationActivity.class);
			Bundle bundle = new Bundle();
			// The stored coordinates are passed with isshow set to false.
			bundle.putDouble("latitude", sharedUtils.getLat());
			bundle.putDouble("longitude", sharedUtils.getLon());
			bundle.putBoolean("isshow",false);
			ite.putExtras(bundle);
			startActivity(ite);
			break;
		case R.id.me_mytopic_rel:// 我的近吧
			Intent intent2 = new Intent(getActivity(), IMyTopicActivity.class);
			startActivity(intent2);
			break;
		case R.id.my_mecanyuhuati_rel:// 我评论的话题
			Intent intent4 = new Intent(getActivity(),
					IMyCanYuHuaTiActivity.class);
			startActivity(intent4);
			break;
		case R.id.me_mycollect_rel:// 我的收藏
			Intent intent3 = new Intent(getActivity(),
					IMyCollectActivity2.class);
			startActivity(intent3);
			break;
		case R.id.my_canyuparty_rel:// 我参与的活动
			Intent intent=new Intent(getActivity(), IMyCanyuPartyActivity.class);
			startActivity(intent);
			break;
		case R.id.my_memoney_rel:// 我的钱包
			Intent intentmemoney2 = new Intent(getActivity(),
					FindListActivity.class);
			Bundle bumeMoney = new Bundle();
			bumeMoney.putString("url", "http://m.appsite.example/m/user/mywallet.jsp");
			bumeMoney.putBoolean("hidemore", true);
			bumeMoney.putString("title", "我的钱包");
			intentmemoney2.putExtras(bumeMoney);
			startActivity(intentmemoney2);
			break;
		case R.id.my_jingao_rel:// 我的近告
			Intent intentjingao=new Intent(getActivity(), FindListActivity.class);
			Bundle bundle_order = new Bundle();
			String str_area ="";
			// The other-area JSON is used when the other-area flag is set, otherwise the home area
			// JSON. The shop and order rows below choose the same way.
			if (sharedUtils.getIsOtherArea()) {
				str_area = sharedUtils.getOthArea();
			}else{
				str_area = sharedUtils.getArea();
			}
			// areacode falls back to "1101". xiaoquid has no default, so Java string concatenation
			// writes a missing value as the text null.
			String area_id = JSON.parseObject(str_area).getString("areacode") == null ? "1101"
					: JSON.parseObject(str_area).getString("areacode");
			String xiaoquid = JSON.parseObject(str_area).getString("xiaoquid");
			String url="http://m.appsite.example/m/nad/menu.jsp?area="+area_id+"&xiaoquid="+xiaoquid;
			bundle_order.putString("url", url);
			bundle_order.putBoolean("hidemore", true);
			bundle_order.putString("title", "我的近告");
			intentjingao.putExtras(bundle_order);
			startActivity(intentjingao);
			break;
		case R.id.my_shop_rel:// 我的店铺
			Intent intentshop=new Intent(getActivity(), FindListActivity.class);
			Bundle bundle_order1 = new Bundle();
			String str_area1 ="";
			if (sharedUtils.getIsOtherArea()) {
				str_area1 = sharedUtils.getOthArea();
			}else{
				str_area1 = sharedUtils.getArea();
			}
			String area_id1 = JSON.parseObject(str_area1).getString("areacode") == null ? "1101"
					: JSON.parseObject(str_area1).getString("areacode");
			String xiaoquid1 = JSON.parseObject(str_area1).getString("xiaoquid");
			String url1="http://m.appsite.example/m/nshop/my_shop_index.jsp?area="+area_id1+"&xiaoquid="+xiaoquid1;
			bundle_order1.putString("url", url1);
			bundle_order1.putBoolean("hidemore", true);
			bundle_order1.putString("title", "我的店铺");
			intentshop.putExtras(bundle_order1);
			startActivity(intentshop);
			break;
		case R.id.my_order_rel:// 我的订单
			Intent intentorder=new Intent(getActivity(), FindListActivity.class);
			Bundle bundle_order2 = new Bundle();
			String order_area="";
			if (sharedUtils.getIsOtherArea()) {
				order_area = sharedUtils.getOthArea();
			}else{
				order_area = sharedUtils.getArea();
			}
			String order_area_id = JSON.parseObject(order_area).getString("areacode") == null ? "1101"
					: JSON.parseObject(order_area).getString("areacode");
			String order_xiaoquid = JSON.parseObject(order_area).getString("xiaoquid");
			String order_url="http://m.appsite.example/m/nshop/order_list.jsp?area="+order_area_id+"&xiaoquid="+order_xiaoquid;
			bundle_order2.putString("url", order_url);
			bundle_order2.putBoolean("hidemore", true);
			bundle_order2.putString("title", "我的订单");
			intentorder.putExtras(bundle_order2);
			startActivity(intentorder);
			break;
		case R.id.my_address_rel:// 收货地址管理
			Intent intentaddress=new Intent(getActivity(), FindListActivity.class);
			Bundle bundle_address = new Bundle();
			bundle_address.putString("url", "http://m.appsite.example/m/user/addresslist.jsp");
			bundle_address.putBoolean("hidemore", true);
			bundle_address.putString("title", "收货地址管理");
			intentaddress.putExtras(bundle_address);
			startActivity(intentaddress);
			break;
		case R.id.me_settings:
			Intent intent1 = new Intent(getActivity(),
					MeSettingsActivity.class);
			startActivity(intent1);
			break;

		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The refresh indicator is stopped together with the request, so the header does not stay
		// in its refreshing state while paused.
		if (handler != null) {
			me_pulltorefresh.onHeaderRefreshComplete();
			handler.cancel();
		}
	}
	/**
	 * 保存图片到SD卡
	 * 
	 * @param bm 要保存的图片
	 * @param fileName 保存的图片名
	 * @throws IOException
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		// Writes the bitmap into the avatar cache directory, overwriting any file with the same
		// name. PNG is lossless, so the quality value 100 has no effect on the output.
		String path =Environment.getExternalStorageDirectory().getPath() + "/Solriza/solriza_image/";
		File dirFile = new File(path);
		// Creates the directory again in case it is missing by the time the download completes.
		dirFile.mkdirs();
		File myCaptureFile = new File(path + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
		bos.flush();
		bos.close();
	}

	private void registerBroadcastReceiver() {
		// Actions that profile-editing screens broadcast after a change; receiving any of them
		// refreshes this page.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.solriza.android.meaction.sex");
		myIntentFilter.addAction("com.solriza.android.meaction.name");
		myIntentFilter.addAction("com.solriza.android.meaction.sex");
		myIntentFilter.addAction("com.solriza.android.meaction.xingqu");
		myIntentFilter.addAction("com.solriza.android.meaction.email");
		myIntentFilter.addAction("com.solriza.android.meaction.life");
		myIntentFilter.addAction("com.solriza.android.meaction.work");
		myIntentFilter.addAction("com.solriza.android.meaction.time");
		myIntentFilter.addAction("com.solriza.android.meaction.hometown");
		myIntentFilter.addAction("com.solriza.android.meaction.touxiang");
		// 注册广播
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	// Each recognized action starts a header refresh, which reloads the profile from the server.
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_NAME)) {
				me_pulltorefresh.headerRefreshing();
			} else if (action.equals("com.solriza.android.meaction.name")) {
				me_pulltorefresh.headerRefreshing();
				// The new nickname from the broadcast extras is shown at once, before the refresh
				// response arrives and overwrites it with the server value.
				nickname1 = intent.getExtras().getString("nickname");
				txt_my_name.setText(nickname1);
			} else if (action.equals("com.solriza.android.meaction.sex")) {
				me_pulltorefresh.headerRefreshing();
			} else if (action.equals("com.solriza.android.meaction.xingqu")) {
				me_pulltorefresh.headerRefreshing();
			} else if (action.equals("com.solriza.android.meaction.email")) {
				me_pulltorefresh.headerRefreshing();
			} else if (action.equals("com.solriza.android.meaction.life")) {
				me_pulltorefresh.headerRefreshing();
			} else if (action.equals("com.solriza.android.meaction.work")) {
				me_pulltorefresh.headerRefreshing();
			} else if (action.equals("com.solriza.android.meaction.time")) {
				me_pulltorefresh.headerRefreshing();
			} else if (action.equals("com.solriza.android.meaction.hometown")) {
				me_pulltorefresh.headerRefreshing();
			} else if (action.equals("com.solriza.android.meaction.touxiang")) {
				me_pulltorefresh.headerRefreshing();
			}
		}
	};
	@Override
	public void onDestroy() {
		// mBroadcastReceiver is assigned at its declaration, so this check always passes.
		if (mBroadcastReceiver != null) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}
	// Logs in again with the given credentials and refreshes the page on success. Here a missing
	// areacode or xiaoquid is sent as "0", unlike the "1101" default used elsewhere.
	private HttpHandler<String> doLogin(String username, String password) {
		String jsonarea = sharedUtils.getArea();
		String area = "";
		if (JSON.parseObject(jsonarea).getString("areacode") == null) {
			area = "0";
		} else {
			area = JSON.parseObject(jsonarea).getString("areacode");
		}
		String xiaoquid = "";
		if (JSON.parseObject(jsonarea).getString("xiaoquid") == null) {
			xiaoquid = "0";
		} else {
			xiaoquid = JSON.parseObject(jsonarea).getString("xiaoquid");
		}
		String umtoken = sharedUtils.getDeviceToken();

		// Username, password and device token are URL-encoded. Area, xiaoquid and coordinates are
		// inserted as they are.
		String url = "https://m.appsite.example/app/1.3/login.jsp?mobile=" + Uri.encode(username) + "&password="
				+ Uri.encode(password) + "&area=" + area + "&xiaoquid=" + xiaoquid + "&lat="
				+ sharedUtils.getLat() + "&lng=" + sharedUtils.getLon()
				+ "&umtoken=" + Uri.encode(umtoken);
		handler1 = HttpRequest.doGet(url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure hands the session to ExitUtils.removeUser.
				ExitUtils.removeUser(sharedUtils,getActivity(),getActivity());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// An errormsg key marks a rejected login, which is handled the same way as a
				// network failure.
				if (JSON.parseObject(responseInfo.result).getString("errormsg") != null) {
					ExitUtils.removeUser(sharedUtils,getActivity(),getActivity());
				} else {
					sharedUtils.setUsername(username);
					sharedUtils.setPassword(password);
					sharedUtils.setHxpwd(JSON.parseObject(responseInfo.result)
							.getString("hxpwd") == null ? "" : JSON
							.parseObject(responseInfo.result).getString("hxpwd"));
					sharedUtils.setIsnew(JSON.parseObject(responseInfo.result)
							.getString("isnew") == null ? "" : JSON
							.parseObject(responseInfo.result).getString("isnew"));
					// A missing userid is stored as "0", so the refresh below ends at once in
					// getUserinfo without another request.
					sharedUtils.setUserid(JSON.parseObject(responseInfo.result)
							.getString("userid") == null ? "0" : JSON
							.parseObject(responseInfo.result).getString("userid"));
					sharedUtils.setLoginkey(JSON.parseObject(responseInfo.result)
							.getString("loginkey") == null ? "" : JSON
							.parseObject(responseInfo.result).getString("loginkey"));
					// Records when this login happened.
					sharedUtils.setPassTime(System.currentTimeMillis());
					// Restarts the refresh, so getUserinfo runs again with the new login key.
					me_pulltorefresh.headerRefreshing();
				}
			}
		});
		return handler1;
	}

}
