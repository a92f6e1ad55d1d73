/*
 * Lets the user pick an occupation from a two-level list and save it to their profile. The
 * category list (left) and the sub-occupation list (right) are built from a JSON response cached
 * in SharedUtils under "occupation". When nothing is cached, getOccupationList downloads the list,
 * caches the raw text and builds the same lists. list_left, list_right and leftPosition are shared
 * by both ListViews: a left tap rebuilds list_right from the cache, and a right tap passes the
 * chosen code to updatepostype. A successful save broadcasts the chosen name and category code,
 * then finishes the activity.
 */
package com.solriza.android.meaction;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.R;
import com.solriza.android.adapter.OccupationListAdapter;
import com.solriza.android.adapter.PosChildListAdapter;
import com.solriza.android.bean.PosChildBean;
import com.solriza.android.bean.PosTypeListBean;
import com.solriza.android.iviews.onLoadDialog;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.SharedUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyOccupationActivity extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	/**
	 * Loading dialog, created lazily by whichever request's onStart runs first and reused by both
	 * requests afterwards.
	 */
	private onLoadDialog dialog;
	private SharedUtils sharedUtils;
	private String userid = "0", loginkey;
	private HttpHandler<String> occupationHandler = null;
	private HttpHandler<String> handler = null;
	private Button back;
	private String date;// 更新时间
	private ArrayList<PosTypeListBean> list_left = new ArrayList<PosTypeListBean>();
	private ArrayList<PosChildBean> list_right = new ArrayList<PosChildBean>();
	private OccupationListAdapter leftAdapter;
	private PosChildListAdapter rightAdapter;
	private ListView left_lv, right_lv;
	/**
	 * Index into list_left of the current category; the right list's position 0 reads this
	 * category's own code and name.
	 */
	private int leftPosition = 0;// 标记ListView的位置
	/**
	 * Two-character category prefix of the incoming occupation, e.g. "0312" becomes "03", matched
	 * against each poscode to preselect a row; a left tap later overwrites it, and it is broadcast
	 * after saving.
	 */
	private String occupation_code = "";// 职业码值
	private String postypecode;// 要提交的职业码值
	private TextView me_update_occ_all;
	/**
	 * Index of the category whose children fill list_right when the lists are first built; it
	 * stays 0 when no poscode matches, so the first category is shown.
	 */
	private int occupation_pos = 0;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myoccupation);
		occupation_code = getIntent().getStringExtra("occupation_pos");
		// Only the first two characters identify the top-level category; null, empty or
		// one-character codes are kept unchanged and then never equal any two-character poscode,
		// leaving the selection at 0.
		if (!TextUtils.isEmpty(occupation_code) && occupation_code.length() >= 2) {
			occupation_code = occupation_code.substring(0, 2);
		}
		initview();
		addlistener();
	}

	public void initview() {
		left_lv = (ListView) findViewById(R.id.activty_myoccupation_left);
		right_lv = (ListView) findViewById(R.id.activty_myoccupation_right);
		back = (Button) findViewById(R.id.me_updatepos_back);
		me_update_occ_all = (TextView) findViewById(R.id.me_update_occ_all);
		sharedUtils = new SharedUtils(this, "login");
		userid = sharedUtils.getUserid();
		loginkey = sharedUtils.getLoginkey();
		left_lv.setOnScrollListener(this);
		date = "2015-11-19";

		// A non-empty cache is parsed synchronously; otherwise the list is downloaded with a
		// loading dialog and built on the first-load path (isnotify false).
		if (!sharedUtils.getLeftOccupation("occupation").equals("")) {
			JSONObject jsonObject = JSON.parseObject(sharedUtils
					.getLeftOccupation("occupation"));
			JSONArray arr = new JSONArray(
					jsonObject.getJSONArray("postypelist"));
			for (int i = 0; i < arr.size(); i++) {
				PosTypeListBean posTypeListBean = new PosTypeListBean();
				JSONObject json = arr.getJSONObject(i);
				posTypeListBean.setPoscode(json.getString("poscode"));
				posTypeListBean.setPosname(json.getString("posname"));
				if ((json.getString("poscode")).equals(occupation_code)) {
					occupation_pos = i;
					leftPosition = i;

				}
				JSONArray child = new JSONArray(json.getJSONArray("child"));
				// Because occupation_pos starts at 0, the first category's children are loaded at
				// i = 0. If category 3 matches later, the list is cleared and refilled at i = 3,
				// so list_right ends with the matching category's children.
				if ((occupation_pos) == i) {
					list_right.clear();
					PosChildBean childBean = new PosChildBean();
					childBean.setChildposcode(json.getString("poscode"));
					// Position 0 of the right list is a synthetic entry carrying the parent's
					// poscode, so choosing it saves the whole category.
					childBean.setChildposname("全部");
					list_right.add(childBean);
					for (int j = 0; j < child.size(); j++) {
						PosChildBean childBean1 = new PosChildBean();
						JSONObject childobj = child.getJSONObject(j);
						childBean1.setChildposcode(childobj
								.getString("childposcode"));
						childBean1.setChildposname(childobj
								.getString("childposname"));
						list_right.add(childBean1);
					}
				}
				list_left.add(posTypeListBean);
			}
			// The adapter is given occupation_pos as the highlighted row, and setSelection scrolls
			// that row into view.
			leftAdapter = new OccupationListAdapter(MyOccupationActivity.this,
					list_left, occupation_pos);
			left_lv.setAdapter(leftAdapter);
			left_lv.setSelected(true);
			left_lv.setSelection(occupation_pos);
			leftAdapter.setSelectPos(occupation_pos);
			leftAdapter.notifyDataSetChanged();
			rightAdapter = new PosChildListAdapter(MyOccupationActivity.this,
					list_right);
			right_lv.setAdapter(rightAdapter);
		} else {
			getOccupationList(date, false, true);
		}
	}

	public void addlistener() {
		left_lv.setOnItemClickListener(this);
		right_lv.setOnItemClickListener(this);
		back.setOnClickListener(this);
		me_update_occ_all.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.me_updatepos_back:
			finish();
			break;
		}
	}

	/**
	 * 获取全部职业
	 * 
	 * @param date
	 *            日期
	 */
	@SuppressWarnings("static-access")
	private HttpHandler<String> getOccupationList(String date,
			boolean isnotify, boolean isload) {
		// The date is sent as the versions query parameter.
		String url = "http://m.barapp.example/app/1.3/postypelist.jsp?versions=" + date;
		occupationHandler = HttpRequest.doGet(url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						Log.e("TAG", msg);
						// The dialog is only created in onStart when isload is true, so every
						// dismiss is guarded by the same flag.
						if (isload) {
							dialog.dismiss();
						}

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (isload) {
							dialog.dismiss();
							left_lv.setBackgroundColor(Color
									.parseColor("#e7e7e7"));
						}
						JSONObject jObject = JSON.parseObject(responseInfo.result);
						// A response carrying errormsg is ignored, and the lists stay as they
						// were.
						if (jObject.getString("errormsg") == null) {
							try {
								// isnotify true means the existing adapters are refreshed: the
								// lists are cleared in place and the adapters only notified, which
								// requires both adapters to exist already.
								if (isnotify) {
									list_left.clear();
									list_right.clear();
								}
								JSONObject jsonObject = JSON
										.parseObject(result);
								JSONArray arr = new JSONArray(
										jsonObject.getJSONArray("postypelist"));
								PosTypeListBean posTypeListBean = new PosTypeListBean();

								for (int i = 0; i < arr.size(); i++) {
									posTypeListBean = new PosTypeListBean();
									JSONObject json = arr.getJSONObject(i);
									json.getString("poscode");
									posTypeListBean.setPoscode(json
											.getString("poscode"));
									posTypeListBean.setPosname(json
											.getString("posname"));
									JSONArray child = new JSONArray(
											json.getJSONArray("child"));

									if ((json.getString("poscode"))
											.equals(occupation_code)) {
										occupation_pos = i;
										leftPosition = i;
									}
									if ((occupation_pos) == i) {
										list_right.clear();
										PosChildBean childBean = new PosChildBean();
										childBean.setChildposcode(json
												.getString("poscode"));
										childBean.setChildposname("全部");
										list_right.add(childBean);
										for (int j = 0; j < child.size(); j++) {
											PosChildBean childBean1 = new PosChildBean();
											JSONObject childobj = child
													.getJSONObject(j);
											childBean1
													.setChildposcode(childobj
															.getString("childposcode"));
											childBean1
													.setChildposname(childobj
															.getString("childposname"));
											list_right.add(childBean1);
										}
									}
									list_left.add(posTypeListBean);
								}
								// The raw response is cached so that later left-row taps and the
								// next launch can parse it without the network.
								sharedUtils.setLeftOccupation("occupation",
										result);
								int size = list_right.size();
								if (!isnotify) {
									leftAdapter = new OccupationListAdapter(
											MyOccupationActivity.this,
											list_left, occupation_pos);
									left_lv.setAdapter(leftAdapter);
									left_lv.setSelected(true);
									left_lv.setSelection(occupation_pos);
									leftAdapter.setSelectPos(occupation_pos);
									leftAdapter.notifyDataSetChanged();
									rightAdapter = new PosChildListAdapter(
											MyOccupationActivity.this,
											list_right);
									right_lv.setAdapter(rightAdapter);
								} else {
									leftAdapter.setSelectPos(leftPosition);
									leftAdapter.notifyDataSetChanged();
									rightAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onStart() {
						if (isload) {
							if (dialog == null) {
								dialog = new onLoadDialog(
										MyOccupationActivity.this);
							}
							dialog.show();
						}

						super.onStart();
					}
				});
		return occupationHandler;
	}

	/**
	 * 获取当前日期
	 */
	public String getTime() {
		// Formats the current time as year-month-day with hyphens, using the device's default time
		// zone.
		long time = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date d1 = new Date(time);
		String t1 = format.format(d1);
		Log.e("msg", t1);
		return t1;
	}

	int index = 0;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Trace: occupation_pos 10 with 6 visible rows gives 10 - 3 = 7, a first row that would
		// put the selected category mid-screen.
		index = occupation_pos - visibleItemCount / 2;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		switch (adapter.getId()) {
		case R.id.activty_myoccupation_left:
			// Re-parses the cached JSON and rebuilds list_right in place for the tapped category.
			// This relies on the cache having been written and on both adapters existing.
			leftPosition = position;
			JSONObject jsonObject = JSON.parseObject(sharedUtils
					.getLeftOccupation("occupation"));
			JSONArray arr = new JSONArray(
					jsonObject.getJSONArray("postypelist"));
			list_right.clear();
			for (int i = 0; i < arr.size(); i++) {
				PosTypeListBean posTypeListBean = new PosTypeListBean();
				JSONObject json = arr.getJSONObject(i);
				JSONArray child = new JSONArray(json.getJSONArray("child"));
				// Only the tapped index adds children and records its poscode as occupation_code;
				// the other iterations just re-notify the adapters.
				if (leftPosition == i) {
					PosChildBean childBean = new PosChildBean();
					childBean.setChildposcode(json.getString("poscode"));
					childBean.setChildposname("全部");
					occupation_code = json.getString("poscode");
					list_right.add(childBean);
					for (int j = 0; j < child.size(); j++) {
						PosChildBean childBean1 = new PosChildBean();
						JSONObject childobj = child.getJSONObject(j);
						childBean1.setChildposcode(childobj
								.getString("childposcode"));
						childBean1.setChildposname(childobj
								.getString("childposname"));
						list_right.add(childBean1);
					}
				}
				leftAdapter.setSelectPos(leftPosition);
				leftAdapter.notifyDataSetChanged();
				rightAdapter.notifyDataSetChanged();
			}

			break;

		case R.id.activty_myoccupation_right:
			// Position 0 is the synthetic entry, so the category's code and name come from
			// list_left; any other position maps directly, e.g. row 2 saves list_right.get(2), the
			// second real child.
			if (position == 0) {
				postypecode = list_left.get(leftPosition).getPoscode();
				postypename = list_left.get(leftPosition).getPosname();
			} else {
				postypecode = list_right.get(position).getChildposcode();
				postypename = list_right.get(position).getChildposname();
			}
			updatepostype(userid, loginkey, postypecode);

			break;

		default:
			break;
		}
	}

	/**
	 * Name of the chosen entry, set before the save request and read in its onSuccess for the
	 * broadcast.
	 */
	String postypename;

	/**
	 * 更新个人资料中的职业
	 * 
	 * @param userid
	 * @param loginkey
	 * @param postypecode
	 */
	@SuppressWarnings("static-access")
	private HttpHandler<String> updatepostype(String userid, String loginkey,
			String postypecode) {
		// The session credentials and the chosen code are sent as query parameters of a GET
		// request.
		String url = "https://m.barapp.example/app/1.3/userupdate.jsp?userid=" + userid
				+ "&loginkey=" + loginkey + "&occupation=" + postypecode;
		handler = HttpRequest.doGet(url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// Dismisses the dialog shown in onStart; no message is shown on failure.
				dialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				JSONObject jObject = JSON.parseObject(responseInfo.result);
				// The broadcast carries occupation_code, the category prefix, and not postypecode,
				// so listeners receive the category even when a child was saved.
				if (jObject.getString("errormsg") == null) {
					Toast.makeText(MyOccupationActivity.this, "保存成功",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(
							"com.solriza.android.meaction.occupation");
					Bundle bundle = new Bundle();
					bundle.putString("posname", postypename);
					bundle.putString("occupation_code", occupation_code);
					intent.putExtras(bundle);
					sendBroadcast(intent);
					finish();
				}
			}

			@Override
			public void onStart() {
				if (dialog == null) {
					dialog = new onLoadDialog(MyOccupationActivity.this);
				}
				dialog.show();
				super.onStart();
			}
		});
		return handler;
	}

}
