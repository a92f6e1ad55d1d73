/*
 * Checks a payment from start to finish under Robolectric. Setup opens the 发现 tab and taps the
 * second row of its menu. It then hands the resulting web page a pay link whose JSON carries the
 * order fields, with each text value URL-encoded. That link must resolve to MainActivity, which,
 * when built from it, opens the cashier. Both tests then tap the WeChat button, act on the result
 * screen and expect the shared web view to have been sent to BACK.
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

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.solriza.android.findaction.FindListActivity;
import com.solriza.android.meaction.MoneyChongZhiActivity;
import com.solriza.android.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The cashier: a page of the 发现 tab opens it through the app's pay link; it pays with WeChat. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * The back target named by the pay link; every test expects the web view to end up on this
	 * page.
	 */
	private static final String BACK = "http://m.portal.example/m/nshop/order.jsp?orderid=N100";
	private WebView web;
	private MoneyChongZhiActivity cashier;

	@Before
	public void openCashier() {
		AppTestSupport.startServer();
		AppTestSupport.deviceAsInstalled();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_find).performClick();
		AppTestSupport.settle(100);
		ListView menu = (ListView) main.findViewById(R.id.lv_find);
		// The menu rows arrive from the server, so the test waits up to 15 s for at least two,
		// because it taps row 1.
		assertTrue(await(() -> menu.getCount() > 1, 15000));
		menu.performItemClick(null, 1, 1);
		web = (WebView) next(FindListActivity.class).findViewById(R.id.findlist_web);

		String link = "solriza://app/{\"action\":\"pay\",\"ordertype\":\"2\",\"paymoney\":\"30\",\"prodcode\":\"P01\",\"orderid\":\"N100\","
				+ "\"digest\":\"" + Uri.encode("一个月 物业费") + "\",\"prodname\":\"" + Uri.encode("物业费") + "\",\"back\":\"" + Uri.encode(BACK) + "\"}";
		// Calls the page's WebViewClient directly, as a navigation from the page would, so the
		// link goes through the app's own interception.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		Intent view = lastStarted();
		// The link must be handled by MainActivity itself; the next line builds MainActivity from
		// that very intent to follow the hand-off.
		assertEquals(MainActivity.class.getName(), main.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		Robolectric.buildActivity(MainActivity.class, view).setup();
		cashier = next(MoneyChongZhiActivity.class);
		// The cashier's texts in order are built from the link: prodname, digest, "订单号：" plus
		// orderid, and paymoney 30 shown as "¥30".
		assertEquals(Arrays.asList("返回", "收银台", "物业费", "一个月 物业费", "订单号：N100", "¥30", "微信支付"),
				texts(cashier.getWindow().getDecorView()));
	}

	/**
	 * Taps the WeChat row on the cashier and returns the WXPayEntryActivity it leads to.
	 */
	private WXPayEntryActivity payWithWeChat() {
		cashier.findViewById(R.id.money_chongzhi_weixin).performClick();
		return next(WXPayEntryActivity.class);
	}

	@Test
	public void unpaidReturnsToTheCashierWhoseBackReloadsThePage() {
		// an answer that no pay request of the app asked for is not taken
		WXPayEntryActivity forged = Robolectric.buildActivity(WXPayEntryActivity.class,
				new Intent().putExtra("wx_resp_type", 5).putExtra("wx_resp_errcode", 0)).setup().get();
		assertFalse(texts(forged.getWindow().getDecorView()).contains("支付成功"));
		WXPayEntryActivity result = payWithWeChat();
		// With no pay result preset, the result screen shows "取消支付".
		assertTrue(texts(result.getWindow().getDecorView()).contains("取消支付"));
		result.findViewById(R.id.pay_result_back).performClick();
		// Leaving the result screen finishes only that screen; the cashier stays for another try.
		assertTrue(result.isFinishing());
		assertFalse(cashier.isFinishing());

		cashier.onBackPressed();
		assertTrue(cashier.isFinishing());
		// Backing out of the cashier sends the web view to BACK within 2 s and reloads it exactly
		// once.
		assertTrue(await(() -> BACK.equals(shadowOf(web).getLastLoadedUrl()), 2000));
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}

	@Test
	public void paidResultClosesTheCashier() {
		// Presets errcode 0 for the next WeChat pay answer; the result screen shows it as "支付成功".
		WXAPIFactory.setNextPayResult(0);
		WXPayEntryActivity result = payWithWeChat();
		assertTrue(texts(result.getWindow().getDecorView()).contains("支付成功"));
		result.findViewById(R.id.pay_result_back).performClick();
		// After a paid result, the result screen's back button also finishes the cashier, and the
		// page again goes to BACK.
		assertTrue(cashier.isFinishing());
		assertTrue(await(() -> BACK.equals(shadowOf(web).getLastLoadedUrl()), 2000));
	}
}
