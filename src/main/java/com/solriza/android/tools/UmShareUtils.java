/*
 * Opens the share panel for four platforms with text, a title, a link and an image loaded from
 * imageUrl. The panel is built on context, while the result toasts appear on activity; callers may
 * pass the same activity twice.
 */
package com.solriza.android.tools;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 友盟分享: 打开分享面板 (微信, 朋友圈, QQ, QQ空间)
 */
public class UmShareUtils {
	public static void setshared(Activity context, String content, String title, String imageUrl,
			String targetUrl, final Activity activity) {
		new ShareAction(context)
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
				.withText(content).withTitle(title).withTargetUrl(targetUrl)
				.withMedia(new UMImage(context, imageUrl)).setCallback(new UMShareListener() {
					@Override
					public void onResult(SHARE_MEDIA platform) {
						// Each outcome only shows a toast; nothing is reported back to the caller.
						Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(SHARE_MEDIA platform, Throwable t) {
						Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						Toast.makeText(activity, "分享取消了", Toast.LENGTH_SHORT).show();
					}
				}).open();
	}
}
