/*
 * Finds the LAUNCHER activity by scanning the manifest as text and passes its class name to the
 * nested Run through a system property. JUnitCore runs Run under its own Robolectric runner with
 * native graphics. Run starts that activity and follows up to ten started intents. On each screen
 * it first passes any guide pages, then builds the next activity from the intent. When no further
 * screen opens, it waits, prints the visible texts and saves a screenshot; start() prints every
 * failure trace and fails if Run failed.
 */
package com.solriza.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: runs the app's LAUNCHER activity under Robolectric on the server replacement, follows the
 * screens it opens, prints the visible texts of the screen that is up and writes target/start.png.
 * Started with: mvn -q test -Dtest=StartLauncher
 */
public class StartLauncher {

	@Test
	public void start() throws Exception {
		// The path is relative, so the test has to run from the module root.
		String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
		// The regex captures the name of the first activity whose intent-filter starts with the
		// MAIN action. A manifest with other attribute order or layout makes find throw.
		String launcher = qualify(find(manifest,
				"<activity android:name=\"([^\"]+)\">\\s*<intent-filter>\\s*<action android:name=\"android.intent.action.MAIN\""));
		System.setProperty("solriza.launcher", launcher);
		// JUnitCore reports Run's failures instead of throwing them, so start checks the result
		// itself below.
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		if (!result.wasSuccessful()) {
			throw new AssertionError("the start failed");
		}
	}

	/**
	 * Returns capture group 1 of the first match; a missing match throws instead of returning
	 * null.
	 */
	private static String find(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		if (!m.find()) {
			throw new IllegalStateException("not in the manifest: " + regex);
		}
		return m.group(1);
	}

	private static String qualify(String name) {
		// A leading dot is relative to the package, e.g. ".MainActivity" becomes
		// "com.solriza.android.MainActivity"; full names are kept as they are.
		return name.startsWith(".") ? "com.solriza.android" + name : name;
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Run {
		@Test
		public void run() throws Exception {
			AppTestSupport.startServer();
			AppTestSupport.deviceAsInstalled();
			Class<? extends Activity> cls = Class.forName(System.getProperty("solriza.launcher")).asSubclass(Activity.class);
			Activity current = Robolectric.buildActivity(cls).setup().get();
			// At most ten hops, so a chain of screens that keeps starting activities still ends.
			for (int step = 0; step < 10; step++) {
				// Each screen gets time to run its start-up before its guide is passed and its
				// next started intent is read.
				AppTestSupport.settle(1500);
				passGuide(current);
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				// No intent, or one without an explicit component, ends the walk and leaves the
				// current screen up.
				if (next == null || next.getComponent() == null) {
					break;
				}
				System.out.println("opens " + next.getComponent().getClassName());
				Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				// The next screen is built from the started intent itself, so its extras reach it.
				current = Robolectric.buildActivity(nextClass, next).setup().get();
			}
			// A longer wait before the final screen is printed and captured.
			AppTestSupport.settle(3000);
			System.out.println("Screen up: " + current.getClass().getName());
			for (String t : AppTestSupport.texts(current.getWindow().getDecorView())) {
				System.out.println("  " + t);
			}
			File png = new File("target/start.png");
			AppTestSupport.screenshot(current, png);
			System.out.println("Screenshot: " + png.getAbsolutePath());
		}

		/** On the first run the launcher shows its guide pages: page to the last one and go in, as a user would. */
		private static void passGuide(Activity activity) {
			View root = activity.getWindow().getDecorView();
			ViewPager pager = findPager(root);
			// Screens without a pager, or with a pager that has no adapter yet, are left alone.
			if (pager == null || pager.getAdapter() == null) {
				return;
			}
			// Jumps straight to the last page instead of swiping through each one.
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			View go = activity.findViewById(activity.getResources().getIdentifier("comein", "id", activity.getPackageName()));
			// The "comein" button is looked up by resource name and clicked only when it exists
			// and is visible, so a screen without a guide is untouched.
			if (go != null && go.getVisibility() == View.VISIBLE) {
				System.out.println("guide pages passed");
				go.performClick();
			}
		}

		/**
		 * Depth-first search that returns the first ViewPager in child order, or null when there
		 * is none.
		 */
		private static ViewPager findPager(View v) {
			if (v instanceof ViewPager) {
				return (ViewPager) v;
			}
			if (v instanceof android.view.ViewGroup) {
				android.view.ViewGroup g = (android.view.ViewGroup) v;
				for (int i = 0; i < g.getChildCount(); i++) {
					ViewPager p = findPager(g.getChildAt(i));
					if (p != null) {
						return p;
					}
				}
			}
			return null;
		}
	}
}
