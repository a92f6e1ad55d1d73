package com.umeng.message;

import android.content.Context;

/** Stand-in for Umeng push's UmengRegistrar: the device token, "" until PushAgent.enable() registers. */
public final class UmengRegistrar {
	private UmengRegistrar() {
	}

	public static String getRegistrationId(Context context) {
		return PushAgent.prefs(context.getApplicationContext()).getString("token", "");
	}
}
