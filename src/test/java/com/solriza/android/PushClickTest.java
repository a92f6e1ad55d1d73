/*
 * Passes each push action through the app's push click handler and follows it to the screen it
 * opens. click() is the shared path. It delivers the message, checks the intent that was started
 * and the curstaus it leaves, then builds MainActivity from that intent and checks that curstaus
 * is back at 0. The actions topicview, webview, userview and topiclist map to curstaus 1 to 4 and
 * run in sequence on one started server.
 */
package com.solriza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.solriza.android.bean.TopicBean;
import com.solriza.android.findaction.FindListActivity;
import com.solriza.android.nearbaraction.SolriZaActivity;
import com.solriza.android.nearchataction.UserInfoActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A tapped push notification: its custom JSON sets curstaus and opens MainActivity with the extras
 * initUmengReceiver reads; MainActivity then opens the target's screen and clears curstaus.
 */
@RunWith(RobolectricTestRunner.class)
public class PushClickTest {
	private MainActivity click(String custom, int curstaus) {
		// The agent is enabled first; deliverClick must report the click as taken, and MeTabTest
		// shows it returning false once notifications are switched off.
		PushAgent agent = SolriZaApplication.getmPushAgent();
		agent.enable();
		assertTrue(agent.deliverClick(new UMessage(custom)));
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		// The start comes from the application context rather than an activity, which Android
		// allows only with FLAG_ACTIVITY_NEW_TASK.
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(curstaus, SolriZaApplication.getCurstaus());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		// Building MainActivity consumes the status: once the target is opened it is back at 0, so
		// the next click starts clean.
		assertEquals(0, SolriZaApplication.getCurstaus());
		return main;
	}

	@Test
	public void eachActionOpensItsScreen() {
		AppTestSupport.startServer();
		AppTestSupport.deviceAsInstalled();
		click("{\"action\":\"topicview\",\"area\":\"110108\",\"infoid\":\"7\",\"xiaoquid\":\"3\",\"infotype\":\"01\"}", 1);
		TopicBean t = (TopicBean) AppTestSupport.next(SolriZaActivity.class).getIntent().getSerializableExtra("topicbean");
		// Area, topic id, xiaoquid and type are joined with slashes so that one assertion checks
		// all four fields from the JSON.
		assertEquals("110108/7/3/01", t.getAreacode() + "/" + t.getTopicid() + "/" + t.getXiaoquid() + "/" + t.getTopictype());

		click("{\"action\":\"webview\",\"url\":\"http://m.community.example/m/n.jsp?a=1&amp;b=2\",\"area\":\"1101\","
				+ "\"infoid\":\"9\",\"infotype\":\"07\",\"title\":\"标题\",\"digest\":\"\",\"source\":\"\",\"headimgs\":\"\"}", 2);
		Intent web = AppTestSupport.next(FindListActivity.class).getIntent();
		// The url is sent with "&amp;" and must reach FindListActivity unescaped, as a plain "&".
		assertEquals("http://m.community.example/m/n.jsp?a=1&b=2", web.getStringExtra("url"));
		TopicBean zixun = (TopicBean) web.getSerializableExtra("zixuntp");
		assertEquals("9/07/标题", zixun.getInfoid() + "/" + zixun.getInfotype() + "/" + zixun.getTitle());

		click("{\"action\":\"userview\",\"userid\":\"42\"}", 3);
		// userview starts UserInfoActivity directly, carrying the userid in the "userId" extra.
		Intent user = AppTestSupport.lastStarted();
		assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("42", user.getStringExtra("userId"));

		MainActivity main = click("{\"action\":\"topiclist\",\"area\":\"4403\",\"xiaoquid\":\"0\"}", 4);
		// topiclist with area 4403 sets the location label to that code's city name, "深圳市", the
		// same one AreaDbTest reads from the area table.
		assertTrue(AppTestSupport.await(() -> "深圳市".equals(((TextView) main.findViewById(R.id.main_location)).getText().toString()), 5000));
	}
}
