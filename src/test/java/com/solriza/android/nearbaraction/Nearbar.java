/*
 * Sets up and drives the 近吧 feed tests. It starts the app against the local server with a
 * location-first start, waits until the feed list shows its "全部" row, and finishes a login. It
 * also reads the visible text of list rows, replays a finger drag, writes a PNG into external
 * storage, and calls server pages over plain HTTP. Tests usually create accounts and posts through
 * account() and call() before start(), so the feed already holds them on its first load. account()
 * starts the server itself, so it can run before any screen exists.
 */
package com.solriza.android.nearbaraction;

import static com.solriza.android.AppTestSupport.next;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.autonavi.amap.mapcore.interfaces.IAMap;
import com.solriza.android.AppTestSupport;
import com.solriza.android.MainActivity;
import com.solriza.android.R;
import com.solriza.android.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** What the 近吧 tests share: the app started where the device is, the feed's rows, a drag, and setup calls to the server. */
final class Nearbar {
	/**
	 * Only static helpers live here, so no instance is ever made.
	 */
	private Nearbar() {
	}

	/** Starts the app at MainActivity (first tab 近吧) and waits for the feed of the place it resolves. */
	static MainActivity start() {
		// start() blocks for up to 10 s, until the feed is shown, before the test gets the screen.
		return shown(launch().get());
	}

	/**
	 * The server and the device state are prepared, and the static isMyLocation flag is set,
	 * before setup() runs the activity's create, start and resume. The controller is returned so
	 * callers can drive the lifecycle later.
	 */
	static ActivityController<MainActivity> launch() {
		AppTestSupport.startServer();
		AppTestSupport.deviceAsInstalled();
		MainActivity.isMyLocation = true;
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** The main screen once its feed is shown. */
	static MainActivity shown(Activity screen) {
		// A screen of any other activity class makes this cast throw ClassCastException.
		MainActivity main = (MainActivity) screen;
		// Polls for up to 10000 ms until the feed list's texts include "全部", and fails the
		// assertion otherwise.
		assertTrue(AppTestSupport.await(() -> AppTestSupport.texts(main.findViewById(R.id.lv_solriza)).contains("全部"), 10000));
		return main;
	}

	/** Logs in on the login screen just opened, with a mobile that has an account; the app then opens the main screen. */
	static MainActivity login(String mobile) {
		// next(LoginActivity.class) takes the activity the app just started, so the caller must
		// first do something that opens the login screen.
		return shown(AppTestSupport.loginBySms(next(LoginActivity.class), mobile));
	}

	/**
	 * A tap on the map at that place. The map's renderer draws nothing here, so it cannot turn a tap into a
	 * place; this hands the place to the click listener the app set on the map, as the SDK does after a tap.
	 */
	static void tapMap(MapView map, LatLng at) throws Exception {
		((AMap.OnMapClickListener) field(field(map.getMap(), IAMap.class), AMap.OnMapClickListener.class)).onMapClick(at);
	}

	/**
	 * Scans only the fields declared by the object's own class, not its superclasses, and matches
	 * the exact type, so a field of a subtype is not found. The first match wins, and
	 * setAccessible lets private fields be read.
	 */
	private static Object field(Object o, Class<?> type) throws Exception {
		for (Field f : o.getClass().getDeclaredFields()) {
			if (f.getType() == type) {
				f.setAccessible(true);
				return f.get(o);
			}
		}
		// Thrown with the type's name when no declared field has that type, which makes tapMap
		// fail loudly.
		throw new NoSuchFieldException(type.getName());
	}

	/**
	 * The edit button opens a popup. Its latest window, taken from the application's shadow, is
	 * the one just shown, and item is a view id inside its content.
	 */
	static void rightMenu(MainActivity main, int item) {
		main.findViewById(R.id.btn_edit).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	/** The texts of each row of the list's adapter (headers left out), as the rows show them. */
	static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<>();
		Adapter a = lv.getAdapter();
		// The adapter counts header and footer views too, so the loop skips both. For example,
		// with 1 header, 1 footer and count 5, positions 1 to 3 are read.
		for (int i = lv.getHeaderViewsCount(); i < a.getCount() - lv.getFooterViewsCount(); i++) {
			StringBuilder b = new StringBuilder();
			// A null convertView makes the adapter build a fresh row each time, so rows scrolled
			// out of view are read as well.
			collect(a.getView(i, null, lv), b);
			// trim drops the space that collect() appends after the last text.
			out.add(b.toString().trim());
		}
		return out;
	}

	/**
	 * Depth-first, in pre-order: a view that is not VISIBLE is skipped with all its children. Each
	 * TextView, including subclasses such as Button or EditText, adds its text and a space.
	 */
	private static void collect(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append(' ');
		}
		// The instanceof test is part of the loop condition, so a leaf view runs no iterations.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), b);
		}
	}

	/** A finger drag over v from y to y (the first down, the last up). */
	static void drag(View v, float... ys) {
		// Every event shares the down time t, and event times step 20 ms per point.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			// The first point is a DOWN and the last an UP, with MOVEs between. A single value
			// sends only a DOWN, because i == 0 is tested first.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// The x position is fixed at 100, so the drag is purely vertical.
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0);
			v.dispatchTouchEvent(e);
			// Each event goes back to the pool once it has been dispatched.
			e.recycle();
		}
	}

	/** A picture file on the device, as the camera or the album leaves one. */
	static File picture(String name, int color) throws Exception {
		// A 40×30 bitmap filled with one colour, so tests can tell files apart by the colour used
		// in their names.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = new File(Environment.getExternalStorageDirectory(), name);
		// A name with a folder, such as "DCIM/…", needs its parent created first; the parent is
		// never null because the file is built from a directory.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Test setup only: a server page called directly, as "page?k=v&..." (values encoded here). */
	static JSONObject call(String page, String... kv) throws Exception {
		// kv holds key, value pairs: values are URL-encoded and keys are not, and a trailing '&'
		// is left. An odd length throws at kv[i + 1]. For example, call("randpwd.jsp", "mobile",
		// "1") gives the query "?mobile=1&".
		StringBuilder u = new StringBuilder("http://m.community.example/app/1.3/").append(page).append('?');
		for (int i = 0; i < kv.length; i += 2) {
			u.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
		}
		// The whole body is read as UTF-8 and parsed as one JSON object; a body that is not a JSON
		// object makes the parse fail.
		try (InputStream in = new URL(u.toString()).openStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Test setup only: signs a mobile in on the server, where the device is; returns {userid, loginkey}. */
	static String[] account(String mobile) throws Exception {
		// Starting the server here lets account() run before any activity is launched.
		AppTestSupport.startServer();
		// randpwd.jsp must come first so that StubServer.smsCode(mobile) holds the code that
		// login.jsp accepts as the password.
		call("randpwd.jsp", "mobile", mobile);
		JSONObject o = call("login.jsp", "mobile", mobile, "password", StubServer.smsCode(mobile), "area", "110108", "xiaoquid", "1001");
		// Both values are read from the login answer; getString gives null for a key the answer
		// lacks.
		return new String[] { o.getString("userid"), o.getString("loginkey") };
	}
}
