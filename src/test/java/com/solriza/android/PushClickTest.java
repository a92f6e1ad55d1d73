package com.solriza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solriza.android.bean.TopicBean;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tapped push notification: its custom JSON sets curstaus and opens MainActivity with the extras initUmengReceiver reads. */
@RunWith(RobolectricTestRunner.class)
public class PushClickTest {
	private Intent click(String custom) {
		PushAgent agent = SolriZaApplication.getmPushAgent();
		agent.enable();
		assertTrue(agent.deliverClick(new UMessage(custom)));
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return i;
	}

	@Test
	public void eachActionSetsItsTarget() {
		Intent i = click("{\"action\":\"topicview\",\"area\":\"110108\",\"infoid\":\"7\",\"xiaoquid\":\"3\",\"infotype\":\"01\"}");
		assertEquals(1, SolriZaApplication.getCurstaus());
		TopicBean t = (TopicBean) i.getSerializableExtra("topicbean");
		assertEquals("110108/7/3/01", t.getAreacode() + "/" + t.getTopicid() + "/" + t.getXiaoquid() + "/" + t.getTopictype());

		i = click("{\"action\":\"webview\",\"url\":\"http://m.community.example/m/n.jsp?a=1&amp;b=2\",\"area\":\"1101\","
				+ "\"infoid\":\"9\",\"infotype\":\"07\",\"title\":\"标题\",\"digest\":\"\",\"source\":\"\",\"headimgs\":\"\"}");
		assertEquals(2, SolriZaApplication.getCurstaus());
		assertEquals("http://m.community.example/m/n.jsp?a=1&b=2", i.getStringExtra("url"));
		TopicBean z = (TopicBean) i.getSerializableExtra("zixuntp");
		assertEquals("9/07/标题", z.getInfoid() + "/" + z.getInfotype() + "/" + z.getTitle());

		i = click("{\"action\":\"userview\",\"userid\":\"42\"}");
		assertEquals(3, SolriZaApplication.getCurstaus());
		assertEquals("42", i.getStringExtra("userid"));

		i = click("{\"action\":\"topiclist\",\"area\":\"4403\",\"xiaoquid\":\"0\"}");
		assertEquals(4, SolriZaApplication.getCurstaus());
		assertEquals("4403", i.getStringExtra("area"));
	}
}
