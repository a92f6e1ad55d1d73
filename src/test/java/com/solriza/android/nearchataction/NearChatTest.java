/*
 * Runs the 近聊 tab's screens against the stub server: the tab with its group and private
 * conversations, the chat screen, contacts and user profiles. Each test signs a new user in by SMS
 * from the chat tab, which leaves the profile form open, and mainScreen or chatTab goes back from
 * it to the located main screen. Other users are made directly on the server through get, other
 * and avatar. Their messages go through EMChatManager by switching the current chat user to the
 * sender and back. list, title, rows and tap find views by id and drive lists by their visible
 * texts.
 */
package com.solriza.android.nearchataction;

import static com.solriza.android.AppTestSupport.await;
import static com.solriza.android.AppTestSupport.deviceAsInstalled;
import static com.solriza.android.AppTestSupport.lastStarted;
import static com.solriza.android.AppTestSupport.loginBySms;
import static com.solriza.android.AppTestSupport.next;
import static com.solriza.android.AppTestSupport.startServer;
import static com.solriza.android.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.solriza.android.AppTestSupport;
import com.solriza.android.MainActivity;
import com.solriza.android.R;
import com.solriza.android.dao.ChatGroupDao;
import com.solriza.android.findaction.FindListActivity;
import com.solriza.android.hxactivity.ContactlistActivity;
import com.solriza.android.hxdb.UserDao2;
import com.solriza.android.hxutils.DemoHXSDKHelper;
import com.solriza.android.hxutils.HXSDKHelper;
import com.solriza.android.login.LoginActivity;
import com.solriza.android.nearbaraction.NewSolriZaUserListActivity;
import com.solriza.android.tools.SharedUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Year;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** The 近聊 tab's screens, each from the app's start as a logged-in user: the chat tab, the chat screen, contacts, profiles. */
@RunWith(RobolectricTestRunner.class)
public class NearChatTest {
	/**
	 * Ignores every outcome: the tests check the chat calls' effects through the screens instead.
	 */
	private static final EMCallBack NONE = new EMCallBack() {
		public void onSuccess() {
		}

		public void onError(int code, String error) {
		}

		public void onProgress(int progress, String status) {
		}
	};

	/** The main screen, located: AMap answers with no fix, so the app takes the default place, 上地东里, as its area. */
	static MainActivity located(MainActivity main) {
		SharedUtils prefs = new SharedUtils(main, "login");
		// Both the title and the stored area must show 上地东里 before the screen counts as located.
		assertTrue(await(() -> title(main, R.id.main_location).equals("上地东里") && prefs.getArea().contains("上地东里"), 10000));
		return main;
	}

	/** Starts the app and logs in by SMS from the 近聊 tab as a new user of 上地东里; answers the profile form that opens. */
	static Activity login(String mobile) {
		// The same start as Nearbar.launch, so the main screen's first requests reach the server.
		startServer();
		deviceAsInstalled();
		MainActivity.isMyLocation = true;
		MainActivity main = located(Robolectric.buildActivity(MainActivity.class).setup().get());
		// The chat tab needs a user, so this tap opens the login screen.
		main.findViewById(R.id.tab_nearchat).performClick();
		// For a new mobile, loginBySms returns the profile form that the app opens after sign-in.
		return loginBySms(next(LoginActivity.class), mobile);
	}

	/** From the profile form back to the main screen. */
	static MainActivity mainScreen(Activity form) {
		// Going back from the form starts the main screen again, which next() takes.
		form.findViewById(R.id.me_info_back).performClick();
		return located(next(MainActivity.class));
	}

	/** From the profile form to the main screen and on to the 近聊 tab with its nearby groups. */
	static MainActivity chatTab(Activity form) {
		MainActivity main = mainScreen(form);
		main.findViewById(R.id.tab_nearchat).performClick();
		// Up to 10 s for the nearby groups list to hold at least one row.
		assertTrue(await(() -> list(main, R.id.listView_solriza_head).getCount() > 0, 10000));
		return main;
	}

	/** Another user's phone: signs in at 上地东里 and sets the given profile fields (name, value, ...); answers {userid, loginkey}. */
	static JSONObject other(String mobile, String... fields) throws Exception {
		get("randpwd.jsp?mobile=" + mobile);
		// randpwd.jsp first, so that smsCode gives the code that login.jsp accepts; fixed
		// coordinates place the user in the same area as the app's user.
		JSONObject u = get("login.jsp?mobile=" + mobile + "&password=" + StubServer.smsCode(mobile)
				+ "&area=110108&xiaoquid=1001&lat=40.034&lng=116.319");
		// fields is read as name, value pairs: values are URL-encoded and names are not, and an
		// odd count throws.
		StringBuilder update = new StringBuilder("userupdate.jsp?userid=" + u.getString("userid") + "&loginkey=" + u.getString("loginkey"));
		for (int i = 0; i < fields.length; i += 2) {
			update.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		get(update.toString());
		return u;
	}

	/** Another user's phone uploads an avatar (userphoto.jsp, multipart). */
	static void avatar(JSONObject u) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8×8 PNG made with the desktop JVM's ImageIO, with no Android bitmap involved.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		HttpURLConnection c = (HttpURLConnection) new URL("http://m.community.example/app/1.3/userphoto.jsp?userid="
				+ u.getString("userid") + "&loginkey=" + u.getString("loginkey")).openConnection();
		c.setDoOutput(true);
		// The multipart body is written by hand: one "photos" part under the boundary XyZ, then
		// the closing boundary.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"photos\"; filename=\"a.png\"\r\n"
					+ "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(png.toByteArray());
			out.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
		}
		// Asking for the input stream sends the request and waits for the answer; it is closed
		// unread.
		c.getInputStream().close();
	}

	static JSONObject get(String page) throws Exception {
		// page carries its own query string and is not encoded here.
		try (InputStream in = new URL("http://m.community.example/app/1.3/" + page).openStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Another user's phone sends a text to the user `to` (the chat stand-in then has it unread in to's conversation). */
	static void say(JSONObject from, String to, String text) {
		// The current chat user is saved so the app's session can be restored after the message is
		// sent.
		EMChatManager cm = EMChatManager.getInstance();
		String me = cm.getCurrentUser();
		// Logging in as the sender with an empty password makes the message come from that user.
		cm.login(from.getString("userid"), "", NONE);
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody(text));
		// setReceipt names the user who receives the message.
		m.setReceipt(to);
		cm.sendMessage(m, NONE);
		// Logs back in as the saved user, so the app keeps its own session.
		cm.login(me, "", NONE);
	}

	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/**
	 * Reads the userid stored in the app's "login" preferences, which the SMS login wrote.
	 */
	static String me() {
		return new SharedUtils(RuntimeEnvironment.getApplication(), "login").getUserid();
	}

	/** From the main screen's 近吧 tab: its members (成员), then the profile of the member with that nickname. */
	static UserInfoActivity profile(MainActivity main, String nick) {
		main.findViewById(R.id.tab_solriza).performClick();
		// The members entry appears once the 近吧 tab has loaded, so the test waits for it to be
		// shown.
		assertTrue(await(() -> main.findViewById(R.id.solriza_rel_chengyuan) != null
				&& main.findViewById(R.id.solriza_rel_chengyuan).isShown(), 10000));
		main.findViewById(R.id.solriza_rel_chengyuan).performClick();
		ListView users = list(next(NewSolriZaUserListActivity.class), R.id.solriza_user_lv);
		// A one-element array serves as a counter that the polling lambda can change.
		int[] row = { 0 };
		assertTrue(await(() -> {
			if (texts(users).contains(nick)) {
				return true;
			}
			// Each poll that misses the nickname selects the next position, modulo the count or at
			// least 1, which also keeps an empty list from dividing by zero. This cycles through
			// the members until the row is laid out where tap can find it.
			users.setSelection(row[0]++ % Math.max(1, users.getCount()));// scrolls down the members
			return false;
		}, 10000));
		// The nickname's row is among the laid-out children now, so tap finds it.
		tap(users, nick);
		UserInfoActivity info = next(UserInfoActivity.class);
		// Waits until the profile's name field holds the nickname, meaning the profile has loaded.
		assertTrue(await(() -> texts(info.findViewById(R.id.txt_user_name)).contains(nick), 10000));
		return info;
	}

	static String title(Activity a, int id) {
		// The view with that id must be a TextView, or the cast throws.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The texts of a list from its top. (Robolectric's window is not in touch mode, so a list keeps its selected
	 * row in view when rows come before it, as a D-pad would; a phone's user sees the top.)
	 */
	static List<String> rows(ListView list) {
		// Calling rows also scrolls the list to its top, so a tap right after it searches the top
		// rows.
		list.setSelection(0);
		return texts(list);
	}

	/** Taps the row of the list that shows the given text. */
	static void tap(ListView list, String text) {
		// Only laid-out children are searched. The adapter position is the first visible position
		// plus the child index; for example, first visible 4 and child 2 give position 6.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
				return;
			}
		}
		// The error lists the texts that were on screen.
		throw new AssertionError(text + " not in " + texts(list));
	}

	/**
	 * Native graphics let the final screenshot draw real pixels.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void chatTab() throws Exception {
		MainActivity main = chatTab(login("13800130001"));
		ListView conversations = list(main, R.id.list);
		assertTrue(texts(conversations).contains("上地东里邻居群"));
		TextView badge = (TextView) main.findViewById(R.id.unread_msg_number);
		// No unread messages yet, so the badge is hidden but keeps its space.
		assertEquals(View.INVISIBLE, badge.getVisibility());

		JSONObject wang = other("13800130002", "nickname", "小王");
		avatar(wang);
		// Two other users, each with an avatar, send one message apiece to this user.
		say(wang, me(), "你好");
		JSONObject li = other("13800130003", "nickname", "小李");
		avatar(li);
		say(li, me(), "在吗");
		assertTrue(await(() -> rows(conversations).contains("小王"), 10000));
		// One unread message from each sender adds up to "2".
		assertEquals("2", badge.getText().toString());
		// After rows() the newest conversation, 小李's, is child 0, so child 1 is 小王's row.
		ImageView face = (ImageView) conversations.getChildAt(1).findViewById(R.id.history_avatar);
		// Picasso hands its loads on in batches 200 ms later
		assertTrue(await(() -> {
			// Each poll idles the main looper by 50 ms, so posts that Picasso delays run and the
			// avatar arrives.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			return face.getDrawable() instanceof BitmapDrawable;
		}, 10000));
		List<String> shown = rows(conversations);
		// Each private row shows its unread count, name and last message. The newer 小李 comes
		// before 小王, and the group stays last.
		assertEquals(Arrays.asList("1", "小李", "在吗", "1", "小王", "你好", "上地东里邻居群"), Arrays.asList(shown.get(0),
				shown.get(2), shown.get(3), shown.get(4), shown.get(6), shown.get(7), shown.get(shown.size() - 1)));
		// a word in the group: the newest conversation
		tap(list(main, R.id.listView_solriza_head), "上地东里邻居群");
		// The group's row opens its chat screen, and the next lines send one message there.
		ChatActivity chat = next(ChatActivity.class);
		((EditText) chat.findViewById(R.id.chat_input)).setText("大家好");
		chat.findViewById(R.id.chat_send).performClick();
		// Back returns to the tab, where the group's conversation now shows the message just sent.
		chat.findViewById(R.id.chat_back).performClick();
		assertTrue(await(() -> rows(conversations).contains("大家好"), 10000));

		// pull down: the phone locates again (here AMap answers with no fix), then a fix from 望京 refreshes the groups
		View pull = main.findViewById(R.id.pulltorefreshview_jinliao);
		// All events share time t and run from 100 down to 300, a 200-pixel pull; the events are
		// not recycled.
		long t = SystemClock.uptimeMillis();
		float[] ys = { 100, 110, 200, 300, 300 };
		for (int i = 0; i < ys.length; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN
					: i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		// The header switches to "正在刷新..." at once, and shows "下拉刷新" again after the locate
		// attempt ends.
		assertTrue(texts(pull).contains("正在刷新..."));
		assertTrue(await(() -> texts(pull).contains("下拉刷新"), 10000));
		AMapLocation fix = new AMapLocation("gps");
		fix.setLatitude(39.995);
		fix.setLongitude(116.47);
		// The fix is handed straight to the main screen's location callback.
		main.onLocationChanged(fix);
		// The groups list now holds exactly the one 望京 group.
		assertTrue(await(() -> texts(list(main, R.id.listView_solriza_head)).equals(Arrays.asList("望京西园邻居群")), 10000));
		// the group is no longer near: the tab leaves it, and the rows after it keep their own names
		assertTrue(await(() -> !rows(conversations).contains("大家好"), 10000));
		// Waits 1 s so the private rows can fill in their names from the profiles.
		AppTestSupport.settle(1000);// the rows' profiles answer
		assertTrue(rows(conversations).containsAll(Arrays.asList("小李", "小王")));
		// ChatGroupDao keeps the user's groups under their id, and now records the new group.
		assertTrue(new ChatGroupDao(main).getInfo(me()).contains("望京西园邻居群"));
		// Writes the drawn tab to target/nearchat.png.
		AppTestSupport.screenshot(main, new File("target/nearchat.png"));// the tab settles and can be drawn
	}

	/** chatgroup.jsp answers 10001 (login expired): the tab logs in again with the stored mobile and code, and lists again. */
	@Test
	public void expiredLoginLogsInAgain() throws Exception {
		MainActivity main = chatTab(login("13800130051"));
		SharedUtils prefs = new SharedUtils(main, "login");
		// A stored loginkey the server rejects, so the tab's next request gets 10001.
		prefs.setLoginkey("expired");
		// A new message from 小孙 makes the tab list its conversations again.
		say(other("13800130052", "nickname", "小孙"), me(), "在吗");
		// Both conditions must hold together: the key has been replaced and the new conversation
		// is shown.
		assertTrue(await(() -> !prefs.getLoginkey().equals("expired") && rows(list(main, R.id.list)).contains("小孙"), 10000));
		assertTrue(texts(list(main, R.id.list)).contains("上地东里邻居群"));
	}

	/** The tab's refresh receiver goes with the main screen. */
	@Test
	public void receiverGoesWithTheScreen() {
		// Leaving the form starts the main screen; its intent is reused below so the test holds
		// that screen's controller.
		login("13800130061").findViewById(R.id.me_info_back).performClick();
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, lastStarted()).setup();
		MainActivity main = located(screen.get());
		main.findViewById(R.id.tab_nearchat).performClick();
		assertTrue(await(() -> list(main, R.id.listView_solriza_head).getCount() > 0, 10000));
		// Counts before destroying, so the check holds whatever other receivers are registered.
		long before = refreshReceivers();
		screen.pause().stop().destroy();
		// Destroying the screen removes exactly one refresh receiver.
		assertEquals(before - 1, refreshReceivers());
	}

	private static long refreshReceivers() {
		// Counts only the receivers whose filter holds the tab's refresh action.
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(r -> r.intentFilter.hasAction("com.solriza.android.nearchataction.jinliao")).count();
	}

	@Test
	public void chatScreen() throws Exception {
		MainActivity main = chatTab(login("13800130011"));
		tap(list(main, R.id.listView_solriza_head), "上地东里邻居群");
		ChatActivity chat = next(ChatActivity.class);
		// The chat title is the group's name.
		assertEquals("上地东里邻居群", title(chat, R.id.chat_title));
		((EditText) chat.findViewById(R.id.chat_input)).setText("大家好");
		chat.findViewById(R.id.chat_send).performClick();
		ListView messages = list(chat, R.id.chat_list);
		// A 100 ms limit: a sent message shows in the list almost at once.
		assertTrue(await(() -> texts(messages).contains("大家好"), 100));
		chat.findViewById(R.id.chat_back).performClick();
		ListView conversations = list(main, R.id.list);
		assertTrue(await(() -> texts(conversations).contains("大家好"), 10000));

		// The conversation row reopens the same group chat, with the earlier message still listed.
		tap(conversations, "大家好");
		chat = next(ChatActivity.class);
		assertEquals("上地东里邻居群", title(chat, R.id.chat_title));
		ListView again = list(chat, R.id.chat_list);
		assertTrue(await(() -> texts(again).contains("大家好"), 100));
		chat.findViewById(R.id.chat_back).performClick();

		// one person, from the profile's 私聊: the first message also makes him a contact
		JSONObject wang = other("13800130012", "nickname", "老王");
		// other() signed 老王 in at the same place, so he is among the members of 近吧.
		UserInfoActivity info = profile(main, "老王");
		// A profile with no homepage shows "无".
		assertTrue(texts(info.getWindow().getDecorView()).contains("无"));// no homepage: its row opens nothing
		info.findViewById(R.id.user_info_zhuye_rel).performClick();
		// Tapping the homepage row started nothing.
		assertNull(lastStarted());
		// The preview button opens a private chat with the profile's user.
		info.findViewById(R.id.user_info_preview).performClick();
		chat = next(ChatActivity.class);
		assertEquals("老王", title(chat, R.id.chat_title));
		((EditText) chat.findViewById(R.id.chat_input)).setText("你好");
		chat.findViewById(R.id.chat_send).performClick();
		ListView mine = list(chat, R.id.chat_list);
		assertTrue(await(() -> texts(mine).contains("你好"), 100));
		chat.findViewById(R.id.chat_back).performClick();
		info.findViewById(R.id.user_info_back).performClick();
		main.findViewById(R.id.tab_nearchat).performClick();
		// Back on the tab, the new private conversation shows his name and the message.
		assertTrue(await(() -> rows(list(main, R.id.list)).containsAll(Arrays.asList("老王", "你好")), 10000));
		// After the first message, the chat helper's contact list holds his userid.
		assertTrue(await(() -> ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList()
				.containsKey(wang.getString("userid")), 10000));

		// not with oneself
		info = profile(main, "138****0011");
		info.findViewById(R.id.user_info_preview).performClick();
		// Chatting with oneself shows a toast, and no screen is started.
		assertTrue(ShadowToast.showedToast("不允许与自己私聊"));
		assertNull(lastStarted());
	}

	@Test
	public void contacts() throws Exception {
		Activity form = login("13800130031");
		JSONObject zhao = other("13800130032", "nickname", "小赵");
		// his first private message to this user made them contacts, as ChatActivity does on his phone
		get("chatcontactnew.jsp?userid=" + zhao.getString("userid") + "&loginkey=" + zhao.getString("loginkey") + "&touserid=" + me());
		MainActivity main = chatTab(form);
		// btn_at opens the contacts screen.
		main.findViewById(R.id.btn_at).performClick();
		ContactlistActivity contacts = next(ContactlistActivity.class);
		ListView list = list(contacts, R.id.contact_list);
		assertTrue(await(() -> texts(list).contains("小赵"), 10000));
		// The contact is also stored locally with his nickname.
		assertEquals("小赵", new UserDao2(contacts).getContactList().get(zhao.getString("userid")).getNick());
		// Tapping the contact opens a chat titled with his nickname.
		tap(list, "小赵");
		assertEquals("小赵", title(next(ChatActivity.class), R.id.chat_title));
	}

	@Test
	public void userProfile() throws Exception {
		Activity form = login("13800130041");
		// Each name, value pair goes to userupdate.jsp; the assertion below expects each code sent
		// to show as the label listed.
		String zhangId = other("13800130042", "nickname", "老张", "gender", "M", "birthday", "1990-05-01", "marriage", "B",
				"company", "星河公司", "school", "北方大学", "autograph", "邻里互助", "occupation", "0101",
				"homepage", "http://m.site.example/zhang", "homeplace", "1101", "label", "热心 靠谱", "interest", "跑步 摄影")
				.getString("userid");
		UserInfoActivity info = profile(mainScreen(form), "老张");
		List<String> shown = texts(info.getWindow().getDecorView());
		// The expected age is the current year minus the birth year, 1990; the space-separated
		// labels and interests show as separate texts.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("老张", "男", String.valueOf(Year.now().getValue() - 1990),
				"邻里互助", "北京市", "未婚", "软件开发", "星河公司", "北方大学", "热心", "靠谱", "跑步", "摄影",
				"http://m.site.example/zhang")));

		// Each row and menu entry starts FindListActivity with "title" and "url" extras, which
		// assertPage checks.
		info.findViewById(R.id.user_info_zhuye_rel).performClick();
		assertPage("个人主页", "http://m.site.example/zhang");
		info.findViewById(R.id.user_info_dongtai_rel).performClick();
		assertPage("发布信息", "http://m.appsite.example/m/user/userpost.jsp?userid=" + zhangId);
		menu(info, R.id.userinfo_right_lahei);
		assertPage("拉黑", "http://m.appsite.example/m/user/block.jsp?touserid=" + zhangId);
		menu(info, R.id.userinfo_right_jubao);
		assertPage("举报", "http://m.appsite.example/m/user/report_v1.2.jsp?infoid=" + zhangId + "&infotype=01&area=110108&xiaoquid=1001");
		menu(info, R.id.userinfo_right_siliao);
		// The private-chat menu entry opens a chat titled with his nickname.
		assertEquals("老张", title(next(ChatActivity.class), R.id.chat_title));

		// a link to a user the server no longer has (用户不存在): the profile stays open, empty
		Dialog before = ShadowDialog.getLatestDialog();
		// An id that the server has no user for.
		UserInfoActivity gone = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("userId", "1")).setup().get();
		// A new dialog must appear and then be closed, which happens once the server has answered.
		assertTrue(await(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing(), 10000));
		// The profile stays open with an empty name.
		assertEquals("", title(gone, R.id.txt_user_name));
	}

	private static void menu(UserInfoActivity info, int item) {
		info.findViewById(R.id.user_info_more).performClick();
		// The more button opens a popup window, and the item is looked up in the latest one.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	private static void assertPage(String title, String url) {
		Intent i = lastStarted();
		// lastStarted gives the intent of the screen most recently started, which must be
		// FindListActivity.
		assertEquals(FindListActivity.class.getName(), i.getComponent().getClassName());
		// Title and URL are compared as one string, so a failure shows both.
		assertEquals(title + " " + url, i.getStringExtra("title") + " " + i.getStringExtra("url"));
	}
}
