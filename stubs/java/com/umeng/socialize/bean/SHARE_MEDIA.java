package com.umeng.socialize.bean;

/** Stand-in for Umeng share's SHARE_MEDIA: the platforms a share or a sign-in goes to. */
public enum SHARE_MEDIA {
	/**
	 * Only four platforms exist here; Umeng's enum has many more, such as SINA and SMS.
	 */
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
