/*
 * Cashier screen for one order: it shows the product, digest, order id and amount from the intent,
 * and starts a WeChat payment using the order id as the prepay id. The static instance lets back()
 * close the current cashier from any activity. For recharge orders, back() first broadcasts a
 * reload that carries the back extra.
 */
package com.solriza.android.meaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solriza.android.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 收银台：显示订单并用微信支付，支付结果由 wxapi.WXPayEntryActivity 显示
 */
public class MoneyChongZhiActivity extends Activity {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at that screen, so
	 * destroying an older cashier does not drop a newer one.
	 */
	private static MoneyChongZhiActivity instance;
	private String orderid;
	private String back;
	private boolean recharge = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_chongzhi);
		instance = this;
		Intent intent = getIntent();
		orderid = intent.getStringExtra("orderid");
		back = intent.getStringExtra("back");
		recharge = intent.getBooleanExtra("recharge", false);
		String prodname = intent.getStringExtra("prodname");

		((TextView) findViewById(R.id.money_chongzhi_prodname)).setText(TextUtils.isEmpty(prodname) ? "余额充值" : prodname);
		((TextView) findViewById(R.id.money_chongzhi_digest)).setText(intent.getStringExtra("digest"));
		((TextView) findViewById(R.id.money_chongzhi_orderid)).setText("订单号：" + orderid);
		((TextView) findViewById(R.id.money_chongzhi_amount)).setText("¥" + intent.getStringExtra("amount"));
		((Button) findViewById(R.id.money_chongzhi_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back(MoneyChongZhiActivity.this);
			}
		});
		((Button) findViewById(R.id.money_chongzhi_weixin)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				weixinPay();
			}
		});
	}

	private void weixinPay() {
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		PayReq req = new PayReq();
		req.appId = "YOUR_WX_APP_ID";
		// The order id from the intent is passed as the prepay id.
		req.prepayId = orderid;
		req.packageValue = "Sign=WXPay";
		api.sendReq(req);
	}

	@Override
	public void onBackPressed() {
		back(this);
	}

	/**
	 * 关闭收银台；其他应用调用的充值（recharge）通知网页重新加载并打开 back
	 */
	public static void back(Activity activity) {
		// Does nothing when no cashier is open, so calls made after the screen is gone have no
		// effect.
		if (instance == null) {
			return;
		}
		if (instance.recharge) {
			Intent intent = new Intent("com.solriza.android.findaction.reload");
			intent.putExtra("back", instance.back);
			activity.sendBroadcast(intent);
		}
		instance.finish();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
