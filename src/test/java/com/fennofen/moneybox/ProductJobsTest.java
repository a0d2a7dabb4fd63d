package com.fennofen.moneybox;

import static com.fennofen.moneybox.TestServer.find;
import static com.fennofen.moneybox.TestServer.get;
import static com.fennofen.moneybox.TestServer.post;
import static com.fennofen.moneybox.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.base.http.config.Server;
import com.base.util.SharedPreferenceUtil;
import com.fennofen.moneybox.service.NotificationPushService;
import com.fennofen.moneybox.ui.activity.AllProductActivity;
import com.fennofen.moneybox.ui.activity.FaShouNoteActivity;
import com.fennofen.moneybox.ui.activity.GoumaiNoteActivity;
import com.fennofen.moneybox.ui.activity.GuangGaoActivity;
import com.fennofen.moneybox.ui.activity.SplashActivity;
import com.fennofen.moneybox.ui.activity.MJProductActivity;
import com.fennofen.moneybox.ui.activity.MainActivity;
import com.fennofen.moneybox.ui.activity.ProductActivity;
import com.fennofen.moneybox.ui.dummy.AccountActivity;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;
import com.fennofen.moneybox.ui.fragment.LiCaiFragment;
import com.fennofen.moneybox.util.DateUtil;
import com.fennofen.moneybox.widget.AsyncImageView;
import com.fennofen.moneybox.widget.GuangGaoDialog;
import com.fennofen.moneybox.widget.QianDaoDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ServerMain;
import stubserver.Store;

/** The home and product jobs: home tab, start-up ad, product lists and details, buying, sign-in, reminders. */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		// as after a fresh start: the pop-up dialogs keep their instance in a static field until dismissed
		GuangGaoDialog.createDialog(RuntimeEnvironment.getApplication()).dismiss();
		QianDaoDialog.createDialog(RuntimeEnvironment.getApplication()).dismiss();
	}

	@After
	public void tearDown() throws Exception {
		TestServer.stop();
		// the screens' countdown timers run under fixed names in a static map until their screen is destroyed
		for (String timer : new String[] { "one", "two0", "two1", "two2", "two3", "three", "four", "five" }) {
			DateUtil.endTimer("daojishi_" + timer);
		}
	}

	/** Home, logged out: pop-up ad, banners, figures, products, footer menu and news, and where each tap leads. */
	@Test
	public void homeTabShowsTheBackendsContentAndEachTapLeadsOn() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestServer.waitFor(() -> text(main, R.id.tv_new_one).equals("平台累计成交突破十亿元") && text(main, R.id.tv_chenjiaoe_value).length() > 0
				&& ShadowDialog.getLatestDialog() instanceof GuangGaoDialog // news, figures, ad, products, menu and banners: six answers
				&& names(list(main.getWindow().getDecorView())).length() > 0 && text(main, R.id.tv_title_two).length() > 0
				&& ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount() > 0);
		// figures: 2 users, 10,750,000 yuan sold shown in 万元; the first product heads the list
		assertTrue(TestServer.show(main).contains("注册人数： | 2 | 累计成交(万元)： | 1,075 | 月月宝第12期"));
		assertEquals("季季宝第3期 新手专享第5期 募集宝第8期 浮动宝第2期 活期宝", names(list(main.getWindow().getDecorView())));
		assertEquals("安全保障", text(main, R.id.tv_title_two));
		// the pop-up ad opens its link
		Dialog ad = ShadowDialog.getLatestDialog();
		ad.findViewById(R.id.tupian).performClick();
		assertEquals(Server.SERVER + "h5/XinShou", led(main));
		assertTrue(!ad.isShowing());
		// banners: a page opens its link; the product-list link switches to the 理财 tab
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		banner(pager, 1).performClick();
		assertEquals(Server.SERVER + "h5/shuJU", led(main));
		banner(pager, 2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((CheckedTextView) main.findViewById(R.id.btn_msg_main)).isChecked());
		main.findViewById(R.id.btn_home_main).performClick();
		// the new-user icon, the figures strip, footer tiles, news, information and service centre
		int[] taps = { R.id.qiu, R.id.line_shuju, R.id.aiv_bg_two, R.id.tv_new_one, R.id.line_kefu, R.id.iv_msg_more, R.id.line_zixun };
		String[] leads = { "h5/XinShou", "h5/shuJU", "h5/getPICCURL", "h5/newsDetail?id=N1", "h5/kefuZhongxin", "AccountActivity", "InformationActivity" };
		for (int i = 0; i < taps.length; i++) {
			tap(main.findViewById(taps[i]));
			String led = led(main);
			assertTrue(led, led.endsWith(leads[i]) || led.startsWith(Server.SERVER + leads[i] + "?"));
		}
	}

	/** The start-up ad: kept from this launch, shown on the next with the skip countdown; a tap opens it, back leads on. */
	@Test
	public void startUpAdShowsOnTheNextLaunchAndOpensItsPage() throws Exception {
		SharedPreferenceUtil.setFirstGuide(RuntimeEnvironment.getApplication());
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TestServer.waitFor(() -> !SharedPreferenceUtil.readString(splash, "guanggaotou").isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// the host runs the whole fade at the screen's first idle, so the ad image must be at hand by then, as it
		// is on a phone after the fade's second: fetch it first
		final AsyncImageView fetched = new AsyncImageView(splash);
		fetched.displayImage(SharedPreferenceUtil.readString(splash, "guanggaotou"));
		TestServer.waitFor(() -> fetched.getDrawable() != null);
		final Activity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TestServer.waitFor(() -> texts(next.getWindow().getDecorView()).contains("跳过 2 | 查看详情"));
		next.findViewById(R.id.jinru_guanggao).performClick();
		Intent open = shadowOf(next).getNextStartedActivity();
		assertEquals(Server.SERVER + "h5/zixun_about", open.getStringExtra("webUrl"));
		GuangGaoActivity page = Robolectric.buildActivity(GuangGaoActivity.class, open).setup().get();
		assertEquals(Server.SERVER + "h5/zixun_about", shadowOf(find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	/** 理财 tab: four lists by type; a list longer than a page loads its next page when pulled up at its end. */
	@Test
	public void productTabsListEachTypeAndPageByPulling() throws Exception {
		for (int i = 0; i < 20; i++) { // more 浮动 products than one page of 20 holds
			JSONObject p = ServerMain.store.product("P2001").clone();
			p.put("fid", "P29" + i);
			p.put("productName", "浮动宝加开" + i);
			ServerMain.store.products.add(p);
		}
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_msg_main).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View licai = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			licai = f instanceof LiCaiFragment ? f.getView() : licai;
		}
		ViewPager pager = (ViewPager) licai.findViewById(R.id.viewpager);
		String[] shown = { "月月宝第12期 季季宝第3期 新手专享第5期 募集宝第8期 浮动宝第2期 活期宝 乐惠宝 月月宝第12期-转让", "月月宝第12期 季季宝第3期 新手专享第5期 募集宝第8期 月月宝第12期-转让", "活期宝 乐惠宝" };
		int[] tabs = { R.id.rl_one, R.id.rl_two, R.id.rl_three, R.id.rl_four };
		for (int t = 0; t < 4; t++) {
			licai.findViewById(tabs[t]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			final int tab = t;
			TestServer.waitFor(() -> names(tabList(pager, tab)).length() > 0);
			if (t < 3) {
				assertTrue(names(tabList(pager, t)).startsWith(shown[t]));
			}
		}
		// the 浮动 tab holds 20 of 21; pulling up at the end brings the 21st
		ListView floating = tabList(pager, 3);
		assertEquals(20, floating.getAdapter().getCount());
		floating.setSelection(19);
		shadowOf(Looper.getMainLooper()).idle();
		pull((View) floating.getParent().getParent(), -400);
		TestServer.waitFor(() -> tabList(pager, 3).getAdapter().getCount() == 21);
		assertTrue(names(tabList(pager, 3)).endsWith("浮动宝加开19"));
	}

	/** Detail screens, chosen by the product's type from the list rows; past issues from the raising product's page. */
	@Test
	public void productRowsOpenTheDetailScreenOfTheirType() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_msg_main).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView all = tabList((ViewPager) main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.viewpager), 0);
		TestServer.waitFor(() -> all.getAdapter().getCount() == 8);
		// ProductAdapter's routing: 活期 3201 to Lhb, other 活期 to Hqb, raising to MJ, the rest (and transfers) to Product
		StringBuilder screens = new StringBuilder();
		Intent[] opened = new Intent[8];
		for (int i = 0; i < 8; i++) {
			tap(all.getAdapter().getView(i, null, all).findViewById(R.id.rl_item));
			opened[i] = shadowOf(main).getNextStartedActivity();
			screens.append(opened[i].getComponent().getShortClassName().replace(".ui.activity.", " ")).append(':').append(opened[i].getStringExtra("productId"));
		}
		assertEquals(" ProductActivity:P1001 ProductActivity:P1002 ProductActivity:P1003 MJProductActivity:P1004 ProductActivity:P2001"
				+ " HqbInfoActivity:P3001 LhbProductActivity:P3201 ProductActivity:T5001", screens.toString());
		assertEquals("可转产品", opened[7].getStringExtra("productName"));

		String[] shown = { "8.5% | +0.5 | % | 会员加息 | 投资期限 | 30天 | 起投金额 | 100.00元起投 | 已售25% | 剩余750000.00元", "起息日 | 募集结束次日起息 | 到期日 | 起息后60天",
				"4.5%~4.5% | 剩余额度：6800000元", "收益对比 | 乐惠宝 | 5.2% | 余额宝 | 2.4% | 银行活期 | 0.35%", "月月宝第12期-转让 | 月月宝第12期-转让 | 预期年化收益率 | 8.5% | 投资期限 | 28天" };
		int[] rows = { 0, 3, 5, 6, 7 };
		Activity[] details = new Activity[5];
		for (int i = 0; i < 5; i++) {
			final Activity d = details[i] = Robolectric.buildActivity(activity(opened[rows[i]]), opened[rows[i]]).setup().get();
			final String want = shown[i];
			TestServer.waitFor(() -> TestServer.show(d).contains(want));
		}
		assertTrue(TestServer.show(details[0]).contains("收益方式：到期还本付息 | 起息日：购买次日起息 | 产品详情 | 安全保障 | 购买记录 | 86人已购买 | 立即购买"));
		tap(details[0].findViewById(R.id.chanpingxiangqing));
		assertEquals(Server.SERVER + "product/info/P1001.html", led(details[0]));

		// the raising product's tabs are the product pages; its link to past issues opens them natively
		WebView web = find(details[1].getWindow().getDecorView(), WebView.class);
		assertEquals(Server.productServer + "product/info/P1004.html", shadowOf(web).getLastLoadedUrl());
		details[1].findViewById(R.id.rl_jiekuanren).performClick();
		assertEquals(Server.productServer + "product/item/P1004.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(get(shadowOf(web).getLastLoadedUrl()).contains("<a href=\"xiaoniuapp://pastProducts\">"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "xiaoniuapp://pastProducts");
		Intent past = shadowOf(details[1]).getNextStartedActivity();
		assertEquals("P1004", past.getStringExtra("productId"));
		final Activity pastIssues = Robolectric.buildActivity(FaShouNoteActivity.class, past).setup().get();
		TestServer.waitFor(() -> TestServer.show(pastIssues).contains("募集宝第7期"));
	}

	/** Buying: the login gate for a guest; for a user the purchase page, whose form debits the balance and records the investment. */
	@Test
	public void buyingOpensThePurchasePageWhoseFormMakesTheInvestment() throws Exception {
		final ProductActivity guest = detail("P1001");
		tap(guest.findViewById(R.id.btn_buy));
		assertEquals(AccountActivity.class.getName(), led(guest));

		TestServer.login("13900000001", "123456");
		Store.User u = ServerMain.store.byPhone("13900000001");
		final ProductActivity product = detail("P1001");
		tap(product.findViewById(R.id.btn_buy));
		Intent open = shadowOf(product).getNextStartedActivity();
		assertEquals(Server.productDetail() + "&fid=P1001", open.getStringExtra("webUrl"));
		MyWebViewActivity page = Robolectric.buildActivity(MyWebViewActivity.class, open).setup().get();
		String form = get(shadowOf(find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
		assertTrue(form.contains("可用余额：10000.00 元"));
		String done = submit(form, "1000", "123456");
		assertTrue(done, done.contains("购买成功") && done.contains("本金：1000.00 元") && done.contains("可用余额：9000.00 元"));
		assertEquals(90000000, u.balance);
		assertEquals(2, ServerMain.store.holdings(u).size());
		assertEquals("投资", u.ledger.get(0).getString("transTypeDesc"));
		// the product now shows the sale
		String again = TestServer.show(detail("P1001"));
		assertTrue(again.contains("已售25% | 剩余749000.00元") && again.contains("87人已购买"));
		// a transfer is bought on its own page
		ProductActivity transfer = detail("T5001");
		tap(transfer.findViewById(R.id.btn_buy));
		assertEquals(Server.zhuanRangGouMai() + "&fid=T5001", led(transfer));
	}

	/** A product's purchase records: the top three by amount and the paged list, for a logged-in user. */
	@Test
	public void purchaseRecordsShowTheTopBuyersAndTheList() throws Exception {
		TestServer.login("13900000002", "123456");
		ProductActivity product = detail("P1001");
		tap(product.findViewById(R.id.goumaijilu));
		final Activity records = Robolectric.buildActivity(GoumaiNoteActivity.class, shadowOf(product).getNextStartedActivity()).setup().get();
		final ListView list = list(records.getWindow().getDecorView(), R.id.zListView);
		TestServer.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		TestServer.waitFor(() -> TestServer.show(records).contains("第一名 | 139****0001 | 普通会员 | 5000.00 | 第二名 | 139****0002 | 普通会员 | 2000.00"));
		String row = texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list));
		assertTrue(row, row.startsWith(" | 139****0002 | 普通会员 | 2000.00 | "));
	}

	/** Daily sign-in from the home title bar: the dialog shows the streak and the points; a second tap gives none. */
	@Test
	public void signingInShowsTheStreakAndPointsOncePerDay() throws Exception {
		MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(guest.findViewById(R.id.iv_qiandao));
		assertEquals(AccountActivity.class.getName(), led(guest));

		TestServer.login("13900000001", "123456");
		Store.User u = ServerMain.store.byPhone("13900000001");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		tap(main.findViewById(R.id.iv_qiandao));
		TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof QianDaoDialog);
		Dialog signed = ShadowDialog.getLatestDialog();
		assertEquals("签到成功 +10积分 您已连续签到1天", texts(signed));
		assertEquals(10, u.points);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Thread.sleep(3100); // the dialog closes itself after 3 s
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!signed.isShowing());
		tap(main.findViewById(R.id.iv_qiandao));
		TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof QianDaoDialog && ShadowDialog.getLatestDialog() != signed);
		assertEquals("今日已签到 您已连续签到1天", texts(ShadowDialog.getLatestDialog()));
		assertEquals(10, u.points);
	}

	private static String texts(Dialog d) {
		return texts(d.getWindow().getDecorView()).replace(" | ", " ").trim();
	}

	private static String texts(View v) {
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	/** All products of a type (started on its own: nothing opens it): the list, a row's detail, and "more" on a transfer. */
	@Test
	public void allProductsOfATypeListThemAndLeadOn() throws Exception {
		final Activity all = Robolectric.buildActivity(AllProductActivity.class, new Intent().putExtra("parentProductType", 1)).setup().get();
		final ListView list = list(all.getWindow().getDecorView());
		TestServer.waitFor(() -> list.getAdapter().getCount() > 1);
		assertEquals("月月宝第12期 季季宝第3期 新手专享第5期 募集宝第8期 月月宝第12期-转让", names(list));
		assertTrue(TestServer.show(all).startsWith(" | 定期产品 | 月月宝第12期"));
		tap(list.getAdapter().getView(3, null, list).findViewById(R.id.rl_item));
		assertEquals(MJProductActivity.class.getName(), led(all));
		tap(list.getAdapter().getView(0, null, list).findViewById(R.id.buy_now_but));
		assertEquals(AccountActivity.class.getName(), led(all));
		tap(list.getAdapter().getView(4, null, list).findViewById(R.id.product_more));
		String transfers = led(all);
		assertEquals(Server.transferList(), transfers);
		assertTrue(get(transfers).contains("&amp;fid=T5001\">月月宝第12期-转让</a>"));
	}

	/** The sale-start reminder: the service, started as Android does with its extras, posts at that time a notification opening the product. */
	@Test
	public void reminderServicePostsANotificationThatOpensTheProduct() throws Exception {
		long now = System.currentTimeMillis();
		Intent start = new Intent(RuntimeEnvironment.getApplication(), NotificationPushService.class)
				.putExtra("startTime", Store.fmt(now + 1000)).putExtra("productId", "P1003").putExtra("productName", "新手专享第5期");
		Intent another = new Intent(start).putExtra("startTime", Store.fmt(now + 1500)).putExtra("productId", "P1004").putExtra("productName", "募集宝第8期");
		Robolectric.buildService(NotificationPushService.class, start).create().startCommand(0, 1).withIntent(another).startCommand(0, 2);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
		Thread.sleep(2600);
		// each reminder opens its own product
		StringBuilder products = new StringBuilder();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			assertEquals("开抢啦", shadowOf(n).getContentTitle());
			products.append(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("productId")).append(' ');
		}
		assertTrue(products.toString(), products.toString().equals("P1003 P1004 ") || products.toString().equals("P1004 P1003 "));
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(ProductActivity.class.getName(), open.getComponent().getClassName());
		final ProductActivity product = Robolectric.buildActivity(ProductActivity.class, open).setup().get();
		final String name = open.getStringExtra("productId").equals("P1003") ? "新手专享第5期" : "募集宝第8期";
		TestServer.waitFor(() -> TestServer.show(product).contains(name + " | 预期年化收益率"));
	}

	/** Rules: before the sale the button shows the start time, sold out, the countdowns, and the buys the server refuses. */
	@Test
	public void saleStartSoldOutCountdownsAndRefusedBuys() throws Exception {
		TestServer.login("13900000001", "123456");
		Button early = (Button) detail("P1003").findViewById(R.id.btn_buy);
		assertEquals(DateUtil.dataContrast(ServerMain.store.product("P1003").getString("startTime"), Store.fmt(System.currentTimeMillis())) + "开售", early.getText());
		assertTrue(early.getText().toString().startsWith("明天") && !early.isEnabled());
		Button soldOut = (Button) detail("P1002").findViewById(R.id.btn_buy);
		assertTrue("已售罄".equals(soldOut.getText().toString()) && !soldOut.isEnabled());

		// home: the two countdown rows tick each second, each in its own row
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = list(main.getWindow().getDecorView());
		TestServer.waitFor(() -> list.getAdapter().getCount() > 4);
		list.setSelection(list.getHeaderViewsCount() + 1);
		shadowOf(Looper.getMainLooper()).idle();
		TextView newUser = countdownOf(list, "新手专享第5期"), raising = countdownOf(list, "募集宝第8期");
		String before = newUser.getText().toString();
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(before + " / " + newUser.getText(), newUser.getText().toString().startsWith("7天") && !before.equals(newUser.getText().toString()));
		assertTrue(raising.getText().toString(), raising.getText().toString().startsWith("2天"));

		// the purchase page refuses a buy before the sale, above the balance, or with a wrong trade password
		Store.User u = ServerMain.store.byPhone("13900000001");
		String[][] refused = { { "P1003", "100", "123456", "产品尚未开售" }, { "P1001", "20000", "123456", "账户余额不足，请先充值" }, { "P1001", "100", "654321", "交易密码错误" } };
		for (String[] r : refused) {
			String page = submit(get(Server.productDetail() + "&fid=" + r[0]), r[1], r[2]);
			assertTrue(page, page.contains("<p style=\"color:red\">" + r[3] + "</p>"));
		}
		assertEquals(100000000, u.balance);
		assertEquals(1, ServerMain.store.holdings(u).size());
	}

	/** The countdown of the list row on screen that shows the product. */
	private static TextView countdownOf(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView n = (TextView) list.getChildAt(i).findViewById(R.id.product_name_tv);
			if (n != null && n.getText().toString().equals(name)) {
				return (TextView) list.getChildAt(i).findViewById(R.id.daojishi);
			}
		}
		throw new AssertionError(name + " not on screen");
	}

	/** Posts the purchase page's form as its submit button does, with the amount and trade password typed in. */
	private static String submit(String form, String amount, String payPwd) throws Exception {
		StringBuilder body = new StringBuilder("amount=" + amount + "&payPwd=" + payPwd);
		Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(form);
		while (hidden.find()) {
			body.append('&').append(hidden.group(1)).append('=').append(hidden.group(2));
		}
		Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(form);
		assertTrue(action.find());
		return post(action.group(1), body.toString());
	}

	/** A product's detail screen, loaded. */
	private static ProductActivity detail(String fid) throws Exception {
		Intent i = new Intent().putExtra("productId", fid).putExtra("productName", fid.startsWith("T") ? "可转产品" : "");
		final ProductActivity a = Robolectric.buildActivity(ProductActivity.class, i).setup().get();
		TestServer.waitFor(() -> TestServer.show(a).contains("人已购买"));
		return a;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activity(Intent i) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
	}

	private static ListView tabList(ViewPager pager, int tab) {
		return list(((Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, tab)).getView());
	}

	/** A finger drag of dy pixels (negative: upward) over a pull-to-refresh view, then release. */
	private static void pull(View ptr, int dy) {
		long t = SystemClock.uptimeMillis();
		int x = ptr.getWidth() / 2, y = dy < 0 ? ptr.getHeight() - 10 : 10;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView list(View v) {
		return list(v, R.id.activity_googlecards_listview);
	}

	private static ListView list(View v, int id) {
		return ((PullToRefreshListView) v.findViewById(id)).getRefreshableView();
	}

	/** The product names in a list, as its rows show them. */
	private static String names(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.product_name_tv);
			b.append(b.length() > 0 ? " " : "").append(name == null ? "" : name.getText());
		}
		return b.toString();
	}

	/** The page of the i-th banner. */
	private static View banner(ViewPager pager, int i) {
		for (int c = 0; c < pager.getChildCount(); c++) {
			if (Integer.valueOf(i).equals(pager.getChildAt(c).getTag())) {
				return pager.getChildAt(c);
			}
		}
		pager.setCurrentItem(pager.getCurrentItem() + 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		return banner(pager, i);
	}

	/** Taps a view as a finger does, after the app's guard against double taps (800 ms) has passed. */
	private static void tap(View v) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(v.performClick());
	}

	/** The web page or screen the activity opened last. */
	private static String led(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next.getStringExtra("webUrl") != null ? next.getStringExtra("webUrl") : next.getComponent().getClassName();
	}

	/** The visible texts of a view that is not on screen (a dialog, a list row). */
	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" | ").append(((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
