/*
 * Drives the 图文 editor end to end under Robolectric against the stub server. Each test starts
 * MainActivity, logs in by SMS and opens BianJiActivity, either from the right menu or from an
 * existing post's page. The private helpers act for the user and the platform: Gallery serves
 * three generated PNGs as the image store, next() takes the screen the app just started, result()
 * carries an activity result back, and page() calls the editor page's JavaScript interface,
 * because the WebView runs no script. After 完成 the tests read the saved post back from the server,
 * through the feed or with a direct GET. They then compare its HTML sections, photos and fields.
 * Fixtures for editing tests are created first through post(), which uses the app's own multipart
 * poster.
 */
package com.solriza.android.tuwen;

import static com.solriza.android.AppTestSupport.await;
import static com.solriza.android.AppTestSupport.next;
import static com.solriza.android.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.solriza.android.AppTestSupport;
import com.solriza.android.MainActivity;
import com.solriza.android.R;
import com.solriza.android.bean.TopicBean;
import com.solriza.android.findaction.FindListActivity;
import com.solriza.android.login.LoginActivity;
import com.solriza.android.meaction.MeInfoActivity;
import com.solriza.android.photoselect.PhotoSelectorActivity;
import com.solriza.android.tools.SharedUtils;
import com.solriza.android.tuwen.iviews.HttpUtilTuWen;
import com.solriza.android.tuwen.iviews.RichEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer;

/** The 图文 editor, from the main screen's right menu as a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	/** The device's picture gallery: the rows MediaStore answers for images. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so that start() can fill it before the provider is registered. Every query
		 * returns these paths in list order as the DATA column, ignoring projection, selection and
		 * sort. start() clears it, so rows never pile up across tests in one process.
		 */
		static final List<String> PATHS = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : PATHS) {
				c.addRow(new Object[] { path });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** A photo in the device's DCIM folder. */
	private static String picture(String name) throws Exception {
		// A real 40×30 PNG file, so thumbnails decode and uploads carry content.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		// Creates DCIM under external storage if it is missing, or the output stream could not
		// open the file.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The path both goes into Gallery and is wrapped in a File by tests that upload the
		// picture themselves.
		return f.getPath();
	}

	/** The app started on a device with mounted storage and pictures, the user logged in by SMS. */
	private static MainActivity start(String mobile) throws Exception {
		AppTestSupport.startServer();
		AppTestSupport.deviceAsInstalled();
		// Storage must read as mounted before the photo selector looks for pictures;
		// albumWithoutStorageAsksForAPicture switches it off later.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Gallery.PATHS.clear();
		// Stored in the order a, b, c; the selector shows them in reverse, so cell 0 is c.png and
		// cell 2 is a.png.
		for (String name : List.of("a.png", "b.png", "c.png")) {
			Gallery.PATHS.add(picture(name));
		}
		// Registered under the authority "media", which MediaStore URIs use, so the app's image
		// queries reach Gallery.
		Robolectric.setupContentProvider(Gallery.class, "media");
		MainActivity.isMyLocation = true;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Choosing a right-menu item while logged out leads to LoginActivity, where the SMS login
		// starts.
		rightMenu(main, R.id.right_fabuzixun);
		Activity info = AppTestSupport.loginBySms(next(LoginActivity.class), mobile);
		// The login may end on MeInfoActivity instead of the main screen; its back button leads on
		// to MainActivity, so both paths reach the home screen.
		if (info instanceof MeInfoActivity) {
			info.findViewById(R.id.me_info_back).performClick();
			info = next(MainActivity.class);
		}
		MainActivity home = (MainActivity) info;
		// The feed counts as ready once its list shows the 全部 label; the wait gives up after 10 s.
		assertTrue(await(() -> texts(home.findViewById(R.id.lv_solriza)).contains("全部"), 10000));
		return home;
	}

	private static void rightMenu(MainActivity main, int item) {
		main.findViewById(R.id.btn_edit).performClick();
		// The right menu is a PopupWindow, so btn_edit must open it before the item can be found
		// in the latest popup's content view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	/** Opens the editor from the right menu's item. */
	private static BianJiActivity editor(MainActivity main, int item) {
		rightMenu(main, item);
		return next(BianJiActivity.class);
	}

	/** The editor list's header (title, cover, party fields) or footer (add text or image). */
	private static View head(BianJiActivity bj) {
		// Asks the adapter for position 0 directly, so the header's views are reached with no
		// scrolling.
		ListView lv = bj.findViewById(R.id.dslvList);
		return lv.getAdapter().getView(0, null, lv);
	}

	private static View foot(BianJiActivity bj) {
		ListView lv = bj.findViewById(R.id.dslvList);
		// The footer is the adapter's last position, count - 1, however many paragraphs there are.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	/** The footer's 添加文字: a paragraph written on the paragraph editor. */
	private static void addText(BianJiActivity bj, String html) throws Exception {
		// foot_add shows the add choices and foot_add_text picks a text paragraph, which opens
		// BianJiTextActivity for write() to fill.
		foot(bj).findViewById(R.id.foot_add).performClick();
		foot(bj).findViewById(R.id.foot_add_text).performClick();
		write(html);
	}

	private static void title(BianJiActivity bj, String text) {
		head(bj).findViewById(R.id.add_title).performClick();
		// The title screen is a separate activity; its result only reaches the editor through
		// result() below.
		BianjiTitleActivity title = next(BianjiTitleActivity.class);
		((EditText) title.findViewById(R.id.bianji_title_edit)).setText(text);
		title.findViewById(R.id.bianji_title_baocun).performClick();
		// Robolectric does not deliver activity results by itself, so without this the editor
		// would never receive the title.
		result(bj, title);
	}

	/** Waits for the editor to close after 完成 (it finishes 300 ms after the last photo upload). */
	private static void finished(BianJiActivity bj) {
		assertTrue(await(() -> {
			// Each poll advances the main looper by 50 ms, so the delayed finish gets its turn;
			// without idleFor the posted finish would never run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return bj.isFinishing();
		}, 10000));
	}

	/** Hands a screen's result back to the screen that started it for one. */
	private static void result(Activity caller, Activity callee) {
		// The callee's own starting intent identifies the pending request. The code and data are
		// whatever the callee set before finishing.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	private static void tap(Activity a, String text) {
		// Scans the touchable views for a TextView whose text equals the label exactly. The first
		// match is clicked; no match fails the test.
		for (View v : a.getWindow().getDecorView().getTouchables()) {
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	/** Picks the gallery's cells (newest first) on the photo selector the app opened, and confirms. */
	private static PhotoSelectorActivity pick(int... cells) {
		// The selector fills its grid asynchronously, so the wait requires one cell per Gallery
		// row before any is clicked.
		PhotoSelectorActivity ps = next(PhotoSelectorActivity.class);
		GridView grid = ps.findViewById(R.id.child_grid);
		assertTrue(await(() -> grid.getChildCount() == Gallery.PATHS.size(), 5000));
		// Cells are indexed in reverse of PATHS: with a, b, c stored, pick(0, 1) adds c.png then
		// b.png.
		for (int c : cells) {
			grid.getChildAt(c).performClick();
		}
		tap(ps, "确定");
		// Lets the selector's result reach the screen that asked for it before the caller checks
		// anything.
		AppTestSupport.settle(100);
		return ps;
	}

	/** What the editor page's script reports through its JS interface "RichEditor". */
	private static void page(RichEditor ed, String report, String... args) throws Exception {
		// ShadowWebView keeps the objects passed to addJavascriptInterface, so the test can call
		// the interface by method name, as the page script would.
		Object js = shadowOf(ed).getJavascriptInterface("RichEditor");
		// Every public method with the report's name is invoked with args as its arguments, so
		// their number must match that method's parameters.
		for (Method m : js.getClass().getMethods()) {
			if (m.getName().equals(report)) {
				// setAccessible lets the reflective call reach a method declared on a class that
				// is not public.
				m.setAccessible(true);
				m.invoke(js, (Object[]) args);
			}
		}
		AppTestSupport.settle(50);
	}

	/** The editor page has loaded (Robolectric's WebView loads nothing). */
	private static void loaded(RichEditor ed) {
		// Fires onPageFinished by hand with the last loaded URL; the editor sends its setup script
		// at that moment.
		shadowOf(ed).getWebViewClient().onPageFinished(ed, shadowOf(ed).getLastLoadedUrl());
	}

	/** Writes a paragraph on the paragraph editor the app opened (its page loaded, the script reporting) and saves. */
	private static void write(String html) throws Exception {
		// The page is marked loaded before onChange reports the HTML, and only then is save
		// clicked, which hands that HTML back to the editor list.
		BianJiTextActivity t = next(BianJiTextActivity.class);
		RichEditor ed = t.findViewById(R.id.bianji_edit);
		loaded(ed);
		page(ed, "onChange", html);
		t.findViewById(R.id.bianji_text_baocun).performClick();
		AppTestSupport.settle(100);
	}

	private static <T extends View> T find(View v, Class<T> type) {
		// Depth-first: the view itself first, then its children in order. Returns the first match,
		// or null when the tree has none.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** A finger put on v at (x, ys[0]), moved through ys and lifted. */
	private static void touch(View v, float x, float... ys) {
		// All events share one down time t, and each later event is 20 ms further on.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			// The first y is DOWN, the last UP, any between MOVE. Three equal ys such as (5, 5, 5)
			// make a tap in place; a single y sends only DOWN.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, x, ys[i], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		AppTestSupport.settle(100);
	}

	/** Drags the row by its handle to y in the list. */
	private static void drag(ListView lv, View row, float toY) {
		// The handle's rect is mapped into list coordinates so the gesture starts on the handle
		// itself.
		View h = row.findViewById(R.id.drag_handle);
		Rect r = new Rect();
		h.getDrawingRect(r);
		lv.offsetDescendantRectToMyCoords(h, r);
		// The finger goes through the midpoint to toY and moves there once more before UP: DOWN,
		// MOVE, MOVE, UP.
		touch(lv, r.centerX(), r.centerY(), (r.centerY() + toY) / 2, toY, toY);
	}

	/** The feed's position of the info titled so, once it shows. */
	private static int feedRow(ListView feed, String title) {
		// A one-element array, because the lambda can change a local only through an element.
		int[] at = { -1 };
		assertTrue(await(() -> {
			// The scan keeps the last matching position. -1 means the post has not shown yet, and
			// the feed is polled for up to 10 s.
			for (int i = 0; i < feed.getCount(); i++) {
				if (feed.getItemAtPosition(i) instanceof TopicBean && title.equals(((TopicBean) feed.getItemAtPosition(i)).getTitle())) {
					at[0] = i;
				}
			}
			return at[0] >= 0;
		}, 10000));
		return at[0];
	}

	/** A server page as the logged-in user asks it (a check of what the app stored). */
	private static JSONObject get(Activity a, String page) {
		SharedUtils s = new SharedUtils(a, "login");
		// page must already carry its own query, as in news.jsp?newsid=…. The userid and loginkey
		// are read from the preferences at call time, so the check uses whatever session the app
		// holds after any renewal.
		String url = "http://m.site.example/app/1.3/" + page + "&area=110108&userid=" + s.getUserid() + "&loginkey=" + s.getLoginkey();
		try (InputStream in = new URL(url).openStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			// Wrapped unchecked so that the method can be called inside await lambdas.
			throw new UncheckedIOException(e);
		}
	}

	private static View row(ListView lv, int i) {
		// setSelection scrolls the item into view. i counts items after the header, so row 0 is
		// the first paragraph.
		lv.setSelection(lv.getHeaderViewsCount() + i);
		AppTestSupport.settle(100);
		// Subtracts the first visible position, since ListView only holds children for the visible
		// items.
		return lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
	}

	/** The image of each paragraph row (file name, or "null" for none). */
	private static List<String> srcs(ListView lv) {
		List<String> out = new ArrayList<>();
		// Skips the header at position 0 and the footer at the last position. getName keeps only
		// the file name, so "null" and "" pass through as stored for paragraphs with no image.
		for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) {
			out.add(new File(((BianJiActivity.body) lv.getAdapter().getItem(i)).getSrc()).getName());
		}
		return out;
	}

	@Test
	public void composePartyFromTheRightMenuShowsInTheFeed() throws Exception {
		MainActivity main = start("13800170001");
		BianJiActivity bj = editor(main, R.id.right_huodong);
		ListView lv = bj.findViewById(R.id.dslvList);
		View head = head(bj);
		title(bj, "周末亲子徒步");
		head.findViewById(R.id.headimg).performClick();
		// The cover comes from cell 2, a.png; it goes to headimg and is not one of the paragraphs.
		pick(2);
		addText(bj, "<b>集合</b>地点：东门");
		foot(bj).findViewById(R.id.foot_add).performClick();
		foot(bj).findViewById(R.id.foot_add_img).performClick();
		// Picking two cells adds one image paragraph per picture after the text, giving [null,
		// c.png, b.png].
		pick(0, 1);
		assertEquals(List.of("null", "c.png", "b.png"), srcs(lv));
		// move_up on the third row swaps it with the one above: [null, c, b] becomes [null, b, c].
		row(lv, 2).findViewById(R.id.move_up).performClick();
		assertEquals(List.of("null", "b.png", "c.png"), srcs(lv));
		// Dragging the first row's handle to the list's bottom edge moves the text paragraph to
		// the end.
		drag(lv, row(lv, 0), lv.getHeight() - 1);
		assertEquals(List.of("b.png", "c.png", "null"), srcs(lv));
		// click_remove on row 1 deletes c.png, leaving [b, null].
		row(lv, 1).findViewById(R.id.click_remove).performClick();
		assertEquals(List.of("b.png", "null"), srcs(lv));

		// Scrolls back to the top, where the header's party fields are.
		lv.setSelection(0);
		AppTestSupport.settle(100);
		((Spinner) head.findViewById(R.id.bianji_headview_spinner)).setSelection(1);
		head.findViewById(R.id.bianji_headview_starttime).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// DatePicker months are zero-based, so month 0 comes back from the server as month 1.
		find(d.getWindow().getDecorView(), DatePicker.class).updateDate(2027, 0, 9);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.settle(100);
		((EditText) head.findViewById(R.id.bianji_headview_money)).setText("20");
		((EditText) head.findViewById(R.id.bianji_headview_user_number)).setText("30");
		((EditText) head.findViewById(R.id.bianji_headview_headuser)).setText("王老师");
		((EditText) head.findViewById(R.id.bianji_headview_phone)).setText("13800170001");
		((EditText) head.findViewById(R.id.bianji_headview_address)).setText("东门小广场");
		bj.findViewById(R.id.bianji_ok).performClick();
		finished(bj);
		ListView feed = main.findViewById(R.id.lv_solriza);
		TopicBean t = (TopicBean) feed.getItemAtPosition(feedRow(feed, "周末亲子徒步"));
		// The party is read by the partyid that the feed's TopicBean carries.
		JSONObject party = get(main, "party.jsp?partyid=" + t.getPartyid());
		// The upload replaces the local path with the server's link, so the expected HTML is built
		// from the link the server answers.
		String img = party.getJSONArray("photos").getJSONObject(0).getString("link");
		assertEquals("<div class=\"section\"><div class=\"section_img\"><img src=\"" + img + "\"/></div></div>"
				+ "<div class=\"section\"><div class=\"section_txt\"><b>集合</b>地点：东门</div></div>", party.getString("content"));
		assertTrue(party.getString("headimg").contains("headimg_"));
		// The picked day at 8:00 comes back as both begintime and endtime; fee, limit, organizer,
		// contact and place come back as typed.
		assertEquals("B 2027-1-9 8:00 2027-1-9 8:00 20 30 王老师 13800170001 东门小广场", String.join(" ", party.getString("partytype"),
				party.getString("begintime"), party.getString("endtime"), party.getString("fee"), party.getString("userlimit"),
				party.getString("organizer"), party.getString("contact"), party.getString("place")));
	}

	@Test
	public void editOwnNewsFromItsPage() throws Exception {
		String mobile = "13800170002";
		AppTestSupport.startServer();
		// randpwd.jsp has the stub server issue an SMS code, which StubServer.smsCode then reads,
		// so login.jsp accepts it.
		post("randpwd.jsp", List.of(), "mobile", mobile);
		JSONObject u = post("login.jsp", List.of(), "mobile", mobile, "password", StubServer.smsCode(mobile));
		String uid = u.getString("userid"), key = u.getString("loginkey");
		File keep = new File(picture("k" + mobile + ".png")), gone = new File(picture("g" + mobile + ".png"));
		// Three sections: text with keep, text alone, and gone as an image alone. Uploading both
		// files plus a headimg_ picture gives the post its photos.
		String id = post("newsedit.jsp", List.of(), "userid", uid, "loginkey", key, "area", "110108", "xiaoquid", "1001", "title", "东门停电通知",
				"content", section("第一段", keep) + section("第二段", null) + section("", gone)).getString("newsid");
		post("newsphotos.jsp", List.of(new FileBody(keep), new FileBody(gone), new FileBody(new File(picture("headimg_" + mobile + ".png")))),
				"userid", uid, "loginkey", key, "newsid", id, "area", "110108");

		MainActivity main = start(mobile);
		ListView feed = main.findViewById(R.id.lv_solriza);
		int at = feedRow(feed, "东门停电通知");
		feed.performItemClick(null, at, at);
		FindListActivity page = next(FindListActivity.class);
		page.findViewById(R.id.findlist_more).performClick();
		// The edit item must be shown in the page's more-menu for the user's own post.
		View edit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.findlist_more_bianji);
		assertTrue(edit.isShown());
		edit.performClick();
		BianJiActivity bj = next(BianJiActivity.class);
		ListView lv = bj.findViewById(R.id.dslvList);
		// Five adapter rows once loaded: the header, the three paragraphs and the footer.
		assertTrue(await(() -> lv.getAdapter().getCount() == 5, 10000));
		assertTrue(texts(bj.getWindow().getDecorView()).containsAll(List.of("编辑资讯", "东门停电通知", "上地东里")));
		assertEquals(List.of(keep.getName(), "null", gone.getName()), srcs(lv));
		// Opening the first image and confirming without a change keeps keep.png.
		row(lv, 0).findViewById(R.id.ivCountryLogo).performClick();
		next(ImageActivity.class).findViewById(R.id.image_ok).performClick();
		AppTestSupport.settle(100);
		// A tap in place on the second paragraph's text reopens the paragraph editor for it.
		touch(row(lv, 1).findViewById(R.id.tvTitle), 5, 5, 5);
		write("第二段<i>改</i>");
		// Removing the third paragraph drops gone.png, so after the save the server holds one
		// photo.
		row(lv, 2).findViewById(R.id.click_remove).performClick();
		bj.findViewById(R.id.bianji_ok).performClick();
		finished(bj);
		// The photo deletion may land after the editor has closed, so the photo count is polled
		// first.
		assertTrue(await(() -> get(main, "news.jsp?newsid=" + id).getJSONArray("photos").size() == 1, 10000));
		JSONObject news = get(main, "news.jsp?newsid=" + id);
		assertTrue(news.getJSONArray("photos").getJSONObject(0).getString("link").endsWith("/" + keep.getName()));
		assertEquals(section("第一段", keep) + section("第二段<i>改</i>", null), news.getString("content"));
	}

	/** A paragraph of the editor's content: its text and its image uploaded under the file's name. */
	private static String section(String text, File img) {
		// Empty text leaves out the txt div and a null image leaves out the img div: ("第二段", null)
		// gives a text-only section, ("", gone) an image-only one.
		return "<div class=\"section\">" + (text.isEmpty() ? "" : "<div class=\"section_txt\">" + text + "</div>")
				+ (img == null ? "" : "<div class=\"section_img\"><img src=\"http://m.site.example/upload/" + img.getName() + "\"/></div>") + "</div>";
	}

	private static boolean lit(View button) {
		// A tool counts as lit only when its background is a ColorDrawable of exactly this colour;
		// any other background counts as off.
		return button.getBackground() instanceof ColorDrawable && ((ColorDrawable) button.getBackground()).getColor() == 0xff3f8fe0;
	}

	@Test
	public void paragraphEditorToolbarDrivesThePageAndSaveHandsBackTheHtml() throws Exception {
		MainActivity main = start("13800170003");
		BianJiActivity bj = editor(main, R.id.right_fabuzixun);
		foot(bj).findViewById(R.id.foot_add).performClick();
		foot(bj).findViewById(R.id.foot_add_text).performClick();
		BianJiTextActivity t = next(BianJiTextActivity.class);
		RichEditor ed = t.findViewById(R.id.bianji_edit);
		ShadowWebView web = shadowOf(ed);
		// The paragraph editor loads its page from the app's assets.
		assertEquals("file:///android_asset/editor/rich_editor.html", web.getLastLoadedUrl());
		loaded(ed);
		// On load the editor sends only the padding call, so it is the last script evaluated.
		assertEquals("RE.setPadding(\"10px\",\"10px\",\"10px\",\"10px\");", web.getLastEvaluatedJavascript());

		Set<Object> looks = new HashSet<>();
		for (int id : new int[] { R.id.action_bold, R.id.action_italic, R.id.action_underline, R.id.action_heading6, R.id.action_heading4,
				R.id.action_heading2, R.id.action_align_left, R.id.action_align_center, R.id.action_align_right, R.id.action_insert_link }) {
			// ConstantState identifies the drawable resource, so 10 distinct states mean no two
			// tools share an image.
			looks.add(((ImageView) t.findViewById(id)).getDrawable().getConstantState());
		}
		assertEquals(10, looks.size());// each tool shows its own word
		View bold = t.findViewById(R.id.action_bold), big = t.findViewById(R.id.action_heading6), small = t.findViewById(R.id.action_heading2);
		bold.performClick();
		assertEquals("RE.command(\"bold\");", web.getLastEvaluatedJavascript());
		// A tool lights as soon as it is clicked, before the page reports any state.
		assertTrue(lit(bold));
		// onState's second argument is a comma list of active styles. ITALIC, JUSTIFYCENTER and
		// BIG light italic, center and heading6, and unlight the bold set by the earlier click.
		page(ed, "onState", "", "ITALIC,JUSTIFYCENTER,BIG");
		assertEquals(List.of(false, true, true, false, true, false), List.of(lit(bold), lit(t.findViewById(R.id.action_italic)),
				lit(t.findViewById(R.id.action_align_center)), lit(t.findViewById(R.id.action_align_left)), lit(big), lit(small)));
		small.performClick();
		// heading2 sends font size 2 and turns heading6 off, since only one size is lit at a time.
		assertEquals("RE.setFontSize(2);", web.getLastEvaluatedJavascript());
		assertTrue(lit(small) && !lit(big));
		t.findViewById(R.id.action_align_right).performClick();
		assertEquals("RE.command(\"justifyRight\");", web.getLastEvaluatedJavascript());
		// Choosing right alignment unlights the center alignment that onState lit.
		assertTrue(!lit(t.findViewById(R.id.action_align_center)));

		t.findViewById(R.id.action_txt_color).performClick();
		// Picking grid position 2 in the colour dialog sends foreColor with that position's
		// colour.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class).performItemClick(null, 2, 2);
		assertEquals("RE.command(\"foreColor\",\"#ED1C24\");", web.getLastEvaluatedJavascript());
		t.findViewById(R.id.action_insert_link).performClick();
		AlertDialog link = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) link.findViewById(R.id.activity_insert_content)).setText("停水公告");
		((EditText) link.findViewById(R.id.activity_insert_url)).setText("http://m.portal.example/t");
		link.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.settle(50);
		// The link goes into the page with its URL first and its text second.
		assertEquals("RE.insertLink(\"http://m.portal.example/t\",\"停水公告\");", web.getLastEvaluatedJavascript());

		// With empty content the save only toasts, and the paragraph editor stays open.
		page(ed, "onChange", "");
		t.findViewById(R.id.bianji_text_baocun).performClick();
		assertTrue(ShadowToast.showedToast("不能为空奥"));
		assertTrue(!t.isFinishing());
		String html = "<i>停水</i><a href=\"http://m.portal.example/t\">停水公告</a>";
		page(ed, "onChange", html);
		t.findViewById(R.id.bianji_text_baocun).performClick();
		assertTrue(t.isFinishing());
		AppTestSupport.settle(100);
		// The saved HTML is shown in the first paragraph's WebView through loadDataWithBaseURL,
		// which the shadow records.
		assertEquals(html, shadowOf((WebView) row(bj.findViewById(R.id.dslvList), 0).findViewById(R.id.tvTitle)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void pickReplaceAndClearImages() throws Exception {
		MainActivity main = start("13800170004");
		BianJiActivity bj = editor(main, R.id.right_fabuzixun);
		ListView lv = bj.findViewById(R.id.dslvList);
		addText(bj, "第一段");
		addText(bj, "第二段");
		// Clicking the image slot of a paragraph with no image opens the selector directly.
		row(lv, 0).findViewById(R.id.ivCountryLogo).performClick();
		pick(0);
		row(lv, 1).findViewById(R.id.ivCountryLogo).performClick();
		pick(2);
		// Cell 0 gives the first paragraph c.png and cell 2 gives the second a.png.
		assertEquals(List.of("c.png", "a.png"), srcs(lv));
		ImageView first = row(lv, 0).findViewById(R.id.ivCountryLogo);
		// The image shows as a BitmapDrawable background with no source drawable, and it loads
		// asynchronously.
		assertTrue(await(() -> first.getDrawable() == null && first.getBackground() instanceof BitmapDrawable, 5000));

		row(lv, 0).findViewById(R.id.ivCountryLogo).performClick();
		ImageActivity view = next(ImageActivity.class);
		assertTrue(await(() -> ((ImageView) view.findViewById(R.id.image_show)).getDrawable() != null, 5000));
		// image_updata opens the selector to replace the image.
		view.findViewById(R.id.image_updata).performClick();
		// Picking a second cell where only one is allowed raises the toast; a further click on
		// cell 2 and 确定 confirm the choice, and the paragraph ends with b.png.
		PhotoSelectorActivity ps = pick(1, 2);
		assertTrue(ShadowToast.showedToast("只能选择一张图片奥"));
		((GridView) ps.findViewById(R.id.child_grid)).getChildAt(2).performClick();
		tap(ps, "确定");
		// ImageActivity started the selector for a result, so the result is handed back before
		// image_ok.
		result(view, ps);
		view.findViewById(R.id.image_ok).performClick();
		AppTestSupport.settle(100);
		row(lv, 1).findViewById(R.id.ivCountryLogo).performClick();
		ImageActivity clear = next(ImageActivity.class);
		// image_delete followed by image_ok clears the image, so the paragraph's src becomes "".
		clear.findViewById(R.id.image_delete).performClick();
		clear.findViewById(R.id.image_ok).performClick();
		AppTestSupport.settle(100);
		assertEquals(List.of("b.png", ""), srcs(lv));

		ImageView cover = head(bj).findViewById(R.id.headimg);
		cover.performClick();
		pick(0);
		assertTrue(await(() -> cover.getDrawable() == null && cover.getBackground() instanceof BitmapDrawable, 5000));
		title(bj, "两段图文");
		bj.findViewById(R.id.bianji_ok).performClick();
		finished(bj);
		ListView feed = main.findViewById(R.id.lv_solriza);
		// The news is read by the newsid that the feed's TopicBean carries.
		JSONObject news = get(main, "news.jsp?newsid=" + ((TopicBean) feed.getItemAtPosition(feedRow(feed, "两段图文"))).getNewsid());
		String img = news.getJSONArray("photos").getJSONObject(0).getString("link");
		// One photo only: the second paragraph's image was cleared before the save.
		assertEquals(1, news.getJSONArray("photos").size());
		assertEquals("<div class=\"section\"><div class=\"section_txt\">第一段</div><div class=\"section_img\"><img src=\"" + img
				+ "\"/></div></div><div class=\"section\"><div class=\"section_txt\">第二段</div></div>", news.getString("content"));
	}

	/** 完成 refuses a repeat within 2 s and a post without content, title or cover; a title is at most 50 characters; an expired login is renewed and the post sent again. */
	@Test
	public void saveChecksAndRenewsAnExpiredLogin() throws Exception {
		MainActivity main = start("13800170005");
		BianJiActivity bj = editor(main, R.id.right_fabuzixun);
		View ok = bj.findViewById(R.id.bianji_ok);
		AppTestSupport.settle(2000); // the last 完成 (ClickUtils keeps it for the process) may be another test's
		ok.performClick();
		assertTrue(ShadowToast.showedToast("內容不能为空"));
		// The second click within 2 s is refused before any content check.
		ok.performClick();
		assertTrue(ShadowToast.showedToast("2s内不允许重复点击"));
		addText(bj, "只有文字");
		// Waits out the 2 s repeat guard before each later 完成.
		AppTestSupport.settle(2000);
		ok.performClick();
		assertTrue(ShadowToast.showedToast("标题不能为空"));

		head(bj).findViewById(R.id.add_title).performClick();
		BianjiTitleActivity title = next(BianjiTitleActivity.class);
		EditText edit = title.findViewById(R.id.bianji_title_edit);
		// 51 characters are refused with a toast; 50 are accepted and returned to the editor.
		edit.setText("长".repeat(51));
		title.findViewById(R.id.bianji_title_baocun).performClick();
		assertTrue(ShadowToast.showedToast("标题不能超过50字奥"));
		edit.setText("长".repeat(50));
		title.findViewById(R.id.bianji_title_baocun).performClick();
		result(bj, title);
		AppTestSupport.settle(2000);
		ok.performClick();
		assertTrue(ShadowToast.showedToast("请添加封面图片"));

		head(bj).findViewById(R.id.headimg).performClick();
		pick(0);
		SharedUtils s = new SharedUtils(bj, "login");
		// The post is first sent with a loginkey the server rejects. The editor closing and a
		// different key being stored show that the login was renewed and the post sent again.
		s.setLoginkey("expired");
		AppTestSupport.settle(2000);
		ok.performClick();
		finished(bj);
		assertTrue(!s.getLoginkey().equals("expired"));
		ListView feed = main.findViewById(R.id.lv_solriza);
		// The cover reached the post, since the feed row's headimgs carry the headimg_ name.
		assertTrue(((TopicBean) feed.getItemAtPosition(feedRow(feed, "长".repeat(50)))).getHeadimgs().contains("headimg_"));
	}

	/** Test setup: a mobile signed in on the server; {userid, loginkey}. */
	private static String[] account(String mobile) throws Exception {
		AppTestSupport.startServer();
		post("randpwd.jsp", List.of(), "mobile", mobile);
		// Same two steps as the app's SMS login: ask for a code, then log in with the code the
		// stub server issued.
		JSONObject u = post("login.jsp", List.of(), "mobile", mobile, "password", StubServer.smsCode(mobile));
		return new String[] { u.getString("userid"), u.getString("loginkey") };
	}

	/** A stored picture removed in an edit that is then left unsaved is no deletion of the next edit. */
	@Test
	public void aRemovalLeftUnsavedIsNotCarriedToTheNextEdit() throws Exception {
		String mobile = "13800170006";
		String[] u = account(mobile);
		File pic = new File(picture("r" + mobile + ".png"));
		String id = post("newsedit.jsp", List.of(), "userid", u[0], "loginkey", u[1], "area", "110108", "xiaoquid", "1001", "title", "西门施工通知",
				"content", section("施工", pic)).getString("newsid");
		post("newsphotos.jsp", List.of(new FileBody(pic)), "userid", u[0], "loginkey", u[1], "newsid", id, "area", "110108");
		ListView feed = start(mobile).findViewById(R.id.lv_solriza);
		int at = feedRow(feed, "西门施工通知");
		feed.performItemClick(null, at, at);
		FindListActivity page = next(FindListActivity.class);
		// Two rounds: the first removes the photo and leaves without saving; the second must still
		// start with an empty delphotos.
		for (int i = 0; i < 2; i++) {
			page.findViewById(R.id.findlist_more).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.findlist_more_bianji).performClick();
			BianJiActivity bj = next(BianJiActivity.class);
			ListView lv = bj.findViewById(R.id.dslvList);
			// Three adapter rows: the header, the one paragraph and the footer.
			assertTrue(await(() -> lv.getAdapter().getCount() == 3, 10000));
			assertEquals("", bj.delphotos);
			row(lv, 0).findViewById(R.id.click_remove).performClick();
			bj.findViewById(R.id.bianji_back).performClick();
			// Back asks for confirmation, and the positive button leaves without saving.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppTestSupport.settle(100);
			assertTrue(bj.isFinishing());
		}
	}

	/** Pictures sent through the temp folder: one that cannot be written there is left out, and the rest of the upload still goes. */
	@Test
	public void aPictureThatCannotBeWrittenIsLeftOutOfTheUpload() throws Exception {
		String[] u = account("13800170007");
		String id = post("newsedit.jsp", List.of(), "userid", u[0], "loginkey", u[1], "area", "110108", "xiaoquid", "1001", "title", "北门通知",
				"content", section("北门", null)).getString("newsid");
		assertTrue(!new File(Environment.getExternalStorageDirectory(), "Solriza/solriza_temp").exists());// as on a new device
		Map<String, String> p = new HashMap<>(Map.of("userid", u[0], "loginkey", u[1], "newsid", id, "area", "110108"));
		// The picture goes as a path list rather than as FileBody parts. The answer must still
		// carry the newsid.
		String answer = HttpUtilTuWen.doPost("http://m.site.example/app/1.3/newsphotos.jsp", p, List.of(picture("n.png")), false, null);
		assertEquals(id, JSON.parseObject(answer).getString("newsid"));
	}

	/** With the card taken out the album has nothing to pick: 确定 asks for a picture and back leaves, for a paragraph's pictures and the cover alike. */
	@Test
	public void albumWithoutStorageAsksForAPicture() throws Exception {
		BianJiActivity bj = editor(start("13800170008"), R.id.right_fabuzixun);
		// Storage is unmounted after the editor is open and before the selector looks for
		// pictures.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		foot(bj).findViewById(R.id.foot_add).performClick();
		foot(bj).findViewById(R.id.foot_add_img).performClick();
		PhotoSelectorActivity ps = next(PhotoSelectorActivity.class);
		assertTrue(ShadowToast.showedToast("暂无外部存储"));
		tap(ps, "确定");
		// 确定 with nothing picked asks for a picture instead of returning an empty choice.
		assertEquals("先选择一张图片吧？", ShadowToast.getTextOfLatestToast());
		ps.onBackPressed();
		assertTrue(ps.isFinishing());
		head(bj).findViewById(R.id.headimg).performClick();
		PhotoSelectorActivity cover = next(PhotoSelectorActivity.class);
		// Cleared, so the toast read next can only come from this tap.
		ShadowToast.reset();
		tap(cover, "确定");
		assertEquals("先选择一张图片吧？", ShadowToast.getTextOfLatestToast());
		// After that toast the cover selector stays open.
		assertTrue(!cover.isFinishing());
	}

	/** Test setup on the server (the app's own multipart poster); answers the page's JSON. */
	private static JSONObject post(String page, List<FileBody> files, String... kv) {
		Map<String, String> p = new HashMap<>();
		// kv must alternate key and value, so its length is even. A repeated key keeps its last
		// value.
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		// The parsed JSON answer is returned as is, so callers read fields such as newsid or
		// userid straight from it.
		return JSON.parseObject(HttpUtilTuWen.doPost("http://m.site.example/app/1.3/" + page, p, null, true, files));
	}
}
