/*
 * Tests the 我 tab as a user logged in by SMS on the stub server. login() and meTab() take a fresh
 * number through the real login screens. call() posts to the server's pages with the stored login,
 * creating the topics, replies, favourites and parties that the screens then count. drag() sends
 * gestures, offline() breaks every connection for one step, and find() searches view trees.
 * Markers records each marker added to the map while the real call still runs, so the location
 * test can read titles and positions. Each test uses its own number, so the accounts never share
 * counts.
 */
package com.solriza.android.meaction;

import static com.solriza.android.AppTestSupport.await;
import static com.solriza.android.AppTestSupport.lastStarted;
import static com.solriza.android.AppTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.solriza.android.AppTestSupport;
import com.solriza.android.MainActivity;
import com.solriza.android.R;
import com.solriza.android.bean.TopicBean;
import com.solriza.android.findaction.FindListActivity;
import com.solriza.android.iviews.PullToRefreshView;
import com.solriza.android.iviews.UIPopwindowPhoto;
import com.solriza.android.login.LoginActivity;
import com.solriza.android.nearbaraction.SolriZaActivity;
import com.solriza.android.tools.SharedUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The 我 tab from the start, as a user logged in by SMS: the tab, the profile editors, my lists, my location, settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MeTabTest.Markers.class, instrumentedPackages = "com.amap.api.maps")
public class MeTabTest {
	/** Sees the markers the app puts on the map (nothing is drawn under Robolectric); the map still gets them. */
	@Implements(AMap.class)
	public static class Markers {
		/**
		 * Static, so it collects markers across tests; readers use only the last entry.
		 */
		static final List<MarkerOptions> ADDED = new ArrayList<>();
		@RealObject
		AMap real;

		@Implementation
		protected Marker addMarker(MarkerOptions o) {
			ADDED.add(o);
			return reflector(Real.class, real).addMarker(o);
		}

		@ForType(AMap.class)
		interface Real {
			@Direct
			Marker addMarker(MarkerOptions o);
		}
	}

	/** The app from its start: the 我 tab asks for a login; a new user lands on the profile editor. */
	static MeInfoActivity login(String mobile) {
		AppTestSupport.startServer();
		AppTestSupport.deviceAsInstalled();
		// Waits until the stored area holds a xiaoquid, meaning the start-up location step has
		// finished, before the 我 tab is used.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(await(() -> new SharedUtils(main, "login").getArea().contains("xiaoquid"), 10000));
		main.findViewById(R.id.tab_me).performClick();
		// The cast holds only for a new user, whose SMS login lands on the profile editor.
		return (MeInfoActivity) AppTestSupport.loginBySms(next(LoginActivity.class), mobile);
	}

	/** Logs a new user in, leaves the profile editor and opens the 我 tab. */
	static MainActivity meTab(String mobile) {
		MeInfoActivity info = login(mobile);
		info.findViewById(R.id.me_info_back).performClick();
		// The editor is destroyed by hand after its back button, so its teardown has run before
		// the main screen is taken.
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(info);
		MainActivity main = next(MainActivity.class);
		main.findViewById(R.id.tab_me).performClick();
		// "我的近吧(0)" shows that the tab has loaded the new user's counts.
		assertTrue(await(() -> shown(main).contains("我的近吧(0)"), 5000));
		return main;
	}

	static String shown(Activity a) {
		// Visible texts joined with "|", so an assertion can check neighbouring labels and values
		// as one substring, e.g. "性别|女".
		return String.join("|", AppTestSupport.texts(a.getWindow().getDecorView()));
	}

	/** Test setup only: posts to the server's page as the logged-in user. */
	static String call(Activity a, String page, String params) {
		SharedUtils s = new SharedUtils(a, "login");
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://m.community.example/app/1.3/" + page).openConnection();
			c.setDoOutput(true);
			// The stored userid and loginkey come first; params are sent as given, so callers pass
			// them already in form shape.
			c.getOutputStream().write(("userid=" + s.getUserid() + "&loginkey=" + s.getLoginkey() + "&" + params).getBytes("UTF-8"));
			return new String(c.getInputStream().readAllBytes(), "UTF-8");
		} catch (IOException e) {
			// An I/O failure becomes an AssertionError so callers needn't declare it.
			throw new AssertionError(e);
		}
	}

	static void drag(View v, float... ys) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			// The same DOWN, MOVE, UP pattern as in SharedViewsTest, but at x 10 and with steps
			// 200 ms apart.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 200, action, 10, ys[i], 0));
		}
	}

	static void assertShows(Activity a, String... parts) {
		for (String part : parts) {
			// Every part must appear; on failure the message shows the whole joined text.
			assertTrue(shown(a), shown(a).contains(part));
		}
	}

	static void saved(Activity editor, int button) {
		editor.findViewById(button).performClick();
		// The editor finishes only once its save goes through, so finishing within 5 s stands as
		// proof of the save.
		assertTrue(await(editor::isFinishing, 5000));
	}

	/** Takes a step with the network down (every connection fails) and waits for the toast that tells it. */
	static void offline(Runnable step) {
		// Kept so the real network comes back in finally, even when the step throws.
		ProxySelector network = ProxySelector.getDefault();
		int toasts = ShadowToast.shownToastCount();
		// Every URI is routed to a proxy on local port 9; with nothing listening there, every
		// connection fails.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			step.run();
			// Success means a new toast, counted from before the step.
			assertTrue(await(() -> ShadowToast.shownToastCount() > toasts, 5000));
		} finally {
			ProxySelector.setDefault(network);
		}
	}

	static <T extends View> T find(View v, Class<T> c) {
		// Children are searched only while v is not a match itself and is a group; the search is
		// depth-first, returns the first match in child order and gives null if there is none.
		for (int i = 0; !c.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if (t != null) {
				return t;
			}
		}
		return c.isInstance(v) ? c.cast(v) : null;
	}

	@Test
	public void meTabShowsMyCountsRefreshesOnPullAndOpensMyWebPages() {
		MainActivity main = meTab("13800161001");
		// A new user sees the masked number and all counts at zero.
		assertTrue(shown(main).contains("138****1001|我的位置|我的近吧(0)|我的评论(0)|我的收藏(0)|我参与的活动(0)"));
		call(main, "topicnew.jsp", "area=110108&title=t&content=c&topictype=A");
		// A pull down on the tab refreshes it, and the count picks up the topic created through
		// call.
		drag(main.findViewById(R.id.me_pulltorefresh), 100, 110, 200, 300, 300);
		assertTrue(await(() -> shown(main).contains("我的近吧(1)"), 5000));

		int[] rows = { R.id.my_memoney_rel, R.id.my_jingao_rel, R.id.my_shop_rel, R.id.my_order_rel, R.id.my_address_rel };
		// Each row's expected title and path; the query carries the stored area 110108 and
		// xiaoquid 1001.
		String[] pages = { "我的钱包 /m/user/mywallet.jsp", "我的近告 /m/nad/menu.jsp?area=110108&xiaoquid=1001",
				"我的店铺 /m/nshop/my_shop_index.jsp?area=110108&xiaoquid=1001",
				"我的订单 /m/nshop/order_list.jsp?area=110108&xiaoquid=1001", "收货地址管理 /m/user/addresslist.jsp" };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			FindListActivity web = next(FindListActivity.class);
			String url = shadowOf((WebView) web.findViewById(R.id.findlist_web)).getLastLoadedUrl();
			// Compared from "/m/" on, so the host part of the loaded URL doesn't matter.
			assertEquals(pages[i], ((TextView) web.findViewById(R.id.findlist_title)).getText() + " " + url.substring(url.indexOf("/m/")));
		}
	}

	@Test
	public void anExpiredLoginLogsInAgainAndARefusedOneLogsOut() {
		MainActivity main = meTab("13800161002");
		call(main, "topicnew.jsp", "area=110108&title=t&content=c&topictype=A");
		SharedUtils s = new SharedUtils(main, "login");
		PullToRefreshView pull = main.findViewById(R.id.me_pulltorefresh);
		// With a stale loginkey, the refresh logs in again with the stored password and stores a
		// new key, so the count still loads.
		s.setLoginkey("expired");
		pull.headerRefreshing();
		assertTrue(await(() -> shown(main).contains("我的近吧(1)"), 8000));
		assertFalse(s.getLoginkey().equals("expired"));

		s.setLoginkey("expired");
		// With the password wrong as well, the new login is refused: the app logs out (userid "0")
		// and starts LoginActivity.
		s.setPassword("000000");
		pull.headerRefreshing();
		assertTrue(await(() -> "0".equals(s.getUserid()), 8000));
		assertEquals(LoginActivity.class.getName(), lastStarted().getComponent().getClassName());
	}

	@Test
	public void typedProfileFieldsAreSavedAndShown() {
		MainActivity main = meTab("13800161003");
		main.findViewById(R.id.me_touxiang).performClick();
		MeInfoActivity info = next(MeInfoActivity.class);
		int[] rows = { R.id.me_info_mylocation, R.id.me_info_email_rel, R.id.me_info_myschool_rel, R.id.me_info_mygongsi_rel,
				R.id.me_info_autograph_rel, R.id.me_info_homepage_rel };
		// Typed in row order; the value from me_info_mylocation shows beside both 头像 and 昵称, and
		// on the 我 tab.
		String[] values = { "小明", "ming@mail.cn", "第一中学", "近邻公司", "你好", "http://ming.cn" };
		for (int i = 0; i < rows.length; i++) {
			info.findViewById(rows[i]).performClick();
			MeUpdateNameActivity edit = next(MeUpdateNameActivity.class);
			((EditText) edit.findViewById(R.id.me_update_name_ed)).setText(values[i]);
			saved(edit, R.id.me_update_name_baocun);
		}
		info.findViewById(R.id.me_info_qq_rel).performClick();
		UpdateThreeInfoActivity qq = next(UpdateThreeInfoActivity.class);
		((EditText) qq.findViewById(R.id.me_update_threeinfo_ed)).setText("0123");
		qq.findViewById(R.id.me_update_threeinfo_baocun).performClick();
		// "0123" is refused with a toast and the screen stays; "123456" is then saved.
		assertTrue(ShadowToast.showedToast("请输入正确的账户"));
		((EditText) qq.findViewById(R.id.me_update_threeinfo_ed)).setText("123456");
		saved(qq, R.id.me_update_threeinfo_baocun);
		info.findViewById(R.id.me_info_weixin_rel).performClick();
		UpdateThreeInfoActivity wx = next(UpdateThreeInfoActivity.class);
		((EditText) wx.findViewById(R.id.me_update_threeinfo_ed)).setText("ming_wx");
		saved(wx, R.id.me_update_threeinfo_baocun);

		// The pieces are checked one by one, since other rows sit between them.
		String[] expected = { "头像|小明|昵称|小明|", "|学校|第一中学|公司|近邻公司|",
				"|QQ|123456|微信|ming_wx|邮箱|ming@mail.cn|我的签名|你好|个人主页|http://ming.cn" };
		assertShows(info, expected);
		assertShows(main, "|小明|我的位置|");
		// Leaving the editor and opening a new one from the tab shows the same values, so they
		// outlive the first screen.
		saved(info, R.id.me_info_back);
		main.findViewById(R.id.me_touxiang).performClick();
		assertShows(next(MeInfoActivity.class), expected);
	}

	@Test
	public void chosenProfileFieldsAreSavedAndShown() {
		MeInfoActivity info = login("13800161004");
		info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(info.isFinishing());// only the back key leaves
		info.findViewById(R.id.me_info_gongzuo_rel).performClick();
		MyOccupationActivity job = next(MyOccupationActivity.class);
		ListView kinds = job.findViewById(R.id.activty_myoccupation_left);
		assertTrue(await(() -> kinds.getAdapter() != null && kinds.getAdapter().getCount() > 1, 5000));
		// Row 1 of the left list, then row 1 of the right list, picks the job shown below as "银行"
		// and closes the picker.
		kinds.performItemClick(null, 1, 1);
		((ListView) job.findViewById(R.id.activty_myoccupation_right)).performItemClick(null, 1, 1);
		assertTrue(await(job::isFinishing, 5000));

		info.findViewById(R.id.me_info_myxingbie_rel).performClick();
		// Each choice dialog saves when an option in it is tapped.
		ShadowDialog.getLatestDialog().findViewById(R.id.update_sex_nv).performClick();
		info.findViewById(R.id.me_info_myhunyin_rel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.update_hunyin_weihun).performClick();
		info.findViewById(R.id.me_info_shengri_rel).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based: 4 means May, so the birthday shows as "1990-05-01".
		date.updateDate(1990, 4, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		info.findViewById(R.id.me_info_guxiang_rel).performClick();
		MyHomeTownActivity home = next(MyHomeTownActivity.class);
		home.findViewById(R.id.linear_hometown).performClick();
		// A short idle lets the wheel picker appear before the drag.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Drags the third wheel up so it leaves the first county; the 3 s idle lets the wheel
		// settle.
		drag(home.findViewById(R.id.wheel3), 300, 250, 200, 150, 150);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// The result splits on spaces into province, city and county; the city stays "北京市" while
		// the county moves off "东城区".
		String[] place = ((TextView) home.findViewById(R.id.hometown_result)).getText().toString().split(" ");
		assertEquals("北京市", place[1]);
		assertFalse(place[2].equals("东城区"));
		saved(home, R.id.hometown_sure);

		int[] circles = { R.id.me_info_shemghuoquan_rel, R.id.me_info_gongzuoquan_rel };
		int[] lists = { R.id.mynear_sq_list, R.id.mynear_xq_list };
		for (int i = 0; i < 2; i++) {
			info.findViewById(circles[i]).performClick();
			MeUpdateQuanActivity near = next(MeUpdateQuanActivity.class);
			ListView list = near.findViewById(lists[i]);
			assertTrue(await(() -> list.getAdapter().getCount() > 0, 5000));
			if (i == 0) {// a save that fails is told, and the screen stays for another try
				// Offline, the tap shows a toast instead of saving.
				offline(() -> list.performItemClick(null, 0, 0));
				assertFalse(near.isFinishing());
			}
			// The same row, tapped again online, saves the first entry of each list.
			list.performItemClick(null, 0, 0);
		}
		// Built from the county chosen above; 海淀区 and 上地东里 are the first entries of the two lists.
		String expected = "性别|女|生日|1990-05-01|婚姻|未婚|故乡|" + place[2] + "|生活圈|海淀区|工作圈|上地东里|工作|银行|";
		assertTrue(shown(info), await(() -> shown(info).contains(expected), 5000));

		info.findViewById(R.id.me_info_back).performClick();
		MainActivity main = next(MainActivity.class);
		main.findViewById(R.id.tab_me).performClick();
		assertTrue(await(() -> shown(main).contains("我的近吧(0)"), 5000));
		main.findViewById(R.id.me_touxiang).performClick();
		// A new editor opened from the tab shows the same values.
		assertTrue(shown(next(MeInfoActivity.class)).contains(expected));
	}

	@Test
	public void tagsInterestsAndAvatarAreSavedAndShown() {
		MainActivity main = meTab("13800161005");
		main.findViewById(R.id.me_touxiang).performClick();
		MeInfoActivity info = next(MeInfoActivity.class);
		int[] rows = { R.id.me_info_label_rel, R.id.me_info_xingqu_rel };
		// Two entries are added to each list, then the first one shown is tapped and confirmed for
		// removal: labels keep "读书" and interests keep "电影".
		String[][] added = { { "跑步", "读书" }, { "爬山", "电影" } };
		for (int i = 0; i < 2; i++) {
			info.findViewById(rows[i]).performClick();
			MyAddLableActivity tags = next(MyAddLableActivity.class);
			for (String tag : added[i]) {
				tags.findViewById(R.id.me_label_add).performClick();
				AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
				find(ask.getWindow().getDecorView(), EditText.class).setText(tag);
				ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				// A short settle after each dialog lets the flow layout rebuild before the next
				// step.
				AppTestSupport.settle(50);
			}
			find(tags.findViewById(R.id.flowlayout), TextView.class).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppTestSupport.settle(50);
			saved(tags, R.id.me_label_ok);
		}
		String expected = "|兴趣|电影|标签|读书|";

		// External storage is marked mounted before the photo popup opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		info.findViewById(R.id.me_info_infoheader).performClick();
		Intent pick = lastStarted();
		UIPopwindowPhoto photo = Robolectric.buildActivity(UIPopwindowPhoto.class, pick).setup().get();
		photo.findViewById(R.id.selectphotomode_photo).performClick();
		Intent camera = lastStarted();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		Bitmap taken = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		// The camera's result goes to the popup, then the popup's own result goes to the editor,
		// in the order the system would pass them back.
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", taken));
		shadowOf(info).receiveResult(pick, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
		assertTrue(await(() -> ShadowToast.showedToast("保存成功"), 5000));
		// The avatar checked is the one on the 我 tab, which must pick up the upload: a 150 px
		// picture gives a 50 px width.
		View avatar = main.findViewById(R.id.iv_me_infoheader);
		// the app keeps a third of the picture's side
		assertTrue(await(() -> avatar.getBackground() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getBackground()).getBitmap().getWidth() == 50, 5000));

		assertTrue(shown(info), shown(info).contains(expected));
		saved(info, R.id.me_info_back);
		main.findViewById(R.id.me_touxiang).performClick();
		assertTrue(shown(next(MeInfoActivity.class)).contains(expected));
	}

	@Test
	public void myListsPageRefreshAndDelete() {
		MainActivity main = meTab("13800161006");
		// The topics page holds 10 rows, so 13 entries need a second page; the topics, reply,
		// favourite and party set every count on the tab.
		for (int i = 1; i <= 11; i++) {
			call(main, "topicnew.jsp", "area=110108&title=话题" + i + "&content=内容&topictype=A");
		}
		String topic = JSON.parseObject(call(main, "topicnew.jsp", "area=110108&title=被回复&content=x&topictype=A")).getString("topicid");
		call(main, "replynew.jsp", "topicid=" + topic + "&area=110108&content=我的回复&toreplyid=0");
		call(main, "favnew.jsp", "infotype=06&infoid=" + topic + "&area=110108");
		call(main, "partyedit.jsp", "area=110108&title=聚会&content=来&partytype=A");
		drag(main.findViewById(R.id.me_pulltorefresh), 100, 110, 200, 300, 300);
		assertTrue(await(() -> shown(main).contains("我的近吧(13)|我的评论(1)|我的收藏(1)|我参与的活动(1)"), 5000));

		main.findViewById(R.id.me_mytopic_rel).performClick();
		IMyTopicActivity mine = next(IMyTopicActivity.class);
		ListView topics = mine.findViewById(R.id.lv_mytopic);
		// The first page shows 10 rows; scrolling to row 9 and pulling up loads the remaining 3.
		assertTrue(await(() -> topics.getAdapter().getCount() == 10, 5000));
		topics.setSelection(9);
		AppTestSupport.settle(100);
		drag(mine.findViewById(R.id.mytopic_pull), 400, 390, 300, 100, 100);
		assertTrue(await(() -> topics.getAdapter().getCount() == 13, 5000));
		// Row 1 opens the replied-to topic, and its id arrives in the TopicBean extra.
		topics.performItemClick(null, 1, 1);
		Intent open = lastStarted();
		assertEquals(SolriZaActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(topic, ((TopicBean) open.getSerializableExtra("topicbean")).getTopicid());
		// After the delete the list reloads a first page of 10, and the tab's topic count drops to
		// 12.
		deleteFirstRow(mine, R.id.mytopic_del, topics, "删除成功", 10);
		assertTrue(await(() -> shown(main).contains("我的近吧(12)"), 5000));

		int[] rows = { R.id.my_mecanyuhuati_rel, R.id.me_mycollect_rel };
		int[][] ids = { { R.id.canyu_huati_del, R.id.lv_canyu_huati }, { R.id.mycollect_del2, R.id.lv_mycollect2 } };
		String[] done = { "删除成功", "取消成功" };
		List<Class<? extends Activity>> screens = List.of(IMyCanYuHuaTiActivity.class, IMyCollectActivity2.class);
		for (int i = 0; i < 2; i++) {
			main.findViewById(rows[i]).performClick();
			Activity list = next(screens.get(i));
			ListView lv = list.findViewById(ids[i][1]);
			// Each list holds only the entry made through the reply or the favourite on the 被回复
			// topic; deleting it empties the list, each with its own toast.
			assertTrue(await(() -> lv.getAdapter().getCount() == 1 && shown(list).contains("被回复"), 5000));
			deleteFirstRow(list, ids[i][0], lv, done[i], 0);
		}
		// Replies and favourites drop to 0; the party count stays at 1.
		assertTrue(await(() -> shown(main).contains("我的近吧(12)|我的评论(0)|我的收藏(0)|我参与的活动(1)"), 5000));

		main.findViewById(R.id.my_canyuparty_rel).performClick();
		IMyCanyuPartyActivity parties = next(IMyCanyuPartyActivity.class);
		ListView lv = parties.findViewById(R.id.lv_myparty);
		assertTrue(await(() -> shown(parties).contains("|聚会|来|"), 5000));
		// The row view is passed because the party list reads it on a click; the party opens in
		// FindListActivity with iscollect set.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertTrue(next(FindListActivity.class).getIntent().getBooleanExtra("iscollect", false));
	}

	/** The delete button shows a box on each row; with the first row ticked, it deletes that row. */
	static void deleteFirstRow(Activity list, int del, ListView lv, String done, int left) {
		list.findViewById(del).performClick();
		// Waits until rows exist and the box on row 0 is shown, as the list may still be loading.
		assertTrue(await(() -> lv.getChildCount() > 0 && lv.getChildAt(0).findViewById(R.id.nearbaritem_check).isShown(), 5000));
		lv.getChildAt(0).findViewById(R.id.nearbaritem_check).performClick();
		list.findViewById(del).performClick();
		// The toast and the remaining count must both hold within 5 s.
		assertTrue(await(() -> ShadowToast.showedToast(done) && lv.getAdapter().getCount() == left, 5000));
	}

	@Test
	public void myLocationMarksMyPlace() {
		MainActivity main = meTab("13800161007");
		SharedUtils s = new SharedUtils(main, "login");
		main.findViewById(R.id.rel_mylocation).performClick();
		MyLocationActivity map = next(MyLocationActivity.class);
		// A 600 ms idle lets the screen add its marker.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		MarkerOptions mark = Markers.ADDED.get(Markers.ADDED.size() - 1);
		// The latest marker carries the xiaoqu name "上地东里" and sits at the stored latitude and
		// longitude.
		assertEquals("上地东里", mark.getTitle());
		assertEquals(s.getLat(), mark.getPosition().latitude, 1e-6);
		assertEquals(s.getLon(), mark.getPosition().longitude, 1e-6);
		map.findViewById(R.id.to_mylocation).performClick();
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		// Recentring adds a marker at the same position.
		assertEquals(mark.getPosition(), Markers.ADDED.get(Markers.ADDED.size() - 1).getPosition());
	}

	@Test
	public void settingsNotificationsFeedbackAboutAndLogout() {
		MainActivity main = meTab("13800161008");
		main.findViewById(R.id.me_settings).performClick();
		MeSettingsActivity settings = next(MeSettingsActivity.class);
		// deliverClick reports whether a notification click is taken; the test uses it to probe
		// each setting.
		PushAgent push = PushAgent.getInstance(settings);
		UMessage note = new UMessage("{\"action\":\"userview\",\"userid\":\"1\"}");

		settings.findViewById(R.id.me_settings_newinfo_rel).performClick();
		SettingNewInfoActivity notify = next(SettingNewInfoActivity.class);
		// The first tap turns notifications off: clicks are refused and the quiet-hours row is
		// disabled. A second tap brings both back.
		notify.findViewById(R.id.settings_newinfo_xiangq_btn).performClick();
		assertFalse(push.deliverClick(note));
		assertFalse(notify.findViewById(R.id.settings_newinfo_darao_rel).isEnabled());
		notify.findViewById(R.id.settings_newinfo_xiangq_btn).performClick();
		assertTrue(push.deliverClick(note));
		notify.findViewById(R.id.settings_newinfo_darao_rel).performClick();
		NewInfoGongNeng quiet = next(NewInfoGongNeng.class);
		quiet.findViewById(R.id.newinfo_gongneng_open_rel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_newinfo_no).performClick();// not confirmed: nothing changes
		quiet.findViewById(R.id.newinfo_gongneng_back).performClick();
		notify.findViewById(R.id.settings_newinfo_darao_rel).performClick();
		quiet = next(NewInfoGongNeng.class);
		// After the dialog was declined, quiet hours are still off.
		assertTrue(quiet.findViewById(R.id.newinfo_gongneng_over_img).isShown());
		quiet.findViewById(R.id.newinfo_gongneng_open_rel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_newinfo_yes).performClick();
		// Confirmed, quiet all day: clicks are refused.
		assertFalse(push.deliverClick(note));
		assertTrue(quiet.findViewById(R.id.newinfo_gongneng_open_img).isShown());
		// Turning quiet hours off lets clicks through again; each one starts MainActivity, which
		// next takes so that later reads of started screens stay in step.
		quiet.findViewById(R.id.newinfo_gongneng_over_rel).performClick();
		assertTrue(push.deliverClick(note));
		next(MainActivity.class);// the notification opens the app
		assertTrue(quiet.findViewById(R.id.newinfo_gongneng_over_img).isShown());
		quiet.findViewById(R.id.newinfo_gongneng_open_rel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_newinfo_yes).performClick();
		quiet.findViewById(R.id.newinfo_gongneng_time_rel).performClick();// quiet at night only: push comes again
		assertTrue(push.deliverClick(note));
		next(MainActivity.class);
		quiet.findViewById(R.id.newinfo_gongneng_over_rel).performClick();// always: no quiet hours left
		// The quiet window is stored in the "umeng_push" preferences as start-end; "0:0-0:0" means
		// none.
		assertEquals("0:0-0:0", quiet.getSharedPreferences("umeng_push", Context.MODE_PRIVATE).getString("no_disturb", ""));

		SharedUtils s = new SharedUtils(main, "login");
		settings.findViewById(R.id.me_settings_yijian_rel).performClick();
		WebView feedback = next(SettingYiJianActivity.class).findViewById(R.id.settings_yijian_web);
		// The feedback page gets the stored userid, loginkey, area and xiaoquid in its query.
		assertEquals("https://m.service.example/m/user/feedback.jsp?userid=" + s.getUserid() + "&loginkey=" + s.getLoginkey()
				+ "&area=110108&xiaoquid=1001", shadowOf(feedback).getLastLoadedUrl());
		settings.findViewById(R.id.me_settings_about_rel).performClick();
		assertTrue(shown(next(SettingAboutSolriZaActivity.class)).contains("当前版本：1.0"));

		// Logging out resets userid to "0", finishes settings and opens LoginActivity; afterwards
		// the 我 tab sends the user to login again, even after switching tabs.
		settings.findViewById(R.id.me_settings_exit).performClick();
		assertEquals("0", s.getUserid());
		assertTrue(settings.isFinishing());
		next(LoginActivity.class);
		main.findViewById(R.id.tab_solriza).performClick();
		main.findViewById(R.id.tab_me).performClick();
		next(LoginActivity.class);
	}
}
