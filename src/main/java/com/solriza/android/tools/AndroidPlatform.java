/*
 * Reads the saved user-agent string from the app-wide preferences file under the key "User-Agent",
 * returning an empty string when nothing was stored.
 */
package com.solriza.android.tools;

import android.content.Context;

import com.solriza.android.SolriZaApplication;

/**
 * 手机平台信息
 */
public class AndroidPlatform {
	/** 网页的User-Agent, MainActivity启动时存入 "UA" */
	public static String getua() {
		return SolriZaApplication.getInstance().getSharedPreferences("UA", Context.MODE_PRIVATE)
				.getString("User-Agent", "");
	}
}
