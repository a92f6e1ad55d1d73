package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng share's UMShareAPI, for WeChat/QQ sign-in: the account signed in on the device is a local one
 * made from the platform; authorising and reading its profile complete at once, on the main thread.
 */
public class UMShareAPI {
	private static final int ACTION_AUTHORIZE = 0;
	private static final int ACTION_GET_PROFILE = 2;

	private UMShareAPI() {
	}

	public static UMShareAPI get(Context context) {
		// This makes a new object on every call, whereas Umeng's get returns one shared instance.
		return new UMShareAPI();
	}

	public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		Map<String, String> ids = new HashMap<String, String>();
		ids.put("openid", openid(platform));
		ids.put("uid", openid(platform));
		complete(platform, ACTION_AUTHORIZE, ids, listener);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		String name = platform.name().toLowerCase();
		Map<String, String> p = new HashMap<String, String>();
		p.put("openid", openid(platform));
		p.put("uid", openid(platform));
		p.put("screen_name", platform == SHARE_MEDIA.QQ ? "QQ用户" : "微信用户");
		p.put("profile_image_url", "http://static.images.example/avatar/" + name + ".png");
		if (platform == SHARE_MEDIA.WEIXIN) {
			p.put("unionid", "union_" + openid(platform));
			p.put("gender", "1");
		} else {
			p.put("gender", "男");
		}
		complete(platform, ACTION_GET_PROFILE, p, listener);
	}

	/** The stand-in's sign-in never leaves the app, so no activity result belongs to it. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private static String openid(SHARE_MEDIA platform) {
		return "local_" + platform.name().toLowerCase();
	}

	private static void complete(final SHARE_MEDIA platform, final int action, final Map<String, String> data,
			final UMAuthListener listener) {
		// Only onComplete is ever called, so a sign-in here never fails and is never cancelled.
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(platform, action, data));
	}
}
