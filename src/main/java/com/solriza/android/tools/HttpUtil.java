/*
 * Sends a blocking multipart POST with Apache HttpClient and returns the response body as a
 * string. Text fields go in as UTF-8 string parts, and each existing file path goes in as a part
 * named photos. The stored web user agent is set on the request.
 */
package com.solriza.android.tools;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

/**
 * post 形式访问网络 (同步, 在子线程中调用)
 */
@SuppressWarnings("deprecation")
public class HttpUtil {
	/**
	 * 文本参数和文件 (字段名photos) 以multipart提交; 返回服务器的回应, 失败时返回"网络错误"
	 */
	public static String doPost(String urlStr, Map<String, String> strmap, List<String> files) {
		try {
			// A new client per call, so no connections or settings are shared between requests.
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams parms = httpclient.getParams();
			// 60 s for connecting and 60 s of read inactivity.
			HttpConnectionParams.setConnectionTimeout(parms, 60 * 1000);
			HttpConnectionParams.setSoTimeout(parms, 60 * 1000);
			// An empty string when no user agent has been saved.
			HttpProtocolParams.setUserAgent(parms, AndroidPlatform.getua());
			MultipartEntity entity = new MultipartEntity();
			for (Map.Entry<String, String> entry : strmap.entrySet()) {
				entity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("utf-8")));
			}
			for (String path : files) {
				// Paths that do not exist are skipped without notice, so the upload can carry
				// fewer photos than were given.
				if (new File(path).exists()) {
					entity.addPart("photos", new FileBody(new File(path)));
				}
			}
			HttpPost httppost = new HttpPost(urlStr);
			httppost.setEntity(entity);
			HttpResponse response = httpclient.execute(httppost);
			// Only status 200 counts as success; any other status returns the same "网络错误" as a
			// network failure, so callers cannot tell them apart.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity(), "utf-8");
			}
			return "网络错误";
		} catch (IOException e) {
			MyLog.e("HttpUtil-dopost方法", e);
			return "网络错误";
		}
	}
}
