/*
 * Static wrappers over one shared xUtils HttpUtils instance for GET and POST requests. The
 * responses arrive as strings in a RequestCallBack, and each call returns the handler of the
 * started request.
 */
package com.solriza.android.tools;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.Map;

/**
 * 网络请求 (xUtils), 回调在主线程
 */
public class HttpRequest {
	private static HttpUtils http = new HttpUtils();

	public static HttpHandler<String> doGet(String url, RequestCallBack<String> callBack) {
		// No request params, so everything must already be in the url.
		return http.send(HttpMethod.GET, url, null, callBack);
	}

	/**
	 * @param params
	 *            文本参数
	 * @param files
	 *            文件参数, 有文件时以multipart提交
	 */
	public static HttpHandler<String> doPost(String url, Map<String, String> params, Map<String, File> files,
			RequestCallBack<String> callBack) {
		RequestParams requestParams = new RequestParams();
		// Both maps must be non-null; pass empty maps when there is nothing to send.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			requestParams.addBodyParameter(entry.getKey(), entry.getValue());
		}
		for (Map.Entry<String, File> entry : files.entrySet()) {
			requestParams.addBodyParameter(entry.getKey(), entry.getValue());
		}
		return http.send(HttpMethod.POST, url, requestParams, callBack);
	}

	/** 网页的User-Agent */
	public static String getua() {
		// Same value as AndroidPlatform.getua.
		return AndroidPlatform.getua();
	}
}
