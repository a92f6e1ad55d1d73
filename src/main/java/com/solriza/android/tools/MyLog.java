/*
 * Forwards to android.util.Log; the Throwable overload logs the throwable's toString as the
 * message, plus its stack trace.
 */
package com.solriza.android.tools;

import android.util.Log;

/**
 * 日志工具
 */
public class MyLog {
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, Throwable e) {
		Log.e(tag, e.toString(), e);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
