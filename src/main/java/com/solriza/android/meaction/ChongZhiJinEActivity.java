/*
 * Collects a purchase quantity and posts an order for the product code and order type passed in
 * the launching intent. On success it hands the order id and a computed total to
 * MoneyChongZhiActivity. onCreate reads the intent extras, then initdata checks the stored login,
 * then initview wires the spinner and buttons. The spinner listener keeps the chosen quantity in
 * amount, which productList sends and later multiplies by the integer part of paymoney. Both exit
 * paths send the reload broadcast when the recharge flag is set.
 */
package com.solriza.android.meaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solriza.android.R;
import com.solriza.android.iviews.onLoadDialog;
import com.solriza.android.login.LoginActivity;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.SharedUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChongZhiJinEActivity extends Activity {
	private Button jine_back = null;
	private EditText jine_ed = null;
	private Button chongzhijine_next;
	private Intent intent;
	private HttpHandler<String> barlistHandler = null;
	private onLoadDialog dialog;
	private String userid = "0";
	private String loginkey;
	private SharedUtils sharedUtils;
	private boolean recharge = false;
	private Spinner spinner;
	private TextView chongzhijine_tixing;
	private String[] amounts = {"1", "2", "3", "5", "10", "15", "30", "50" };
	private String amount;
	private String prodcode = "UserRecharge";
	private String ordertype = "A";
	private String paymoney = "1.0";
	private TextView jine_price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chongzhi_jine);
		// Extras overwrite the field defaults; a missing string extra leaves prodcode, ordertype
		// or paymoney null rather than keeping the initial value.
		recharge = getIntent().getBooleanExtra("recharge", false);
		prodcode = getIntent().getStringExtra("prodcode");
		ordertype = getIntent().getStringExtra("ordertype");
		paymoney = getIntent().getStringExtra("paymoney");
		// initdata may call finish(), but initview still runs in this same onCreate because
		// finish() only schedules the close.
		initdata();
		initview();

	}

	private void initdata() {// 判断是否登录
		sharedUtils = new SharedUtils(this, "login");
		userid = sharedUtils.getUserid();
		loginkey = sharedUtils.getLoginkey();
		// A user id of "0" (the field default) or empty counts as logged out; this screen finishes
		// so that Back from the login screen does not return here.
		if (userid.equals("0") || TextUtils.isEmpty(userid)) {// 未登录

			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("recharge", true);
			intent.putExtra("amount", "0");
			intent.putExtra("ordernum", "0");

			startActivity(intent);
			finish();

		}
	}
	
	/**
	 * 重写返回键
	 */
	@Override
	public void onBackPressed() {
		// Mirrors the back button's click handler so both ways out reload the listening screen
		// when the screen was opened in recharge mode.
		if(recharge) {
			// 通知界面重新加载
			Intent intent = new Intent("com.solriza.android.findaction.reload");
			sendBroadcast(intent);
		}
		finish();
	}

	private void initview() {
		chongzhijine_tixing = (TextView) findViewById(R.id.chongzhijine_tixing);
		spinner = (Spinner) findViewById(R.id.jine_amount);

		// 为下拉列表定义一个适配器
		ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(
				ChongZhiJinEActivity.this, R.layout.spinner_item, amounts);
		spinner.setAdapter(spAdapter);
		// This listener is the only writer of amount; position indexes amounts directly because
		// the adapter was built from that same array.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//给Spinner控件添加点击事件的监听事件
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {//获取到Spinner控件的点击位置

						amount = amounts[position];//根据点击的位置赋值

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						amount = amounts[0];
					}
				});
		jine_back = (Button) findViewById(R.id.jine_back);
		jine_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (recharge) {
					// 通知界面重新加载
					Intent intent = new Intent(
							"com.solriza.android.findaction.reload");
					sendBroadcast(intent);
				}
				finish();

			}
		});
		

		jine_ed = (EditText) findViewById(R.id.jine_ed);
		jine_price = (TextView) findViewById(R.id.jine_price);
		// The unit price is shown exactly as it came in the extra, e.g. "1.0".
		jine_price.setText(paymoney);
		chongzhijine_next = (Button) findViewById(R.id.chongzhijine_next);
		
		chongzhijine_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				productList();
			}
		});

	}

	/**
	 * 生成订单
	 */
	private HttpHandler<String> productList() {
		Map<String, String> mapCome = new HashMap<String, String>();
		Map<String, File> mapCome1 = new HashMap<String, File>();// 文件参数，此处为空
		mapCome.put("userid", userid);
		mapCome.put("loginkey", loginkey);
		mapCome.put("prodcode", prodcode);
		// amount is the selected spinner string, e.g. "5", sent as the quantity.
		mapCome.put("amount", amount);
		mapCome.put("ordertype", ordertype);
		
		barlistHandler = HttpRequest.doPost(
				"https://m.barapp.example/app/1.3/ordernew.jsp", mapCome, mapCome1,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						Toast.makeText(ChongZhiJinEActivity.this,
								"充值失败---" + msg, Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();

						// The raw body is substring-checked: "errormsg" wins over "orderid", and a
						// body with neither only closes the loading dialog.
						if (responseInfo.result.contains("errormsg")) {
							Toast.makeText(
									ChongZhiJinEActivity.this,
									JSON.parseObject(responseInfo.result).getString(
											"errormsg"), Toast.LENGTH_SHORT)
									.show();
						} else if (responseInfo.result.contains("orderid")) {
							 String orderid =JSON.parseObject(responseInfo.result).getString("orderid");
							 intent = new Intent(ChongZhiJinEActivity.this,
									 MoneyChongZhiActivity.class);
							 Bundle bundle = new Bundle();
							 
							 // The total is the quantity times the integer part of paymoney;
							 // amount "5" with paymoney "1.0" gives substring(0, 1) = "1", so 5 ×
							 // 1 sends "5". Digits after the point are dropped, so "2.5" counts as
							 // 2.
							 int shuliang = Integer.parseInt(amount);
							 paymoney = paymoney.substring(0, paymoney.indexOf("."));
							 int danjia = Integer.parseInt(paymoney);
							 
							 bundle.putString("amount",shuliang*danjia + "");
							 bundle.putString("orderid", orderid);
							 // The next screen is told it is not in recharge mode.
							 bundle.putBoolean("recharge", false);
							 intent.putExtras(bundle);
							 startActivity(intent);
							 // Finishing here means Back from the payment screen skips this one.
							 finish();

						}

					}

					@Override
					public void onStart() {
						super.onStart();

						if (null == dialog) {
							dialog = new onLoadDialog(
									ChongZhiJinEActivity.this);
						}

						dialog.show();
					}

				});

		
		return barlistHandler;
	}

	/**
	 * Accepts whole numbers from 1 to 5000 with no leading zero, because matches() needs the whole
	 * string to match. For example, "50" matches [1-9]\d, "4999" matches [1-4]\d{3}, and "5001"
	 * fails.
	 */
	private boolean isMoney(String str) {
		String reg = "([1-9]|[1-9]\\d{1}|[1-9]\\d{2}|[1-4]\\d{3}|5000)";
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(str);
		return m.matches();

	}
}
