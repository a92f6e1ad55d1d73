/*
 * Shows the user's wallet balance, first from the user record cached in UserDao. It opens either a
 * recharge screen with fixed order extras or a bill page in FindListActivity. A "mymoney"
 * broadcast triggers getUserinfo, which replaces the cached record with the server reply and
 * updates the balance text.
 */
package com.solriza.android.meaction;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.R;
import com.solriza.android.dao.UserDao;
import com.solriza.android.findaction.FindListActivity;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.MyLog;
import com.solriza.android.tools.SharedUtils;

/**
 * 我的钱箱
 * 
 */
public class IMyMoneyActivity extends Activity implements View.OnClickListener {
	private Button me_money_back;//返回
	private RelativeLayout me_money_chongzhi_rel = null, me_money_xiangqing_rel = null;//能量充值界面
	private Intent intent = null;
	private SharedUtils sharedUtils;
	private TextView money_yue_tv = null;//余额
	private HttpHandler<String> handler = null;
	private UserDao userDao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imy_money);
		initView();
		initData();
		addListers();
		// Registered after the views exist, because the receiver's callback writes to
		// money_yue_tv.
		registerBroadcastReceiver();
	}

	// 初始化控件
	private void initView() {
		me_money_back = (Button) findViewById(R.id.me_money_back);
		me_money_chongzhi_rel = (RelativeLayout) findViewById(R.id.me_money_chongzhi_rel);
		money_yue_tv = (TextView) findViewById(R.id.money_yue_tv);
		me_money_xiangqing_rel = (RelativeLayout) findViewById(R.id.me_money_xiangqing_rel);
	}

	private void addListers() {
		me_money_back.setOnClickListener(this);
		me_money_chongzhi_rel.setOnClickListener(this);
		me_money_xiangqing_rel.setOnClickListener(this);
	}

	private void initData() {
		sharedUtils = new SharedUtils(this, "login");
		userDao=new UserDao(this);
		try {
			// Parses the cached user JSON for "balance", showing "0" when the key is missing. Any
			// parse failure is logged and the text keeps its layout value.
			String balance = JSON.parseObject(userDao.getInfo(sharedUtils.getUserid())).getString("balance")==null?"0":JSON.parseObject(userDao.getInfo(sharedUtils.getUserid())).getString("balance");
			money_yue_tv.setText("¥"+balance);
		} catch (Exception e) {
			MyLog.e("IMyMoneyActivity",e);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_money_back:
			finish();
			break;
		case R.id.me_money_chongzhi_rel:
			intent = new Intent(IMyMoneyActivity.this, ChongZhiJinEActivity.class);
			// Fixed extras for a user recharge order with a preset amount of "1.0".
			intent.putExtra("recharge", false);
			intent.putExtra("paymoney", "1.0");
			intent.putExtra("ordertype", "A");
			intent.putExtra("prodcode", "UserRecharge");
			startActivity(intent);
			break;
		case R.id.me_money_xiangqing_rel:
			intent = new Intent(IMyMoneyActivity.this, FindListActivity.class);
			Bundle bundle = new Bundle();
			// The bill page receives the user id and login key as query parameters, and the "more"
			// control is hidden.
			String url = "https://m.appserver.example/m/user/userbill.jsp?userid="+sharedUtils.getUserid()+"&loginkey="+sharedUtils.getLoginkey();
			bundle.putString("url", url );
			bundle.putBoolean("hidemore", true);
			bundle.putString("title", "账单详情");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	private HttpHandler<String> getUserinfo() {
		String url = "https://m.appserver.example/app/1.3/userinfo.jsp?userid="
				+ sharedUtils.getUserid() + "&loginkey="
				+ sharedUtils.getLoginkey();
		handler = HttpRequest.doGet(url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// An errormsg in the reply only shows a toast and leaves the cache and the balance
				// text as they were.
				if (JSON.parseObject(responseInfo.result).getString("errormsg") != null) {
					Toast.makeText(
							IMyMoneyActivity.this,
							JSON.parseObject(responseInfo.result).getString(
									"errormsg"), Toast.LENGTH_SHORT)
							.show();
				} else {
					// The old cached record is deleted before the new one is inserted, so the
					// table keeps one record per refresh.
					userDao.deleteInfo();
					userDao.insert(sharedUtils.getUserid(), responseInfo.result);
					try {
						money_yue_tv.setText("¥"
								+ JSON.parseObject(responseInfo.result).getString(
										"balance"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(IMyMoneyActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			}
		});
		return handler;
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() { // 处理
		@Override
		public void onReceive(Context context, // 广播的内容
				Intent intent) {

			// The action is checked again even though the filter only admits this one action.
			if (intent.getAction().equals("com.solriza.android.meaction.mymoney")) {
				getUserinfo();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate and cancels any balance request still
		// running.
		unregisterReceiver(mBroadcastReceiver);// 取消注册
		if (handler != null) {
			handler.cancel();
		}
		super.onDestroy();
	}

	private void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.solriza.android.meaction.mymoney");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

}
