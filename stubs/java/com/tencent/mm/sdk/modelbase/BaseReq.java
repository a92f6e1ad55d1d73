package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's BaseReq: a request to WeChat; its type says which (5: pay). */
public abstract class BaseReq {
	public abstract int getType();
}
