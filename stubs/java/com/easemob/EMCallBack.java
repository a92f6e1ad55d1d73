package com.easemob;

/** Stand-in for Easemob 2's EMCallBack: the outcome of a call that gives no value. */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
