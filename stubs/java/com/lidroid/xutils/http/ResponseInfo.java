package com.lidroid.xutils.http;

/** Replacement of xUtils 2's ResponseInfo: the answer handed to RequestCallBack.onSuccess. */
public final class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
