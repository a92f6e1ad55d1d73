/*
 * Logs in through the UI against the stub server. Each test starts on the 我 tab of MainActivity,
 * which opens LoginActivity while nobody is logged in. The SMS test covers phone validation and
 * the agreement page. It checks that a first login goes to the profile editor and a second to the
 * main screen, with the same user id. The WeChat test binds a phone with the code the stub server
 * issued, passes the profile step, checks the uploaded photo on the server and then signs in again
 * directly.
 */
package com.solriza.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.solriza.android.AppTestSupport;
import com.solriza.android.MainActivity;
import com.solriza.android.R;
import com.solriza.android.meaction.MeFragment;
import com.solriza.android.meaction.MeInfoActivity;
import com.solriza.android.tools.SharedUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import stubserver.StubServer;

/** Login by SMS code and by WeChat, from the main screen's 我 tab, on the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void setUp() {
		AppTestSupport.startServer();
		AppTestSupport.deviceAsInstalled();
	}

	private static LoginActivity loginFromMeTab() {
		Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.tab_me).performClick();
		return AppTestSupport.next(LoginActivity.class);
	}

	/**
	 * The user id saved in the "login" preferences; "0" means logged out.
	 */
	private static String userid(Activity a) {
		return new SharedUtils(a, "login").getUserid();
	}

	@Test
	public void smsCodeLogsInNewUserToProfileThenOthersToMain() {
		LoginActivity login = loginFromMeTab();
		Button getCode = (Button) login.findViewById(R.id.getsms_password);
		((EditText) login.findViewById(R.id.edt_username)).setText("1395520001");
		getCode.performClick();
		assertTrue(ShadowToast.showedToast("请填写正确手机号"));
		assertEquals("获取验证码", getCode.getText().toString());

		login.findViewById(R.id.btn_see_deal).performClick();
		SolriZaXieYi deal = AppTestSupport.next(SolriZaXieYi.class);
		assertEquals("http://m.appsite.example/app/agreement.jsp",
				shadowOf((WebView) deal.findViewById(R.id.xieyi_yijian_web)).getLastLoadedUrl());

		Activity info = AppTestSupport.loginBySms(login, "13955200001");
		// After a real request the button counts down, ending in "秒后可重新发送".
		assertTrue(getCode.getText().toString().endsWith("秒后可重新发送"));
		// A first login with a new number lands on the profile editor, not on the main screen.
		assertTrue(info instanceof MeInfoActivity);
		String id = userid(info);
		// A new account gets an id other than "0".
		assertNotEquals("0", id);
		info.findViewById(R.id.me_info_back).performClick();
		AppTestSupport.next(MainActivity.class);

		// A LoginActivity built directly shows that a returning user goes straight to
		// MainActivity.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(AppTestSupport.loginBySms(again, "13955200001") instanceof MainActivity);
		// The id is read through the first login screen's context, since the "login" preferences
		// are shared by every screen.
		assertEquals(id, userid(login));
	}

	/** A new WeChat account binds a phone, sets up its profile and lands on the main screen; later it signs straight in. */
	@Test
	public void weChatNewAccountBindsPhoneThenSignsStraightIn() throws Exception {
		LoginActivity login = loginFromMeTab();
		login.findViewById(R.id.wx_login).performClick();
		// A 10 s wait, because the WeChat step reaches the server before the bind screen opens.
		PhoneBundleActivity bundle = AppTestSupport.next(PhoneBundleActivity.class, 10000);
		((EditText) bundle.findViewById(R.id.shouji_edt_username)).setText("13955200002");
		bundle.findViewById(R.id.shouji_getsms_password).performClick();
		// The code is read back from the stub server, which keeps the last one issued for each
		// number; until the request arrives it is null.
		assertTrue(AppTestSupport.await(() -> smsCode("13955200002") != null, 10000));
		((EditText) bundle.findViewById(R.id.shouji_edt_password)).setText(smsCode("13955200002"));
		bundle.findViewById(R.id.shouji_btn_login).performClick();
		OneLoginActivity one = AppTestSupport.next(OneLoginActivity.class, 10000);
		// The profile step offers a nickname ending in the number's last four digits, e.g.
		// "路人0002" for a number ending 0002.
		assertTrue(AppTestSupport.texts(one.findViewById(android.R.id.content)).contains("路人0002"));
		one.findViewById(R.id.onelogin_login).performClick();
		MainActivity main = AppTestSupport.next(MainActivity.class);
		String id = userid(main);
		main.findViewById(R.id.tab_me).performClick();
		AppTestSupport.settle(200);
		// Once logged in, frame_cotent holds MeFragment instead of the tab sending the user to
		// login.
		assertTrue(main.getFragmentManager().findFragmentById(R.id.frame_cotent) instanceof MeFragment);
		// the avatar uploaded with the phone is the WeChat one (the screen saved it), not the placeholder
		String photo = JSON.parseObject(get("http://m.appsite.example/app/1.3/userview.jsp?userid=" + id))
				.getString("photo");
		// The photo must be an uploaded PNG whose name is digits, an underscore, then digits
		// starting with 0; on failure the photo value is the message.
		assertTrue(photo, photo.matches(".*/upload/\\d+_0\\d+\\.png"));

		// A second WeChat login of the same account skips binding and returns the same user id.
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.wx_login).performClick();
		assertEquals(id, userid(AppTestSupport.next(MainActivity.class, 10000)));
	}

	/**
	 * Rethrows as unchecked so the call can run inside the await lambda.
	 */
	private static String smsCode(String mobile) {
		try {
			return StubServer.smsCode(mobile);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads the whole response as UTF-8; try-with-resources closes the stream.
	 */
	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
