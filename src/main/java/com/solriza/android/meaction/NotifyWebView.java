/*
 * Shows a web page under a title, both read from the launching intent's "url" and "title" extras;
 * the back button closes the screen.
 */
package com.solriza.android.meaction;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.solriza.android.R;
import com.solriza.android.tools.WebViewUtils;

public class NotifyWebView extends Activity implements View.OnClickListener {

	private Button settings_back;
	private WebView webView;
	private String url, webtitle;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_notifyweb);
		// Both extras are read once at creation, so the launching intent must carry them.
		url = getIntent().getExtras().getString("url");//取出传过来的URL字符串
		webtitle = getIntent().getExtras().getString("title");
		initView();
		initData();
		addListers();
	}

	private void initView() {
		settings_back = (Button) findViewById(R.id.settings_notify_back);
		webView = (WebView) findViewById(R.id.settings_notify_web);
		title = (TextView) findViewById(R.id.settings_notify_preview);
	}

	private void initData() {
		title.setText(webtitle);
		// WebView settings are applied before loadUrl so they take effect on the first load.
		WebViewUtils.webSet(webView, this);// 工具类WebViewUtils中的方法
		webView.loadUrl(url);
	}

	private void addListers() {
		settings_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_notify_back:
			finish();
			break;

		default:
			break;
		}

	}

}
