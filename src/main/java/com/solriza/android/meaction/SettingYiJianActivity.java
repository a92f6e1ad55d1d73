/*
 * Shows a feedback web page in a WebView, opened with the stored user id and login key plus the
 * area code and xiaoquid of the chosen area. onCreate binds the views first, then loads the page,
 * then attaches the click listeners; initData needs the WebView that initView finds. The back
 * button walks back through the page history and closes the screen only when there is nothing left
 * to go back to.
 */
package com.solriza.android.meaction;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.solriza.android.MainActivity;
import com.solriza.android.R;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.SharedUtils;
import com.solriza.android.tools.WebViewUtils;

/*
 * 意见反馈
 */
public class SettingYiJianActivity extends Activity implements
		View.OnClickListener {
	private WebView webView = null;
	/**
	 * Starts as "0" but is always replaced by the stored id in initData.
	 */
	private String userid = "0";
	private String area;
	private String xiaoquid;
	private String url;

	private Button settings_yijian_back;
	private Button settings_yijian_close = null;
	private SharedUtils sharedUtils;
	 String uaBeforeLoad="";
	 String uaAfterLoad="";
	 String requestUa="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_yijian);
		initView();
		initData();
		addListers();
	}

	private void initView() {
		settings_yijian_back = (Button) findViewById(R.id.settings_yijian_back);
		settings_yijian_close = (Button) findViewById(R.id.settings_yijian_close);

		webView = (WebView) findViewById(R.id.settings_yijian_web);
		// 意见反馈网页设置
		WebViewUtils.webSet(webView, SettingYiJianActivity.this);
		// Read once when the view is set up; the page load does not use it.
		requestUa=HttpRequest.getua();
	}

	private void initData() {
		sharedUtils = new SharedUtils(this, "login");
		userid = sharedUtils.getUserid();
		String areaJson;
		// The static flag picks which stored area JSON to use: the user's own location or another
		// area they chose.
		if (MainActivity.isMyLocation) {
			areaJson = sharedUtils.getArea();

		} else {
			areaJson = sharedUtils.getOthArea();

		}

		// A missing key becomes "0"; for example, JSON with a xiaoquid but no areacode gives area
		// "0". The stored string must be valid JSON, since parseObject is called on it directly.
		area = JSON.parseObject(areaJson).getString("areacode") == null ? "0"
				: JSON.parseObject(areaJson).getString("areacode");
		xiaoquid = JSON.parseObject(areaJson).getString("xiaoquid") == null ? "0"
				: JSON.parseObject(areaJson).getString("xiaoquid");
		String loginkey = sharedUtils.getLoginkey();
		
		
		String urlString ="https://m.service.example/m/user/feedback.jsp?userid="
				+ userid + "&loginkey=" + loginkey + "&area=" + area
				+ "&xiaoquid=" + xiaoquid;
		// Records the user agent string before and after loadUrl, so the two values can be
		// compared.
		uaBeforeLoad=webView.getSettings().getUserAgentString();
		webView.loadUrl(urlString);
		
		uaAfterLoad=webView.getSettings().getUserAgentString();
	}

	private void addListers() {
		settings_yijian_back.setOnClickListener(this);
		settings_yijian_close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_yijian_back:
			// This keeps the back button in step with the page's own navigation; the close button
			// always finishes at once.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				SettingYiJianActivity.this.finish();
			}
			break;
		case R.id.settings_yijian_close:
			this.finish();
			break;
		}
	}

}
