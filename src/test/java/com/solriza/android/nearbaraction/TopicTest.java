/*
 * Runs the topic screens of the feed end to end against the stub server, from posting with album
 * photos to reading, replying, favouriting, editing, deleting, reporting and paging replies. Each
 * test first makes its accounts, and for other users' topics their posts, through Nearbar.account
 * and Nearbar.call, so the feed's first load contains them. The app starts logged out, so the
 * first action that needs a user opens the login screen. Nearbar.login then signs in and returns
 * the reopened main screen, and the same action is repeated there. open, send and menu find a
 * topic's row, type a reply, and pick an entry from the topic's more-dialog.
 */
package com.solriza.android.nearbaraction;

import static com.solriza.android.AppTestSupport.await;
import static com.solriza.android.AppTestSupport.next;
import static com.solriza.android.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.solriza.android.AppTestSupport;
import com.solriza.android.MainActivity;
import com.solriza.android.R;
import com.solriza.android.SolriZaApplication;
import com.solriza.android.TopicNewActivity;
import com.solriza.android.bean.SolriZaPhotoBean;
import com.solriza.android.login.LoginActivity;
import com.solriza.android.photoselect.PhotoSelectorActivity;
import com.solriza.android.tools.SharedUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** A topic of the 近吧 feed: posting one with photos, its detail page with replies, favourites and the author's menu. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {
	/**
	 * The viewer's mobile. Nearbar.account is called with it before the app starts, so the later
	 * SMS login finds an existing account.
	 */
	private static final String MOBILE = "13800152001";

	/**
	 * Waits up to 10 s for some row to contain content, then takes the first row that starts with
	 * it; the unbounded scan relies on that wait having passed.
	 */
	private static SolriZaActivity open(MainActivity main, String content) {
		ListView lv = main.findViewById(R.id.lv_solriza);
		assertTrue(await(() -> Nearbar.rows(lv).toString().contains(content), 10000));
		int i = 0;
		while (!Nearbar.rows(lv).get(i).startsWith(content)) {
			i++;
		}
		// rows() leaves out one header, so the adapter position is the row index plus one. For
		// example, the third row, i = 2, is clicked at position 3.
		lv.performItemClick(null, i + 1, 0);
		// The click starts the topic screen, which next() picks up before its text is awaited.
		SolriZaActivity topic = next(SolriZaActivity.class);
		assertTrue(await(() -> texts(topic.getWindow().getDecorView()).contains(content), 10000));
		return topic;
	}

	/**
	 * Only types and taps send; it does not wait, so callers await the reply's row themselves.
	 */
	private static void send(SolriZaActivity topic, String reply) {
		((EditText) topic.findViewById(R.id.solriza_reply_edit)).setText(reply);
		topic.findViewById(R.id.solriza_reply_send).performClick();
	}

	/**
	 * The more button opens a dialog, and the latest dialog Robolectric has seen is that one, so
	 * item is looked up inside it.
	 */
	private static void menu(SolriZaActivity topic, int item) {
		topic.findViewById(R.id.solriza_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
	}

	/**
	 * Adds two photos one at a time through the album, checks the grid keeps a trailing add cell,
	 * posts, and checks that the new topic heads the feed with both photos.
	 */
	@Test
	public void postATopicWithPhotosFromTheAlbum() throws Exception {
		Nearbar.account(MOBILE);
		// Logged out, this menu choice opens the login screen rather than the post form, which is
		// why it is chosen again after login.
		Nearbar.rightMenu(Nearbar.start(), R.id.right_huati);
		MainActivity main = Nearbar.login(MOBILE);
		Nearbar.rightMenu(main, R.id.right_huati);
		TopicNewActivity post = next(TopicNewActivity.class);
		assertTrue(texts(post.getWindow().getDecorView()).containsAll(List.of("发布动态", "发布")));
		((EditText) post.findViewById(R.id.topicnew_content)).setText("楼下新开了面包店");
		GridView grid = post.findViewById(R.id.topicnew_grid);

		// On each pass the last grid cell, the add cell, opens a dialog whose album entry starts
		// PhotoSelectorActivity for a result. The test answers with an "images" list holding one
		// new file's path.
		for (int color : new int[] { Color.RED, Color.BLUE }) {
			grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
			ShadowDialog.getLatestDialog().findViewById(R.id.selectimage_albnm).performClick();
			Intent album = shadowOf(post).getNextStartedActivityForResult().intent;
			assertEquals(PhotoSelectorActivity.class.getName(), album.getComponent().getClassName());
			ArrayList<String> picked = new ArrayList<>(List.of(Nearbar.picture("DCIM/" + color + ".png", color).getPath()));
			shadowOf(post).receiveResult(album, 10002, new Intent().putExtra("images", picked));
			// Gives the grid time to take the returned picture before the next pass taps the add
			// cell again.
			AppTestSupport.settle(200);
		}
		// Two photos plus the add cell make 3.
		assertEquals(3, grid.getAdapter().getCount());
		// the picked photos load into their cells; the last cell keeps the add placeholder
		assertTrue(await(() -> grid.getChildCount() == 3 && !fromResource(grid, 0) && !fromResource(grid, 1), 10000));
		AppTestSupport.settle(300);
		// After settling, the third cell still shows the add_photo resource.
		assertEquals(R.drawable.add_photo, shadowOf(grid.getChildAt(2).findViewById(R.id.select_image).getBackground()).getCreatedFromResId());

		post.findViewById(R.id.topicnew_send).performClick();
		// A successful post finishes the form, which is what this waits for.
		assertTrue(await(post::isFinishing, 10000));
		ListView lv = main.findViewById(R.id.lv_solriza);
		// The rows' list prints as "[first, …]", so this checks that the new topic is the first
		// row.
		assertTrue(await(() -> Nearbar.rows(lv).toString().startsWith("[楼下新开了面包店"), 10000));
		// Position 1 is the first row after the header, the new topic.
		GridView photos = lv.getAdapter().getView(1, null, lv).findViewById(R.id.nearbaritem_grid);
		assertEquals(2, photos.getAdapter().getCount());
		// The server's link keeps the picked file's name. The file "DCIM/<RED>.png" yields a link
		// ending in "_<RED>.png", which also shows that the first photo picked stays first.
		assertTrue(((SolriZaPhotoBean) photos.getAdapter().getItem(0)).getLink().endsWith("_" + Color.RED + ".png"));
	}

	/** Whether the grid's cell shows a drawable of the app's resources (a placeholder) rather than a loaded photo. */
	private static boolean fromResource(GridView grid, int cell) {
		// A background that is still null counts as a placeholder, like a resource drawable.
		View image = grid.getChildAt(cell).findViewById(R.id.select_image);
		// Robolectric reports -1 as the resource id of a drawable not made from a resource, such
		// as a decoded photo.
		return image.getBackground() == null || shadowOf(image.getBackground()).getCreatedFromResId() != -1;
	}

	/**
	 * A viewer favours and unfavours another user's topic, replies, then replies to floor 1 across
	 * an expired login, and finally reports the topic.
	 */
	@Test
	public void othersTopicIsFavouredRepliedOnAFloorAndReported() throws Exception {
		String[] author = Nearbar.account("13800152002");
		// The infoid returned here is kept to check the report page's address at the end.
		String id = Nearbar.call("topicnew.jsp", "userid", author[0], "loginkey", author[1], "area", "110108", "xiaoquid", "1001",
				"content", "求推荐修车铺").getString("infoid");
		Nearbar.account(MOBILE);
		SolriZaActivity topic = open(Nearbar.start(), "求推荐修车铺");
		// Logged out, the favourite tap opens the login screen; after login it is tapped again and
		// counts.
		topic.findViewById(R.id.topic_header_fav).performClick();
		MainActivity main = Nearbar.login(MOBILE);
		topic.findViewById(R.id.topic_header_fav).performClick();
		// The favourite toggles: the first counted tap shows "已收藏 1", and the next one shows "收藏
		// 0".
		assertTrue(await(() -> texts(topic.getWindow().getDecorView()).contains("已收藏 1"), 10000));
		topic.findViewById(R.id.topic_header_fav).performClick();
		assertTrue(await(() -> texts(topic.getWindow().getDecorView()).contains("收藏 0"), 10000));

		send(topic, "东门有一家");
		ListView replies = topic.findViewById(R.id.solriza_topic_lv);
		assertTrue(await(() -> Nearbar.rows(replies).toString().contains("1楼"), 10000));
		// an expired login (error 10001) logs in again and the reply is sent after it
		new SharedUtils(topic, "login").setLoginkey("expired");
		// Position 1 is the first reply after the header; its dialog's reback entry makes the next
		// reply answer that floor.
		replies.performItemClick(null, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.nearbarto_reback).performClick();
		send(topic, "谢谢");
		// Two replies mean the reply went through after the app logged in again. The stored
		// loginkey is then no longer "expired", and the new row names "回复 1楼".
		assertTrue(await(() -> Nearbar.rows(replies).size() == 2, 10000));
		assertTrue(Nearbar.rows(replies).get(1).contains("回复 1楼"));
		assertFalse(new SharedUtils(topic, "login").getLoginkey().equals("expired"));
		// the feed, told of the change, shows the topic once, on top, with its two replies
		ListView feed = main.findViewById(R.id.lv_solriza);
		// The list prints as "[row, row, …]". The pattern requires the first row to start with the
		// topic's text and end with " 2" before the first comma, which is the count of two
		// replies.
		assertTrue(await(() -> Nearbar.rows(feed).toString().matches("\\[求推荐修车铺 [^,]* 2, .*"), 10000));
		AppTestSupport.settle(500);
		// After 500 ms more, exactly one row has the topic, so the change notice moved it rather
		// than adding a copy.
		assertEquals(1, Nearbar.rows(feed).stream().filter(r -> r.startsWith("求推荐修车铺")).count());

		menu(topic, R.id.nearbarto_warn);
		ReportActivity report = next(ReportActivity.class);
		// The report screen's WebView address carries the topic's infoid.
		assertTrue(shadowOf((WebView) report.findViewById(R.id.report_web)).getLastLoadedUrl().contains("&infoid=" + id + "&infotype=06"));
	}

	/**
	 * The author sees edit and delete in the topic's menu, saves changed text, then deletes the
	 * topic, which leaves the feed.
	 */
	@Test
	public void theAuthorEditsAndDeletesHisTopic() throws Exception {
		String[] me = Nearbar.account(MOBILE);
		// The topic is posted from the viewer's own account before the app starts, so after login
		// the viewer is its author.
		Nearbar.call("topicnew.jsp", "userid", me[0], "loginkey", me[1], "area", "110108", "xiaoquid", "1001", "content", "旧车转让");
		SolriZaActivity topic = open(Nearbar.start(), "旧车转让");
		// The reply opens the login screen, which Nearbar.login then completes.
		send(topic, "还在吗");
		MainActivity main = Nearbar.login(MOBILE);
		topic.findViewById(R.id.solriza_more).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).containsAll(List.of("编辑", "删除")));
		ShadowDialog.getLatestDialog().findViewById(R.id.nearbarto_edit).performClick();
		TopicNewActivity edit = next(TopicNewActivity.class);
		assertTrue(texts(edit.getWindow().getDecorView()).containsAll(List.of("编辑动态", "保存", "旧车转让")));
		((EditText) edit.findViewById(R.id.topicnew_content)).setText("旧车已转让");
		edit.findViewById(R.id.topicnew_send).performClick();
		assertTrue(await(edit::isFinishing, 10000));
		// Robolectric does not pass a finished activity's result back by itself. The edit screen's
		// intent, result code and result data are handed to the topic screen by hand.
		shadowOf(topic).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertTrue(await(() -> texts(topic.getWindow().getDecorView()).contains("旧车已转让"), 10000));

		menu(topic, R.id.nearbarto_delete);
		// Deleting finishes the topic screen, and the feed then drops every row mentioning "旧车".
		assertTrue(await(topic::isFinishing, 10000));
		ListView feed = main.findViewById(R.id.lv_solriza);
		assertTrue(await(() -> !Nearbar.rows(feed).toString().contains("旧车"), 10000));
	}

	/**
	 * A user who signs in with the mobile used here, with no account() call made for it, can
	 * delete a topic posted by someone else.
	 */
	@Test
	public void theBarOwnerDeletesAnotherUsersTopic() throws Exception {
		String[] author = Nearbar.account("13800152004");
		Nearbar.call("topicnew.jsp", "userid", author[0], "loginkey", author[1], "area", "110108", "xiaoquid", "1001", "content", "出售假货");
		MainActivity start = Nearbar.start();
		// The feed shows "东里吧主" before the topic is opened.
		assertTrue(await(() -> texts(start.findViewById(R.id.lv_solriza)).contains("东里吧主"), 10000));
		SolriZaActivity topic = open(start, "出售假货");
		// The favourite tap opens the login screen for the deleting user.
		topic.findViewById(R.id.topic_header_fav).performClick();
		MainActivity main = Nearbar.login("13800001001");
		// Waits until the application's static isIsfabu_zixun flag turns true after login, before
		// the menu is opened.
		assertTrue(await(SolriZaApplication::isIsfabu_zixun, 10000));
		topic.findViewById(R.id.solriza_more).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("删除"));
		ShadowDialog.getLatestDialog().findViewById(R.id.nearbarto_delete).performClick();
		assertTrue(await(topic::isFinishing, 10000));
		assertTrue(await(() -> !Nearbar.rows(main.findViewById(R.id.lv_solriza)).toString().contains("出售假货"), 10000));
	}

	/**
	 * A VIEW link holding only ids opens the topic, and its eleventh reply arrives only after
	 * pulling up at the end of the list.
	 */
	@Test
	public void aLinkWithOnlyTheIdsOpensTheTopicAndItsRepliesArePaged() throws Exception {
		String[] u = Nearbar.account("13800152003");
		String id = Nearbar.call("topicnew.jsp", "userid", u[0], "loginkey", u[1], "area", "110108", "xiaoquid", "1001",
				"content", "周末跳蚤市场").getString("infoid");
		// Eleven replies, one more than the ten rows that the first load shows.
		for (int i = 1; i <= 11; i++) {
			Nearbar.call("replynew.jsp", "userid", u[0], "loginkey", u[1], "infoid", id, "content", "摊位" + i);
		}
		Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("solriza://app/{\"action\":\"topicview\","
				+ "\"area\":\"110108\",\"infoid\":\"" + id + "\",\"xiaoquid\":\"1001\",\"infotype\":\"06\"}"))).setup();
		SolriZaActivity topic = next(SolriZaActivity.class);
		assertTrue(await(() -> texts(topic.getWindow().getDecorView()).contains("周末跳蚤市场"), 10000));
		ListView replies = topic.findViewById(R.id.solriza_topic_lv);
		assertTrue(await(() -> Nearbar.rows(replies).size() == 10, 10000));
		// Selecting the last row scrolls the list to its bottom, so the pull that follows loads
		// more replies.
		replies.setSelection(replies.getCount() - 1);
		// The condition is never true, so this only idles for 200 ms and its result is ignored.
		await(() -> false, 200);
		// Moves up from 400 to 100 over the pull view and ends with an UP at 100.
		Nearbar.drag(topic.findViewById(R.id.solriza_topic_pull), 400, 390, 300, 100, 100);
		// The eleventh row must be the oldest-numbered missing reply, "摊位11".
		assertTrue(await(() -> Nearbar.rows(replies).size() == 11 && Nearbar.rows(replies).get(10).contains("摊位11"), 10000));
	}
}
