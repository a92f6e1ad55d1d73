/*
 * Runs one Robolectric check against the stub server. It fills the "login" preferences with a full
 * session and caches a profile row for user 5. It then calls LoginUtils.doLogin, whose refresh
 * callback must never run. Once the stored userid falls to "0", the test checks which fields were
 * wiped, which survived and which screen the app started next.
 */
package com.solriza.android.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.solriza.android.AppTestSupport;
import com.solriza.android.dao.UserDao;
import com.solriza.android.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A silent login again that the server refuses logs the user out (ExitUtils.removeUser) and opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ReloginFailTest {
	@Test
	public void refusedLoginClearsTheSession() {
		AppTestSupport.startServer();
		Application app = RuntimeEnvironment.getApplication();
		// The same "login" preferences that LoginUtils reads, so every value set here is the
		// session that the relogin sends.
		SharedUtils s = new SharedUtils(app, "login");
		s.setUsername("13900001111");
		s.setPassword("000000");
		s.setUserid("5");
		s.setLoginkey("key");
		s.setHxpwd("hx");
		new UserDao(app).insert("5", "{\"nickname\":\"老王\"}");
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		// The callback throws, so reaching it would fail the test; a refused login must end in the
		// logout path, not the refresh.
		LoginUtils.doLogin(s, app, activity, () -> {
			throw new AssertionError("a refused login refreshes nothing");
		});
		// doLogin answers asynchronously, so the test polls for up to 10 s until the userid is
		// reset, then reads the other fields.
		assertTrue(AppTestSupport.await(() -> "0".equals(s.getUserid()), 10000));
		// Concatenating the three values and comparing with "" proves all of them are empty in one
		// assertion.
		assertEquals("", s.getLoginkey() + s.getPassword() + s.getHxpwd());
		// The number stored as the username still comes back from getUser after the logout.
		assertEquals("13900001111", s.getUser());
		// The cached profile for user 5 is emptied to "{}" rather than left as it was.
		assertEquals("{}", new UserDao(app).getInfo("5"));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
