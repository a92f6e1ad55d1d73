package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for Umeng share's ShareAction: open() stands for the share panel; the share goes to the first platform of
 * the display list (it is logged) and is reported to the listener on the main thread.
 */
public class ShareAction {
	private SHARE_MEDIA[] platforms = {};
	private String text;
	private String title;
	private String targetUrl;
	private UMImage media;
	private UMShareListener listener;

	/**
	 * The activity is ignored; Umeng's ShareAction uses it to show the share panel.
	 */
	public ShareAction(Activity activity) {
	}

	public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
		this.platforms = platforms;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		this.media = media;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public ShareAction open() {
		final SHARE_MEDIA platform = platforms.length > 0 ? platforms[0] : null;
		Log.i("ShareAction", platform + ": " + title + " / " + text + " / " + targetUrl + " / " + media);
		if (listener != null) {
			final UMShareListener l = listener;
			new Handler(Looper.getMainLooper()).post(() -> {
				// onError is never called; a share with a platform always reports onResult.
				if (platform == null) {
					l.onCancel(null);
				} else {
					l.onResult(platform);
				}
			});
		}
		return this;
	}
}
