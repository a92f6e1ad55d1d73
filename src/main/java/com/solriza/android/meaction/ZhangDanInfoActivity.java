/*
 * Shows the user's bill page in a WebView, requested with the user id and login key stored in the
 * "login" preferences. Whenever a page finishes loading, the WebView client runs a script that
 * passes the page's body HTML to the "handler" bridge, whose show method displays a toast and a
 * dialog containing that markup. The back button finishes the activity. The refresh label reloads
 * the page when clicked, but initView hides it.
 */
package com.solriza.android.meaction;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solriza.android.R;
import com.solriza.android.iviews.onLoadDialog;
import com.solriza.android.tools.SharedUtils;
import com.solriza.android.tools.WebViewUtils;

/**
 * 账单查询
 */
 public class ZhangDanInfoActivity extends Activity implements View.OnClickListener{
	/**
	 * 声明返回按钮控件
	 */
	private Button zhangdan_info_back;
	private WebView webView = null;
	/**
	 * 声明userid
	 */
	private String userid = "0";
	/**
	 * 声明登录秘钥
	 */
	private String loginkey = "";
	/**
	 * 声明SharedPreferences工具类
	 */
	private SharedUtils sharedUtils;
	private onLoadDialog dialog;
	private TextView zhangdan_info_update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhangdan_info);
		initView();
		initData();
		addListers();
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("JavascriptInterface")
	private void initView() {
		dialog = new onLoadDialog(this);
		// 返回
		zhangdan_info_back = (Button) findViewById(R.id.zhangdan_info_back);
		zhangdan_info_update = (TextView) findViewById(R.id.zhangdan_info_update);
		// The label stays registered for clicks in addListers, which would reload the page if it
		// were shown.
		zhangdan_info_update.setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.zhangdan_info_web);
		WebViewUtils.webSet(webView, this);
		// Android 4.2 以下网页脚本可经此桥反射调用任意 Java 方法(本页跟随的链接也带着它), 只在 4.2 起挂上
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(new Handler(), "handler");
		}
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// This runs after every finished load, including reloads and followed links, so
				// the dialog appears once per page.
				view.loadUrl("javascript:window.handler.show(document.body.innerHTML);");// 通过handler回传html给Java方法
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}

		});
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// 声明sharedUtils实例化
		sharedUtils = new SharedUtils(ZhangDanInfoActivity.this, "login");
		userid = sharedUtils.getUserid();
		loginkey = sharedUtils.getLoginkey();
		// Must run after initView, because webView is only assigned there and WebViewUtils has
		// already configured it.
		webView.loadUrl("https://m.barapp.example/m/user/userbill.jsp?userid="
				+ userid + "&loginkey=" + loginkey);
	}
	
	/**
	 * 加载监听器
	 */
	private void addListers() {
		zhangdan_info_back.setOnClickListener(this);
		zhangdan_info_update.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.zhangdan_info_back:
			// 返回
			ZhangDanInfoActivity.this.finish();
			break;
		case R.id.zhangdan_info_update:
			webView.reload();
			break;
		}

	}

	class Handler {
		/**
		 * Receives the page's body markup as a string and shows it in full as the dialog message,
		 * after a long toast.
		 */
		public void show(String data) {
			Toast.makeText(ZhangDanInfoActivity.this, "执行了handler.show方法",
					Toast.LENGTH_LONG).show();
			new AlertDialog.Builder(ZhangDanInfoActivity.this)
					.setMessage(data).create().show();
		}
	}
}
