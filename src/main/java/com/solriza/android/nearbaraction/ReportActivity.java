/*
 * Shows the report page for one item in a WebView. The query carries the stored user id, login
 * key, area and xiaoquid, plus the item's infoid and infotype from the Intent.
 */
package com.solriza.android.nearbaraction;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.solriza.android.R;
import com.solriza.android.tools.SharedUtils;
import com.solriza.android.tools.WebViewUtils;

/***
 * 举报页面
 */
public class ReportActivity extends Activity implements View.OnClickListener {
	private Button report_back = null;
	private WebView webView = null;
	private SharedUtils sharedUtils;
	private String userid = "0";
	private String area = "0";
	private String xiaoquid = "0";
	private String infoid = "0";
	private String infotype = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		// infoid and infotype have no defaults; area and xiaoquid fall back to "0" when absent.
		infoid = getIntent().getExtras().getString("infoid");
		infotype = getIntent().getExtras().getString("infotype");
		area = getIntent().getExtras().getString("area", "0");
		xiaoquid = getIntent().getExtras().getString("xiaoquid", "0");
		// initView must run before initData, because initData loads into webView.
		initView();
		initData();
		addListers();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		report_back = (Button) findViewById(R.id.report_back);
		webView = (WebView) findViewById(R.id.report_web);
		WebViewUtils.webSet(webView, this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Reads the "login" preferences; the stored area is parsed as JSON below.
		sharedUtils = new SharedUtils(this, "login");
		userid = sharedUtils.getUserid();
		String loginkey = sharedUtils.getLoginkey();
		String jsonarea = sharedUtils.getArea();
		// If either value is "0", both are replaced from the stored area JSON, and a missing key
		// yields "0" again.
		if (area.equals("0") || xiaoquid.equals("0")) {
			area = (JSON.parseObject(jsonarea).getString("areacode") == null) ? "0"
					: JSON.parseObject(jsonarea).getString("areacode");
			xiaoquid = (JSON.parseObject(jsonarea).getString("xiaoquid") == null) ? "0"
					: JSON.parseObject(jsonarea).getString("xiaoquid");
		}
		webView.loadUrl("https://m.app.example/m/user/report_v1.2.jsp?userid=" + userid + "&loginkey=" + loginkey
				+ "&area=" + area + "&xiaoquid=" + xiaoquid + "&infoid=" + infoid + "&infotype=" + infotype);

	}

	/**
	 * 添加监听事件
	 */
	private void addListers() {
		report_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered, so every other id falls through.
		switch (v.getId()) {
		case R.id.report_back:
			finish();
			break;
		default:
			break;
		}
	}

}
