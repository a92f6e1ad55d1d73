/*
 * Fetches one area record from the server by code and turns the JSON reply into an AreaBean.
 * getAreaBean runs the request on a new thread and blocks its caller until that thread ends or a
 * timeout passes. get does the raw HTTP GET.
 */
package com.solriza.android.tools;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solriza.android.bean.AreaBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * area.db 里没有的地区 (如商圈) 从服务器查询 (area.jsp)
 */
public class GetAreaUtils {
	/**
	 * 同步查询; 调用方多在主线程, 所以请求在子线程中进行, 这里等它结束
	 */
	public static AreaBean getAreaBean(final String areacode, Context context) {
		// A one-element array lets the worker thread hand back its result; it starts as an empty
		// AreaBean, which is returned on any failure.
		final AreaBean[] result = { new AreaBean() };
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String json = get(Urls.GETAREA + areacode);
					JSONObject object = JSON.parseObject(json);
					// A reply carrying errormsg, or one that does not parse to an object, leaves
					// the empty bean.
					if (object != null && object.getString("errormsg") == null) {
						result[0] = JSON.toJavaObject(object, AreaBean.class);
					}
				} catch (Exception e) {
					MyLog.e("GetAreaUtils", e);
				}
			}
		});
		thread.start();
		try {
			// Waits at most 15 s, less than the worst case of the 10 s connect plus 10 s read
			// timeouts. On timeout the caller gets whatever result[0] holds, normally the empty
			// bean.
			thread.join(15 * 1000);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see it.
			Thread.currentThread().interrupt();
		}
		return result[0];
	}

	private static String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(10 * 1000);
		try {
			// For an error status HttpURLConnection throws here, which ends as the empty bean.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			// The whole body is decoded as UTF-8 once it is fully read.
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
