/*
 * Lets the signed-in user pick a home town through three linked wheels (province, city, county)
 * fed from the local area database, and posts the chosen county code to the server. Changing an
 * upper wheel reloads the lists below it, and then setResult reads all three selected positions
 * into the display text and countycode. The listeners clear and refill the three list fields
 * rather than assigning new lists. A successful save broadcasts the county name and closes the
 * screen.
 */
package com.solriza.android.meaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.R;
import com.solriza.android.adapter.HomeTownAdapter;
import com.solriza.android.bean.AreaBean;
import com.solriza.android.dao.AssetsDatabaseManager;
import com.solriza.android.dao.UserDao;
import com.solriza.android.iviews.onLoadDialog;
import com.solriza.android.iviews.wheel.TosAdapterView;
import com.solriza.android.iviews.wheel.WheelView;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.SharedUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的家乡
 */
public class MyHomeTownActivity extends Activity implements View.OnClickListener{
    /**
     * Selection state starts at 北京 / 北京市 / 东城区. countycode stays "1101" until setResult runs, and
     * submitting sends whatever countycode holds.
     */
    private TextView hometown_result = null;//显示区域
	private LinearLayout linear_hometown = null;//选择区域
	private LinearLayout hometown_wheel = null;//选择城区
	private WheelView wheel1;
	private WheelView wheel2;
	private WheelView wheel3;
	private HomeTownAdapter adapter1;
	private HomeTownAdapter adapter2;
	private HomeTownAdapter adapter3;
	private UserDao userDao;
	private List<AreaBean> plist = new ArrayList<AreaBean>();
	private List<AreaBean> clist = new ArrayList<AreaBean>();
	private List<AreaBean> xlist = new ArrayList<AreaBean>();
	private TextView myhometown = null;
	private String province = "北京";
	private String city = "北京市";
	private String county = "东城区";
	private Button hometown_back = null;//返回按钮
	private String homeplace = "北京 北京市 东城区";
	private Button hometown_sure = null;//提交确认按钮
	private HttpHandler<String> homeHandler;
	private onLoadDialog onloaddialog;
	private SharedUtils sharedUtils;
	private String userid = "0";
	private String loginkey = "";
	private String countycode = "1101";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hometown);
		AssetsDatabaseManager.initManager(getApplication());
		// Order matters here: initView must find the views before initData fills the wheels and
		// before addListers attaches listeners to them.
		initView();
		initData();
		addListers();
	}
	
	private void initView() {
		hometown_result = (TextView) findViewById(R.id.hometown_result);
		linear_hometown = (LinearLayout) findViewById(R.id.linear_hometown);
		hometown_wheel = (LinearLayout) findViewById(R.id.hometown_wheel);
		myhometown = (TextView) findViewById(R.id.myhometown);
		wheel1 = (WheelView) findViewById(R.id.wheel1);
		wheel2 = (WheelView) findViewById(R.id.wheel2);
		wheel3 = (WheelView) findViewById(R.id.wheel3);
		hometown_back = (Button) findViewById(R.id.hometown_back);
		hometown_sure = (Button) findViewById(R.id.hometown_sure);
	}

	private void initData() {
		userDao = new UserDao(this);
		sharedUtils = new SharedUtils(this, "login");
		userid = sharedUtils.getUserid();
		loginkey = sharedUtils.getLoginkey();
		// The province list, plus the city and county lists for the fixed codes "11" and "1101",
		// seed the three wheels before any selection is made.
		plist = userDao.getProvince();
		clist = userDao.getPCity("11");
		xlist = userDao.getPCounty("1101");
		// The listeners below mutate these same list objects and call notifyDataSetChanged instead
		// of assigning new lists.
		adapter1 = new HomeTownAdapter(this,plist);
		adapter2 = new HomeTownAdapter(this,clist);
		adapter3 = new HomeTownAdapter(this,xlist);
		wheel1.setAdapter(adapter1);
		wheel2.setAdapter(adapter2);
		wheel3.setAdapter(adapter3);
		// Reads the stored user record as JSON. A missing homeplace becomes an empty string, and
		// getCityName turns the stored value into the text shown in hometown_result.
		String s = JSON.parseObject(userDao.getInfo(userid)).getString("homeplace")==null?"":JSON.parseObject(userDao.getInfo(userid)).getString("homeplace");
		hometown_result.setText(userDao.getCityName(s));
	}

	private void addListers() {
		linear_hometown.setOnClickListener(this);
		myhometown.setOnClickListener(this);
		hometown_back.setOnClickListener(this);
		hometown_sure.setOnClickListener(this);
		
		wheel1.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(TosAdapterView<?> parent, View view,
					int position, long id) {
				// When the province changes, the cities reload for its code, and then the counties
				// reload for the first city. Cities must be refilled first because xlist is read
				// from clist.get(0). setResult then recomputes the display text and code.
				clist.clear();
				clist.addAll(userDao.getPCity(plist.get(position).getAreacode()));
				adapter2.notifyDataSetChanged();
				xlist.clear();
				xlist.addAll(userDao.getPCounty((clist.get(0)).getAreacode()));
				adapter3.notifyDataSetChanged();
				setResult();
			}

			@Override
			public void onNothingSelected(TosAdapterView<?> parent) {
				
			}
		});
		wheel2.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(TosAdapterView<?> parent, View view,
					int position, long id) {
				// When the city changes, only the counties reload, keyed by the selected city's
				// area code.
				xlist.clear();
				xlist.addAll(userDao.getPCounty(clist.get(position).getAreacode()));
				adapter3.notifyDataSetChanged();
				setResult();
			}

			@Override
			public void onNothingSelected(TosAdapterView<?> parent) {
				
			}
		});
		wheel3.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(TosAdapterView<?> parent, View view,
					int position, long id) {
				// A county change needs no list reload, only a new display text and countycode.
				setResult();
			}

			@Override
			public void onNothingSelected(TosAdapterView<?> parent) {
				
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the area row shows the wheels together with myhometown, and tapping myhometown
		// hides both again.
		case R.id.linear_hometown:
			hometown_wheel.setVisibility(View.VISIBLE);
			myhometown.setVisibility(View.VISIBLE);
			break;
		case R.id.myhometown:
			myhometown.setVisibility(View.GONE);
			hometown_wheel.setVisibility(View.GONE);
			break;
		case R.id.hometown_back:
			this.finish();
			break;
		case R.id.hometown_sure:
			getUpdateHome();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Maps each wheel's selected position to its list entry. For example, 北京, 北京市 and 东城区 give "北京
	 * 北京市 东城区". If a position is out of range for its list, the exception is printed: fields
	 * assigned before it keep their new values, and countycode keeps its old one.
	 */
	private void setResult(){
		try {
			province = plist.get(wheel1.getSelectedItemPosition()).getAreaname();
					city = clist.get(wheel2.getSelectedItemPosition()).getAreaname();
			county = xlist.get(wheel3.getSelectedItemPosition()).getAreaname();
			homeplace = province+" "+city+" "+county;
			hometown_result.setText(homeplace);
			countycode = xlist.get(wheel3.getSelectedItemPosition()).getAreacode();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Posts userid, loginkey and countycode with an empty file map through HttpRequest.doPost. The
	 * returned handler is kept so that onBackPressed can cancel it.
	 */
	private HttpHandler<String> getUpdateHome() {
		Map<String, String> mapCome = new HashMap<String, String>();
		Map<String, File> mapCome1 = new HashMap<String, File>();
		mapCome.put("userid", userid);
		mapCome.put("loginkey", loginkey);
		// the server expects the county area code as "homeplace"
		mapCome.put("homeplace", countycode);
		homeHandler = HttpRequest.doPost(
		"https://m.app-host.example/app/1.3/userupdate.jsp",
				mapCome, mapCome1, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						onloaddialog.dismiss();
						// A non-null errormsg in the response JSON counts as failure: it is shown
						// as a toast and the screen stays open.
						if (JSON.parseObject(responseInfo.result).getString("errormsg") != null) {
							Toast.makeText(
									MyHomeTownActivity.this,
									JSON.parseObject(responseInfo.result).getString(
											"errormsg"), Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(
									MyHomeTownActivity.this,
									"保存成功",
									Toast.LENGTH_SHORT)
									.show();
							// On success, the county name (not its code) is broadcast under the
							// hometown action, and then the activity closes.
							Intent intent = new Intent("com.solriza.android.meaction.hometown");
							Bundle bundle = new Bundle();
							bundle.putString("homeplace", county);
							intent.putExtras(bundle);
							sendBroadcast(intent);
							MyHomeTownActivity.this.finish();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Failure only hides the dialog. No message is shown and the screen stays
						// open.
						onloaddialog.dismiss();
					}

					@Override
					public void onStart() {
						super.onStart();
						// onStart creates the dialog once and shows it on every request. Both
						// onSuccess and onFailure dismiss that same instance.
						if (onloaddialog == null) {
							onloaddialog = new onLoadDialog(
									MyHomeTownActivity.this);
						}
						onloaddialog.show();
					}

				});
		return homeHandler;
	}
	@Override
	public void onBackPressed() {
		// Hides a showing dialog and cancels the pending update request before the default back
		// handling runs.
		if (onloaddialog != null && onloaddialog.isShowing()) {
			onloaddialog.dismiss();
		}
		if (homeHandler != null) {
			homeHandler.cancel();
		}
		super.onBackPressed();
	}

}
