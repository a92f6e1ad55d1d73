/*
 * Configures a WebView and installs a client that decides where each clicked link goes.
 */
package com.solriza.android.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页设置: 支持js和本地存储, 网页里的链接在本页打开, 其他协议(tel:, weixin: ...)交给系统
 */
public class WebViewUtils {
	@SuppressLint("SetJavaScriptEnabled")
	public static void webSet(WebView webView, final Activity activity) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		// Together these lay the page out at its own viewport width and zoom out to fit the
		// screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// http and https links load in this same WebView.
				if (url.startsWith("http:") || url.startsWith("https:")) {
					view.loadUrl(url);
				} else {
					try {
						// Other schemes go to whatever app handles ACTION_VIEW; with none
						// installed the exception is logged and nothing else happens.
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						MyLog.e("WebViewUtils", e);
					}
				}
				// Always true, so the WebView never loads a link by itself and every URL goes
				// through the branches above.
				return true;
			}
		});
	}
}
