/*
 * Lets the user pick an entry from two server-supplied lists, AreaListBean rows and XiaoQuListBean
 * rows, and saves it as either the home or the work set of user fields. onCreate reads the
 * "switch_activity1" extra, which decides which three parameter keys the save request uses and
 * which broadcast action announces the result. getNearList fills both lists from a GET request
 * built from the stored longitude and latitude plus optional search text. Tapping a row copies its
 * values into shared fields and calls getUpdateQuan, which posts them with the login credentials,
 * broadcasts the chosen name on success and closes the screen. The loading dialog and the list
 * request handler are shared between the callbacks and onBackPressed.
 */
package com.solriza.android.meaction;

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
import com.solriza.android.R;
import com.solriza.android.adapter.MynearAreaAdapter;
import com.solriza.android.adapter.MynearXqAdapter;
import com.solriza.android.bean.AreaListBean;
import com.solriza.android.bean.XiaoQuListBean;
import com.solriza.android.iviews.WithScrollListView;
import com.solriza.android.iviews.onLoadDialog;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.SharedUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeUpdateQuanActivity extends Activity implements
		View.OnClickListener {
	private Intent intent;
	private Bundle bundle;
	private HttpHandler<String> updateHandler = null;
	private String userid = "0";
	private String loginkey;
	private SharedUtils sharedUtils;
	private double lat = 0.0;
	private double lon = 0.0;
	private String area = "";
	private String sname = "";
	private onLoadDialog dialog = null;
	private HttpHandler<String> handler;
	private EditText edt_mynear = null;
	private WithScrollListView mynear_sq_list = null;
	private WithScrollListView mynear_xq_list = null;
	private Button mynear_back = null;
	private Button mynear_sousuo = null;
	private List<AreaListBean> arealist = new ArrayList<AreaListBean>();
	private List<XiaoQuListBean> xqlist = new ArrayList<XiaoQuListBean>();
	private MynearAreaAdapter areaAdapter = null;
	private MynearXqAdapter xqAdapter = null;
	private String homearea = "0";
	private String homexqname;
	private String homexqid = "0";
	private String switch_activity = "";
	private String select_name = "";
	private String areaKey;
	private String xqidKey = "";
	private String xqnameKey = "";
	private String workxqname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mynear);
		// "1" selects the home* keys and "2" the work* keys; any other value leaves areaKey null
		// and the other two keys empty, and the success branch then sends no broadcast.
		switch_activity = this.getIntent().getExtras()
				.getString("switch_activity1");
		if ("1".equals(switch_activity)) {
			areaKey = "homearea";
			xqidKey = "homexqid";
			xqnameKey = "homexqname";
		} else if ("2".equals(switch_activity)) {
			areaKey = "workarea";
			xqidKey = "workxqid";
			xqnameKey = "workxqname";
		}
		// Order matters: initView must bind the views before addLister attaches listeners, and
		// initData must load lon and lat before addLister triggers the first getNearList.
		initView();
		initData();
		addLister();
	}

	private void initView() {
		edt_mynear = (EditText) findViewById(R.id.edt_mynear);
		mynear_sq_list = (WithScrollListView) findViewById(R.id.mynear_sq_list);
		mynear_xq_list = (WithScrollListView) findViewById(R.id.mynear_xq_list);
		mynear_back = (Button) findViewById(R.id.mynear_back);
		mynear_sousuo = (Button) findViewById(R.id.mynear_sousuo);
	}

	private void initData() {
		// The "login" store supplies the credentials sent with the save request and the
		// coordinates sent with the list request.
		sharedUtils = new SharedUtils(this, "login");
		userid = sharedUtils.getUserid();
		loginkey = sharedUtils.getLoginkey();
		lon = sharedUtils.getLon();
		lat = sharedUtils.getLat();
	}

	private void addLister() {
		mynear_back.setOnClickListener(this);
		mynear_sousuo.setOnClickListener(this);
		// The adapters wrap the same list instances that getNearList clears and refills, so a
		// notifyDataSetChanged call is enough to redraw them.
		areaAdapter = new MynearAreaAdapter(this, arealist);
		mynear_sq_list.setAdapter(areaAdapter);
		xqAdapter = new MynearXqAdapter(this, xqlist);
		mynear_xq_list.setAdapter(xqAdapter);
		edt_mynear.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The search button shows for any non-empty text, including spaces only; onClick
				// trims, so such input searches with an empty sname.
				if (s.toString().length() == 0) {
					mynear_sousuo.setVisibility(View.INVISIBLE);
				} else {
					mynear_sousuo.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// First load runs with sname "" before the user has typed anything.
		getNearList();
		mynear_sq_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// An area row carries no community id, so homexqid is reset to "0" so that an id
				// from an earlier community tap is not sent with this area.
				select_name = arealist.get(position).getAreaname();
				homearea = arealist.get(position).getAreacode();
				homexqid = "0";
				getUpdateQuan();

			}
		});
		mynear_xq_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A community row carries its own area code, so both the area and the id are sent.
				// The "home" field names hold the chosen values in work mode as well.
				select_name = xqlist.get(position).getXiaoquname();
				homearea = xqlist.get(position).getAreacode();
				homexqid = xqlist.get(position).getXiaoquid();
				getUpdateQuan();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mynear_back:
			finish();
			break;
		case R.id.mynear_sousuo:
			// sname is kept in a field because getNearList reads it from there and not from a
			// parameter.
			sname = edt_mynear.getText().toString().trim();
			getNearList();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Only the list request is cancelled here; a save already sent through updateHandler keeps
		// running.
		if (dialog != null) {
			dialog.dismiss();
		}
		if (handler != null) {
			handler.cancel();
		}
		super.onBackPressed();
	}

	private HttpHandler<String> getUpdateQuan() {
		Map<String, String> mapCome = new HashMap<String, String>();
		// The file map stays empty, so the post carries form fields only.
		Map<String, File> mapCome1 = new HashMap<String, File>();
		mapCome.put("userid", userid);
		mapCome.put("loginkey", loginkey);
		// The keys come from onCreate; with switch_activity "2" the body holds workarea, workxqid
		// and workxqname alongside userid and loginkey.
		mapCome.put(areaKey, homearea);
		mapCome.put(xqidKey, homexqid);

		mapCome.put(xqnameKey, select_name);

		updateHandler = HttpRequest.doPost(
				"https://m.service.example/app/1.3/userupdate.jsp", mapCome,
				mapCome1, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// Success is decided only by the absence of an "errormsg" field; when it
						// is present its text is shown and the screen stays open for another
						// choice.
						if (JSON.parseObject(responseInfo.result).getString(
								"errormsg") != null) {
							Toast.makeText(
									MeUpdateQuanActivity.this,
									JSON.parseObject(responseInfo.result)
											.getString("errormsg"), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MeUpdateQuanActivity.this, "保存成功",
									Toast.LENGTH_SHORT).show();
							// The broadcast action depends on the mode, and the receiver gets the
							// picked name under "select_name".
							if ("1".equals(switch_activity)) {
								intent = new Intent(
										"com.solriza.android.meaction.life");
								bundle = new Bundle();
								bundle.putString("select_name", select_name);
								intent.putExtras(bundle);
								sendBroadcast(intent);

							} else if ("2".equals(switch_activity)) {
								intent = new Intent(
										"com.solriza.android.meaction.work");
								bundle = new Bundle();
								bundle.putString("select_name", select_name);
								intent.putExtras(bundle);
								sendBroadcast(intent);
							}
							finish();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MeUpdateQuanActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				});
		return updateHandler;
	}

	private HttpHandler<String> getNearList() {
		// the search text is user input and must be encoded for the query string
		String keyword = sname;
		try {
			keyword = URLEncoder.encode(sname, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		handler = HttpRequest.doGet("http://m.service.example/app/1.3/nearby.jsp"
				+ "?lng=" + lon + "&lat=" + lat
				+ "&area=" + area + "&sname=" + keyword,

				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						Toast.makeText(MeUpdateQuanActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Both lists are cleared before parsing, so an error response leaves both
						// views empty instead of showing the previous results.
						dialog.dismiss();
						arealist.clear();
						xqlist.clear();
						if (JSON.parseObject(responseInfo.result).getString(
								"errormsg") == null) {
							// Both arrays are parsed before either addAll, so a parse failure in
							// either one leaves both lists empty rather than half filled.
							try {
								String xiaoquliststr = JSON.parseObject(
										responseInfo.result).getString(
										"xiaoqulist");
								String arealiststr = JSON.parseObject(
										responseInfo.result).getString(
										"arealist");
								List<XiaoQuListBean> xlist = JSON.parseArray(
										xiaoquliststr, XiaoQuListBean.class);
								List<AreaListBean> alist = JSON.parseArray(
										arealiststr, AreaListBean.class);
								xqlist.addAll(xlist);
								arealist.addAll(alist);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Both adapters are notified even on error, so the cleared lists are
						// redrawn.
						areaAdapter.notifyDataSetChanged();
						xqAdapter.notifyDataSetChanged();
					}

					@Override
					public void onStart() {
						super.onStart();
						// The dialog is created once and reused by later searches, which lets
						// onBackPressed dismiss whichever one is showing.
						if (dialog == null)
							dialog = new onLoadDialog(
									MeUpdateQuanActivity.this);
						dialog.show();
					}
				});
		return handler;
	}

}
