/*
 * End-to-end tests of the discovery tab and the web page screen, run against the stub server with
 * native graphics. Each test starts from the main activity as a user would, waits for HTTP answers
 * with await, and follows screen changes through the started-intent queue. postNews prepares
 * server data through the same upload helper the app uses, so the page under test shows an item
 * owned by a known mobile.
 */
package com.solriza.android;

import static com.solriza.android.AppTestSupport.await;
import static com.solriza.android.AppTestSupport.lastStarted;
import static com.solriza.android.AppTestSupport.next;
import static com.solriza.android.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.solriza.android.bean.FindBean;
import com.solriza.android.bean.TopicBean;
import com.solriza.android.findaction.FindListActivity;
import com.solriza.android.login.LoginActivity;
import com.solriza.android.nearbaraction.SelectPositionActivity;
import com.solriza.android.tuwen.BianJiActivity;
import com.solriza.android.tuwen.iviews.HttpUtilTuWen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The 发现 tab and the web page screen, from the main screen as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindTest {
	@Before
	public void start() {
		// The server must be running before the device is shaped and before any activity sends a
		// request.
		AppTestSupport.startServer();
		AppTestSupport.deviceAsInstalled();
	}

	private static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String firstUrl(ListView menu) {
		// Reads the item at position 1. With fewer items it returns an empty string, so callers
		// polling with contains keep waiting instead of failing.
		return menu.getCount() > 1 ? ((FindBean) menu.getItemAtPosition(1)).getUrl() : "";
	}

	@Test
	public void findTabShowsTheAreasMenu() {
		MainActivity main = startMain();
		main.findViewById(R.id.tab_find).performClick();
		AppTestSupport.settle(100);
		ListView menu = (ListView) main.findViewById(R.id.lv_find);
		// The menu URL carries the area and xiaoquid of the current place, so this waits until the
		// located area has loaded.
		assertTrue(await(() -> firstUrl(menu).contains("area=110108&xiaoquid=1001"), 15000));
		AdapterView<?> areas = (AdapterView<?>) main.findViewById(R.id.findarealist);
		assertEquals(Arrays.asList("北京市 >", "海淀区 >", "上地东里"), texts(areas));

		// Tapping the first breadcrumb entry goes up to that level: the list shrinks to it, the
		// title follows, and the menu reloads with xiaoquid 0.
		areas.performItemClick(areas.getChildAt(0), 0, 0);
		assertTrue(await(() -> firstUrl(menu).contains("area=1101&xiaoquid=0"), 10000));
		assertEquals(Arrays.asList("北京市"), texts(areas));
		assertEquals("北京市", ((TextView) main.findViewById(R.id.main_location)).getText().toString());

		main.findViewById(R.id.iv_find_map).performClick();
		assertEquals(SelectPositionActivity.class.getName(), lastStarted().getComponent().getClassName());

		String url = firstUrl(menu);
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		FindListActivity page = next(FindListActivity.class);
		assertEquals("附近商家", ((TextView) page.findViewById(R.id.findlist_title)).getText().toString());
		// A guest page gets userid 0 and an empty loginkey appended to the menu item's URL.
		assertEquals(url + "&userid=0&loginkey=",
				shadowOf((WebView) page.findViewById(R.id.findlist_web)).getLastLoadedUrl());
		page.findViewById(R.id.findlist_close).performClick();
		assertTrue(page.isFinishing());
	}

	/** Test setup on the server: mobile's account and its news in 上地东里 with a photo; returns the photo's URL. */
	private static String postNews(String mobile, String title) throws Exception {
		post("randpwd.jsp", Collections.emptyList(), "mobile", mobile);
		JSONObject s = post("login.jsp", Collections.emptyList(), "mobile", mobile, "password", StubServer.smsCode(mobile));
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "n" + mobile + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The image URL points at the stub's upload folder under the PNG's file name, the same
		// name as the file later sent to newsphotos.jsp.
		String img = "http://m.site.example/upload/" + png.getName(), uid = s.getString("userid"), key = s.getString("loginkey");
		String id = post("newsedit.jsp", Collections.emptyList(), "userid", uid, "loginkey", key, "title", title, "content",
				"<div class=\"section\"><div class=\"section_img\"><img src=\"" + img + "\"></div></div>", "area", "110108",
				"xiaoquid", "1001").getString("newsid");
		post("newsphotos.jsp", Arrays.asList(new FileBody(png)), "userid", uid, "loginkey", key, "newsid", id, "area", "110108");
		return img;
	}

	private static JSONObject post(String page, List<FileBody> files, String... kv) {
		Map<String, String> p = new HashMap<>();
		// kv holds name/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return JSON.parseObject(HttpUtilTuWen.doPost("http://m.site.example/app/1.3/" + page, p, null, true, files));
	}

	/** Opens the news from the 近吧 list of the main screen. */
	private static FindListActivity openNews(Activity main, String title) {
		ListView feed = (ListView) main.findViewById(R.id.lv_solriza);
		int[] row = { -1 };
		assertTrue(await(() -> {
			// Scans from position 1 and keeps the last row whose TopicBean has the title; a row
			// index above 0 means it was found.
			for (int i = 1; i < feed.getCount(); i++) {
				if (feed.getItemAtPosition(i) instanceof TopicBean && title.equals(((TopicBean) feed.getItemAtPosition(i)).getTitle())) {
					row[0] = i;
				}
			}
			return row[0] > 0;
		}, 15000));
		// The view passed is null; only the position and id are given.
		feed.performItemClick(null, row[0], row[0]);
		return next(FindListActivity.class);
	}

	/** Taps an item of the page's more menu; returns that item. */
	private static TextView more(FindListActivity page, int item) {
		page.findViewById(R.id.findlist_more).performClick();
		TextView v = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item);
		// A hidden item is not clicked but is still returned, so callers can assert on its
		// visibility or text.
		if (v.isShown()) {
			v.performClick();
		}
		return v;
	}

	private static boolean toast(String text) {
		// String.valueOf turns a missing toast into "null", so the check stays false until a
		// matching toast appears.
		return await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(text), 10000);
	}

	@Test
	public void webPageOfOwnNews() throws Exception {
		String mobile = "13800139101", img = postNews(mobile, "停水通知");
		FindListActivity page = openNews(startMain(), "停水通知");
		WebView web = (WebView) page.findViewById(R.id.findlist_web);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&area=110108&userid=0&loginkey="));
		// As a guest, the edit item stays hidden and tapping 收藏 opens the login screen instead of
		// collecting.
		assertFalse(more(page, R.id.findlist_more_bianji).isShown());
		assertEquals("收藏", more(page, R.id.findlist_more_collect).getText().toString());
		LoginActivity login = next(LoginActivity.class);
		// The page finishes on back, while the login screen stays open and is used next.
		page.findViewById(R.id.findlist_back).performClick();
		assertTrue(page.isFinishing());
		Activity again = AppTestSupport.loginBySms(login, mobile);

		page = openNews(again, "停水通知");
		web = (WebView) page.findViewById(R.id.findlist_web);
		String url = shadowOf(web).getLastLoadedUrl();
		// After login the URL carries the real user id and login key.
		assertTrue(url.matches("http://m\\.portal\\.example/m/news/newsview\\.jsp\\?newsid=\\d+&area=110108&userid=\\d+&loginkey=\\w+"));
		more(page, R.id.findlist_more_collect);
		assertTrue(toast("收藏成功"));
		// The collect item toggles: its label becomes 取消收藏, and a second tap removes the
		// collection.
		assertEquals("取消收藏", more(page, R.id.findlist_more_collect).getText().toString());
		assertTrue(toast("取消成功"));
		more(page, R.id.findlist_more_reweet);
		assertTrue(toast("分享成功"));
		more(page, R.id.findlist_more_liulanqi);
		Intent view = AppTestSupport.lastStarted();
		// The external browser gets the page URL cut before &userid, so the user id and login key
		// are not passed on.
		assertEquals(Intent.ACTION_VIEW + " " + url.substring(0, url.indexOf("&userid")), view.getAction() + " " + view.getData());

		// The shadow hit test makes the long press land on the posted image, so the page offers to
		// save it.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, img));
		shadowOf(web).getOnLongClickListener().onLongClick(web); // Robolectric's WebView gives a long press no provider
		ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_save).performClick();
		assertTrue(toast("图片已保存至"));

		more(page, R.id.findlist_more_bianji);
		BianJiActivity editor = next(BianJiActivity.class);
		// For own news the edit item is shown; it opens the editor with the news id taken from the
		// URL and closes the page.
		assertTrue(page.isFinishing());
		assertEquals(url.replaceAll(".*newsid=(\\d+).*", "$1"), editor.getIntent().getStringExtra("newsid"));
	}

	/** 收藏 asks a guest to log in; back on the page after logging in, 收藏 collects. */
	@Test
	public void collectAfterLoggingInFromThePrompt() throws Exception {
		String mobile = "13800139102";
		postNews(mobile, "停电通知");
		FindListActivity page = openNews(startMain(), "停电通知");
		more(page, R.id.findlist_more_collect);
		// Pause and resume play the page losing and regaining the foreground while the login
		// screen is shown; the collect that follows must then see the login.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(page);
		AppTestSupport.loginBySms(next(LoginActivity.class), mobile);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(page);
		more(page, R.id.findlist_more_collect);
		assertTrue(toast("收藏成功"));
	}
}
