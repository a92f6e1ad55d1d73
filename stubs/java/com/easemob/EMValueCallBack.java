package com.easemob;

/** Stand-in for Easemob 2's EMValueCallBack: the outcome of a call that gives a value. */
public interface EMValueCallBack<T> {
	void onSuccess(T value);

	void onError(int error, String errorMsg);
}
