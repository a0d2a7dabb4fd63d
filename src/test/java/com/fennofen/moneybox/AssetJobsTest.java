/*
 * Drives the "我的" tab and the screens it opens under Robolectric, checking every figure against
 * what the local test server answers. setUp starts the server before each test and tearDown stops
 * it. mine() logs in, builds a fresh MainActivity into the shared field main and opens the tab.
 * open() follows the last started intent into its web screen and fetches the page that screen was
 * asked to load. Expected amounts come from api(), which posts as the logged-in user, and yuan()
 * formats them so they can be compared with the tab's text as strings.
 */
package com.fennofen.moneybox;

import static com.fennofen.moneybox.TestServer.find;
import static com.fennofen.moneybox.TestServer.get;
import static com.fennofen.moneybox.TestServer.post;
import static com.fennofen.moneybox.TestServer.text;
import static com.fennofen.moneybox.TestServer.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.http.config.Server;
import com.base.util.SharedPreferenceUtil;
import com.fennofen.moneybox.ui.activity.FundsActivity;
import com.fennofen.moneybox.ui.activity.HqbActivity;
import com.fennofen.moneybox.ui.activity.MainActivity;
import com.fennofen.moneybox.ui.activity.MyInvestActivity;
import com.fennofen.moneybox.ui.activity.SettingTransPasswordActivity;
import com.fennofen.moneybox.ui.activity.SplashActivity;
import com.fennofen.moneybox.ui.activity.UserDataActivity;
import com.fennofen.moneybox.ui.dummy.AccountActivity;
import com.fennofen.moneybox.ui.dummy.ChargeActivity;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;
import com.fennofen.moneybox.ui.dummy.WithdrawActivity;
import com.fennofen.moneybox.widget.AsyncImageView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerMain;
import stubserver.Store;

/** The "我的" tab (assets), the asset breakdown, the profit, holdings, coupon and VIP pages, WeChat and customer service. */
@RunWith(RobolectricTestRunner.class)
public class AssetJobsTest {

	/**
	 * The main screen built most recently, replaced by every mine() call; open(String) reads the
	 * next intent this activity started.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so every test talks to a running server.
		TestServer.start();
	}

	@After
	public void tearDown() throws Exception {
		TestServer.stop();
	}

	@Test
	public void assetTabShowsTheServersAmountsHidesThemAndLeadsToEachPage() throws Exception {
		View tab = mine("13900000001");
		// The same asset request the tab makes, so expected values are read from the server rather
		// than written into the test.
		JSONObject asset = api(Server.getPersonalAsset()).getJSONObject("result");
		String total = yuan(asset.getLongValue("totalAmount"));
		String texts = TestServer.show(main);
		assertTrue(texts, texts.contains(total));
		assertTrue(texts, texts.contains(yuan(asset.getLongValue("ableBalance"))));
		assertTrue(texts, texts.contains("3个红包"));
		// Built in the tab's own format: a result of 123400 gives "下期：12.34元".
		String repay = "下期：" + yuan(api(Server.huiKuan()).getLongValue("result")) + "元";
		// The repayment amount comes from a separate request, so it is polled rather than read at
		// once.
		TestServer.waitFor(() -> text(tab, R.id.tv_xiacihuikuan).equals(repay));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.hongbao_iv).getVisibility());
		// The level icon loads its image asynchronously; a non-null drawable shows the load
		// finished.
		TestServer.waitFor(() -> ((AsyncImageView) tab.findViewById(R.id.iv_level_icon)).getDrawable() != null);

		// hidden, kept after a restart, shown again
		tab.findViewById(R.id.iv_guanbi).performClick();
		// After the toggle, no text on the screen may still contain the total.
		assertFalse(TestServer.show(main).contains(total));
		assertEquals("****", text(tab, R.id.total_asset_tv));
		// Passing null keeps the current login and only rebuilds the main screen, so the hidden
		// state must outlive the old activity.
		View again = mine(null);
		assertEquals("****", text(again, R.id.total_asset_tv));
		again.findViewById(R.id.iv_guanbi).performClick();
		assertEquals(total, text(again, R.id.total_asset_tv));

		// rows and leads are parallel arrays: the view at rows[i] must start the screen or page at
		// leads[i]. Both need the same length and order when an entry is added.
		int[] rows = { R.id.iv_wode, R.id.total_asset_ll, R.id.total_revenue_ll, R.id.rl_jiaoyimingxi, R.id.btn_chongzhi, R.id.my_invest_rl,
				R.id.iv_level_icon, R.id.huiyuantequan_rl, R.id.line_jinrishouyi, R.id.total_profit_rl, R.id.account_balance_rl,
				R.id.rl_huikuanrili, R.id.my_hongbao_rl, R.id.rl_kefuzhongxin };
		// A Class entry names a native screen; a String entry is a web address the started screen
		// must receive as its "webUrl" extra. iv_level_icon and huiyuantequan_rl both lead to the
		// VIP page.
		Object[] leads = { UserDataActivity.class, MyInvestActivity.class, FundsActivity.class, FundsActivity.class, ChargeActivity.class,
				Server.myHuoqibao(), Server.vip(), Server.vip(), Server.todayProfit(), Server.totalProfit(), Server.dueProfit(),
				Server.huiKuanRiLi(), Server.myCoupon(), Server.kefuZhongxin() };
		for (int i = 0; i < rows.length; i++) {
			again.findViewById(rows[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each click's intent is
			// checked exactly once.
			Intent next = shadowOf(main).getNextStartedActivity();
			if (leads[i] instanceof Class) {
				assertEquals(((Class<?>) leads[i]).getName(), next.getComponent().getClassName());
			} else {
				// Web entries open in MyWebViewActivity, except my_invest_rl, whose holdings page
				// opens in HqbActivity.
				assertEquals(rows[i] == R.id.my_invest_rl ? HqbActivity.class.getName() : MyWebViewActivity.class.getName(),
						next.getComponent().getClassName());
				assertEquals(leads[i], next.getStringExtra("webUrl"));
			}
		}
	}

	@Test
	public void assetBreakdownShowsTheServersParts() throws Exception {
		View tab = mine("13900000001");
		tab.findViewById(R.id.total_asset_ll).performClick();
		// The breakdown screen is built from the very intent the tab started, so any extras the
		// tab passes reach it.
		MyInvestActivity invest = Robolectric.buildActivity(MyInvestActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		JSONObject parts = api(Server.getMyInvestURL()).getJSONObject("result");
		// The total reads "0.00" until the answer arrives; waiting for it to change avoids
		// comparing that initial value.
		TestServer.waitFor(() -> !"0.00".equals(text(invest.getWindow().getDecorView(), R.id.tv_zongzichan)));
		TestServer.show(invest);
		// Tab and breakdown must agree on the total, since both are formatted from the same server
		// amount.
		assertEquals(text(tab, R.id.total_asset_tv), text(invest.getWindow().getDecorView(), R.id.tv_zongzichan));
		assertEquals(yuan(parts.getLongValue("fixedProductAmount")), text(invest.getWindow().getDecorView(), R.id.dingqi_benjin));
		assertEquals(yuan(parts.getLongValue("ableBalance")), text(invest.getWindow().getDecorView(), R.id.amount));

		invest.findViewById(R.id.ib_zichanminxi).performClick();
		// ib_zichanminxi opens a details dialog whose amounts, unlike the screen's, carry the "元"
		// suffix.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(yuan(parts.getLongValue("totalAmount")) + "元", text(dialog.getWindow().getDecorView(), R.id.tv_zongzichan));
		assertEquals(yuan(parts.getLongValue("fixedProductAmount")) + "元", text(dialog.getWindow().getDecorView(), R.id.tv_tuzizhongbenjin));
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		assertFalse(dialog.isShowing());

		invest.findViewById(R.id.account_balance).performClick();
		assertEquals(FundsActivity.class.getName(), shadowOf(invest).getNextStartedActivity().getComponent().getClassName());
		// Each holding row opens its own page: 活期 goes to the huoqibao address and 定期 to the
		// due-profit one.
		invest.findViewById(R.id.huoqi_invest).performClick();
		assertEquals(Server.myHuoqibao(), shadowOf(invest).getNextStartedActivity().getStringExtra("webUrl"));
		invest.findViewById(R.id.dingqi_invest).performClick();
		assertEquals(Server.dueProfit(), shadowOf(invest).getNextStartedActivity().getStringExtra("webUrl"));
	}

	@Test
	public void profitAndHoldingPagesAreBuiltFromTheUsersInvestments() throws Exception {
		View tab = mine("13900000001");
		// Expected figure after the purchase: the shown amount minus the 1000 spent, so "5000.00"
		// would become "4000.00".
		String balance = String.format("%.2f", Double.parseDouble(text(tab, R.id.total_revenue_tv)) - 1000);
		// a 活期 purchase through the purchase page's form, then back to the tab
		assertTrue(post(Server.productDetail().replace("productDetail", "buy"), user() + "&fid=P3001&amount=1000&payPwd=123456").contains("购买成功"));
		// Leaving for the home tab and coming back makes the tab request its amounts again, which
		// the wait below depends on.
		main.findViewById(R.id.btn_home_main).performClick();
		main.findViewById(R.id.btn_accounts_main).performClick();
		TestServer.waitFor(() -> text(tab, R.id.total_revenue_tv).equals(balance));

		tab.findViewById(R.id.my_invest_rl).performClick();
		// open() checks that the web screen was asked for this address and returns the served
		// HTML, which is searched as plain text.
		String page = open(Server.myHuoqibao());
		assertTrue(page, page.contains("<td>活期宝</td><td>1000.00</td>") && page.contains("持有本金合计：1000.00 元"));
		tab.findViewById(R.id.account_balance_rl).performClick();
		page = open(Server.dueProfit());
		// The due-profit page holds only the 5000.00 of fixed holdings; the new 活期 purchase must
		// not appear there.
		assertTrue(page, page.contains("持有本金合计：5000.00 元") && !page.contains("活期宝"));
		tab.findViewById(R.id.line_jinrishouyi).performClick();
		assertTrue(open(Server.todayProfit()).contains("今日收益合计：" + text(tab, R.id.jinrishouyi_value_tv) + " 元"));
		tab.findViewById(R.id.total_profit_rl).performClick();
		assertTrue(open(Server.totalProfit()).contains("累计收益：" + text(tab, R.id.total_profit_tv) + " 元"));
		tab.findViewById(R.id.rl_huikuanrili).performClick();
		page = open(Server.huiKuanRiLi());
		// Strips everything but digits and dots from the tab text, so "下期：12.34元" must appear in
		// the calendar as the cell "<td>12.34</td>".
		assertTrue(page, page.contains("<td>" + text(tab, R.id.tv_xiacihuikuan).replaceAll("[^0-9.]", "") + "</td>"));
	}

	@Test
	public void couponRedPacketVipAndNewcomerPages() throws Exception {
		View tab = mine("13900000001");
		tab.findViewById(R.id.my_hongbao_rl).performClick();
		String page = open(Server.myCoupon());
		// Splitting on "未使用" gives four pieces when the text occurs three times inside the page,
		// matching the tab's "3个红包".
		assertTrue(page, page.contains("新手红包") && page.contains("加息券") && page.split("未使用").length == 4);
		tab.findViewById(R.id.iv_level_icon).performClick();
		// The VIP page must name the same level that the tab shows.
		assertTrue(open(Server.vip()).contains("您当前是" + text(tab, R.id.my_huiyuan_tv)));
		tab.findViewById(R.id.iv_wode).performClick();
		Activity data = Robolectric.buildActivity(UserDataActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		data.findViewById(R.id.xinshoujiangli_line).performClick();
		// The newcomer page is opened from the user-data screen, so open() reads that screen's
		// started intent instead of main's.
		page = open(data, Server.XinShou());
		assertTrue(page, page.contains("新手体验金") && page.contains("您已完成首次投资"));

		// a red-packet push opens my red packets; expired coupons drop from the count, the dot and the lists
		SharedPreferenceUtil.setFirstGuide(RuntimeEnvironment.getApplication());
		// The "customUrlKey" extra is what a push delivers; with "myRed" the splash must end on
		// the red-packet page.
		Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("customUrlKey", "myRed")).setup().get();
		// Advances the main looper by four seconds so the work the splash posted with a delay
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// Edits the server's store directly, making every coupon of this user expire one second
		// ago.
		for (JSONObject c : ServerMain.store.byPhone("13900000001").coupons) {
			c.put("expireTime", Store.fmt(System.currentTimeMillis() - 1000));
		}
		page = open(splash, Server.myHongBao());
		assertTrue(page, page.contains("新手红包") && page.contains("已过期") && !page.contains("加息券"));
		// A fresh main screen makes the tab fetch the count again, now with the expired coupons
		// left out.
		View again = mine(null);
		TestServer.waitFor(() -> text(again, R.id.hongbao_value_tv).equals("0个红包") && again.findViewById(R.id.hongbao_iv).getVisibility() == View.GONE);
		// The regex blanks the token value up to the next "&", so the newcomer page is fetched
		// without a user and shows only the general text.
		page = get(Server.XinShou().replaceAll("token=[^&]*", "token="));
		assertTrue(page, page.contains("新手体验金") && !page.contains("您已完成首次投资"));
	}

	@Test
	public void officialWechatAccountAndCustomerService() throws Exception {
		View tab = mine("13900000001");
		// Kept so the test can show that no new dialog opened while WeChat is missing.
		Dialog before = ShadowDialog.getLatestDialog();
		tab.findViewById(R.id.rl_guanfangweixin).performClick();
		assertEquals("未安装微信，无法关注公众号", ShadowToast.getTextOfLatestToast());
		assertEquals(before, ShadowDialog.getLatestDialog());

		// Registering the package name com.tencent.mm with the shadow package manager makes the
		// app see WeChat as installed.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(main.getPackageManager()).installPackage(wechat);
		tab.findViewById(R.id.rl_guanfangweixin).performClick();
		Dialog tip = ShadowDialog.getLatestDialog();
		// Confirming the tip copies the account name to the clipboard and starts WeChat's launcher
		// screen.
		tip.findViewById(R.id.tv_tip_con).performClick();
		assertFalse(tip.isShowing());
		ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("moneybox_service", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		tab.findViewById(R.id.rl_kefuzhongxin).performClick();
		String page = open(Server.kefuZhongxin());
		assertTrue(page, page.contains("客服中心") && page.contains("官方微信：moneybox_service"));
	}

	@Test
	public void withdrawGateAndLoginGate() throws Exception {
		// logged out: the tab asks for a login and stays on home
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_accounts_main).performClick();
		assertEquals(AccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// ptrSV is the tab's root; its absence shows the tab was never shown.
		assertEquals(null, main.findViewById(R.id.ptrSV));

		// no trade password: set one first; a password but no card: the message; both: withdraw
		View tab = mine("13900000002");
		tab.findViewById(R.id.btn_tixian).performClick();
		assertEquals(SettingTransPasswordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Sets the trade password on the server directly; mine() then rebuilds the tab so it sees
		// the change.
		assertTrue(post(Server.getSetPayPasswordURL(), user() + "&payPwd=654321").contains("\"code\":0"));
		tab = mine("13900000002");
		tab.findViewById(R.id.btn_tixian).performClick();
		assertEquals("请先绑定银行卡", ShadowToast.getTextOfLatestToast());
		// When the card is missing only the toast appears and no screen starts.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		tab = mine("13900000001");
		tab.findViewById(R.id.btn_tixian).performClick();
		assertEquals(WithdrawActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Logs in (when phone is given), starts the main screen and opens the "我的" tab, waiting for its amounts. */
	private View mine(String phone) throws Exception {
		// A null phone skips the login and reuses whatever session is current.
		if (phone != null) {
			TestServer.login(phone, "123456");
		}
		// A new activity on each call, stored in main, so later clicks and open() act on this
		// instance.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_accounts_main).performClick();
		// the loading bar above the tab goes when the asset answer is in
		TestServer.waitFor(() -> main.findViewById(R.id.ptrSV) != null
				&& ((ViewGroup) main.findViewById(R.id.ptrSV).getParent()).getChildAt(1).getVisibility() == View.GONE);
		return main.findViewById(R.id.ptrSV);
	}

	/**
	 * Divides by 10000 and keeps two decimals: 123456789 becomes "12345.68".
	 */
	private static String yuan(long amount) {
		return String.format("%.2f", amount / 10000.0);
	}

	/** Starts the screen that from opened, checks that its web view was asked to load url, and returns that page as served. */
	private static String open(Activity from, String url) throws Exception {
		// Takes the next intent started from `from`; a second call on the same activity sees the
		// intent after it.
		Intent next = shadowOf(from).getNextStartedActivity();
		// The screen class is loaded by name from the intent, so any Activity subclass can be
		// followed.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// Runs pending main-looper work so the web view has been told which address to load.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(url, shadowOf(find(screen.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
		// The page text comes from a direct GET, because the assertion above only shows that the
		// web view was asked for url.
		return get(url);
	}

	private String open(String url) throws Exception {
		return open(main, url);
	}

	/** An API call as the app makes it for the logged-in user: its answer's data. */
	private static JSONObject api(String url) throws Exception {
		// Posts with the logged-in user's form fields and returns the "data" object of the JSON
		// answer.
		return JSON.parseObject(post(url, user())).getJSONObject("data");
	}
}
