package com.fennofen.moneybox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.android.volley.RequestQueue;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.UIHelper;
import com.fennofen.moneybox.util.AccountManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import de.greenrobot.event.EventBus;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.ServerMain;

/**
 * Shared by the Robolectric tests: the backend stand-in on a free port, a logged-out app, waiting for answers, and
 * reading screens and the server as a user's device does.
 */
public class TestServer {

	/**
	 * Starts a fresh backend (or takes the one that -Dmoneybox.server names), points the app at it, logs the app
	 * out and gives the device an id (Volley refuses a null form value).
	 */
	public static void start() throws Exception {
		// as in a fresh process: the app's statics outlive Robolectric's reset between tests, and a bus whose
		// main-thread delivery was cut off by an earlier test's looper reset never delivers again, and the
		// AsyncTasks (one at a time, as on a device) wait on no countdown left running by an earlier test
		setStatic(EventBus.class, "defaultInstance", null);
		ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor(task -> {
			Thread thread = new Thread(task);
			thread.setDaemon(true);
			return thread;
		}));
		setStatic(UIHelper.class, "lastClickTime", 0L);
		String backend = System.getProperty("moneybox.server");
		Server.SERVER = backend != null ? backend : "http://127.0.0.1:" + ServerMain.start(0) + "/";
		Server.productServer = Server.SERVER;
		AccountManager.getAccountManager().userInfo = null;
		AccountManager.getAccountManager().isLogin = false;
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("test-device");
	}

	/**
	 * Stops the backend and the app's request queue, so that no request of this test reaches the next one, ends the
	 * screens still open as leaving them would and stops the image loads: the screens' timers (countdowns, turning
	 * banners) and the loads run on in their own threads otherwise, and would lay the old screens out while the next
	 * test sets up, before it has an app.
	 */
	public static void stop() throws Exception {
		for (Stage open : EnumSet.complementOf(EnumSet.of(Stage.DESTROYED))) {
			for (Activity screen : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(open)) {
				InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
			}
		}
		ImageLoader.getInstance().stop();
		ServerMain.stop();
		Field queue = VolleyHelper.class.getDeclaredField("mRequestQueue");
		queue.setAccessible(true);
		RequestQueue requests = (RequestQueue) queue.get(VolleyHelper.getDefault());
		requests.cancelAll(request -> true);
		requests.stop();
	}

	private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Idles the main looper, through which Volley's answers arrive, until done holds (at most 30 s). */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		assertTrue("timed out", idleUntil(done, 30000));
	}

	/** Idles the main looper until done holds or millis have passed; tells whether done holds. */
	public static boolean idleUntil(Callable<Boolean> done, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!done.call()) {
			if (System.currentTimeMillis() >= end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return true;
	}

	/** Logs in through AccountManager as a seeded user and waits for it. */
	public static void login(String phone, String pwd) throws Exception {
		AccountManager.getAccountManager().setLoginListener(null);
		AccountManager.getAccountManager().login(phone, pwd);
		waitFor(() -> AccountManager.getAccountManager().isLogin);
	}

	/** Prints the screen as a user sees it, the activity and its visible texts, and returns the texts. */
	public static String show(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts);
		return texts.toString();
	}

	/** Prints a dialog's visible texts and returns them. */
	public static String show(Dialog dialog) {
		StringBuilder texts = new StringBuilder();
		collect(dialog.getWindow().getDecorView(), texts);
		System.out.println("== dialog:" + texts);
		return texts.toString();
	}

	/** The text that the TextView with this id below root shows. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The first view of the type in the tree below v, depth first, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return (T) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A page or file fetched as a web view does: the answer as UTF-8 text. */
	public static String get(String url) throws Exception {
		return read((HttpURLConnection) new URL(url).openConnection());
	}

	/** Posts a form to the server the way the app does, and returns the answer. */
	public static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return read(c);
	}

	/** The logged-in user's token and userId as a form, as the app and the pages' forms send them. */
	public static String user() {
		AccountManager am = AccountManager.getAccountManager();
		return "token=" + am.userInfo.token + "&userId=" + am.userInfo.userId;
	}

	private static String read(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void collect(View view, StringBuilder texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
