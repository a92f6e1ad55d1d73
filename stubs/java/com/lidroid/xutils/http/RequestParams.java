package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Replacement of xUtils 2's RequestParams: a POST body, multipart when it holds a file, else urlencoded (UTF-8). */
public class RequestParams {
	private final List<NameValuePair> texts = new ArrayList<NameValuePair>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();

	public void addBodyParameter(String name, String value) {
		texts.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, File file) {
		files.put(name, file);
	}

	public HttpEntity getEntity() {
		if (files.isEmpty()) {
			// With no parameters at all this still gives an empty urlencoded body, whereas xUtils
			// 2's getEntity returns null then.
			return new UrlEncodedFormEntity(texts, StandardCharsets.UTF_8);
		}
		MultipartEntityBuilder b = MultipartEntityBuilder.create().setCharset(StandardCharsets.UTF_8);
		ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
		for (NameValuePair p : texts) {
			b.addTextBody(p.getName(), p.getValue(), text);
		}
		for (Map.Entry<String, File> f : files.entrySet()) {
			b.addBinaryBody(f.getKey(), f.getValue());
		}
		return b.build();
	}
}
