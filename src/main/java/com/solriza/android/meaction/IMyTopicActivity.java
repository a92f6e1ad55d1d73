/*
 * Shows the signed-in user's own topics in a pull-to-refresh list, paged by offset, and lets the
 * user delete one of them. onCreate builds the views, reads the stored area code, registers a
 * receiver for the topic-changed broadcast and starts a header refresh. getBarList is called only
 * from the two refresh listeners, so every load goes through them. The delete button toggles
 * delBOO: the first press reloads the list in selection mode, and the second sends infodel for the
 * checked topic. A successful delete broadcasts the topic-changed action, which this screen's own
 * Mybroad also receives and answers with another header refresh.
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
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.R;
import com.solriza.android.adapter.SolriZaAdapter;
import com.solriza.android.bean.TopicBean;
import com.solriza.android.findaction.FindListActivity;
import com.solriza.android.iviews.PullToRefreshView;
import com.solriza.android.iviews.onLoadDialog;
import com.solriza.android.nearbaraction.SolriZaActivity;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.LoginCallBack;
import com.solriza.android.tools.LoginUtils;
import com.solriza.android.tools.MyLog;
import com.solriza.android.tools.SharedUtils;
import com.solriza.android.tools.Urls;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的近吧：自己发的话题
 */
public class IMyTopicActivity extends Activity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private Button mytopic_del, mytopic_back;
	private PullToRefreshView solriza_pull = null;
	private SolriZaAdapter adapter = null;
	private ListView lv_solriza = null;
	/**
	 * Offset of the last page requested; getBarList clears listtp when it is 0 and pulls it back
	 * after a short page.
	 */
	private int pagestart = 0;
	private int itemscount = 10;
	private int oldnew = 0;
	private List<TopicBean> listtp = new ArrayList<TopicBean>();
	private SharedUtils sharedUtils;
	private String areacode = "1101";
	private onLoadDialog onLoadDialog;
	private boolean delBOO = true;// true 正常状态，false 删除状态
	/**
	 * Registered in initData and unregistered in onDestroy.
	 */
	private Mybroad reciver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_mytopic);
		initView();
		initData();
		addListers();
		pullHeaderRefresh();
	}

	private void initView() {
		mytopic_del = (Button) findViewById(R.id.mytopic_del);
		mytopic_back = (Button) findViewById(R.id.mytopic_back);
		solriza_pull = (PullToRefreshView) findViewById(R.id.mytopic_pull);
		solriza_pull.setFootershow(true);
		lv_solriza = (ListView) findViewById(R.id.lv_mytopic);
	}

	private void initData() {
		reciver = new Mybroad();
		registerBroadcastReceiver();
		sharedUtils = new SharedUtils(this, "login");
		// Uses the areacode field of the stored area JSON, and falls back to "1101" when that
		// field is missing.
		areacode = JSON.parseObject(sharedUtils.getArea()).getString("areacode") == null ? "1101"
				: JSON.parseObject(sharedUtils.getArea()).getString("areacode");
		onLoadDialog = new onLoadDialog(this);
	}

	private void addListers() {
		mytopic_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mytopic_del.setOnClickListener(this);
		solriza_pull.setOnHeaderRefreshListener(this);
		solriza_pull.setOnFooterRefreshListener(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ViewGroup.LayoutParams p = lv_solriza.getLayoutParams();
		// The list fills the screen below a 50 dp bar: screen height minus 50 dp minus the status
		// bar, which getStatusBarHeight reports as 0 when it cannot be read.
		p.height = dm.heightPixels - Dp2Px(50) - getStatusBarHeight(this);
		p.width = dm.widthPixels;
		lv_solriza.setLayoutParams(p);
		adapter = new SolriZaAdapter(this, listtp);
		adapter.setMyHuati(true);
		adapter.setBooleanHuati(false);
		lv_solriza.setAdapter(adapter);
		lv_solriza.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Items with a non-empty fromurl open in FindListActivity as a collected item;
					// the rest open the topic detail screen, which reads the bean from
					// "topicbean". A null fromurl throws, and the exception is only logged.
					if (!listtp.get(position).getFromurl().equals("")) {
						Intent ite1 = new Intent(IMyTopicActivity.this, FindListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("iscollect", true);
						bundle.putSerializable("zixuntp", listtp.get(position));
						ite1.putExtras(bundle);
						startActivity(ite1);
					} else {
						Intent ite = new Intent(IMyTopicActivity.this, SolriZaActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("topicbean", listtp.get(position));
						ite.putExtras(bundle);
						startActivity(ite);
					}
				} catch (Exception e) {
					MyLog.e("IMyTopicActivity", e);
				}
			}
		});
	}

	private int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		try {
			// Reads the status bar dimension id from the platform's internal R$dimen class by
			// reflection; any failure is logged and 0 is returned.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object bj = c.newInstance();
			int x = Integer.parseInt(c.getField("status_bar_height").get(bj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			MyLog.e("IMyTopicActivity", e1);
		}
		return statusBarHeight;
	}

	public int Dp2Px(float dp) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating so the result rounds to the nearest pixel: 50 dp at density
		// 2.75 gives 137.5 + 0.5 = 138.
		return (int) (dp * scale + 0.5f);
	}

	public void pullHeaderRefresh() {
		// Only asks solriza_pull to start a header refresh; the fetch itself happens in
		// onHeaderRefresh.
		solriza_pull.headerRefreshing();
	}

	// 获取我的话题列表
	private void getBarList(int start) {
		String url = Urls.MEMYTOPIC + sharedUtils.getUserid() + "&loginkey=" + sharedUtils.getLoginkey()
				+ "&start=" + start + "&itemscount=" + itemscount + "&oldnew=" + oldnew + "&area=" + areacode;
		HttpRequest.doGet(url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// Both indicators are stopped because the same request serves header and footer
				// refreshes.
				solriza_pull.onHeaderRefreshComplete();
				solriza_pull.onFooterRefreshComplete();
				Toast.makeText(IMyTopicActivity.this, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				solriza_pull.onHeaderRefreshComplete();
				solriza_pull.onFooterRefreshComplete();
				if (JSON.parseObject(responseInfo.result).getString("errormsg") != null) {
					// Error 10001 triggers a re-login when a user is stored, and the login
					// callback restarts the header refresh; any other error is shown as a toast.
					if ("10001".equals(JSON.parseObject(responseInfo.result).getString("error"))) {
						if (!TextUtils.isEmpty(sharedUtils.getUser())) {
							LoginUtils.doLogin(sharedUtils, IMyTopicActivity.this, IMyTopicActivity.this,
									new LoginCallBack() {
										@Override
										public void onRefresh() {
											pullHeaderRefresh();
										}
									});
						}
					} else {
						Toast.makeText(IMyTopicActivity.this, JSON.parseObject(responseInfo.result).getString("errormsg"),
								Toast.LENGTH_SHORT).show();
					}
				} else if (JSON.parseObject(responseInfo.result).getString("tlist") != null) {
					try {
						if (pagestart == 0) {
							listtp.clear();
						}
						JSONArray array = JSON.parseArray(JSON.parseObject(responseInfo.result).getString("tlist"));
						List<TopicBean> listres = new ArrayList<TopicBean>();
						for (int i = 0; i < array.size(); i++) {
							listres.add(JSON.parseObject(array.get(i).toString(), TopicBean.class));
						}
						// A short page means the end was reached, so pagestart is pulled back so
						// that the next footer step lands on the list size. Example: start 10
						// returns 3 items, pagestart becomes 10 - 10 + 3 = 3, and the next footer
						// refresh asks for 13, the number already loaded.
						if (listres.size() < itemscount) {
							pagestart = pagestart - itemscount + listres.size();
						}
						listtp.addAll(listres);
					} catch (Exception e) {
						MyLog.e("IMyTopicActivity", e);
					}
				} else if (pagestart == 0) {
					listtp.clear();
				}
				// Passes the selection mode to the adapter on every load, which is why entering
				// and leaving delete mode both go through a reload.
				adapter.settag(!delBOO);
				adapter.notifyDataSetChanged();
			}
		});
	}

	// 删除我的话题
	private void infodel(TopicBean tp) {
		// Uses the topic's area, or its areacode when area is empty.
		String area = TextUtils.isEmpty(tp.getArea()) ? tp.getAreacode() : tp.getArea();
		String url = Urls.DELETEMYTOPIC + sharedUtils.getUserid() + "&loginkey=" + sharedUtils.getLoginkey()
				+ "&infoid=" + tp.getInfoid() + "&infotype=" + tp.getInfotype() + "&area=" + area;
		HttpRequest.doGet(url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				onLoadDialog.dismiss();
				if (JSON.parseObject(responseInfo.result).getString("errormsg") != null) {
					Toast.makeText(IMyTopicActivity.this, JSON.parseObject(responseInfo.result).getString("errormsg"),
							Toast.LENGTH_SHORT).show();
					// delBOO was already reset to true, so this reload shows the list in normal
					// mode again.
					pullHeaderRefresh();
				} else {
					// 刷新我的界面的计数与各话题列表(含本界面)
					sendBroadcast(new Intent("com.solriza.android.meaction.life"));
					// This broadcast also reaches this screen's Mybroad, which is what reloads
					// this list.
					sendBroadcast(new Intent("com.solriza.android.nearbaraction.topic"));
					adapter.clear();
					Toast.makeText(IMyTopicActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				onLoadDialog.dismiss();
				Toast.makeText(IMyTopicActivity.this, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart() {
				// Shows the loading dialog before the request runs; both result callbacks dismiss
				// it.
				onLoadDialog.show();
				super.onStart();
			}
		});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header refresh always restarts at offset 0, which makes getBarList replace the list
		// instead of appending to it.
		pagestart = 0;
		getBarList(pagestart);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pagestart += itemscount;
		// With fewer than 10 loaded items there is no further page, so the first page is reloaded
		// instead. Example: after a first page of 4, pagestart was 4 - 10 = -6; the step above
		// makes it 4, and this line resets it to 0.
		if (listtp.size() < 10) {
			pagestart = 0;
		}
		getBarList(pagestart);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mytopic_del:
			if (delBOO) {
				// 进入删除状态，列表显示选择框
				mytopic_del.setText("确定");
				// Entering selection mode reloads the list so the adapter receives the new mode.
				delBOO = false;
				pullHeaderRefresh();
			} else {
				delBOO = true;
				mytopic_del.setText("删除");
				TopicBean checked = null;
				// Keeps the last entry with a non-null value, so at most one topic is deleted per
				// confirm; the entry's key is used as the index into listtp.
				for (Map.Entry<Integer, Boolean> ent : adapter.getchecks().entrySet()) {
					if (ent.getValue() != null) {
						checked = listtp.get(ent.getKey());
					}
				}
				if (checked != null) {
					infodel(checked);
				} else {
					// Nothing is checked, so the screen only reloads to leave selection mode.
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

	private void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.solriza.android.nearbaraction.topic");
		registerReceiver(reciver, myIntentFilter);
	}

	class Mybroad extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any topic-changed broadcast, including the one this screen sends after a delete,
			// restarts the header refresh.
			solriza_pull.headerRefreshing();
		}
	}
}
