package com.fennofen.moneybox;

import static com.fennofen.moneybox.TestServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSON;
import com.base.http.config.Server;
import com.base.util.SharedPreferenceUtil;
import com.fennofen.moneybox.ui.activity.GuideActivity;
import com.fennofen.moneybox.ui.activity.MainActivity;
import com.fennofen.moneybox.ui.activity.SplashActivity;
import com.fennofen.moneybox.util.AccountManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start as Android runs it: App, then SplashActivity and the screens it leads to, each printed with its
 * visible texts. With -Dmoneybox.server=http://127.0.0.1:8080/ it runs against a backend started by hand
 * (see README), otherwise against one started in-process.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	@After
	public void tearDown() throws Exception {
		TestServer.stop();
	}

	@Test
	public void firstLaunchShowsTheGuideThenTheMainScreen() throws Exception {
		Intent next = launch();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		TestServer.show(guide);
		guide.getSupportFragmentManager().getFragments().get(pager.getAdapter().getCount() - 1).getView()
				.findViewById(R.id.iv_guide).performClick();
		next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		TestServer.show(Robolectric.buildActivity(MainActivity.class, next).setup().get());
	}

	@Test
	public void laterLaunchWithASavedLoginShowsTheBackendsProductsOnHome() throws Exception {
		SharedPreferenceUtil.setFirstGuide(RuntimeEnvironment.getApplication());
		// an earlier run logged in and saved token and userId; this run starts with nothing in memory
		TestServer.login("13900000001", "123456");
		AccountManager.getAccountManager().userInfo = null;
		AccountManager.getAccountManager().isLogin = false;

		Intent next = launch();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		TestServer.waitFor(() -> AccountManager.getAccountManager().isLogin);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		final String firstProduct = JSON.parseObject(post(Server.getHomeProduct(), "")).getJSONObject("data")
				.getJSONArray("list").getJSONObject(0).getString("productName");
		TestServer.waitFor(() -> TestServer.show(main).contains(firstProduct));
		assertTrue(AccountManager.getAccountManager().userInfo.token.length() > 0);
	}

	/** Starts the app's launcher, lets its fade run and returns the screen it opens. */
	private Intent launch() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TestServer.show(splash);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return shadowOf(splash).getNextStartedActivity();
	}
}
