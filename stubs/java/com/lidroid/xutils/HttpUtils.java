package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement of xUtils 2's HttpUtils: sends the request over HttpURLConnection on a background thread and
 * delivers the callbacks on the main thread; a GET's answer is reused for the configured cache expiry.
 */
public class HttpUtils {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "xutils-http");
		t.setDaemon(true);
		return t;
	});

	private int timeout = 15 * 1000;
	private long cacheExpiry;
	private final Map<String, Object[]> cache = new ConcurrentHashMap<String, Object[]>();

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	/** How long (ms) the answer to a GET is reused for the same URL; 0 reuses nothing. */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		this.cacheExpiry = expiry;
		return this;
	}

	/**
	 * Runs over HttpURLConnection rather than the Apache HttpClient that xUtils uses, and the body
	 * always reaches onSuccess as a String, whatever T is declared as.
	 */
	@SuppressWarnings("unchecked")
	public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final HttpHandler<T> handler = new HttpHandler<T>();
		final Handler main = new Handler(Looper.getMainLooper());
		POOL.execute(() -> {
			deliver(main, handler, callBack::onStart);
			try {
				final String body = fetch(method, url, params);
				deliver(main, handler, () -> callBack.onSuccess(new ResponseInfo<T>((T) body)));
			} catch (final HttpException e) {
				deliver(main, handler, () -> callBack.onFailure(e, e.getMessage()));
			}
		});
		return handler;
	}

	private static void deliver(Handler main, final HttpHandler<?> handler, final Runnable r) {
		main.post(() -> {
			if (!handler.isCancelled()) {
				r.run();
			}
		});
	}

	private String fetch(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
		boolean get = method == HttpRequest.HttpMethod.GET;
		Object[] hit = get ? cache.get(url) : null;
		if (hit != null && (Long) hit[0] > System.currentTimeMillis()) {
			return (String) hit[1];
		}
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(escape(url)).openConnection();
			c.setConnectTimeout(timeout);
			c.setReadTimeout(timeout);
			c.setRequestMethod(method.name());
			if (!get && params != null) {
				HttpEntity entity = params.getEntity();
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", entity.getContentType().getValue());
				try (OutputStream out = c.getOutputStream()) {
					entity.writeTo(out);
				}
			}
			int code = c.getResponseCode();
			if (code >= 300) {
				throw new HttpException(code, c.getResponseMessage());
			}
			String body = read(c.getInputStream());
			if (get && cacheExpiry > 0) {
				cache.put(url, new Object[] { System.currentTimeMillis() + cacheExpiry, body });
			}
			return body;
		} catch (IOException e) {
			throw new HttpException(e);
		}
	}

	/** Percent-encodes what a request line cannot carry raw (spaces, controls, non-ASCII as UTF-8). */
	private static String escape(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			sb.append(b <= 32 || b == 127 ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws IOException {
		try (in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		}
	}
}
