/*
 * Drives the profile, settings, update and help screens through Robolectric against a test server
 * started fresh for each test, and checks both what the screens show and what the server's store
 * records. Most tests reach their screen the way a user would: `assetTab` logs in and opens the
 * asset tab, and `profile` taps its settings icon and waits for the profile to load. The static
 * helpers tap views, fetch web pages, find dialogs and walk lists. Results between screens are
 * handed back by hand with `receiveResult`. The `profile` field ties `profile()` to
 * `backOnProfile()`, so the second works only after the first in the same test.
 */
package com.fennofen.moneybox;

import static com.fennofen.moneybox.TestServer.get;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.base.app.App;
import com.base.app.DirType;
import com.base.http.config.Server;
import com.base.util.StringUtil;
import com.easemob.hx.activity.HxLoginActivity;
import com.fennofen.moneybox.bean.AddressEntity;
import com.fennofen.moneybox.ui.activity.AboutActivity;
import com.fennofen.moneybox.ui.activity.ClipImageActivity;
import com.fennofen.moneybox.ui.activity.GzNumActivity;
import com.fennofen.moneybox.ui.activity.HqbActivity;
import com.fennofen.moneybox.ui.activity.InformationActivity;
import com.fennofen.moneybox.ui.activity.MainActivity;
import com.fennofen.moneybox.ui.activity.MoreActivity;
import com.fennofen.moneybox.ui.activity.PersonalDataActivity;
import com.fennofen.moneybox.ui.activity.PrivacySettingActivity;
import com.fennofen.moneybox.ui.activity.ProductActivity;
import com.fennofen.moneybox.ui.activity.UserAccountActivity;
import com.fennofen.moneybox.ui.activity.UserAddressActivity;
import com.fennofen.moneybox.ui.activity.UserCityActivity;
import com.fennofen.moneybox.ui.activity.UserDataActivity;
import com.fennofen.moneybox.ui.activity.UserEmailActivity;
import com.fennofen.moneybox.ui.activity.UserNameActivity;
import com.fennofen.moneybox.ui.activity.UserPictuerActivity;
import com.fennofen.moneybox.ui.activity.UserRefereeActivity;
import com.fennofen.moneybox.ui.dummy.AccountActivity;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;
import com.fennofen.moneybox.ui.fragment.ChargeAuthCodeFragment;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.util.UpdateManager;
import com.fennofen.moneybox.widget.ChargeErrorDialog;
import com.fennofen.moneybox.widget.EmailYzDialog;
import com.fennofen.moneybox.widget.UpdateNoticeDialog;


import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerMain;
import stubserver.Store;

/** Personal data, settings and help jobs, each from where a user reaches it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/**
	 * Controller of the profile built by `profile()`, kept so `backOnProfile()` can cycle the same
	 * screen instance; it stays null in tests that never call `profile()`.
	 */
	private ActivityController<UserDataActivity> profile;

	@Before
	public void setUp() throws Exception {
		// A fresh server for each test, so store changes such as a set referee or a published
		// version do not leak between tests.
		TestServer.start();
		// Cleared so that the `waitFor` after a login sees data from this login rather than a
		// value left over from an earlier test.
		AccountManager.getAccountManager().userDataInfo = null;
	}

	@After
	public void tearDown() throws Exception {
		// Stops the server started in `setUp`, so the next test starts its own.
		TestServer.stop();
	}

	/** Logs in as the first seed user, starts the main screen (its update check brings the service data) and shows the asset tab. */
	private MainActivity assetTab() throws Exception {
		// Login and its user data must be in place before `MainActivity` is built, because the
		// screen is set up from the account state it finds.
		TestServer.login("13900000001", "123456");
		TestServer.waitFor(() -> AccountManager.getAccountManager().userDataInfo != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for the service data the screen fetches at start; the profile's hotline text
		// depends on it.
		TestServer.waitFor(() -> !UpdateManager.getUpdateManager().getServiceMN().isEmpty());
		main.findViewById(R.id.btn_accounts_main).performClick();
		// The tab's content appears after the click is processed, so the settings icon is polled
		// for rather than assumed.
		TestServer.waitFor(() -> main.findViewById(R.id.iv_wode) != null);
		return main;
	}

	/** The profile, opened with the asset tab's settings icon, once it shows the user's data. */
	private UserDataActivity profile() throws Exception {
		// The click also asserts that the icon leads to the profile, so a wrong target fails here
		// and not later in a test.
		Intent intent = click(assetTab(), R.id.iv_wode);
		assertEquals(UserDataActivity.class.getName(), intent.getComponent().getClassName());
		profile = Robolectric.buildActivity(UserDataActivity.class, intent).setup();
		UserDataActivity data = profile.get();
		// Both conditions are needed: the loading bar going down alone may precede the data, and
		// the member number comes from the server record, which proves the user's data is bound.
		TestServer.waitFor(() -> loaded(data) && TestServer.show(data).contains(user("13900000001").memberNo));
		return data;
	}

	/** Back on the profile from a screen it opened. */
	private String backOnProfile() {
		// Pausing and resuming runs the lifecycle a return from a child screen would run, so
		// whatever the profile does on resume has happened before its text is read.
		profile.pause().resume();
		return TestServer.show(profile.get());
	}

	/** True once the screen's loading bar is down. */
	private static boolean loaded(Activity activity) {
		// Only direct children of the content container are checked. A nested or hidden bar does
		// not count as loading, and an empty container reads as loaded.
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.view_content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof ProgressBar && content.getChildAt(i).isShown()) {
				return false;
			}
		}
		return true;
	}

	private static Store.User user(String phone) {
		// Reads the server's own record, so assertions check what was saved, not what a screen
		// claims.
		return ServerMain.store.byPhone(phone);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Checking the target class first makes a tap that opens the wrong screen fail at once;
		// `setup()` then runs create, start and resume.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps a view and returns the screen it started. */
	private static Intent click(Activity activity, int id) {
		// Idling the main looper runs work posted by the click, so a start made through a posted
		// runnable is recorded. `getNextStartedActivity` consumes the start, so a second call
		// returns the next one or null.
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * `setText` fires the field's text watchers, which is how an emptied nickname can disable the
	 * submit button without a key press.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The page a web screen was opened on, fetched as its web view does. */
	private static String web(Intent intent) throws Exception {
		// Reads the `webUrl` extra the web screens are opened with and fetches that URL from the
		// server, giving the page text without rendering it.
		return get(intent.getStringExtra("webUrl"));
	}

	private static Dialog shown(Class<? extends Dialog> type) {
		// Keeps the last matching dialog that is still showing in show order. Dismissed ones are
		// skipped, so the result is null once the dialog is closed, which the update tests assert.
		Dialog last = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d) && d.isShowing()) {
				last = d;
			}
		}
		return last;
	}

	/**
	 * Walks the view tree depth first and records the last URL each WebView loaded. A WebView that
	 * loaded nothing adds null, so callers check with `contains` rather than by position, except
	 * where one view is expected first.
	 */
	private static void loadedUrls(View view, List<String> urls) {
		if (view instanceof WebView) {
			urls.add(shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				loadedUrls(((ViewGroup) view).getChildAt(i), urls);
			}
		}
	}

	/**
	 * Matches on the city name, or on the province name where the city is null, so one helper
	 * serves both the province and the city lists. The index returned is an adapter position,
	 * counting any header, which is what `performItemClick` expects.
	 */
	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof AddressEntity && name.equals(((AddressEntity) item).cityName == null ? ((AddressEntity) item).provinceName : ((AddressEntity) item).cityName)) {
				return i;
			}
		}
		// A missing name fails the test with the name, rather than tapping a wrong row.
		throw new AssertionError(name + " not listed");
	}

	private static void tapRow(ListView list, int row) {
		// A fresh row view is built from the adapter because `performItemClick` needs one. The
		// position is passed as the id as well.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/**
	 * The device as Android sees it: the installed app signed with one key, and the package file that the update saves for
	 * a version read as this app's package signed with the given key.
	 */
	private static File packageSignedWith(String version, String key) {
		// The installed app always gets signature `0a0b0c`, so passing the same key makes the
		// update match and any other key makes it differ.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature("0a0b0c") };
		// The file is not created here. For version "2" the path is the app directory plus
		// `/XiaoniuApp_2.apk`, which is where the download is expected to land.
		File apk = new File(App.dm.getDirPath(DirType.app.value()) + "/XiaoniuApp_" + version + ".apk");
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] { new Signature(key) };
		// Registers the archive info for that exact path, so the package manager reports the given
		// key for whatever file ends up there.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
		// External storage is mounted so the download has somewhere to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return apk;
	}

	@Test
	public void profileShowsTheUsersDataAndVersionAndDialsTheHotline() throws Exception {
		UserDataActivity data = profile();
		String texts = TestServer.show(data);
		assertTrue(texts, texts.contains("老王") && texts.contains("王大明") && texts.contains("V1.0.0") && texts.contains("400-000-0000"));
		data.findViewById(R.id.service_phonenum).performClick();
		// The hotline opens a confirmation dialog, and its text view confirms. The dial intent
		// carries the number as a `tel:` URI.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_con).performClick();
		Intent dial = shadowOf(data).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());
	}

	@Test
	public void avatarPickedFromTheAlbumIsCroppedAndShownOnTheProfile() throws Exception {
		UserDataActivity data = profile();
		data.findViewById(R.id.iv_user_icon).performClick();
		ShadowActivity.IntentForResult started = shadowOf(data).getNextStartedActivityForResult();
		// A negative request code would mean a plain start, whose result would never reach the
		// profile.
		assertTrue("a result comes back only to a screen started for one", started.requestCode >= 0);
		Intent picture = started.intent;
		UserPictuerActivity pictuer = open(UserPictuerActivity.class, picture);
		Intent album = click(pictuer, R.id.albumBtn);
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		// The picked image is 400 by 600, so a 300-pixel width later shows that the cropped
		// bitmap, not the source, reached the view.
		ImageIO.write(new BufferedImage(400, 600, BufferedImage.TYPE_INT_RGB), "png", photo);
		// Activities built separately are not linked by Robolectric, so each result is delivered
		// by hand under the intent that started the screen, keeping the request code matched.
		shadowOf(pictuer).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(pictuer).getNextStartedActivity();
		ClipImageActivity clip = open(ClipImageActivity.class, crop);
		clip.findViewById(R.id.btn_clip_ok).performClick();
		shadowOf(pictuer).receiveResult(crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
		assertEquals(300, ((BitmapDrawable) ((ImageView) pictuer.findViewById(R.id.iv_user_icon)).getDrawable()).getBitmap().getWidth());

		// The top-right menu item finishes the picture screen with its result, which is then
		// passed to the profile under the original `picture` intent.
		pictuer.findViewById(R.id.tv_withdraw_right_munu).performClick();
		assertTrue(pictuer.isFinishing());
		shadowOf(data).receiveResult(picture, shadowOf(pictuer).getResultCode(), shadowOf(pictuer).getResultIntent());
		backOnProfile();
		assertEquals(300, ((BitmapDrawable) ((ImageView) data.findViewById(R.id.iv_user_icon)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void nicknameIsSavedAndShownOnTheProfile() throws Exception {
		UserNameActivity name = open(UserNameActivity.class, click(profile(), R.id.tv_nicheng));
		assertTrue(TestServer.show(name).contains("编辑"));
		// Submit is pressed once before typing and once after; only the second press is expected
		// to save and finish the screen.
		name.findViewById(R.id.btn_submit).performClick();
		type(name, R.id.edt_account, "王二");
		name.findViewById(R.id.btn_submit).performClick();
		TestServer.waitFor(name::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The nickname is checked in the server store as well as on the returning profile.
		assertEquals("王二", user("13900000001").nickName);
		assertTrue(backOnProfile().contains("王二"));
	}

	@Test
	public void emailIsSavedResentAndShownVerifiedAfterAPull() throws Exception {
		UserDataActivity data = profile();
		UserEmailActivity email = open(UserEmailActivity.class, click(data, R.id.line_email));
		type(email, R.id.edt_account, "wang@example.com");
		email.findViewById(R.id.btn_submit).performClick();
		// Sending is asynchronous, so the confirmation dialog is polled for before its text and
		// the store are checked.
		TestServer.waitFor(() -> shown(ChargeErrorDialog.class) != null);
		assertTrue(TestServer.show(shown(ChargeErrorDialog.class)).contains("验证邮件已发送至wang@example.com"));
		Store.User u = user("13900000001");
		assertEquals("wang@example.com", u.email);
		// The store marks a sent but unverified email with status 2; after the link is opened it
		// becomes 3.
		assertEquals(2, u.emailStatus);
		shown(ChargeErrorDialog.class).findViewById(R.id.dialog_button_ok).performClick();

		// "收不到邮件" asks to send it again
		email.findViewById(R.id.tv_cant_recive).performClick();
		// Confirming the resend dialog sends again, and a second confirmation dialog must be shown
		// and closed as the first was.
		shown(EmailYzDialog.class).findViewById(R.id.dialog_button_ok).performClick();
		TestServer.waitFor(() -> shown(ChargeErrorDialog.class) != null);
		shown(ChargeErrorDialog.class).findViewById(R.id.dialog_button_ok).performClick();

		// the user opens the link of the mail, then pulls the screen down
		assertTrue(get(Server.SERVER + "h5/verifyEmail?code=" + u.emailCode).contains("已认证"));
		assertEquals(3, u.emailStatus);
		View pull = email.findViewById(R.id.ptrSV);
		// Without this layout pass the pull view has no size and would ignore the drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // lays the screen out
		long t = SystemClock.uptimeMillis();
		// Each event is 20 ms after the one before, at x 100. Y runs 10, 60, 70, 900 and the
		// finger lifts at 900, a downward drag long enough to start the refresh.
		for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 }, { MotionEvent.ACTION_MOVE, 70 },
				{ MotionEvent.ACTION_MOVE, 900 }, { MotionEvent.ACTION_UP, 900 } }) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, (int) e[0], 100, e[1], 0));
		}
		// The state icon shows only after the refresh has fetched the verified status; the
		// in-progress text must then be gone.
		TestServer.waitFor(() -> email.findViewById(R.id.iv_email_state).getVisibility() == View.VISIBLE);
		assertFalse(TestServer.show(email).contains("认证中"));
	}

	@Test
	public void regionIsChosenByProvinceThenCityAndSaved() throws Exception {
		UserDataActivity data = profile();
		UserAddressActivity address = open(UserAddressActivity.class, click(data, R.id.line_wodediqu));
		ListView provinces = (ListView) address.findViewById(R.id.country_lvcountry);
		// With one header the list's adapter counts the header too, so 8 is the header plus the
		// loaded rows. Waiting for both means the data, not just the header, is in.
		TestServer.waitFor(() -> provinces.getHeaderViewsCount() == 1 && provinces.getAdapter() != null && provinces.getAdapter().getCount() == 8);
		tapRow(provinces, row(provinces, "广东省"));
		// Tapping a province starts the city picker; its result goes back to the region screen,
		// which then saves and finishes.
		Intent pick = shadowOf(address).getNextStartedActivity();
		UserCityActivity city = open(UserCityActivity.class, pick);
		ListView cities = (ListView) city.findViewById(R.id.country_lvcountry);
		tapRow(cities, row(cities, "深圳市"));
		shadowOf(address).receiveResult(pick, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		TestServer.waitFor(address::isFinishing);
		assertEquals("广东省", user("13900000001").provinceName);
		assertEquals("深圳市", user("13900000001").cityName);
		// The profile shows province and city joined by one space.
		assertTrue(backOnProfile().contains("广东省 深圳市"));
	}

	@Test
	public void refereeIsSetOnceThenShownReadOnly() throws Exception {
		UserDataActivity data = profile();
		UserRefereeActivity referee = open(UserRefereeActivity.class, click(data, R.id.line_referee));
		type(referee, R.id.edt_account, "13900000002");
		referee.findViewById(R.id.btn_submit).performClick();
		TestServer.waitFor(referee::isFinishing);
		// The store keeps the referee's user id, found from the typed phone number, while the
		// profile shows the phone in `StringUtil.formatPhone` form.
		assertEquals(user("13900000002").userId, user("13900000001").refereeId);
		assertTrue(backOnProfile().contains(StringUtil.formatPhone("13900000002")));

		// Reopened after binding, the screen disables the field and shows its locked notice.
		UserRefereeActivity again = open(UserRefereeActivity.class, click(data, R.id.line_referee));
		assertFalse(again.findViewById(R.id.edt_account).isEnabled());
		assertTrue(TestServer.show(again).contains("推荐人已绑定，不可修改"));
	}

	@Test
	public void accountAndMemberNumbersAreShownWithTheHotline() throws Exception {
		UserDataActivity data = profile();
		UserAccountActivity account = open(UserAccountActivity.class, click(data, R.id.line_zhanghao));
		assertTrue(TestServer.show(account).contains("13900000001"));
		account.findViewById(R.id.tv_callserviceview).performClick();
		// The account screen's service link shows the hotline in a dialog rather than dialling
		// straight away.
		assertTrue(TestServer.show(ShadowDialog.getLatestDialog()).contains("拨打客服电话 400-000-0000"));
		GzNumActivity number = open(GzNumActivity.class, click(data, R.id.line_guanzihao));
		assertTrue(TestServer.show(number).contains(user("13900000001").memberNo));
	}

	@Test
	public void privacyModeIsSavedAndAsksForTheRealNameItShows() throws Exception {
		// Uses the second seed user, for whom the screen asks for real-name verification when the
		// name is made visible.
		TestServer.login("13900000002", "123456");
		TestServer.waitFor(() -> AccountManager.getAccountManager().userDataInfo != null);
		PrivacySettingActivity privacy = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
		TestServer.waitFor(() -> privacy.findViewById(R.id.ib_nicheng).getVisibility() == View.VISIBLE);
		privacy.findViewById(R.id.rl_name).performClick();
		TestServer.waitFor(() -> privacy.findViewById(R.id.ib_name).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, privacy.findViewById(R.id.ib_nicheng).getVisibility());
		// Tapping the name row moves the selection mark from nickname to name, and the store
		// records privacy mode 2.
		assertEquals(2, user("13900000002").privacy);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(TestServer.show(ask).contains("您还未实名认证"));
		// Confirming the prompt leads to the personal data screen.
		ask.findViewById(R.id.dialog_button_ok).performClick();
		assertEquals(PersonalDataActivity.class.getName(), shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void updateOfferedAtStartIsDownloadedAndHandedToTheInstaller() throws Exception {
		byte[] release = "moneybox 2".getBytes("UTF-8");
		// Publishing version "2" makes the start-up check offer it, with these notes in the
		// notice.
		ServerMain.store.publish("2", "修复了若干问题", release);
		// Same key as the installed app, so the downloaded package is accepted.
		File apk = packageSignedWith("2", "0a0b0c");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestServer.waitFor(() -> shown(UpdateNoticeDialog.class) != null);
		Dialog notice = shown(UpdateNoticeDialog.class);
		assertTrue(TestServer.show(notice).contains("修复了若干问题"));
		notice.findViewById(R.id.dialog_button_ok).performClick();
		// `peek` leaves the start queued, so the `getNextStartedActivity` call after it still
		// returns the install intent.
		TestServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		// The saved file must hold exactly the published bytes at the path `packageSignedWith`
		// computed.
		assertArrayEquals(release, Files.readAllBytes(apk.toPath()));

		// the "more" screen's check offers the same version on demand
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.checkUpdate).performClick();
		TestServer.waitFor(() -> shown(UpdateNoticeDialog.class) != null);
		// Cancel dismisses the notice, so `shown` finds none still showing.
		shown(UpdateNoticeDialog.class).findViewById(R.id.dialog_button_cancel).performClick();
		assertNull(shown(UpdateNoticeDialog.class));
	}

	@Test
	public void updateCheckFindsNothingNewerAndRefusesAPackageSignedByAnother() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.checkUpdate).performClick();
		// With nothing published, the check only shows a toast and opens no notice.
		TestServer.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shown(UpdateNoticeDialog.class));

		ServerMain.store.publish("2", "新版本", "moneybox 2".getBytes("UTF-8"));
		// A key different from the installed `0a0b0c`, so the downloaded package must be refused.
		File apk = packageSignedWith("2", "0d0e0f");
		more.findViewById(R.id.checkUpdate).performClick();
		TestServer.waitFor(() -> shown(UpdateNoticeDialog.class) != null);
		shown(UpdateNoticeDialog.class).findViewById(R.id.dialog_button_ok).performClick();
		Dialog download = ShadowDialog.getLatestDialog();
		// The latest dialog after confirming is the download progress. Once it closes, a refused
		// package leaves no file and no install intent.
		TestServer.waitFor(() -> !download.isShowing());
		assertFalse(apk.exists());
		assertNull(shadowOf(more).getNextStartedActivity());
	}

	@Test
	public void moreOpensAboutTheFaqAndMailAndAboutShowsItsPage() throws Exception {
		// Starting the main screen fetches the service data the more screen shows, so it must be
		// done and awaited first.
		Robolectric.buildActivity(MainActivity.class).setup();
		TestServer.waitFor(() -> !UpdateManager.getUpdateManager().getServiceEmail().isEmpty());
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		String texts = TestServer.show(more);
		assertTrue(texts, texts.contains("service@moneybox.example") && texts.contains("V1.0.0"));
		// About and the FAQ open web screens, checked by fetching the `webUrl` each was given.
		assertTrue(web(click(more, R.id.about_us)).contains("稳健型理财应用"));
		assertTrue(web(click(more, R.id.problem_more)).contains("如何充值"));
		Intent mail = click(more, R.id.rl_email);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:service@moneybox.example", mail.getDataString());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
				new Intent().putExtra("url", Server.getAppInfo()).putExtra("title", R.string.more)).setup().get();
		assertEquals(Server.getAppInfo(), shadowOf((WebView) about.findViewById(R.id.web)).getLastLoadedUrl());
	}

	@Test
	public void informationCentreShowsItsThreeTabs() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The information entry is polled for because the main screen fills it in after start.
		TestServer.waitFor(() -> main.findViewById(R.id.line_zixun) != null);
		InformationActivity info = open(InformationActivity.class, click(main, R.id.line_zixun));
		List<String> urls = new ArrayList<>();
		loadedUrls(info.findViewById(R.id.info_viewPager), urls);
		// The pager holds one web view per tab, so all three URLs must appear among the loaded
		// ones.
		assertTrue(urls.toString(), urls.contains(Server.zixun_relate()) && urls.contains(Server.zixun_safety()) && urls.contains(Server.zixun_about()));
		info.findViewById(R.id.btn_tab_three).performClick();
		// The third tab button selects pager index 2.
		assertEquals(2, ((ViewPager) info.findViewById(R.id.info_viewPager)).getCurrentItem());
		assertTrue(get(Server.zixun_relate()).contains("平台累计成交突破十亿元"));
	}

	@Test
	public void customerServiceOpensTheServiceCentreFromTheAssetTabAndTheChatEntry() throws Exception {
		Intent centre = click(assetTab(), R.id.rl_kefuzhongxin);
		MyWebViewActivity page = open(MyWebViewActivity.class, centre);
		List<String> urls = new ArrayList<>();
		// Searches the whole window, since the web view's place in the layout is not fixed here.
		// The first URL loaded must be the service centre.
		loadedUrls(page.getWindow().getDecorView(), urls);
		assertEquals(Server.kefuZhongxin(), urls.get(0));
		String html = web(centre);
		assertTrue(html, html.contains("400-000-0000") && html.contains("service@moneybox.example"));

		// The chat entry given `message_to` 2 forwards to the service centre page and finishes
		// itself.
		HxLoginActivity chat = Robolectric.buildActivity(HxLoginActivity.class, new Intent().putExtra("message_to", 2)).setup().get();
		Intent next = shadowOf(chat).getNextStartedActivity();
		assertEquals(MyWebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Server.kefuZhongxin(), next.getStringExtra("webUrl"));
		assertTrue(chat.isFinishing());
	}

	@Test
	public void agreementsAndStaticPagesOpenFromTheirLinks() throws Exception {
		// registering: the association notice, then the user agreement
		AccountActivity gate = Robolectric.buildActivity(AccountActivity.class).setup().get();
		// Switches the gate to registering; the idle lets the switch finish before its links are
		// tapped.
		gate.findViewById(R.id.tv_login_register).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent association = click(gate, R.id.tv_jingrongxiehui);
		assertEquals(HqbActivity.class.getName(), association.getComponent().getClassName());
		assertTrue(web(association).contains("互联网金融协会"));
		type(gate, R.id.edt_phonenum, "13900000009");
		// An unregistered number moves registration on to the step that shows the user agreement
		// link.
		gate.findViewById(R.id.btn_register).performClick();
		TestServer.waitFor(() -> gate.findViewById(R.id.user_profile) != null);
		assertTrue(web(click(gate, R.id.user_profile)).contains("用户注册协议"));

		// the kuaiqian agreement of the charge code step
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ChargeAuthCodeFragment code = new ChargeAuthCodeFragment();
		code.setArguments(new android.os.Bundle());
		code.getArguments().putBoolean("first_charge", true);
		// A bare `FragmentActivity` hosts the fragment in `android.R.id.content`, and
		// `first_charge` set to true is what makes the agreement link part of the layout.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, code).commit();
		// `commit` is asynchronous, so the looper is idled before the fragment's views are looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(web(click(host, R.id.tv_charge_agreement)).contains("快钱快捷支付服务协议"));

		// the PICC guarantee at the foot of the profile, a product's activity banner
		assertTrue(web(click(profile(), R.id.tv_picc)).contains("中国人民财产保险"));
		ProductActivity product = Robolectric.buildActivity(ProductActivity.class,
				new Intent().putExtra("productId", "P1002").putExtra("productName", "季季宝第3期")).setup().get();
		// The banner text appears only after the product loads, so it is polled for before its
		// link is tapped.
		TestServer.waitFor(() -> TestServer.show(product).contains("首次投资送新手红包"));
		assertTrue(web(click(product, R.id.huodong_tv)).contains("新手专享产品"));
	}

	@Test
	public void profileEditsRefuseEmptyOrBadValuesAndASecondRefereeChange() throws Exception {
		UserDataActivity data = profile();
		UserNameActivity name = open(UserNameActivity.class, click(data, R.id.tv_nicheng));
		name.findViewById(R.id.btn_submit).performClick();
		// Emptying the field after the first press disables submit, so an empty nickname cannot be
		// sent.
		type(name, R.id.edt_account, "");
		assertFalse(name.findViewById(R.id.btn_submit).isEnabled());

		UserEmailActivity email = open(UserEmailActivity.class, click(data, R.id.line_email));
		// Submit stays disabled until an email is typed; text without `@` is then refused with a
		// toast before anything reaches the server.
		assertFalse(email.findViewById(R.id.btn_submit).isEnabled());
		type(email, R.id.edt_account, "wang.example.com");
		email.findViewById(R.id.btn_submit).performClick();
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		// The store's email is still the empty string, so the bad address was never saved.
		assertEquals("", user("13900000001").email);

		// a number nobody registered; then a second screen, opened before the first change, tries again
		UserRefereeActivity first = open(UserRefereeActivity.class, click(data, R.id.line_referee));
		// Both screens are opened before any change, so the second still has an editable field
		// when the first has bound a referee.
		UserRefereeActivity second = open(UserRefereeActivity.class, click(data, R.id.line_referee));
		type(first, R.id.edt_account, "13900000099");
		first.findViewById(R.id.btn_submit).performClick();
		// An unregistered number is refused with a toast, and the first screen stays open to try
		// again.
		TestServer.waitFor(() -> "推荐人不存在".equals(ShadowToast.getTextOfLatestToast()));
		type(first, R.id.edt_account, "13900000002");
		first.findViewById(R.id.btn_submit).performClick();
		TestServer.waitFor(first::isFinishing);
		type(second, R.id.edt_account, "13900000002");
		second.findViewById(R.id.btn_submit).performClick();
		// The server refuses the second binding, so this screen shows the toast and stays open.
		TestServer.waitFor(() -> "推荐人只能设置一次".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(second.isFinishing());
	}
}
