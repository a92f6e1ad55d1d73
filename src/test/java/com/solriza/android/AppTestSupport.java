/*
 * Shared helpers for the Robolectric tests: starting the stub server, shaping the emulated device,
 * following which activity the app starts, driving the SMS login, polling the main looper until a
 * condition holds, and reading or drawing a screen. Tests call startServer and deviceAsInstalled
 * before building any activity. The helpers then work through Robolectric's queue of started
 * intents: lastStarted drains it, and next turns an intent into a live activity.
 */
package com.solriza.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solriza.android.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the tests and the start launcher share: the server replacement, waiting, reading a screen. */
public final class AppTestSupport {
	private AppTestSupport() {
	}

	public static void startServer() {
		try {
			StubServer.start();
		} catch (Exception e) {
			// Checked failures from the stub become an unchecked exception, so @Before methods
			// need no throws clause.
			throw new IllegalStateException("server replacement did not start", e);
		}
	}

	/**
	 * Makes the Robolectric device what a phone is when the app is started, where Robolectric differs
	 * and the AMap location SDK depends on it. Call it before starting the app's activities.
	 * <ul>
	 * <li>The manifest's permissions are granted, as Android grants them at install for targetSdk 22.</li>
	 * <li>bindService reaches the app's own declared service (AMap's APSService) instead of a null binder.</li>
	 * <li>The device has been up for an hour. Robolectric's SystemClock starts at 0.1 s and stands still while
	 * the main looper idles; the SDK reads elapsedRealtime under 2.8 s as a fresh GPS fix and postpones its
	 * network location by 1 s again and again, which never comes due.</li>
	 * </ul>
	 */
	public static void deviceAsInstalled() {
		Application app = RuntimeEnvironment.getApplication();
		try {
			String[] requested = app.getPackageManager()
					.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			if (requested != null) {
				shadowOf(app).grantPermissions(requested);
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("robolectric.bindRealServices", "true");
		long uptime = Duration.ofHours(1).toMillis();
		// Only the missing time is added, so the clock then reads exactly one hour; a clock
		// already past that is left alone.
		if (SystemClock.elapsedRealtime() < uptime) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(uptime - SystemClock.elapsedRealtime()));
		}
	}

	/** The intent of the screen the app opened last, or null; earlier ones are dropped. */
	public static Intent lastStarted() {
		Intent last = null;
		// Each call removes one intent from the queue, so the loop empties it. The first intent
		// returned is kept and the rest are dropped, so a later call sees only starts made after
		// this one.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			last = last == null ? i : last;// most recent first
		}
		return last;
	}

	/** Creates and shows the screen the app opened last, as Android would; it must be of the given class. */
	public static <T extends Activity> T next(Class<T> type) {
		Intent i = lastStarted();
		if (i == null || !type.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getName() + " to open, got " + i);
		}
		// setup() takes the new activity through create, start, resume and visible, so its views
		// can be found and clicked at once.
		return Robolectric.buildActivity(type, i).setup().get();
	}

	/** As next(type), once the app has opened a screen (waiting up to timeoutMs for an HTTP answer to open it). */
	public static <T extends Activity> T next(Class<T> type, long timeoutMs) {
		// peek leaves the intent queued, so next(type) still finds it.
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, timeoutMs);
		return next(type);
	}

	/**
	 * Logs in on the login screen by SMS code as a user would: types the mobile, asks for the code, reads
	 * the "SMS" the server replacement sent, types it and presses 登录. Returns the screen that opens next.
	 */
	public static Activity loginBySms(LoginActivity login, String mobile) {
		((EditText) login.findViewById(R.id.edt_username)).setText(mobile);
		login.findViewById(R.id.getsms_password).performClick();
		// One-element arrays let the lambdas hand back the value they read.
		String[] code = new String[1];
		// Polls the stub for the code while the main looper runs, because the code request is
		// answered on another thread.
		if (!await(() -> (code[0] = smsCode(mobile)) != null, 10000)) {
			throw new AssertionError("no SMS code for " + mobile);
		}
		((EditText) login.findViewById(R.id.edt_password)).setText(code[0]);
		login.findViewById(R.id.btn_login).performClick();
		Intent[] opened = new Intent[1];
		if (!await(() -> (opened[0] = lastStarted()) != null, 10000)) {
			throw new AssertionError("login opened no screen");
		}
		try {
			// The opened class varies, so it is loaded by the component's class name.
			return Robolectric.buildActivity(Class.forName(opened[0].getComponent().getClassName())
					.asSubclass(Activity.class), opened[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static String smsCode(String mobile) {
		try {
			return StubServer.smsCode(mobile);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until cond holds (the app's HTTP answers arrive from other threads). */
	public static boolean await(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Idling first lets callbacks posted from HTTP threads run before cond is checked. The
			// loop sleeps 20 ms between checks, so a 100 ms timeout gives about five or six
			// checks.
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt flag is restored and the wait counts as failed.
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Runs the main looper for a while, for work that gives no sign when it is done. */
	public static void settle(long ms) {
		// cond never holds, so this always runs for the full ms and the false result is ignored.
		await(() -> false, ms);
	}

	/** The texts of the views shown on the screen, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden view hides its whole subtree, so the recursion stops here.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// Whitespace-only texts are skipped and the rest are trimmed, so padding spaces in
			// strings do not affect comparisons.
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into a PNG. */
	public static void screenshot(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView().getRootView();
		// An activity not yet laid out has zero size; 480×800 is used then so the bitmap can still
		// be created.
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
