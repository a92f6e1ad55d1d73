package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement of xUtils 2's BitmapUtils: loads an http(s) URL or a local file path on a background thread, decodes
 * it and on the main thread sets it on an ImageView, or as the background of any other view (on failure the failed
 * image). A config given to display() is used as it is (unset images: none shown); the defaults apply where no config
 * is given. A later display into the same view supersedes an earlier one still loading, and a load lands only in a
 * view still waiting for it: once the app has set the view's image or background itself, the load is dropped.
 */
public class BitmapUtils {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "xutils-bitmap");
		t.setDaemon(true);
		return t;
	});
	/** The latest load of each view (main thread only). */
	private static final Map<View, Object> LOADS = new WeakHashMap<View, Object>();

	private final Context context;
	private final BitmapDisplayConfig defaults = new BitmapDisplayConfig();

	public BitmapUtils(Context context) {
		this.context = context;
	}

	/** resId: a drawable or a colour. */
	public BitmapUtils configDefaultLoadingImage(int resId) {
		defaults.setLoadingDrawable(context.getDrawable(resId));
		return this;
	}

	/** resId: a drawable or a colour. */
	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		defaults.setLoadFailedDrawable(context.getDrawable(resId));
		return this;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null, null);
	}

	public <T extends View> void display(T container, String uri, BitmapDisplayConfig config) {
		display(container, uri, config, null);
	}

	public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
		display(container, uri, null, callBack);
	}

	public <T extends View> void display(final T container, final String uri, BitmapDisplayConfig config,
			final BitmapLoadCallBack<T> callBack) {
		// No memory or disk cache is kept, unlike xUtils, so every display downloads or reads and
		// decodes the image afresh.
		final BitmapDisplayConfig c = config == null ? defaults : config;
		final Drawable failed = c.getLoadFailedDrawable();
		final Object load = new Object();
		LOADS.put(container, load);
		if (TextUtils.isEmpty(uri)) {
			failed(container, uri, failed, callBack);
			return;
		}
		show(container, c.getLoadingDrawable());
		final Drawable image = image(container), background = container.getBackground();
		final Handler main = new Handler(Looper.getMainLooper());
		POOL.execute(() -> {
			final Bitmap bitmap = decode(uri);
			main.post(() -> {
				if (LOADS.get(container) != load) {
					return;
				}
				LOADS.remove(container);
				if (image(container) != image || container.getBackground() != background) {
					return;
				}
				if (bitmap == null) {
					failed(container, uri, failed, callBack);
				} else if (callBack != null) {
					callBack.onLoadCompleted(container, uri, bitmap, c, BitmapLoadFrom.URI);
				} else {
					show(container, new BitmapDrawable(context.getResources(), bitmap));
				}
			});
		});
	}

	private static <T extends View> void failed(T container, String uri, Drawable failed, BitmapLoadCallBack<T> callBack) {
		if (callBack != null) {
			callBack.onLoadFailed(container, uri, failed);
		} else {
			show(container, failed);
		}
	}

	private static Drawable image(View view) {
		return view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
	}

	private static void show(View view, Drawable d) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(d);
		} else if (d != null) {
			view.setBackground(d);
		}
	}

	private static Bitmap decode(String uri) {
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			return new File(uri).isFile() ? BitmapFactory.decodeFile(uri) : null;
		}
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
			c.setConnectTimeout(15 * 1000);
			c.setReadTimeout(15 * 1000);
			if (c.getResponseCode() >= 300) {
				return null;
			}
			try (InputStream in = c.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			}
		} catch (Exception e) {
			return null;
		}
	}
}
