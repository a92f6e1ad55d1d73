/*
 * Fetches nearby 商圈 and 小区 around the stored coordinates, optionally narrowed by a search keyword,
 * and shows them in two lists. Picking either kind saves it as the other area and asks the home
 * screen to refresh. onCreate reads lat and lon, then addLister wires up the adapters and sends
 * the first request with an empty keyword. The search button stores a new keyword and requests
 * again. Each response clears and refills arealist and xqlist in place. One loading dialog and the
 * latest HttpHandler are kept so that pressing back can dismiss and cancel them.
 */
package com.solriza.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.adapter.MynearAreaAdapter;
import com.solriza.android.adapter.MynearXqAdapter;
import com.solriza.android.bean.AreaBean;
import com.solriza.android.bean.AreaListBean;
import com.solriza.android.bean.XiaoQuListBean;
import com.solriza.android.dao.UserDao;
import com.solriza.android.iviews.WithScrollListView;
import com.solriza.android.iviews.onLoadDialog;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.SharedUtils;
import com.solriza.android.tools.Urls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/***
 * 附近：列出附近的商圈和小区，选中后首页切换到该商圈或小区
 */
public class MyNearActivity extends Activity implements View.OnClickListener {
	private SharedUtils sharedUtils;
	private UserDao userDao;
	/**
	 * Both coordinates stay 0.0 until onCreate reads them from SharedUtils; getNearList sends them
	 * as they are.
	 */
	private double lat = 0.0;
	private double lon = 0.0;
	/**
	 * The search keyword. It is empty for the first request, and only the search button changes
	 * it.
	 */
	private String sname = "";
	private onLoadDialog dialog = null;
	/**
	 * Each getNearList call overwrites this field, so only the latest request can be cancelled
	 * from onBackPressed.
	 */
	private HttpHandler<String> handler;
	private EditText edt_mynear = null;
	private WithScrollListView mynear_sq_list = null;
	private WithScrollListView mynear_xq_list = null;
	private Button mynear_back = null;
	private Button mynear_sousuo = null;
	/**
	 * These two lists are shared with their adapters; every response clears and refills them
	 * rather than replacing them.
	 */
	private List<AreaListBean> arealist = new ArrayList<AreaListBean>();
	private List<XiaoQuListBean> xqlist = new ArrayList<XiaoQuListBean>();
	private MynearAreaAdapter areaAdapter = null;
	private MynearXqAdapter xqAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mynear);
		edt_mynear = (EditText) findViewById(R.id.edt_mynear);
		mynear_sq_list = (WithScrollListView) findViewById(R.id.mynear_sq_list);
		mynear_xq_list = (WithScrollListView) findViewById(R.id.mynear_xq_list);
		mynear_back = (Button) findViewById(R.id.mynear_back);
		mynear_sousuo = (Button) findViewById(R.id.mynear_sousuo);
		sharedUtils = new SharedUtils(this, "login");
		userDao = new UserDao(this);
		lon = sharedUtils.getLon();
		lat = sharedUtils.getLat();
		// Must run after the views and coordinates are assigned, because addLister also sends the
		// first request.
		addLister();
	}

	private void addLister() {
		mynear_back.setOnClickListener(this);
		mynear_sousuo.setOnClickListener(this);
		// The adapters are created before getNearList so that onSuccess has adapters to notify.
		areaAdapter = new MynearAreaAdapter(this, arealist);
		mynear_sq_list.setAdapter(areaAdapter);
		xqAdapter = new MynearXqAdapter(this, xqlist);
		mynear_xq_list.setAdapter(xqAdapter);
		edt_mynear.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The search button is hidden while the box is empty.
				mynear_sousuo.setVisibility(s.length() == 0 ? View.INVISIBLE
						: View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		getNearList();
		mynear_sq_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes arealist, which is in the order the server returned.
				AreaListBean a = arealist.get(position);
				// 商圈没有返回坐标，取地区库里的中心点
				AreaBean ab = userDao.getArea(a.getAreacode());
				// A 商圈 has no 小区, so xiaoquid is passed as "0".
				switchArea(a.getAreacode(), "0", a.getAreaname(),
						ab.getLatitude(), ab.getLongitude());
			}
		});
		mynear_xq_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				XiaoQuListBean x = xqlist.get(position);
				// The 小区 coordinates arrive as strings; a null or non-numeric value makes
				// parseDouble throw here.
				switchArea(x.getAreacode(), x.getXiaoquid(), x.getXiaoquname(),
						Double.parseDouble(x.getXqlat()),
						Double.parseDouble(x.getXqlng()));
			}
		});
	}

	// 存为其他区域，通知首页刷新（标题、近吧和发现）
	private void switchArea(String areacode, String xiaoquid, String name,
			double latother, double lonother) {
		// isMyLocation false together with IsOtherArea true makes screens that choose by either
		// flag read OthArea, which is written here as {"areacode","xiaoquid","xiaoquname"} JSON.
		MainActivity.isMyLocation = false;
		sharedUtils.setIsOtherArea(true);
		sharedUtils.setOthArea("{\"areacode\":\"" + areacode
				+ "\",\"xiaoquid\":\"" + xiaoquid + "\",\"xiaoquname\":\""
				+ name + "\"}");
		sharedUtils.setLatOther(latother);
		sharedUtils.setLonOther(lonother);
		sendBroadcast(new Intent("com.jtkj.main.refresh"));
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mynear_back:
			finish();
			break;
		case R.id.mynear_sousuo:
			// The trimmed text is stored in sname before the request, because getNearList reads
			// the field, not the box.
			sname = edt_mynear.getText().toString().trim();
			getNearList();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The loading dialog is dismissed and the pending request cancelled before the activity
		// closes.
		if (dialog != null) {
			dialog.dismiss();
		}
		if (handler != null) {
			handler.cancel();
		}
		super.onBackPressed();
	}

	/**
	 * sname is URL-encoded as UTF-8; for example "a b" becomes "a+b". If encoding throws, the raw
	 * keyword is kept. lon is appended directly to Urls.MYNEAR, followed by lat, an empty area and
	 * the keyword.
	 */
	private HttpHandler<String> getNearList() {
		String keyword = sname;
		try {
			keyword = URLEncoder.encode(sname, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		handler = HttpRequest.doGet(Urls.MYNEAR + lon + "&lat=" + lat
				+ "&area=&sname=" + keyword, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// dialog is the one created in onStart.
				dialog.dismiss();
				Toast.makeText(MyNearActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				// Both lists are cleared before the error check, so an error response leaves both
				// lists empty and shows the message as a toast.
				arealist.clear();
				xqlist.clear();
				// Success means the response has no "errormsg"; the body is parsed again for each
				// field read.
				if (JSON.parseObject(responseInfo.result).getString("errormsg") == null) {
					xqlist.addAll(JSON.parseArray(JSON.parseObject(responseInfo.result)
							.getString("xiaoqulist"), XiaoQuListBean.class));
					arealist.addAll(JSON.parseArray(JSON.parseObject(responseInfo.result)
							.getString("arealist"), AreaListBean.class));
				} else {
					Toast.makeText(MyNearActivity.this,
							JSON.parseObject(responseInfo.result).getString("errormsg"),
							Toast.LENGTH_SHORT).show();
				}
				areaAdapter.notifyDataSetChanged();
				xqAdapter.notifyDataSetChanged();
			}

			@Override
			public void onStart() {
				super.onStart();
				// The dialog is created on the first request and reused by later searches.
				if (dialog == null)
					dialog = new onLoadDialog(MyNearActivity.this);
				dialog.show();
			}
		});
		return handler;
	}
}
