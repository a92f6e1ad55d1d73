/*
 * Tests the shared widgets on a plain Activity, with the plain Application replacing the app's
 * own. The widgets are PullToRefreshView around a two-row list, TagFlowLayout with a TagAdapter,
 * and the DateTimePickDialogUtil2 dialog. pullView() builds the refresh view, registers listeners
 * that record "header" and "footer" into calls, and makes it the content view. drag() feeds it a
 * synthetic vertical gesture. Assertions then read calls to see which listener fired and how
 * often.
 */
package com.solriza.android.iviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solriza.android.adapter.TagAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the list screens, the tag editor and the party editor rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedViewsTest {
	/**
	 * Field initialisers run once per test, because JUnit makes a new instance for each, so calls
	 * always starts empty.
	 */
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final List<String> calls = new ArrayList<String>();

	private PullToRefreshView pullView() {
		PullToRefreshView pull = new PullToRefreshView(activity, null);
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("一", "二")));
		pull.addView(list);
		// Called by hand because no inflater calls it for a view built in code; it has to come
		// after the list is added.
		pull.onFinishInflate();
		pull.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				calls.add("header");
			}
		});
		pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				calls.add("footer");
			}
		});
		activity.setContentView(pull);
		// Runs the pending layout so the list has its rows and size before any gesture.
		ShadowLooper.idleMainLooper();
		return pull;
	}

	private void drag(View v, float... ys) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			// The first y is a DOWN, the last an UP and the rest are MOVEs, all at x 100 and 20 ms
			// apart.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void headerRefreshingCallsTheListenerAndCompletionIsHarmlessWhenIdle() {
		PullToRefreshView bare = new PullToRefreshView(activity, null);
		bare.addView(new ListView(activity));
		bare.onFinishInflate();
		// A view with no listeners set must come through headerRefreshing and both completion
		// calls without failing.
		bare.headerRefreshing();
		bare.onHeaderRefreshComplete();
		bare.onFooterRefreshComplete();

		PullToRefreshView pull = pullView();
		// Completing while nothing is refreshing calls no listener; only headerRefreshing reaches
		// it, and only once.
		pull.onHeaderRefreshComplete();
		pull.onFooterRefreshComplete();
		pull.headerRefreshing();
		assertEquals(Arrays.asList("header"), calls);
	}

	@Test
	public void pullingDownAtTheTopAndUpAtTheEndCallTheListeners() {
		PullToRefreshView pull = pullView();
		// A drag from y 100 down to 300 with the list at its top fires the header listener once.
		drag(pull, 100, 110, 200, 300, 300);
		assertEquals(Arrays.asList("header"), calls);
		// The header refresh is completed first; otherwise the upward pull below would start while
		// the view is still refreshing.
		pull.onHeaderRefreshComplete();
		// A drag from y 400 up to 100 at the end of the two-row list fires the footer listener.
		drag(pull, 400, 390, 300, 100, 100);
		assertEquals(Arrays.asList("header", "footer"), calls);
		pull.onFooterRefreshComplete();
		// With the footer hidden, the same upward drag fires nothing, so calls stays at two
		// entries.
		pull.setFootershow(false);
		drag(pull, 400, 390, 300, 100, 100);
		assertEquals(2, calls.size());
	}

	@Test
	public void tagFlowLayoutRebuildsOnNotifyDataChanged() {
		final List<String> tags = new ArrayList<String>(Arrays.asList("篮球", "读书"));
		TagFlowLayout layout = new TagFlowLayout(activity, null);
		TagAdapter<String> adapter = new TagAdapter<String>(tags, activity) {
			@Override
			public View getView(FlowLayout parent, int position, String s) {
				TextView tv = new TextView(activity);
				tv.setText(s);
				return tv;
			}
		};
		layout.setAdapter(adapter);
		tags.remove(0);
		tags.add("旅行");
		tags.add("摄影");
		// Changes to the backing list show only after notifyDataChanged: removing "篮球" and adding
		// two leaves "读书", "旅行", "摄影", so child 1 is "旅行".
		adapter.notifyDataChanged();
		assertEquals(3, layout.getChildCount());
		assertEquals("旅行", ((TextView) layout.getChildAt(1)).getText().toString());
	}

	@Test
	public void partyTimeIsWrittenInTheEditorsFormAndTheEndFollowsALaterStart() {
		TextView start = new TextView(activity), end = new TextView(activity), deadline = new TextView(activity);
		end.setText("2016-5-3 8:00");
		// The picked start is 09:05 with padding, but it is written as "2016-5-3 9:05". The end,
		// at 8:00, is earlier than the start, so it moves to the start. The empty deadline stays
		// empty.
		AlertDialog d = new DateTimePickDialogUtil2(activity, "2016-05-03 09:05", "2016-5-3 8:00", "2016-5-3 8:00")
				.dateTimePicKDialog(start, end, deadline);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("2016-5-3 9:05", start.getText().toString());
		assertEquals("2016-5-3 9:05", end.getText().toString());
		assertTrue(deadline.getText().length() == 0);
	}
}
