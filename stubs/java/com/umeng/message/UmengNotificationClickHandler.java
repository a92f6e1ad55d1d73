package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

/** Stand-in for Umeng push's UmengNotificationClickHandler: what a tap on a notification does; by default it opens the app. */
public class UmengNotificationClickHandler {
	public void dealWithCustomAction(Context context, UMessage msg) {
		// This opens the app here; in Umeng's handler this method does nothing by default, and
		// launchApp is what opens the app.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null) {
			context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
