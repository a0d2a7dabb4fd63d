/*
 * Drives the login screen and a logged-in screen against a local test server, and checks that the
 * account state, the saved preferences and the login/logout events follow each outcome. Each test
 * starts the server and subscribes an Events collector on the default EventBus before it runs, and
 * tears both down afterwards. The tests then read isLogin and userInfo from the object returned by
 * getAccountManager.
 */
package com.fennofen.moneybox.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import com.base.util.SharedPreferenceUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.TestServer;
import com.fennofen.moneybox.event.LoginInEvent;
import com.fennofen.moneybox.ui.activity.PrivacySettingActivity;
import com.fennofen.moneybox.ui.dummy.AccountActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

	/**
	 * Collects the loginOrLogout flag of every LoginInEvent posted while it is registered, so a
	 * test can check how many events came and in what order.
	 */
	public static class Events {
		public final List<Boolean> logins = new ArrayList<Boolean>();

		public void onEvent(LoginInEvent event) {
			logins.add(event.loginOrLogout);
		}
	}

	private final Events events = new Events();
	private final AccountManager am = AccountManager.getAccountManager();

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		// The default bus is process-wide, so registering before any screen is built is what lets
		// the collector catch the event a click posts.
		EventBus.getDefault().register(events);
	}

	@After
	public void tearDown() throws Exception {
		// Unregistering keeps this test's collector from receiving events posted by later tests.
		EventBus.getDefault().unregister(events);
		TestServer.stop();
	}

	/** The login screen: a wrong password is refused with the server's message, the right one keeps the session. */
	@Test
	public void loginKeepsTokenAndPostsLoginEvent() throws Exception {
		AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_login_name)).setText("13900000001");
		((EditText) activity.findViewById(R.id.et_widget_ui_edittext)).setText("654321");
		activity.findViewById(R.id.btn_action).performClick();
		TestServer.waitFor(() -> "登录密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused password must leave the account logged out.
		assertFalse(am.isLogin);

		((EditText) activity.findViewById(R.id.et_widget_ui_edittext)).setText("123456");
		activity.findViewById(R.id.btn_action).performClick();
		TestServer.waitFor(() -> am.isLogin);
		assertFalse(am.userInfo.token.isEmpty());
		assertEquals(am.userInfo.token, SharedPreferenceUtil.readString(activity, "token"));
		assertEquals(am.userInfo.userId, SharedPreferenceUtil.readString(activity, "userId"));
		assertEquals("13900000001", SharedPreferenceUtil.readString(activity, "accountNumber"));
		// Exactly one event, true: the refused attempt posted none.
		assertEquals(List.of(true), events.logins);
		// A successful login closes the login screen.
		assertTrue(activity.isFinishing());
	}

	/** A request answered 999 (the session expired) logs the app out and opens the login screen. */
	@Test
	public void tokenInvalidLogsOut() throws Exception {
		TestServer.login("13900000001", "123456");
		// Overwriting the kept token makes the next request the screen sends carry a session the
		// server rejects.
		am.userInfo.token = "expired";
		PrivacySettingActivity activity = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
		TestServer.waitFor(() -> !am.isLogin);
		Context app = RuntimeEnvironment.getApplication();
		// Logout clears the saved token to an empty string.
		assertEquals("", SharedPreferenceUtil.readString(app, "token"));
		// Only the most recent event is checked, and it must be a logout (false).
		assertFalse(events.logins.get(events.logins.size() - 1));
		assertEquals(AccountActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
