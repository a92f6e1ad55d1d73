package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for Umeng push's PushAgent: enabling registers the device (a token kept in the app's preferences);
 * enable/disable, no-disturb hours and aliases are kept there; a notification click (delivered by a test through
 * deliverClick, as the push service would when the user taps it) goes to the app's click handler.
 */
public class PushAgent {
	private static PushAgent instance;

	private final Context context;
	private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();

	private PushAgent(Context context) {
		this.context = context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new PushAgent(app);
		}
		return instance;
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
	}

	public void enable() {
		SharedPreferences p = prefs(context);
		SharedPreferences.Editor e = p.edit().putBoolean("enabled", true);
		if (p.getString("token", "").isEmpty()) {
			e.putString("token", UUID.randomUUID().toString().replace("-", ""));
		}
		e.commit();
	}

	/** Registers, then hands the token to the callback on the main thread. */
	public void enable(final IUmengRegisterCallback callback) {
		enable();
		final String token = UmengRegistrar.getRegistrationId(context);
		new Handler(Looper.getMainLooper()).post(() -> callback.onRegistered(token));
	}

	public void disable() {
		prefs(context).edit().putBoolean("enabled", false).commit();
	}

	/** Counts the app's starts, as Umeng's statistics do. */
	public void onAppStart() {
		SharedPreferences p = prefs(context);
		p.edit().putInt("starts", p.getInt("starts", 0) + 1).commit();
	}

	/** Hours in which notifications come silently (the stand-in makes no sound either way). */
	public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
		prefs(context).edit().putString("no_disturb", startHour + ":" + startMinute + "-" + endHour + ":" + endMinute)
				.commit();
	}

	/** Binds the alias of the given type to this device (one alias per type). */
	public boolean addAlias(String alias, String type) throws JSONException {
		SharedPreferences p = prefs(context);
		JSONObject aliases = new JSONObject(p.getString("aliases", "{}"));
		aliases.put(type, alias);
		return p.edit().putString("aliases", aliases.toString()).commit();
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		this.clickHandler = handler;
	}

	/**
	 * For tests: the user taps a notification. It reaches the click handler only while push is enabled (a disabled
	 * device shows none); returns whether it did.
	 */
	public boolean deliverClick(UMessage msg) {
		if (!prefs(context).getBoolean("enabled", false)) {
			return false;
		}
		clickHandler.dealWithCustomAction(context, msg);
		return true;
	}
}
