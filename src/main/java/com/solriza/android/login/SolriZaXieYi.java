/*
 * Shows the agreement page inside a WebView with a single back button that closes the screen. The
 * WebView is set up by WebViewUtils.webSet and given the same user agent string that
 * HttpRequest.getua supplies.
 */
package com.solriza.android.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.solriza.android.R;
import com.solriza.android.tools.HttpRequest;
import com.solriza.android.tools.WebViewUtils;

public class SolriZaXieYi extends Activity implements View.OnClickListener {
	private Button xieyi_yijian_back;
	private WebView webView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_solriza_xieyi);
		initView();
		initData();
		addListers();
	}

	private void initView() {
		xieyi_yijian_back = (Button) findViewById(R.id.xieyi_yijian_back);
		webView = (WebView) findViewById(R.id.xieyi_yijian_web);

	}

	private void initData() {
		WebViewUtils.webSet(webView,this);
		webView.getSettings().setUserAgentString(HttpRequest.getua());
		// The user agent is set before loadUrl, so the first page request already carries it.
		webView.loadUrl("http://m.appsite.example/app/agreement.jsp");
	}

	private void addListers() {
		xieyi_yijian_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xieyi_yijian_back:
			finish();
			break;

		default:
			break;
		}
	}
}
