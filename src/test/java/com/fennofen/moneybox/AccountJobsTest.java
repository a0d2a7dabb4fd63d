/*
 * End-to-end account tests: each test builds real activities under Robolectric against a backend
 * that TestServer starts and whose data sits in ServerMain.store. The test acts only through the
 * helpers at the bottom, which idle the main looper around every tap, text entry and gesture. It
 * then checks screens, toasts, started intents, SharedPreferences and the store. Server replies
 * arrive on other threads, so a step that waits on the backend uses TestServer.waitFor instead of
 * one idle. AccountManager and activity statics persist across tests in one JVM, and the gesture
 * preferences file holds the lock state between screens.
 */
package com.fennofen.moneybox;

import static com.fennofen.moneybox.TestServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.base.http.config.Server;
import com.base.util.SharedPreferenceUtil;
import com.fennofen.moneybox.ui.activity.FindTransPsdActivity;
import com.fennofen.moneybox.ui.activity.FundsActivity;
import com.fennofen.moneybox.ui.activity.LoginpasswordActivity;
import com.fennofen.moneybox.ui.activity.MainActivity;
import com.fennofen.moneybox.ui.activity.ModifyLoadPsdActivity;
import com.fennofen.moneybox.ui.activity.ModifyPayPsdActivity;
import com.fennofen.moneybox.ui.activity.RegisterActivity;
import com.fennofen.moneybox.ui.activity.SetPasswordActivity;
import com.fennofen.moneybox.ui.activity.SettingActivity;
import com.fennofen.moneybox.ui.activity.SettingTransPasswordActivity;
import com.fennofen.moneybox.ui.activity.SplashActivity;
import com.fennofen.moneybox.ui.activity.UserDataActivity;
import com.fennofen.moneybox.ui.activity.base.BaseActivity;
import com.fennofen.moneybox.ui.dummy.AccountActivity;
import com.fennofen.moneybox.ui.fragment.FindTransPassFirstFragment;
import com.fennofen.moneybox.ui.fragment.FindTransPassSecondFragment;
import com.fennofen.moneybox.ui.fragment.FindTransThirdFragment;
import com.fennofen.moneybox.ui.fragment.ModifySecondFragment;
import com.fennofen.moneybox.ui.fragment.RegisterFragment;
import com.fennofen.moneybox.ui.fragment.ResetLoginPwdFragment;
import com.fennofen.moneybox.ui.fragment.SettingSecondPasswordFragment;
import com.fennofen.moneybox.util.AccountManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerMain;
import stubserver.Store;

/** Account and security jobs: register, log in and out, passwords, gesture lock, trade password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		LoginpasswordActivity.isopen = false; // static, as in a fresh process
	}

	@After
	public void tearDown() throws Exception {
		TestServer.stop();
	}

	@Test
	public void registerFromTheLoginGateLogsInAndTheMainScreenShowsIt() throws Exception {
		// The main screen is built first so it is alive to hear of the login made on the gate; the
		// final check depends on that.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AccountActivity gate = Robolectric.buildActivity(AccountActivity.class).setup().get();
		click(gate, R.id.tv_login_register);
		type(gate, R.id.edt_phonenum, "13900000009");
		click(gate, R.id.btn_register);
		// The code request is answered off the main thread, so the test waits for both the step
		// switch and the toast that announces the SMS.
		TestServer.waitFor(() -> fragment(gate) instanceof RegisterFragment && ShadowToast.getTextOfLatestToast() != null);
		assertEquals("验证码已发送至139****0009", ShadowToast.getTextOfLatestToast());
		// The SMS code is read from the backend's store, where the server keeps every code it
		// sends.
		type(gate, R.id.uiet_code_register, ServerMain.store.lastSmsCode("13900000009", "register"));
		type(gate, R.id.uiet_pwd_register, "abc123");
		// The referee is an existing user, and the store check below expects that user's id as
		// refereeId.
		type(gate, R.id.et_referee_register, "13900000001");
		click(gate, R.id.btn_register);
		// The gate finishes only once registration has also logged the user in.
		TestServer.waitFor(gate::isFinishing);

		Store.User u = ServerMain.store.byPhone("13900000009");
		assertEquals("abc123", u.loginPwd);
		assertEquals(ServerMain.store.byPhone("13900000001").userId, u.refereeId);
		assertTrue(AccountManager.getAccountManager().isLogin);
		// the main screen hears of the login: it fetches the profit header and shows it
		TestServer.waitFor(() -> main.findViewById(R.id.line_shouyi).isShown());
		assertTrue(TestServer.show(main).contains("今日收益"));
	}

	@Test
	public void loginWithPhoneAndPasswordThenSetUpTheGesture() throws Exception {
		AccountActivity gate = login("13900000002", "123456");
		TestServer.waitFor(gate::isFinishing);
		assertTrue(AccountManager.getAccountManager().isLogin);
		assertEquals("13900000002", SharedPreferenceUtil.readString(gate, "accountNumber"));
		// The gate's next screen is gesture set-up, and the intent it started is handed to that
		// screen.
		Intent next = shadowOf(gate).getNextStartedActivity();
		assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());

		SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, next).setup().get();
		// The first drawing only asks for a repeat; the second, matching drawing saves the gesture
		// and opens the main screen.
		draw(set, "0148");
		assertEquals("请再次绘制解锁图案", text(set, R.id.tv_setpwd_));
		draw(set, "0148");
		assertEquals("手势密码设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		// The gesture state lives in the walletpassword preferences, where wallet becomes "true"
		// and walletphone takes the account's phone.
		assertEquals("true", wallet().getString("wallet", ""));
		assertEquals("13900000002", wallet().getString("walletphone", ""));
	}

	@Test
	public void logoutFromThePersonalData() throws Exception {
		TestServer.login("13900000001", "123456");
		// The token is kept so the test can show afterwards that the backend refuses it, not only
		// that the app forgot it.
		String token = AccountManager.getAccountManager().userInfo.token;
		UserDataActivity data = Robolectric.buildActivity(UserDataActivity.class).setup().get();
		click(data, R.id.btn_action);
		TestServer.waitFor(data::isFinishing);
		assertEquals(AccountActivity.class.getName(), shadowOf(data).getNextStartedActivity().getComponent().getClassName());
		assertFalse(AccountManager.getAccountManager().isLogin);
		assertEquals("", SharedPreferenceUtil.readString(data, "token"));
		// 999 is the backend's answer for a token with no session left, so the logout reached the
		// server.
		assertEquals(999, JSON.parseObject(post(Server.getUserData(), "token=" + token)).getIntValue("code"));
	}

	@Test
	public void resetAForgottenLoginPasswordThenLogInWithIt() throws Exception {
		AccountActivity gate = Robolectric.buildActivity(AccountActivity.class).setup().get();
		// Typing the phone first lets the forgot-password step fill it in, masked.
		type(gate, R.id.et_login_name, "13900000002");
		click(gate, R.id.forgot_password_login);
		// On this step the shared edit text id shows the masked phone; on login the same id holds
		// the password.
		assertEquals("139****0002", text(gate, R.id.et_widget_ui_edittext));
		click(gate, R.id.btn_action);
		// The wait covers the step switch and the code in the store, which the server records
		// while it answers the code request.
		TestServer.waitFor(() -> fragment(gate) instanceof ResetLoginPwdFragment
				&& ServerMain.store.lastSmsCode("13900000002", "resetLoginPwd") != null);
		type(gate, R.id.uiet_code, ServerMain.store.lastSmsCode("13900000002", "resetLoginPwd"));
		type(gate, R.id.uiet_pwd, "newpass1");
		click(gate, R.id.btn_finish);
		TestServer.waitFor(gate::isFinishing);
		assertEquals("重置登录密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass1", ServerMain.store.byPhone("13900000002").loginPwd);

		// A new gate logs in with the new password; its finishing proves the login went through.
		TestServer.waitFor(login("13900000002", "newpass1")::isFinishing);
		assertTrue(AccountManager.getAccountManager().isLogin);
	}

	@Test
	public void changeTheLoginPasswordFromTheSettings() throws Exception {
		TestServer.login("13900000001", "123456");
		UserDataActivity data = Robolectric.buildActivity(UserDataActivity.class).setup().get();
		click(data, R.id.line_mimaguanli);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
				shadowOf(data).getNextStartedActivity()).setup().get();
		click(setting, R.id.layout_setting_load_pass);
		ModifyLoadPsdActivity modify = Robolectric.buildActivity(ModifyLoadPsdActivity.class,
				shadowOf(setting).getNextStartedActivity()).setup().get();
		// A wrong old password comes first: the server's error shows in a dialog, and the same
		// screen can retry.
		type(modify, R.id.oldpass_edit, "000000");
		type(modify, R.id.newpass, "654321");
		type(modify, R.id.agin_newpass, "654321");
		click(modify, R.id.sure_modify_btn);
		TestServer.waitFor(() -> dialogText().contains("原登录密码错误"));
		type(modify, R.id.oldpass_edit, "123456");
		click(modify, R.id.sure_modify_btn);
		TestServer.waitFor(() -> dialogText().contains("密码修改成功!"));
		assertEquals("654321", ServerMain.store.byPhone("13900000001").loginPwd);
		// Two seconds of looper time let the screen's delayed close run after the success dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(modify.isFinishing());
	}

	@Test
	public void setAndChangeTheGestureFromTheSettings() throws Exception {
		TestServer.login("13900000001", "123456");
		// The controller is kept so the settings screen can be paused and resumed later to refresh
		// its label.
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity setting = c.get();
		assertEquals("设置手势密码", text(setting, R.id.gesture_password_tv));
		click(setting, R.id.gesture_password);
		// Before the gesture changes, a dialog asks for the login password; the test fills its
		// field and confirms directly.
		Dialog ask = ShadowDialog.getLatestDialog();
		((TextView) ask.findViewById(R.id.tip_password)).setText("123456");
		ask.findViewById(R.id.tv_tip_con).performClick();
		TestServer.waitFor(() -> dialogText().contains("认证成功"));
		// Four seconds let the delayed step after the success message start set-up with isModify
		// set.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertTrue(next.getBooleanExtra("isModify", false));

		SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, next).setup().get();
		draw(set, "2468");
		draw(set, "2468");
		// With isModify, set-up reports a change and finishes instead of opening the main screen.
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(set.isFinishing());
		assertEquals("13900000001", wallet().getString("walletphone", ""));
		// Pausing and resuming makes settings read the gesture state again, which turns the label
		// from set to change.
		c.pause().resume();
		assertEquals("修改手势密码", text(setting, R.id.gesture_password_tv));
	}

	@Test
	public void unlockWithTheGestureAtLaunchAfterTheBackgroundAndAfterAScreenUnlock() throws Exception {
		// The first-run guide is marked done, as for a returning user.
		SharedPreferenceUtil.setFirstGuide(RuntimeEnvironment.getApplication());
		TestServer.login("13900000001", "123456");
		setGesture("0246");
		// Clearing the in-memory login leaves only the saved token, as after a process restart.
		AccountManager.getAccountManager().userInfo = null;
		AccountManager.getAccountManager().isLogin = false;

		// at launch: the splash logs in with the saved token, then asks for the gesture
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// Four seconds let the splash's delay run; the token login then completes on the backend's
		// thread, hence the wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		TestServer.waitFor(() -> AccountManager.getAccountManager().isLogin);
		ActivityController<LoginpasswordActivity> lock = Robolectric.buildActivity(LoginpasswordActivity.class,
				shadowOf(splash.get()).getNextStartedActivity()).setup();
		splash.destroy();
		// The lock screen shows the saved account's phone, masked.
		assertTrue(TestServer.show(lock.get()).contains("139****0001"));
		draw(lock.get(), "0248");
		// One wrong drawing leaves four of the five tries.
		assertEquals("密码绘制错误，还可尝试4次", text(lock.get(), R.id.login_toast));
		draw(lock.get(), "0246");
		assertEquals(MainActivity.class.getName(), shadowOf(lock.get()).getNextStartedActivity().getComponent().getClassName());
		lock.destroy();

		// after a screen unlock, one lock over the two open screens; it slides away over them
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// ACTION_USER_PRESENT is the broadcast sent when the user unlocks the device, and every
		// open screen gets it.
		setting.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertTrue(next.getBooleanExtra("wakeup", false));
		// A second started intent here would mean each screen had opened a lock of its own.
		assertNull(shadowOf(setting).getNextStartedActivity());
		lock = Robolectric.buildActivity(LoginpasswordActivity.class, next).setup();
		draw(lock.get(), "0246");
		// A wakeup lock only finishes on success, uncovering the screens beneath without starting
		// anything.
		assertTrue(lock.get().isFinishing());
		assertNull(shadowOf(lock.get()).getNextStartedActivity());
		lock.destroy();

		// after more than a minute in the background, not after less
		ActivityManager am = (ActivityManager) main.get().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.emptyList());
		// Forty-five seconds away is under the one-minute limit and starts nothing; sixty-one
		// seconds starts the lock.
		background(main, 45);
		assertNull(shadowOf(main.get()).getNextStartedActivity());
		background(main, 61);
		next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(LoginpasswordActivity.class.getName(), next.getComponent().getClassName());

		// its other-account link logs out to the login gate, whose login sets a new gesture
		lock = Robolectric.buildActivity(LoginpasswordActivity.class, next).setup();
		// The other-account link logs out at once and opens the gate with type "other".
		click(lock.get(), R.id.login_other);
		next = shadowOf(lock.get()).getNextStartedActivity();
		assertEquals("other", next.getStringExtra("type"));
		assertFalse(AccountManager.getAccountManager().isLogin);
		AccountActivity gate = Robolectric.buildActivity(AccountActivity.class, next).setup().get();
		type(gate, R.id.et_login_name, "13900000001");
		type(gate, R.id.et_widget_ui_edittext, "123456");
		click(gate, R.id.btn_action);
		TestServer.waitFor(gate::isFinishing);
		assertEquals(SetPasswordActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
		// The login on the gate sets wallet to "false", where the earlier set-up had left "true".
		assertEquals("false", wallet().getString("wallet", ""));
	}

	@Test
	public void aPushOpensTheFundsColdWithTheSavedLogin() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferenceUtil.setFirstGuide(app);
		// an earlier run's login, saved: nothing in memory and no request of the app's in flight
		String token = JSON.parseObject(post(Server.login(), "account=13900000002&loginPwd=123456")).getJSONObject("data")
				.getJSONObject("result").getString("token");
		SharedPreferenceUtil.saveString(app, "token", token);
		SharedPreferenceUtil.saveString(app, "userId", ServerMain.store.byPhone("13900000002").userId);

		// A push carrying customUrlKey "accountDetail" makes the splash route to the funds screen.
		Intent push = new Intent(app, SplashActivity.class).putExtra("customUrlKey", "accountDetail");
		FundsActivity funds;
		// the backend answers under its store's lock: held, the login that Splash sends stays unanswered until
		// Funds' requests have left, as on a slow network
		synchronized (ServerMain.store) {
			// The splash and the funds screen both start while the store is held, so the splash's
			// token login cannot be answered yet.
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			Intent next = shadowOf(splash).getNextStartedActivity();
			assertEquals(FundsActivity.class.getName(), next.getComponent().getClassName());
			funds = Robolectric.buildActivity(FundsActivity.class, next).setup().get();
			// The sleep is real time, because the requests leave on threads that the looper shadow
			// does not drive.
			Thread.sleep(500);
		}
		// The balance appears only once funds' requests, sent with the saved token, are answered
		// despite the login that raced them.
		TestServer.waitFor(() -> TestServer.show(funds).contains("可用余额（元） | 200.00"));
		// No started intent means the funds screen was not sent to the login gate.
		assertNull(shadowOf(funds).getNextStartedActivity());
		// The saved token is still the same one afterwards, neither cleared nor replaced.
		assertEquals(token, SharedPreferenceUtil.readString(funds, "token"));
	}

	@Test
	public void setTheTradePassword() throws Exception {
		TestServer.login("13900000002", "123456");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// This account has no trade password yet, so the row opens the set-up screen.
		click(setting, R.id.layout_setting_zhifu_pass);
		SettingTransPasswordActivity trade = Robolectric.buildActivity(SettingTransPasswordActivity.class,
				shadowOf(setting).getNextStartedActivity()).setup().get();
		// Six digits complete the first step, and the confirm step follows with no button press.
		keypad(trade, "112233");
		assertTrue(fragment(trade) instanceof SettingSecondPasswordFragment);
		keypad(trade, "112233");
		TestServer.waitFor(trade::isFinishing);
		assertEquals("交易密码设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("112233", ServerMain.store.byPhone("13900000002").payPwd);
		// The in-memory user info also learns that a trade password is now set.
		assertTrue(AccountManager.getAccountManager().userInfo.setPayPwd);
	}

	@Test
	public void changeTheTradePassword() throws Exception {
		TestServer.login("13900000001", "123456");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// This account already has a trade password, so the row offers to change it and opens the
		// change screen.
		assertEquals("修改交易密码", text(setting, R.id.showname));
		click(setting, R.id.layout_setting_zhifu_pass);
		ModifyPayPsdActivity modify = Robolectric.buildActivity(ModifyPayPsdActivity.class,
				shadowOf(setting).getNextStartedActivity()).setup().get();
		// The server checks the old password before the second step appears, hence the wait.
		keypad(modify, "123456");
		TestServer.waitFor(() -> fragment(modify) instanceof ModifySecondFragment);
		// The new password, then its confirmation on the next step.
		keypad(modify, "654321");
		keypad(modify, "654321");
		TestServer.waitFor(modify::isFinishing);
		assertEquals("交易密码修改成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("654321", ServerMain.store.byPhone("13900000001").payPwd);
	}

	@Test
	public void findTheTradePasswordWithNameIdAndSmsCode() throws Exception {
		TestServer.login("13900000001", "123456");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(setting, R.id.layout_find_zhifu_pass);
		FindTransPsdActivity find = Robolectric.buildActivity(FindTransPsdActivity.class,
				shadowOf(setting).getNextStartedActivity()).setup().get();
		// The first step appears after a load, so the test waits for it.
		TestServer.waitFor(() -> fragment(find) instanceof FindTransPassFirstFragment);
		type(find, R.id.nameedit, "王小明");
		type(find, R.id.cardedit, "110101198001010010");
		click(find, R.id.find_next1);
		// A name that does not match the ID number is refused right after the click, with no wait
		// for the server.
		assertEquals("用户对应信息错误", ShadowToast.getTextOfLatestToast());
		type(find, R.id.nameedit, "王大明");
		click(find, R.id.find_next1);
		TestServer.waitFor(() -> fragment(find) instanceof FindTransPassSecondFragment
				&& ServerMain.store.lastSmsCode("13900000001", "resetPayPwd") != null);
		// The typed code is picked so it always differs from the one sent: 0000, or 1111 when 0000
		// was the real code.
		type(find, R.id.codedit, "0000".equals(ServerMain.store.lastSmsCode("13900000001", "resetPayPwd")) ? "1111" : "0000");
		click(find, R.id.find_next2);
		TestServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The real code from the store passes and leads to the keypad step.
		type(find, R.id.codedit, ServerMain.store.lastSmsCode("13900000001", "resetPayPwd"));
		click(find, R.id.find_next2);
		TestServer.waitFor(() -> fragment(find) instanceof FindTransThirdFragment);
		keypad(find, "135790");
		keypad(find, "135790");
		TestServer.waitFor(find::isFinishing);
		assertEquals("交易密码设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("135790", ServerMain.store.byPhone("13900000001").payPwd);
	}

	@Test
	public void registerRefusesARegisteredNumberAWrongCodeAndBadPasswords() throws Exception {
		// RegisterActivity, which nothing opens, hosts the same first step
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.edt_phonenum, "13900000001");
		click(reg, R.id.btn_register);
		// A number that is already registered is refused by the server at the first step.
		TestServer.waitFor(() -> "该手机号已被注册！".equals(ShadowToast.getTextOfLatestToast()));
		type(reg, R.id.edt_phonenum, "13900000008");
		click(reg, R.id.btn_register);
		TestServer.waitFor(() -> fragment(reg) instanceof RegisterFragment
				&& ServerMain.store.lastSmsCode("13900000008", "register") != null);
		// register waits for a 4-digit code, a password of 6 or more and the agreement
		View register = reg.findViewById(R.id.btn_register);
		type(reg, R.id.uiet_pwd_register, "abc123");
		// A three-digit code keeps the button disabled even though the password is long enough.
		type(reg, R.id.uiet_code_register, "123");
		assertFalse(register.isEnabled());
		// A four-digit code picked to differ from the one sent, so the server's check can be
		// reached below.
		type(reg, R.id.uiet_code_register, "1234".equals(ServerMain.store.lastSmsCode("13900000008", "register")) ? "4321" : "1234");
		assertTrue(register.isEnabled());
		// cb is the agreement box: unticking it disables the button, and ticking it again restores
		// it.
		reg.findViewById(R.id.cb).performClick();
		assertFalse(register.isEnabled());
		reg.findViewById(R.id.cb).performClick();
		// Five characters are one short of the minimum.
		type(reg, R.id.uiet_pwd_register, "abc12");
		assertFalse(register.isEnabled());

		type(reg, R.id.uiet_pwd_register, "abc123");
		click(reg, R.id.btn_register);
		TestServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// Chinese characters are refused on the device with a toast, and the password field is
		// emptied.
		type(reg, R.id.uiet_pwd_register, "abc中文12");
		click(reg, R.id.btn_register);
		assertEquals("密码不能包含中文", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(reg, R.id.uiet_pwd_register));
		// Six spaces are refused as if no password had been typed.
		type(reg, R.id.uiet_pwd_register, "      ");
		click(reg, R.id.btn_register);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// None of the refused attempts created the user in the store.
		assertNull(ServerMain.store.byPhone("13900000008"));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndA999AnswerLogsOut() throws Exception {
		// The wrong-password message is the server's reply text, shown as a toast.
		AccountActivity gate = login("13900000001", "wrong1");
		TestServer.waitFor(() -> "登录密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(AccountManager.getAccountManager().isLogin);
		type(gate, R.id.et_widget_ui_edittext, "");
		// An empty password disables the login button; six spaces are refused with a toast
		// instead.
		assertFalse(gate.findViewById(R.id.btn_action).isEnabled());
		type(gate, R.id.et_widget_ui_edittext, "      ");
		click(gate, R.id.btn_action);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		// the session ends elsewhere; the next call that needs it answers 999
		TestServer.login("13900000001", "123456");
		// Logging out straight on the backend ends the session without the app knowing.
		post(Server.logout(), "token=" + AccountManager.getAccountManager().userInfo.token);
		// Opening this screen sends a request with the stale token; its 999 answer logs out,
		// clears the saved token and opens the gate.
		FindTransPsdActivity find = Robolectric.buildActivity(FindTransPsdActivity.class).setup().get();
		TestServer.waitFor(() -> !AccountManager.getAccountManager().isLogin);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(AccountActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", SharedPreferenceUtil.readString(find, "token"));
	}

	@Test
	public void gestureTooShortOrNotMatchingAndFiveWrongTriesLogOut() throws Exception {
		TestServer.login("13900000001", "123456");
		SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
		// Three points are too few, so the screen asks for a new drawing.
		draw(set, "014");
		assertEquals("至少连接4个点，请重新绘制", text(set, R.id.tv_setpwd_));
		draw(set, "0148");
		// A second drawing that differs from the first is refused, and nothing is saved.
		draw(set, "0147");
		assertEquals("与上次绘制不一致，请重新绘制", text(set, R.id.tv_setpwd_));
		assertEquals("", wallet().getString("wallet", ""));
		draw(set, "0148");
		draw(set, "0148");
		assertEquals("true", wallet().getString("wallet", ""));

		// five wrong tries: logged out, and the main screen (on the products tab) goes back home
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("curIndex", 1)).setup().get();
		LoginpasswordActivity lock = Robolectric.buildActivity(LoginpasswordActivity.class).setup().get();
		// Four misses leave one try.
		for (int i = 0; i < 4; i++) {
			draw(lock, "0147");
		}
		assertEquals("密码绘制错误，还可尝试1次", text(lock, R.id.login_toast));
		draw(lock, "0147");
		assertEquals("密码绘制5次错误，请重新登录", ShadowToast.getTextOfLatestToast());
		// walletphone is stored as an empty string rather than removed, because the default "x" is
		// not what comes back.
		assertEquals("one", wallet().getString("wallet", ""));
		assertEquals("", wallet().getString("walletphone", "x"));
		assertFalse(AccountManager.getAccountManager().isLogin);
		Intent next = shadowOf(lock).getNextStartedActivity();
		// After five misses the lock opens the gate with type "forget".
		assertEquals("forget", next.getStringExtra("type"));
		assertTrue(((Checkable) main.findViewById(R.id.btn_home_main)).isChecked());
	}

	/* ---------- the user's hands ---------- */

	/** Types phone and password on a new login gate and taps login. */
	static AccountActivity login(String phone, String pwd) {
		AccountActivity gate = Robolectric.buildActivity(AccountActivity.class).setup().get();
		type(gate, R.id.et_login_name, phone);
		type(gate, R.id.et_widget_ui_edittext, pwd);
		click(gate, R.id.btn_action);
		return gate;
	}

	/**
	 * Sends the app to the background for some seconds and back. The app reads the wall clock, which Robolectric
	 * doesn't move, so the time the screen noted on leaving is moved back instead.
	 */
	static void background(ActivityController<? extends BaseActivity> c, int seconds) throws Exception {
		// Pausing and stopping makes the screen note systime, and restart, start and resume make
		// it compare the clock with that time.
		c.pause().stop();
		Field left = BaseActivity.class.getDeclaredField("systime");
		left.setAccessible(true);
		// Moving systime back by the time away makes the resume see that much time passed: 61
		// seconds subtracts 61000 ms.
		left.setLong(c.get(), left.getLong(c.get()) - seconds * 1000L);
		c.restart().start().resume();
	}

	/** Draws the same gesture twice on the set-up screen, as after a login. */
	static void setGesture(String pattern) {
		ActivityController<SetPasswordActivity> set = Robolectric.buildActivity(SetPasswordActivity.class).setup();
		draw(set.get(), pattern);
		draw(set.get(), pattern);
		set.destroy();
	}

	/** Drags a finger over the 3x3 points of the screen's gesture view, in the order the digits give. */
	static void draw(Activity a, String pattern) {
		View v = a.findViewById(R.id.mLocusPassWordView);
		long t = SystemClock.uptimeMillis();
		// The loop runs one step past the last digit. For "0148", step 0 is a down on point 0,
		// steps 1 to 3 move over 1, 4 and 8, and step 4 lifts on 8.
		for (int n = 0; n <= pattern.length(); n++) {
			int i = pattern.charAt(Math.min(n, pattern.length() - 1)) - '0';
			int action = n == 0 ? MotionEvent.ACTION_DOWN : n == pattern.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Point i sits at column i % 3 and row i / 3, with its centre at 1/6, 3/6 or 5/6 of
			// the view's size; digit 5 lands at x = 5w/6, y = 3h/6. Event times rise by a
			// millisecond per step from one downTime.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + n, action, v.getWidth() * (i % 3 * 2 + 1) / 6f,
					v.getHeight() * (i / 3 * 2 + 1) / 6f, 0));
		}
		// Idling runs what the gesture view posted, such as prompt text, toasts or started
		// screens, before the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the digits on the six-digit keypad of the screen's top step. */
	static void keypad(FragmentActivity a, String digits) throws Exception {
		// keys is indexed by digit, so '3' - '0' = 3 picks R.id.three.
		int[] keys = { R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven,
				R.id.eight, R.id.nine };
		// Keys are looked up in the view of the fragment now on top, so each call types into the
		// current step.
		View step = fragment(a).getView();
		for (char d : digits.toCharArray()) {
			// performClick returns false when no listener is set, so the assert catches a key that
			// does nothing.
			assertTrue(step.findViewById(keys[d - '0']).performClick());
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Fragment fragment(FragmentActivity a) {
		// Idling first lets pending fragment transactions commit before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		return a.getSupportFragmentManager().findFragmentById(R.id.container_activity);
	}

	static void type(Activity a, int id, String text) {
		// Idling first lets posted work, such as a step that just appeared, finish before the view
		// is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		// Idling before the click settles pending work, and idling after it runs what the click
		// posted; the assert catches a view with no click listener.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts of the dialog showing last, or "". */
	static String dialogText() {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed dialog can still be the latest, so isShowing screens it out, and a waitFor
		// on its text keeps waiting.
		return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
	}

	static String texts(View v) {
		// The walk is depth-first, with '|' after each TextView's text, so a title over one button
		// gives "Title|OK|".
		String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	static SharedPreferences wallet() {
		// The values these tests see for wallet are "true", "false", "one" and empty; walletphone
		// holds the phone or an empty string.
		return RuntimeEnvironment.getApplication().getSharedPreferences("walletpassword", Context.MODE_PRIVATE);
	}
}
