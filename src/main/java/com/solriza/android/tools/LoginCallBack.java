/*
 * One-method callback whose implementers put the work to rerun in onRefresh.
 */
package com.solriza.android.tools;

/**
 * 重新登录成功后的回调
 */
public interface LoginCallBack {
	void onRefresh();
}
