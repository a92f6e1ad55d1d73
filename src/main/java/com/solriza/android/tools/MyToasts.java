/*
 * Shows a short toast only when the caller's flag is true, so callers can silence messages.
 */
package com.solriza.android.tools;

import android.content.Context;
import android.widget.Toast;

public class MyToasts {
	public static void toast(Context context, String message, boolean isshow) {
		if (isshow) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}
}
