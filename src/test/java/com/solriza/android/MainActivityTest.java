/*
 * Robolectric tests of the start flow and the main activity against the stub server. No location
 * arrives from AMap here, so tests either rely on the stored or default area or call
 * onLocationChanged directly. Screen changes are checked through the started-intent queue, and
 * popups through the latest PopupWindow. Logged-in tests create a fresh account through the SMS
 * login, so each test uses its own mobile number to keep server state apart.
 */
package com.solriza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.solriza.android.bean.TopicBean;
import com.solriza.android.findaction.FindFragment;
import com.solriza.android.findaction.FindListActivity;
import com.solriza.android.hxactivity.ContactlistActivity;
import com.solriza.android.login.LoginActivity;
import com.solriza.android.login.WelcomeActivity;
import com.solriza.android.meaction.SettingYiJianActivity;
import com.solriza.android.nearbaraction.SolriZaActivity;
import com.solriza.android.nearchataction.UserInfoActivity;
import com.solriza.android.tools.SharedUtils;
import com.solriza.android.tuwen.BianJiActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import stubserver.StubServer;

/** The start and the main screen: guide pages, tabs, title bar, location, the area popup, the right menu, deep links. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Before
	public void setUp() {
		AppTestSupport.startServer();
		AppTestSupport.deviceAsInstalled();
		// A static field, set before any MainActivity is built in the test.
		MainActivity.isMyLocation = true;
	}

	/** A location fix, as AMap would hand it to MainActivity's listener (here AMap answers with no fix). */
	private static void fix(MainActivity main, double lat, double lng) {
		AMapLocation loc = new AMapLocation("gps");
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		main.onLocationChanged(loc);
		// Gives the work started by the new location 1.5 s to finish, since nothing signals when
		// it is done.
		AppTestSupport.settle(1500);
	}

	private static String title(MainActivity main) {
		return ((TextView) main.findViewById(R.id.main_location)).getText().toString();
	}

	/** AMap answers with no fix: the main screen shows the area of the stored or default coordinates (上地东里). */
	private static MainActivity located(MainActivity main) {
		// Both the title and the stored area must show the place, so a test continues only after
		// the area has been saved.
		assertTrue(AppTestSupport.await(() -> "上地东里".equals(title(main))
				&& new SharedUtils(main, "login").getArea().contains("上地东里"), 10000));
		return main;
	}

	/** Logs in as a new user (who passes the profile screen) and shows the main screen with its area. */
	private static MainActivity loggedIn(String mobile) {
		Activity info = AppTestSupport.loginBySms(Robolectric.buildActivity(LoginActivity.class).setup().get(), mobile);
		// The login opens a profile screen, and its back button leads on to the main screen.
		info.findViewById(R.id.me_info_back).performClick();
		return located(AppTestSupport.next(MainActivity.class));
	}

	/** Taps an item of the popup the main screen shows now. */
	private static void tapPopup(MainActivity main, int button, int item) {
		main.findViewById(button).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(item).performClick();
		// Each popup item must dismiss the popup as part of its action.
		assertFalse(pop.isShowing());
	}

	@Test
	public void startShowsGuideOnFirstRunThenMainScreen() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.view_pager);
		View comein = welcome.findViewById(R.id.comein);
		// The guide has four pages, and the enter button is not visible on the third.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		assertTrue(comein.getVisibility() != View.VISIBLE);
		pager.setCurrentItem(3);
		comein.performClick();
		located(AppTestSupport.next(MainActivity.class));

		// The second start remembers that the guide was seen: no pager is inflated, and the
		// welcome screen finishes into the main screen.
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertNull(welcome.findViewById(R.id.view_pager));
		assertTrue(welcome.isFinishing());
		AppTestSupport.next(MainActivity.class);
	}

	@Test
	public void mainScreenTabsTitleAndLocation() {
		MainActivity main = located(Robolectric.buildActivity(MainActivity.class).setup().get());
		// With no location from AMap the failure toast shows, while the default area still fills
		// the title.
		assertTrue(ShadowToast.showedToast("定位失败,请检查网络"));
		main.onLocationChanged(null); // a callback without a location is a failed fix too

		main.findViewById(R.id.tab_nearchat).performClick();
		AppTestSupport.next(LoginActivity.class);
		// A guest tapping the chat tab is sent to login, and the checked tab stays on tab_solriza.
		assertEquals(R.id.tab_solriza, ((android.widget.RadioGroup) main.findViewById(R.id.main_tab)).getCheckedRadioButtonId());
		main.findViewById(R.id.tab_find).performClick();
		AppTestSupport.settle(300);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.frame_cotent) instanceof FindFragment);
		assertEquals("上地东里", title(main));
		assertEquals(View.GONE, main.findViewById(R.id.btn_edit).getVisibility());

		// No active network plus a connectivity broadcast makes the app show its no-network toast.
		shadowOf(main.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		AppTestSupport.settle(100);
		assertTrue(ShadowToast.showedToast("网络暂时不可用，请设置网络"));

		// The first back press does not finish the activity; the second one exits.
		main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertFalse(main.isFinishing());
		// The SecurityManager lets everything through except exit, which it turns into an
		// exception carrying the status. System.exit(0) from the second back press then ends the
		// call without stopping the test JVM, and finally removes the manager again.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(main.isFinishing());
	}

	/** Logged in, 近聊 and 我 open; two hours after the last login, the next location fix logs in again silently. */
	@Test
	public void loggedInTabsAndSilentLoginAfterTwoHours() {
		MainActivity main = loggedIn("13955200011");
		main.findViewById(R.id.tab_nearchat).performClick();
		assertEquals("近聊", title(main));
		main.findViewById(R.id.btn_at).performClick();
		AppTestSupport.next(ContactlistActivity.class);
		main.findViewById(R.id.tab_me).performClick();
		assertEquals("我", title(main));
		SharedUtils s = new SharedUtils(main, "login");
		String key = s.getLoginkey();
		// Moves the last login three hours back (10,800,000 ms), past the two-hour mark.
		s.setPassTime(System.currentTimeMillis() - 3 * 60 * 60 * 1000);
		main.findViewById(R.id.tab_solriza).performClick();
		fix(main, 39.995, 116.47);
		assertEquals("望京西园", title(main));
		// A changed login key and a fresh pass time show that the silent login ran.
		assertTrue(AppTestSupport.await(() -> !key.equals(s.getLoginkey()), 5000));
		assertTrue(System.currentTimeMillis() - s.getPassTime() < 60000);
	}

	@Test
	public void areaPopupSwitchesArea() throws Exception {
		MainActivity main = loggedIn("13955200012");
		SharedUtils s = new SharedUtils(main, "login");
		get("http://m.service.example/app/1.3/userupdate.jsp?userid=" + s.getUserid() + "&loginkey=" + s.getLoginkey()
				+ "&homearea=110108&homexqid=1006&homexqname=%E4%B8%AD%E5%85%B3%E6%9D%91%E5%B0%8F%E5%8C%BA"
				+ "&workarea=110105&workxqid=0&workxqname=%E6%9C%9D%E9%98%B3%E5%8C%BA");
		// The profile update above set home and work areas on the server. The home item shows the
		// home xiaoqu as the title and stores it as the other area. The work item does the same
		// with the work district and its coordinates, and the local item returns to the located
		// area.
		tapPopup(main, R.id.btn_location, R.id.pop_lifezone);
		assertTrue(AppTestSupport.await(() -> "中关村小区".equals(title(main)), 5000));
		assertTrue(s.getOthArea().contains("\"xiaoquid\":\"1006\""));
		tapPopup(main, R.id.btn_location, R.id.pop_workzone);
		assertEquals("朝阳区", title(main));
		assertEquals(39.921489, s.getLatOther(), 1e-6);
		tapPopup(main, R.id.btn_location, R.id.pop_mlocal);
		located(main);

		tapPopup(main, R.id.btn_location, R.id.pop_mnear);
		MyNearActivity near = AppTestSupport.next(MyNearActivity.class);
		ListView xq = (ListView) near.findViewById(R.id.mynear_xq_list);
		assertTrue(AppTestSupport.await(() -> xq.getAdapter().getCount() > 1, 5000));
		// Picking a nearby xiaoqu closes the list, and the main screen takes its name once the
		// server answers.
		xq.performItemClick(null, 1, 1);
		assertTrue(near.isFinishing());
		assertTrue(AppTestSupport.await(() -> "上地西里".equals(title(main)), 5000));
		assertEquals(View.GONE, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_changecity).getVisibility());

		// ChangeCityActivity has no way in (its popup row stays hidden): started directly
		ChangeCityActivity city = Robolectric.buildActivity(ChangeCityActivity.class).setup().get();
		((EditText) city.findViewById(R.id.changecity_edt)).setText("州");
		ListView list = (ListView) city.findViewById(R.id.changecity_list);
		// Typing one character filters the city list; the first match is picked, becomes the main
		// title, and its latitude is stored as the other area.
		assertEquals("广州市", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		assertTrue(AppTestSupport.await(() -> "广州市".equals(title(main)), 5000));
		assertEquals(23.125178, s.getLatOther(), 1e-6);
	}

	@Test
	public void rightMenuOpensEachScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A guest choosing the topic item is sent to login first.
		tapPopup(main, R.id.btn_edit, R.id.right_huati);
		AppTestSupport.next(LoginActivity.class);

		main = loggedIn("13955200013");
		tapPopup(main, R.id.btn_edit, R.id.right_huati);
		TopicNewActivity topic = AppTestSupport.next(TopicNewActivity.class);
		assertTrue(AppTestSupport.texts(topic.findViewById(android.R.id.content)).containsAll(
				java.util.Arrays.asList("发布动态", "发布")));
		tapPopup(main, R.id.btn_edit, R.id.right_fabuzixun);
		BianJiActivity news = AppTestSupport.next(BianJiActivity.class);
		// News and activity posting share the editor; only the intent extras tell them apart.
		assertTrue(news.getIntent().getBooleanExtra("isfabu", false) && !news.getIntent().hasExtra("isparty"));
		tapPopup(main, R.id.btn_edit, R.id.right_huodong);
		assertTrue(AppTestSupport.next(BianJiActivity.class).getIntent().getBooleanExtra("isparty", false));
		tapPopup(main, R.id.btn_edit, R.id.right_reback);
		AppTestSupport.next(SettingYiJianActivity.class);
		tapPopup(main, R.id.btn_edit, R.id.right_share);
		AppTestSupport.settle(200);
		// Sharing opens no screen; it only shows a toast after a short settle.
		assertTrue(ShadowToast.showedToast("分享成功"));
	}

	private static Intent link(String json) {
		// The JSON is appended raw to the path of the app's custom scheme.
		return new Intent(Intent.ACTION_VIEW, Uri.parse("solriza://app/" + json));
	}

	@Test
	public void deepLinkOpensItsScreen() throws Exception {
		get("http://m.appsite.example/app/1.3/randpwd.jsp?mobile=13955200014");
		// Creates the account directly over HTTP to get a user id for the link.
		String user = JSON.parseObject(get("http://m.appsite.example/app/1.3/login.jsp?mobile=13955200014&password="
				+ StubServer.smsCode("13955200014"))).getString("userid");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, link("{\"action\":\"userview\",\"userid\":\"" + user + "\"}"))
				.setup().get();
		// A userview link finishes the main screen at once and opens the profile, which shows the
		// mobile masked.
		assertTrue(main.isFinishing());
		UserInfoActivity info = AppTestSupport.next(UserInfoActivity.class);
		assertTrue(AppTestSupport.await(() -> AppTestSupport.texts(info.findViewById(android.R.id.content)).contains("139****0014"), 5000));
		// a user the server does not know: the page stays open without a profile
		Robolectric.buildActivity(MainActivity.class, link("{\"action\":\"userview\",\"userid\":\"999999\"}")).setup();
		UserInfoActivity unknown = AppTestSupport.next(UserInfoActivity.class);
		// For an unknown id the loading dialog closes and the page stays open.
		assertTrue(AppTestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
		assertFalse(unknown.isFinishing());

		Robolectric.buildActivity(MainActivity.class, link("{\"action\":\"topicview\",\"area\":\"110108\",\"infoid\":\"7\","
				+ "\"xiaoquid\":\"1001\",\"infotype\":\"01\"}")).setup();
		TopicBean t = (TopicBean) AppTestSupport.next(SolriZaActivity.class).getIntent().getSerializableExtra("topicbean");
		// The link's area, infoid, xiaoquid and infotype become the TopicBean's area code, topic
		// id, xiaoqu id and topic type.
		assertEquals("110108/7/1001/01", t.getAreacode() + "/" + t.getTopicid() + "/" + t.getXiaoquid() + "/" + t.getTopictype());

		Robolectric.buildActivity(MainActivity.class, link("{\"action\":\"webview\",\"url\":\"http://m.community.example/m/n.jsp?a=1&amp;b=2\","
				+ "\"area\":\"1101\",\"infoid\":\"9\",\"infotype\":\"07\",\"title\":\"标题\"}")).setup();
		Intent web = AppTestSupport.next(FindListActivity.class).getIntent();
		// HTML-escaped ampersands in the link URL are unescaped before the page gets it, and such
		// links come with collecting enabled.
		assertEquals("http://m.community.example/m/n.jsp?a=1&b=2", web.getStringExtra("url"));
		assertTrue(web.getBooleanExtra("iscollect", false));

		MainActivity list = Robolectric.buildActivity(MainActivity.class,
				link("{\"action\":\"topiclist\",\"area\":\"440106\",\"xiaoquid\":\"0\"}")).setup().get();
		// A topiclist link keeps the main screen open and switches it to the linked area.
		assertFalse(list.isFinishing());
		assertTrue(AppTestSupport.await(() -> "天河区".equals(title(list)), 5000));
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole body as UTF-8; readAllBytes needs Java 9 or later.
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
