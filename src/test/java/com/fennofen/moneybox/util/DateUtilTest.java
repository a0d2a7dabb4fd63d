/*
 * Opens a product screen for a product still raising funds and reads its day, hour, minute and
 * second countdown fields once the server's answer fills them. It checks that the shown time lies
 * within the last hour before three whole days, then waits for the next change and expects exactly
 * one second less.
 */
package com.fennofen.moneybox.util;

import static com.fennofen.moneybox.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.TestServer;
import com.fennofen.moneybox.ui.activity.MJProductActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	@After
	public void tearDown() throws Exception {
		TestServer.stop();
	}

	/** A raising product's countdown: the time to its end (3 days on, on the hour) by the server's clock, one second less a tick. */
	@Test
	public void countdownFromServerTime() throws Exception {
		Intent intent = new Intent().putExtra("productId", "P1004");
		final Activity activity = Robolectric.buildActivity(MJProductActivity.class, intent).setup().get();
		TestServer.waitFor(() -> text(activity, R.id.tv_daaojishi_second).length() > 0);
		long left = secondsShown(activity);
		// 3 days is 259200 seconds, so left must be greater than 255600 and no more than 259200.
		assertTrue("left " + left, left > 3 * 86400 - 3600 && left <= 3 * 86400);
		TestServer.waitFor(() -> secondsShown(activity) != left); // the timer's next tick
		assertEquals(left - 1, secondsShown(activity));
	}

	private static long secondsShown(Activity a) {
		// Folds the four fields into seconds. For example, 2 days, 23 h, 59 min and 58 s gives
		// ((2*24+23)*60+59)*60+58 = 259198.
		return ((Long.parseLong(text(a, R.id.tv_daaojishi_day)) * 24 + Long.parseLong(text(a, R.id.tv_daaojishi_hour))) * 60
				+ Long.parseLong(text(a, R.id.tv_daaojishi_minute))) * 60 + Long.parseLong(text(a, R.id.tv_daaojishi_second));
	}
}
