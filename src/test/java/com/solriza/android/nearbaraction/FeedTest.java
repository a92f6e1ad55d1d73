/*
 * Robolectric tests that drive the nearby feed end to end: each test makes accounts and posts
 * through Nearbar, starts MainActivity, then clicks, drags the pull view or taps the map, and
 * polls with await until the list shows the expected rows. A page holds ten rows, so tests post
 * eleven or more items to force a second page. A screen opened by a click is taken with next
 * before the test goes on. Pictures are checked by one pixel's colour through near, which allows
 * small colour drift.
 */
package com.solriza.android.nearbaraction;

import static com.solriza.android.AppTestSupport.await;
import static com.solriza.android.AppTestSupport.next;
import static com.solriza.android.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.model.LatLng;
import com.solriza.android.AppTestSupport;
import com.solriza.android.MainActivity;
import com.solriza.android.R;
import com.solriza.android.adapter.SolriZaAdapter;
import com.solriza.android.findaction.FindListActivity;
import com.solriza.android.iviews.HorizontalListView;
import com.solriza.android.bean.SolriZaPhotoBean;
import com.solriza.android.bean.TopicBean;
import com.solriza.android.iviews.PullToRefreshView;
import com.solriza.android.nearchataction.UserInfoActivity;
import com.solriza.android.tools.HttpUtil;
import com.solriza.android.tools.SharedUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** The 近吧 tab's feed, from the app's start where the device is (上地东里, 海淀区). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedTest {

	@Test
	public void feedPagesFiltersRefreshesAndSwitchesToAnOuterArea() throws Exception {
		String[] u = Nearbar.account("13800151001");
		// Eleven topics in 1001 overflow the first ten-row page, so topic 1 only appears after
		// loading more; the single topic in 1002 must stay hidden until the area is widened.
		for (int i = 1; i <= 11; i++) {
			Nearbar.call("topicnew.jsp", "userid", u[0], "loginkey", u[1], "area", "110108", "xiaoquid", "1001", "content", "东里话题" + i);
		}
		Nearbar.call("topicnew.jsp", "userid", u[0], "loginkey", u[1], "area", "110108", "xiaoquid", "1002", "content", "西里话题");
		// The news item is expected at the head of the feed, ahead of the newest topic (row 0 is
		// the news, row 1 is topic 11).
		Nearbar.call("newsedit.jsp", "userid", u[0], "loginkey", u[1], "area", "110108", "xiaoquid", "1001", "title", "东里资讯", "content", "<p>停水通知</p>");
		MainActivity main = Nearbar.start();
		ListView lv = main.findViewById(R.id.lv_solriza);
		List<String> header = texts(lv);
		assertTrue(header.containsAll(List.of("北京市 >", "海淀区 >", "上地东里", "东里吧主")));
		View avatar = main.findViewById(R.id.solriza_pic);
		// The avatar loads asynchronously, so await repeats the check for up to 10000 ms until the
		// background is a bitmap whose top-left pixel is near the expected colour.
		assertTrue(await(() -> avatar.getBackground() instanceof BitmapDrawable
				&& near(((BitmapDrawable) avatar.getBackground()).getBitmap().getPixel(0, 0), 0xffef6c00), 10000));
		main.findViewById(R.id.solriza_rel_barmen).performClick();
		assertEquals("东里吧主", next(UserInfoActivity.class).getIntent().getStringExtra("usernick"));
		assertTrue(await(() -> Nearbar.rows(lv).size() == 10, 10000));
		assertTrue(Nearbar.rows(lv).toString().startsWith("[东里资讯"));
		assertTrue(Nearbar.rows(lv).get(1).startsWith("东里话题11"));
		assertFalse(Nearbar.rows(lv).toString().contains("西里话题"));

		PullToRefreshView pull = main.findViewById(R.id.solriza_pull);
		// Moving to the last row and waiting 200 ms lets the list settle, so the upward drag that
		// follows counts as pulling up for the next page.
		lv.setSelection(lv.getCount() - 1);
		await(() -> false, 200);
		Nearbar.drag(pull, 400, 390, 300, 100, 100);
		// The trailing space keeps "东里话题10" and "东里话题11" from matching, so only topic 1 from the
		// second page satisfies this.
		assertTrue(await(() -> Nearbar.rows(lv).toString().contains("东里话题1 "), 10000));

		Nearbar.call("topicnew.jsp", "userid", u[0], "loginkey", u[1], "area", "110108", "xiaoquid", "1001", "content", "刚发的话题");
		lv.setSelection(0);
		await(() -> false, 200);
		// A downward drag from the top refreshes from the first page, which brings the topic just
		// posted to the front.
		Nearbar.drag(pull, 100, 110, 200, 300, 300);
		assertTrue(await(() -> Nearbar.rows(lv).toString().startsWith("[刚发的话题"), 10000));
		int shown = Nearbar.rows(lv).size();
		lv.setSelection(lv.getCount() - 1);
		await(() -> false, 200);
		Nearbar.drag(pull, 400, 390, 300, 100, 100);
		// The feed may have no further page at this point, so either the bottom-reached toast or a
		// longer list passes.
		assertTrue(await(() -> ShadowToast.showedToast("已经到底了") || Nearbar.rows(lv).size() > shown, 10000));
		assertEquals(Nearbar.rows(lv).size(), new HashSet<>(Nearbar.rows(lv)).size());// the next page comes after the rows shown

		// The 资讯 filter must leave only news rows, with no topic titles from either the old or the
		// refreshed pages.
		main.findViewById(R.id.topic_zixun).performClick();
		assertTrue(await(() -> Nearbar.rows(lv).toString().startsWith("[东里资讯"), 10000));
		assertFalse(Nearbar.rows(lv).toString().matches(".*(东里话题|刚发的话题).*"));
		// Position 1 is the first row, because the header takes position 0; it opens the news item
		// passed as a TopicBean extra.
		lv.performItemClick(null, 1, 0);
		assertEquals("东里资讯", ((TopicBean) next(FindListActivity.class).getIntent().getSerializableExtra("zixuntp")).getTitle());
		main.findViewById(R.id.topic_dongtai).performClick();
		assertTrue(await(() -> Nearbar.rows(lv).toString().startsWith("[刚发的话题"), 10000));
		lv.performItemClick(null, 1, 0);
		next(SolriZaActivity.class);

		HorizontalListView areas = main.findViewById(R.id.arealist);
		// Tapping the district entry widens the feed to the whole district, so the 1002 topic now
		// shows and the bar ends at 海淀区 without ">".
		areas.performItemClick(areas.getChildAt(1), 1, 0);
		assertTrue(await(() -> Nearbar.rows(lv).toString().contains("西里话题"), 10000));
		assertEquals("海淀区", ((TextView) main.findViewById(R.id.main_location)).getText().toString());
		assertEquals(List.of("北京市 >", "海淀区"), texts(areas));
		assertTrue(await(() -> texts(lv).contains("招募中"), 10000));
	}

	/** Whether v shows a picture of about that colour (pictures are kept as JPEG). */
	private static boolean shows(ImageView v, int color) {
		return v.getDrawable() instanceof BitmapDrawable && near(((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(0, 0), color);
	}

	/**
	 * Sums the absolute red, green and blue differences and ignores alpha; for pure red against
	 * (250,10,5) that is 5+10+5=20, under 30, so it counts as near.
	 */
	private static boolean near(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 30;
	}

	@Test
	public void aRowsPhotosArePagedAndTheShownOneIsSaved() throws Exception {
		String[] u = Nearbar.account("13800151002");
		// The three uploads go in red, blue, green order, and the later checks rely on that order.
		HttpUtil.doPost("http://m.community.example/app/1.3/topicnew.jsp", Map.of("userid", u[0], "loginkey", u[1], "area", "110108", "xiaoquid", "1001", "content", "窗外的晚霞"),
				List.of(Nearbar.picture("a.png", Color.RED).getPath(), Nearbar.picture("b.png", Color.BLUE).getPath(),
						Nearbar.picture("c.png", Color.GREEN).getPath()));
		ListView lv = Nearbar.start().findViewById(R.id.lv_solriza);
		assertTrue(await(() -> Nearbar.rows(lv).toString().startsWith("[窗外的晚霞"), 10000));
		// The row is built and laid out by hand at the list's width, so the grid's child positions
		// are real without the list attaching it.
		View row = lv.getAdapter().getView(1, null, lv);
		row.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
		GridView photos = row.findViewById(R.id.nearbaritem_grid);
		// the three photos stand beside the avatar, within the row
		assertTrue(photos.getRight() <= ((View) photos.getParent()).getWidth() && photos.getChildAt(2).getRight() <= photos.getWidth());
		// Tapping the second photo opens the preview at index 1, hence "2/3"; moving to page 0
		// must change the label to "1/3".
		photos.performItemClick(null, 1, 0);
		PreViewActivity preview = next(PreViewActivity.class);
		assertTrue(texts(preview.getWindow().getDecorView()).contains("2/3"));
		ViewPager pager = preview.findViewById(R.id.preview_viewpager);
		pager.setCurrentItem(0);
		assertTrue(texts(preview.getWindow().getDecorView()).contains("1/3"));
		// Pager pages are found by an id equal to their index.
		assertTrue(await(() -> shows(pager.findViewById(0), Color.RED) && shows(pager.findViewById(1), Color.BLUE), 10000));
		pager.findViewById(0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_save).performClick();
		String link = ((SolriZaPhotoBean) photos.getAdapter().getItem(0)).getLink();
		// The saved file is named by the last path segment of the first photo's link and lies
		// under Solriza in external storage; the toast must show that path.
		File saved = new File(Environment.getExternalStorageDirectory(), "Solriza/" + link.substring(link.lastIndexOf('/') + 1));
		assertTrue(ShadowToast.showedToast(saved.getPath()));
		// Pixel (5,5) sits inside the picture rather than on its edge.
		assertTrue(near(BitmapFactory.decodeFile(saved.getPath()).getPixel(5, 5), Color.RED));
	}

	/** A picture not yet loaded (or not to be had) has nothing to save: the preview stays up and writes no file. */
	@Test
	public void savingAPictureNotLoadedSavesNothing() throws Exception {
		// Starts the test server before the preview asks for a picture that will never arrive.
		AppTestSupport.startServer();
		ArrayList<SolriZaPhotoBean> photos = new ArrayList<>(List.of(new SolriZaPhotoBean("http://static.images.example/upload/none.jpg", "", "1", "")));
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PreViewActivity.class).putExtra("linklist", photos).putExtra("selected", 0);
		PreViewActivity preview = Robolectric.buildActivity(PreViewActivity.class, open).setup().get();
		((ViewPager) preview.findViewById(R.id.preview_viewpager)).findViewById(0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_save).performClick();
		// With nothing loaded, pressing save must neither close the preview nor write a file.
		assertFalse(preview.isFinishing());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Solriza/none.jpg").exists());
	}

	/** Rows the server gives without a photo list, a preview picture or a 小区 name show; tapping such a row's place switches to its area by name. */
	@Test
	public void rowsMissingPhotosPictureOrPlaceShowAndSwitchArea() {
		// A bare Activity hosts the adapter, so rows are built from beans alone without
		// MainActivity or the network.
		Activity screen = Robolectric.setupActivity(Activity.class);
		TopicBean none = new TopicBean(), two = new TopicBean();
		none.setTitle("没有图片");
		// A null photo list must still render the row rather than fail.
		none.setPhotos(null);
		two.setTitle("两张图");
		two.setHeadimgs(null);
		two.setPhotos(new ArrayList<>(List.of(new SolriZaPhotoBean("a", "a", "1", ""), new SolriZaPhotoBean("b", "b", "2", ""))));
		two.setAreacode("110108");
		// With no 小区 name, tapping the place must fall back to switching by the area code.
		two.setXiaoquname(null);
		ListView lv = new ListView(screen);
		lv.setAdapter(new SolriZaAdapter(screen, List.of(none, two)));
		List<String> rows = Nearbar.rows(lv);
		assertTrue(rows.get(0).startsWith("没有图片") && rows.get(1).startsWith("两张图"));
		View row = lv.getAdapter().getView(1, null, lv);
		// Two photos must still show the grid, even though this row has no preview picture.
		assertEquals(View.VISIBLE, row.findViewById(R.id.nearbaritem_grid).getVisibility());
		row.findViewById(R.id.nearbaritem_xiaoquname).performClick();
		// The tapped place is stored as JSON under the "login" preferences, and its xiaoquname is
		// the district name taken from the area code.
		assertEquals("海淀区", JSON.parseObject(new SharedUtils(screen, "login").getOthArea()).getString("xiaoquname"));
	}

	@Test
	public void membersArePagedAndOpenTheirPage() throws Exception {
		// Makes accounts 13800151010 through 13800151020, eleven in all, so the member list needs
		// a second page.
		for (int i = 10; i < 21; i++) {
			Nearbar.account("138001510" + i);
		}
		MainActivity main = Nearbar.start();
		TextView count = main.findViewById(R.id.txt_membercount);
		// At least eleven, since accounts from other tests may also count.
		assertTrue(Integer.parseInt(count.getText().toString()) >= 11);
		count.performClick();
		NewSolriZaUserListActivity members = next(NewSolriZaUserListActivity.class);
		ListView lv = members.findViewById(R.id.solriza_user_lv);
		assertTrue(await(() -> Nearbar.rows(lv).size() == 10, 10000));
		lv.setSelection(9);
		await(() -> false, 200);
		Nearbar.drag(members.findViewById(R.id.userlist_pull), 400, 390, 300, 100, 100);
		// The second page brings the list to the member count, capped at two full pages of 20.
		assertTrue(await(() -> Nearbar.rows(lv).size() == Math.min(20, Integer.parseInt(count.getText().toString())), 10000));
		// Position 10 is the eleventh row, which exists only after the second page; this list has
		// no header, so the position matches rows(lv).get(10).
		lv.performItemClick(null, 10, 0);
		Intent user = next(UserInfoActivity.class).getIntent();
		assertTrue(Nearbar.rows(lv).get(10).contains(user.getStringExtra("usernick")));
	}

	@Test
	public void tappingTheMapSwitchesToThatPlace() throws Exception {
		// A controller is kept so the test can pause and stop the main screen while the map is in
		// front and resume it afterward, as returning from the map would.
		ActivityController<MainActivity> app = Nearbar.launch();
		MainActivity main = Nearbar.shown(app.get());
		// a place with no service: the app keeps working on the area it had
		main.findViewById(R.id.iv_solriza_map).performClick();
		SelectPositionActivity map = next(SelectPositionActivity.class);
		app.pause().stop();
		Nearbar.tapMap(map.findViewById(R.id.selectloc_map), new LatLng(45.75, 126.63));
		app.restart().start().resume();
		// After the refused place, the feed must still refresh on the area it had, shown by the
		// topic posted after the toast.
		assertTrue(await(() -> ShadowToast.showedToast("您所在的位置暂未开通服务"), 10000));
		String[] u = Nearbar.account("13800151003");
		Nearbar.call("topicnew.jsp", "userid", u[0], "loginkey", u[1], "area", "110108", "xiaoquid", "1001", "content", "未开通之后");
		ListView lv = main.findViewById(R.id.lv_solriza);
		lv.setSelection(0);
		await(() -> false, 200);
		Nearbar.drag(main.findViewById(R.id.solriza_pull), 100, 110, 200, 300, 300);
		assertTrue(await(() -> Nearbar.rows(lv).toString().startsWith("[未开通之后"), 10000));

		main.findViewById(R.id.iv_solriza_map).performClick();
		map = next(SelectPositionActivity.class);
		app.pause().stop();
		// The map opens titled with the current 小区, proving the refused tap did not change it.
		assertEquals("上地东里", ((TextView) map.findViewById(R.id.selectloc_title)).getText().toString());
		Nearbar.tapMap(map.findViewById(R.id.selectloc_map), new LatLng(39.995, 116.47));
		// Tapping a served place closes the map right away, before the main screen resumes.
		assertTrue(map.isFinishing());
		app.restart().start().resume();
		HorizontalListView areas = main.findViewById(R.id.arealist);
		// On resume the area bar and location title switch to the tapped place's city, district
		// and 小区.
		assertTrue(await(() -> texts(areas).equals(List.of("北京市 >", "朝阳区 >", "望京西园")), 10000));
		assertEquals("望京西园", ((TextView) main.findViewById(R.id.main_location)).getText().toString());
	}
}
