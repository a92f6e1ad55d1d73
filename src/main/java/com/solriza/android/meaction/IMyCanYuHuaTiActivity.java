/*
 * Shows a paged list of the current user's replies, loaded from the server by pull-to-refresh, and
 * lets the user delete a chosen set of them in two taps. onCreate sets up the views, reads the
 * login data and area, attaches the listeners and starts a header refresh, which goes through
 * onHeaderRefresh to getBarList. Each response fills listtp, the list the adapter also holds. The
 * first tap on the delete button reloads the list in delete mode. The second tap joins the checked
 * rows' index ids into replyid and calls replydel, whose success broadcasts let other screens and
 * this one reload.
 */
package com.solriza.android.meaction;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.R;
import com.solriza.android.adapter.MyCanYuHuaTiAdapter;
import com.solriza.android.bean.TopicBean;
import com.solriza.android.iviews.PullToRefreshView;
import com.solriza.android.iviews.onLoadDialog;
import com.solriza.android.nearbaraction.SolriZaActivity;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.LoginCallBack;
import com.solriza.android.tools.LoginUtils;
import com.solriza.android.tools.SharedUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的参与
 * 
 */
public class IMyCanYuHuaTiActivity extends Activity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private Button canyu_huati_back;

	/* 异步加载对象 */
	private HttpHandler<String> barlistHandler = null;

	private BitmapUtils bitmapUtils = null;

	private PullToRefreshView solriza_pull;

	private MyCanYuHuaTiAdapter adapter = null;
	private ListView lv_solriza;

	/**
	 * Offset sent as the request's start. Header refresh sets it to 0; footer refresh moves it
	 * forward by itemscount.
	 */
	private int pagestart = 0;
	private int itemscount = 10;// 列表长度

	private int oldnew = 0;

	/**
	 * The adapter is built on this same list, so changing it and then calling notifyDataSetChanged
	 * redraws the rows.
	 */
	private List<TopicBean> listtp = new ArrayList<TopicBean>(); // 话题实体列表

	private String userid = "0";

	/* 加载loading */
	private onLoadDialog onLoadDialog;

	/**
	 * Appended as it is to the list query. It is either empty or "&del=true" while delete mode is
	 * on.
	 */
	private String del = ""; // 是否是删除
	private int infotype = 0;

	private Button canyu_huati_del;// 删除按钮

	private String indexid = "0";

	/**
	 * Built in onClick from the checked rows, for example "12;15", and sent as the indexid
	 * parameter.
	 */
	private String replyid = "0";// 要删除的回复索引ID，多个用;隔开

	private String loginkey; // 登录的key

	/* 异步加载对象(回复) */
	private HttpHandler<String> replydelhandler = null;

	private Map<Integer, Boolean> box = new HashMap<Integer, Boolean>();

	/* 广播接收器 */
	private Mybroad reciver;

	private SharedUtils sharedUtils;

	private String areacode = "";// 区域代码

	/**
	 * Decides what the delete button does on its next tap. The list response also uses it to tell
	 * the adapter whether delete mode is on.
	 */
	private boolean delBOO = true; // true 标识位正常状态，false 为删除状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_mycanyu_huati);

		// addListers must run after initView because it uses the views, and before
		// pullHeaderRefresh so the refresh it starts has a listener to call.
		initView();
		initData();
		addListers();
		pullHeaderRefresh();

	}

	private void initView() {
		canyu_huati_back = (Button) findViewById(R.id.canyu_huati_back);
		solriza_pull = (PullToRefreshView) findViewById(R.id.canyu_huati_pull);
		solriza_pull.setFootershow(true);
		lv_solriza = (ListView) findViewById(R.id.lv_canyu_huati);

		canyu_huati_del = (Button) findViewById(R.id.canyu_huati_del);
	}

	private void initData() {

		reciver = new Mybroad();
		// Registered here and unregistered in onDestroy, so it is active for the activity's whole
		// life.
		registerBroadcastReceiver();// 注册广播接收器

		onLoadDialog = new onLoadDialog(IMyCanYuHuaTiActivity.this);

		bitmapUtils = new BitmapUtils(IMyCanYuHuaTiActivity.this);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.app_icon);
		bitmapUtils.configDefaultLoadingImage(R.color.lightgry);

		sharedUtils = new SharedUtils(IMyCanYuHuaTiActivity.this, "login");
		userid = sharedUtils.getUserid();
		loginkey = sharedUtils.getLoginkey();
		String jsonarea = sharedUtils.getArea();
		// Falls back to "0" when the stored area JSON has no areacode key.
		areacode = JSON.parseObject(jsonarea).getString("areacode") == null ? "0" : JSON.parseObject(jsonarea).getString("areacode");
	}

	private void addListers() {

		canyu_huati_del.setOnClickListener(this);

		canyu_huati_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		solriza_pull.setOnHeaderRefreshListener(this);
		solriza_pull.setOnFooterRefreshListener(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		ViewGroup.LayoutParams p = lv_solriza.getLayoutParams();
		// List height is the screen height minus 50dp minus the status bar. For example, 1920px at
		// density 3 with a 75px bar gives 1920 - 150 - 75 = 1695.
		p.height = dm.heightPixels - Dp2Px(50) - getStatusBarHeight(this);
		p.width = dm.widthPixels;
		lv_solriza.setLayoutParams(p);

		adapter = new MyCanYuHuaTiAdapter(this, listtp);
		lv_solriza.setAdapter(adapter);

		lv_solriza.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				try {
					Intent ite = new Intent(IMyCanYuHuaTiActivity.this, SolriZaActivity.class);
					Bundle bundle = new Bundle();
					// Opens the tapped entry. An exception here, such as an index outside listtp,
					// is swallowed, so the tap does nothing.
					bundle.putSerializable("topicbean", listtp.get(i));
					ite.putExtras(bundle);
					startActivity(ite);
				} catch (Exception e) {

				}
			}
		});
	}

	private int getStatusBarHeight(Context context) {
		int x = 0, statusBarHeight = 0;
		try {
			// Reads the status bar dimension id by reflection. Any failure leaves the result at 0,
			// so the list then subtracts only the 50dp.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object bj = c.newInstance();
			x = Integer.parseInt(c.getField("status_bar_height").get(bj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {

		}
		return statusBarHeight;
	}

	public int Dp2Px(float dp) {
		float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel, for example 50dp at density 1.5 gives 75.5,
		// which becomes 75.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 下拉刷新开始
	 */
	public void pullHeaderRefresh() {
		solriza_pull.headerRefreshing();
	}

	private HttpHandler<String> getBarList(String userid, String loginkey, String del, int infotype, int start, int itemscount, int oldnew) {

		// The user id and login key are read from SharedUtils when the request is made, so values
		// stored by a re-login are used. Start, page size, area and the delete flag come from the
		// arguments and fields.
		barlistHandler = HttpRequest.doGet("https://m.app-host.example/app/1.3/myreply.jsp" + "?userid=" + sharedUtils.getUserid() + "&loginkey=" + sharedUtils.getLoginkey()
				+ "&start=" + start + "&itemscount=" + itemscount + "&area=" + areacode + del, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// Both indicators are stopped because either a header or a footer refresh may have
				// sent this request.
				solriza_pull.onHeaderRefreshComplete();
				solriza_pull.onFooterRefreshComplete();
				Toast.makeText(IMyCanYuHuaTiActivity.this, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				solriza_pull.onHeaderRefreshComplete();
				solriza_pull.onFooterRefreshComplete();

				// A response with errormsg is an error. Code "10001" starts a re-login when a user
				// is stored, and its callback refreshes the list again. Any other code shows the
				// message.
				if (JSON.parseObject(responseInfo.result).getString("errormsg") != null) {

					if (JSON.parseObject(responseInfo.result).getString("error").equals("10001")) {
						if (!TextUtils.isEmpty(sharedUtils.getUser())) {
							LoginUtils.doLogin(sharedUtils, IMyCanYuHuaTiActivity.this, IMyCanYuHuaTiActivity.this, new LoginCallBack() {
								@Override
								public void onRefresh() {
									pullHeaderRefresh();
								}
							});
						}
					} else {
						Toast.makeText(IMyCanYuHuaTiActivity.this, JSON.parseObject(responseInfo.result).getString("errormsg"),
								Toast.LENGTH_SHORT).show();
					}
				} else if (JSON.parseObject(responseInfo.result).getString("rlist") != null) {
					try {
						// A page starting at 0 replaces the list instead of adding to it.
						if (pagestart == 0) {
							listtp.clear();
						}
						String tlist = JSON.parseObject(responseInfo.result).getString("rlist");
						JSONArray array = JSON.parseArray(tlist);
						List<TopicBean> listres = new ArrayList<TopicBean>();
						for (int i = 0; i < array.size(); i++) {
							TopicBean tBean = JSON.parseObject(array.get(i).toString(), TopicBean.class);
							listres.add(tBean);
						}

						// A short page pulls pagestart back so the next footer refresh starts
						// right after the last item. For example, 20 - 10 + 4 = 14, and 14 + 10 =
						// 24 items loaded.
						if (listres.size() < itemscount) {
							pagestart = pagestart - itemscount + listres.size();
						}

						listtp.addAll(listres);

					} catch (Exception e) {

					}

				} else {
					// A response with neither errormsg nor rlist on the first page empties the
					// list.
					if (pagestart == 0) {
						Toast.makeText(IMyCanYuHuaTiActivity.this, "没有可删除的内容", Toast.LENGTH_SHORT).show();
						listtp.clear();
					}
				}
				// Delete mode is on when delBOO is false, so the adapter is told to show the
				// checkable state.
				adapter.settag(!delBOO);
				adapter.notifyDataSetChanged();
			}
		});
		return barlistHandler;
	}

	/**
	 * 删除
	 */
	private HttpHandler<String> replydel() {

		// replyid holds the semicolon-joined ids and is sent as indexid.
		String url = "https://m.app-host.example/app/1.3/replydel.jsp" + "?userid=" + userid + "&loginkey=" + loginkey + "&indexid=" + replyid + "&area=" + areacode;

		replydelhandler = HttpRequest.doGet(url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				onLoadDialog.dismiss();

				for (int i = 0; i < box.size(); i++) {
					listtp.remove(box.get(i));
				}
				adapter.notifyDataSetChanged();
				if (JSON.parseObject(responseInfo.result).getString("errormsg") != null) {
					Toast.makeText(IMyCanYuHuaTiActivity.this, JSON.parseObject(responseInfo.result).getString("errormsg"),
							Toast.LENGTH_SHORT).show();
				} else {
					// Both actions are broadcast on success. The second is the action this
					// activity's own receiver listens for, so this list also refreshes.
					Intent itent = new Intent("com.solriza.android.meaction.life");
					sendBroadcast(itent);

					Intent itent1 = new Intent("com.solriza.android.nearbaraction.topic");
					sendBroadcast(itent1);

					adapter.clear();
					Toast.makeText(IMyCanYuHuaTiActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				onLoadDialog.dismiss();
				Toast.makeText(IMyCanYuHuaTiActivity.this, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart() {
				// The loading dialog is shown here and dismissed in both onSuccess and onFailure.
				onLoadDialog.show();
				super.onStart();
			}
		});
		return replydelhandler;
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header refresh always reloads from the first page.
		pagestart = 0;
		getBarList(userid, loginkey, del, infotype, pagestart, itemscount, oldnew);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pagestart += itemscount;
		// When fewer than 10 items are loaded, the footer refresh starts again from 0 instead of
		// moving forward.
		if (listtp.size() < 10) {
			pagestart = 0;
		}

		getBarList(userid, loginkey, del, infotype, pagestart, itemscount, oldnew);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.canyu_huati_del:
			// The first tap turns on delete mode and reloads the list with del=true.
			if (delBOO) {
				canyu_huati_del.setText("确定");
				del = "&" + "del" + "=" + "true";
				delBOO = false;
				pullHeaderRefresh();
			} else {
				// The second tap leaves delete mode before collecting the selection, so any reload
				// that follows comes back in normal mode.
				delBOO = true;
				del = "";
				canyu_huati_del.setText("删除");

				StringBuffer sb = new StringBuffer();
				for (Map.Entry<Integer, Boolean> entry : adapter.getchecks().entrySet()) {
					// Every entry with a non-null value counts as selected, whether it is true or
					// false.
					if (entry.getValue() != null) {
						sb.append(listtp.get(entry.getKey()).getIndexid() + ";");
					}
				}
				String index = sb.toString();

				if (index.length() != 0) {
					// Removes the trailing separator, so "12;15;" becomes "12;15".
					replyid = index.substring(0, index.length() - 1);
					replydel();
				} else {
					// When nothing is selected, the list is simply reloaded without delete mode.
					pullHeaderRefresh();
				}
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (reciver != null) {
			unregisterReceiver(reciver);
		}
		super.onDestroy();
	}

	/**
	 * 动态注册广播接收器
	 */
	private void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.solriza.android.nearbaraction.topic");
		registerReceiver(reciver, myIntentFilter);
	}

	/**
	 * 广播接收器
	 * 
	 */
	class Mybroad extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any matching broadcast starts a header refresh, which reloads the first page.
			solriza_pull.headerRefreshing();
		}
	}
}
