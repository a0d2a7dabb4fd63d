package com.fennofen.moneybox;

import static com.fennofen.moneybox.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.base.util.Constant;
import com.fennofen.moneybox.event.SendBankNameEvent;
import com.fennofen.moneybox.ui.activity.BankActivity;
import com.fennofen.moneybox.ui.activity.BankListActivity;
import com.fennofen.moneybox.ui.activity.CityActivity;
import com.fennofen.moneybox.ui.activity.FundsActivity;
import com.fennofen.moneybox.ui.activity.MainActivity;
import com.fennofen.moneybox.ui.activity.PersonalDataActivity;
import com.fennofen.moneybox.ui.activity.ProvinceActivity;
import com.fennofen.moneybox.ui.activity.SearchBankListAddrssActivity;
import com.fennofen.moneybox.ui.activity.UserBankCardsActivity;
import com.fennofen.moneybox.ui.activity.UserDataActivity;
import com.fennofen.moneybox.ui.activity.UserIDCardActivity;
import com.fennofen.moneybox.ui.dummy.ChargeActivity;
import com.fennofen.moneybox.ui.dummy.ChargeNoteActivity;
import com.fennofen.moneybox.ui.dummy.WithdrawActivity;
import com.fennofen.moneybox.ui.dummy.WithdrawNoteActivity;
import com.fennofen.moneybox.ui.fragment.PersonalDataInputFragment;
import com.fennofen.moneybox.ui.fragment.SomeBankForListProvinceFragment;
import com.fennofen.moneybox.util.AccountManager;
import com.yintong.pay.utils.MobileSecurePayer;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerMain;
import stubserver.Store;

/**
 * The wallet: charge (bank card, LianLian, WeChat), withdraw, real-name card data, charge, withdraw and
 * fund records, supported banks and the branch search, against the backend stand-in. Seed user 13900000001 has a
 * bound 招商银行 card (a branch is needed to withdraw) and a history; 13900000002 has no card.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

	/**
	 * Set by mine and kept so that later steps can read which activity the tab's buttons started
	 * and reread the tab's amounts.
	 */
	private MainActivity main;
	/**
	 * Filled by onEvent while branchSearch is registered on EventBus, and read only after it
	 * unregisters.
	 */
	private SendBankNameEvent picked;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	@After
	public void tearDown() throws Exception {
		// The payer's canned answer is cleared in every teardown, before the backend stops, so an
		// answer that one test sets does not carry over into the next test's LianLian charge.
		MobileSecurePayer.answerForTest(null);
		TestServer.stop();
	}

	@Test
	public void firstChargeBindsTheCardWithTheSmsCodeAndRaisesTheBalance() throws Exception {
		Store.User u = ServerMain.store.byPhone("13900000002");
		long before = u.balance;
		View tab = mine("13900000002");
		tab.findViewById(R.id.btn_chongzhi).performClick();
		ChargeActivity charge = start(ChargeActivity.class, shadowOf(main).getNextStartedActivity());
		TestServer.waitFor(() -> charge.findViewById(R.id.set_name) != null);
		// The 13900000002 seed user has no card, so the charge screen opens on the identity and
		// card form; the wait above ensures that form is there before typing.
		type(charge, R.id.set_name, "李小明");
		type(charge, R.id.set_id_card, "110101198001010010");
		type(charge, R.id.et_bankcard_charge, "6217000200001111");
		// Waiting for the first lookup to answer comes before typing the second number, so the two
		// answers cannot arrive in the wrong order.
		TestServer.waitFor(() -> text(charge, R.id.tv_xiane).equals("单笔限额2万,单日限额5万")); // looked up from the number
		type(charge, R.id.et_bankcard_charge, "6222020200005678"); // another card: the first one's bank goes until this one's is looked up
		// Between typing the new number and its lookup's answer, saving stays off, so the bank
		// shown for the old number cannot be bound.
		assertFalse(charge.findViewById(R.id.btn_save).isEnabled());
		TestServer.waitFor(() -> text(charge, R.id.tv_xiane).equals("单笔限额5万,单日限额10万"));
		click(charge.findViewById(R.id.btn_save));
		TestServer.waitFor(() -> TestServer.show(charge).contains("工商银行（尾号5678）"));
		type(charge, R.id.cet_amount_charge, "50");
		type(charge, R.id.et_phoneNum, "13900000002");
		click(charge.findViewById(R.id.btn_submit));
		enterCode("13900000002", "");
		TestServer.waitFor(() -> TestServer.show(charge).contains("卡尾号5678"));
		assertTrue(TestServer.show(charge).contains("充值金额： | 50.00元"));
		assertTrue(TestServer.show(charge).contains("账户余额： | 250.00元"));
		// 50 yuan at 10000 units per yuan adds 500000; the screen's 250.00 is the balance after
		// that.
		assertEquals(before + 500000, u.balance);
		assertEquals("6222020200005678", u.card.getString("cardNo"));
		assertTrue(u.authenticated && "李小明".equals(u.name));
		assertEquals("13", u.ledger.get(0).getString("transType"));
		// the "我的" tab reloads its assets
		TestServer.waitFor(() -> TestServer.show(main).contains("可用余额(元) | 250.00"));
		assertTrue(AccountManager.getAccountManager().userInfo.bindCard);
	}

	@Test
	public void boundCardChargeNeedsAHundredAndTheRightSmsCode() throws Exception {
		Store.User u = ServerMain.store.byPhone("13900000001");
		long before = u.balance;
		View tab = mine("13900000001");
		tab.findViewById(R.id.btn_chongzhi).performClick();
		ChargeActivity charge = start(ChargeActivity.class, shadowOf(main).getNextStartedActivity());
		// A bound card shows its bank and last four digits, which confirms the bound-card form and
		// not the first-charge form.
		TestServer.waitFor(() -> TestServer.show(charge).contains("招商银行（尾号1234）"));
		type(charge, R.id.cet_amount_charge, "99");
		// The bound-card minimum is 100, so 99 shows the hint and keeps submit disabled.
		assertEquals("充值金额不能小于100", text(charge, R.id.xianetishi));
		assertFalse(charge.findViewById(R.id.btn_submit).isEnabled());

		type(charge, R.id.cet_amount_charge, "200");
		click(charge.findViewById(R.id.btn_submit));
		// Appending "1" makes the code one digit too long and therefore wrong.
		enterCode("13900000001", "1");
		// The code dialog is the latest one now; the wait ends once a different dialog, the error,
		// has taken its place.
		Dialog error = ShadowDialog.getLatestDialog();
		TestServer.waitFor(() -> error != ShadowDialog.getLatestDialog());
		assertTrue(TestServer.show(ShadowDialog.getLatestDialog()).contains("充值失败 | 验证码错误"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		// The failed charge leaves the balance untouched.
		assertEquals(before, u.balance);

		click(charge.findViewById(R.id.btn_submit));
		enterCode("13900000001", "");
		TestServer.waitFor(() -> TestServer.show(charge).contains("卡尾号1234"));
		// 200 yuan at 10000 units per yuan adds 2000000.
		assertEquals(before + 2000000, u.balance);
	}

	@Test
	public void lianLianChargeEndsOnTheErrorDialogUnlessThePayerSaysPaid() throws Exception {
		TestServer.login("13900000002", "123456");
		ChargeActivity charge = start(ChargeActivity.class, null);
		TestServer.waitFor(() -> charge.findViewById(R.id.set_name) != null);
		type(charge, R.id.set_name, "李小明");
		type(charge, R.id.set_id_card, "110101198001010010");
		// No limit can be looked up for this number, so the bank must be picked from the list the
		// next tap opens.
		type(charge, R.id.et_bankcard_charge, "6299990200005678"); // a number the bank table does not know
		click(charge.findViewById(R.id.lin_choose_bankcard));
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The fourth list entry is picked; its limits appear at once, without a lookup answer.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("单笔限额2万,单日限额5万", text(charge, R.id.tv_xiane));
		click(charge.findViewById(R.id.btn_save));
		TestServer.waitFor(() -> TestServer.show(charge).contains("农业银行（尾号5678）"));
		// This route asks for no phone number, unlike the bank-card charge.
		assertFalse(TestServer.show(charge).contains("手机号"));
		type(charge, R.id.cet_amount_charge, "10");
		click(charge.findViewById(R.id.btn_submit));
		// With no canned payer answer set, the LianLian step fails and ends on the error dialog.
		TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(TestServer.show(ShadowDialog.getLatestDialog()).contains("支付组件不可用"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		Store.User u = ServerMain.store.byPhone("13900000002");
		// The failed payment binds no card, yet the order stays pending at 100000 units, the 10
		// yuan typed.
		assertNull(u.card);
		assertTrue(ServerMain.store.orders.values().stream().anyMatch(o -> "lian_lian".equals(o.getString("provider"))
				&& "pending".equals(o.getString("status")) && o.getLongValue("amount") == 100000));

		// With a success answer from the payer, the same submit now reaches the result page for
		// the card.
		MobileSecurePayer.answerForTest("{\"ret_code\":\"0000\",\"ret_msg\":\"交易成功\",\"result_pay\":\"SUCCESS\"}");
		click(charge.findViewById(R.id.btn_submit));
		TestServer.waitFor(() -> TestServer.show(charge).contains("卡尾号5678"));
	}

	@Test
	public void weChatChargeShowsThatWeChatIsNotInstalled() throws Exception {
		TestServer.login("13900000001", "123456");
		ChargeActivity charge = start(ChargeActivity.class, null);
		TestServer.waitFor(() -> TestServer.show(charge).contains("微信支付"));
		click(charge.findViewById(R.id.check_box_weixin));
		type(charge, R.id.cet_amount_charge, "100");
		click(charge.findViewById(R.id.btn_submit));
		// With no WeChat on the device the app only toasts, and the charge screen stays open.
		TestServer.waitFor(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(TestServer.show(charge).contains("充值"));
	}

	/** 30001 (no bound card after all) leads to the first charge, with its ID check and minimum of 1 yuan. */
	@Test
	public void noBoundCardLeadsToTheFirstChargeWithItsChecks() throws Exception {
		TestServer.login("13900000002", "123456");
		// The flag claims a card that the seed user lacks, so the screen tries the bound-card
		// route first and the backend's answer sends it to the first charge.
		AccountManager.getAccountManager().userInfo.bindCard = true;
		ChargeActivity charge = start(ChargeActivity.class, null);
		TestServer.waitFor(() -> TestServer.show(charge).contains("填写身份信息"));
		type(charge, R.id.set_name, "李小明");
		// This ID differs from the accepted one in its last digit only and fails the format check
		// on save.
		type(charge, R.id.set_id_card, "110101198001010011");
		type(charge, R.id.et_bankcard_charge, "6222020200005678");
		TestServer.waitFor(() -> charge.findViewById(R.id.btn_save).isEnabled());
		click(charge.findViewById(R.id.btn_save));
		assertEquals("身份证格式不正确", ShadowToast.getTextOfLatestToast());

		type(charge, R.id.set_id_card, "110101198001010010");
		click(charge.findViewById(R.id.btn_save));
		TestServer.waitFor(() -> charge.findViewById(R.id.cet_amount_charge) != null);
		// The first charge lowers the app-wide minimum to 1, so 0 is refused and 1 enables submit.
		assertEquals(1, Constant.minCharge);
		type(charge, R.id.et_phoneNum, "13900000002");
		type(charge, R.id.cet_amount_charge, "0");
		assertEquals("充值金额不能小于1", text(charge, R.id.xianetishi));
		type(charge, R.id.cet_amount_charge, "1");
		assertTrue(charge.findViewById(R.id.btn_submit).isEnabled());
	}

	@Test
	public void withdrawToTheChosenBranchWithTheTradePassword() throws Exception {
		Store.User u = ServerMain.store.byPhone("13900000001");
		long before = u.balance;
		View tab = mine("13900000001");
		tab.findViewById(R.id.btn_tixian).performClick();
		WithdrawActivity withdraw = start(WithdrawActivity.class, shadowOf(main).getNextStartedActivity());
		TestServer.waitFor(() -> TestServer.show(withdraw).contains("开户省份"));
		// Province, then branch in it, then another province; the check below shows the branch is
		// cleared with the province change.
		pick(withdraw, R.id.tv_bank_province, ProvinceActivity.class, "上海市");
		pick(withdraw, R.id.tv_bankcard_account, BankActivity.class, "招商银行上海陆家嘴支行");
		pick(withdraw, R.id.tv_bank_province, ProvinceActivity.class, "广东省");
		assertEquals("", text(withdraw, R.id.edit_bankcard_withdraw)); // the branch goes with its province
		pick(withdraw, R.id.tv_bank_city, CityActivity.class, "深圳市");
		pick(withdraw, R.id.tv_bankcard_account, BankActivity.class, "招商银行深圳分行营业部");
		assertEquals("招商银行深圳分行营业部", text(withdraw, R.id.edit_bankcard_withdraw));
		click(withdraw.findViewById(R.id.btn_submit));
		TestServer.waitFor(() -> withdraw.findViewById(R.id.et_withdraw) != null);
		// The seed user's whole balance, 10000.00, can be withdrawn.
		assertEquals("10000.00", text(withdraw, R.id.tv_total_withdraw));
		type(withdraw, R.id.et_withdraw, "100");
		click(withdraw.findViewById(R.id.btn_withdraw));
		// 123456 is the seed user's trade password; a wrong one is tried in the next test.
		keys("123456");
		TestServer.waitFor(() -> TestServer.show(withdraw).contains("提现申请已提交"));
		assertTrue(TestServer.show(withdraw).contains("100.00 | 到账银行卡： |  卡尾号1234 | 账户余额： | 9900.00元"));
		// 100 yuan at 10000 units per yuan takes 1000000 off the balance, leaving the 9900.00
		// shown.
		assertEquals(before - 1000000, u.balance);
		JSONObject w = u.withdrawals.get(0);
		assertEquals(1000000, w.getLongValue("amount"));
		assertEquals("1", w.getString("status"));
		// The branch and city picked on the form are saved with the user's settle data.
		assertEquals("招商银行深圳分行营业部", u.settle.getString("subBank"));
		assertEquals("深圳市", u.settle.getString("city"));
	}

	/** With the free withdrawals used up a fee applies: the amount and fee must fit the balance, two decimals at most, the right password. */
	@Test
	public void withdrawalRulesAndAWrongTradePassword() throws Exception {
		Store.User u = ServerMain.store.byPhone("13900000001");
		// With a branch already saved, the withdraw screen opens straight on the amount form,
		// which the wait below relies on.
		u.settle.put("subBank", "招商银行深圳分行营业部");
		// Three copies of the first withdrawal, each stamped with the current time, are added to
		// use up the free withdrawals.
		for (int i = 0; i < 3; i++) {
			JSONObject w = u.withdrawals.get(0).clone();
			w.put("bisTime", Store.fmt(System.currentTimeMillis()));
			u.withdrawals.add(w);
		}
		// Kept to prove that the refused password adds no withdrawal.
		int withdrawals = u.withdrawals.size();
		View tab = mine("13900000001");
		tab.findViewById(R.id.btn_tixian).performClick();
		WithdrawActivity withdraw = start(WithdrawActivity.class, shadowOf(main).getNextStartedActivity());
		TestServer.waitFor(() -> withdraw.findViewById(R.id.et_withdraw) != null);
		type(withdraw, R.id.et_withdraw, "10000.01");
		// 10000.01 is one fen over the 10000.00 balance.
		assertEquals("提现金额超出账户余额，请重新输入", text(withdraw, R.id.tv_day_arrival));
		type(withdraw, R.id.et_withdraw, "9999");
		// 9999 plus the 2.0 fee comes to 10001, over the 10000 balance, so the button stays
		// disabled.
		assertEquals("账户余额不足以支付2.0元手续费", text(withdraw, R.id.tv_day_arrival));
		assertFalse(withdraw.findViewById(R.id.btn_withdraw).isEnabled());
		type(withdraw, R.id.et_withdraw, "1.234");
		// A third decimal is dropped as it is typed: 1.234 becomes 1.23.
		assertEquals("1.23", text(withdraw, R.id.et_withdraw));
		type(withdraw, R.id.et_withdraw, "."); // the start of ".5"
		assertFalse(withdraw.findViewById(R.id.btn_withdraw).isEnabled());

		type(withdraw, R.id.et_withdraw, "100");
		click(withdraw.findViewById(R.id.btn_withdraw));
		// After the wrong password the keyboard stays open with its entry cleared, so it can be
		// tried again.
		PopupWindow keys = keys("111111");
		TestServer.waitFor(() -> "交易密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(keys.isShowing());
		assertEquals("", ((TextView) keys.getContentView().findViewById(R.id.textView6)).getText().toString());
		assertEquals(withdrawals, u.withdrawals.size());
		// 100000000 units is the unchanged 10000.00 yuan.
		assertEquals(100000000, u.balance);
	}

	/** Real-name data with a card the bank table does not know (the bank picked from the list), then charge; the two read-only views. */
	@Test
	public void realNameDataAndCardAreSavedAndShown() throws Exception {
		TestServer.login("13900000002", "123456");
		UserDataActivity profile = start(UserDataActivity.class, null);
		profile.findViewById(R.id.line_yinhangka).performClick();
		PersonalDataActivity data = start(PersonalDataActivity.class, shadowOf(profile).getNextStartedActivity());
		TestServer.waitFor(() -> data.findViewById(R.id.set_name) != null);
		type(data, R.id.set_name, "李小明");
		type(data, R.id.set_id_card, "110101198001010010");
		type(data, R.id.et_bankcard_charge, "6299990200005678");
		// The bank list is a static field of the input fragment, read by reflection only to know
		// when its own answer has arrived.
		Field banks = PersonalDataInputFragment.class.getDeclaredField("bankList");
		banks.setAccessible(true);
		TestServer.waitFor(() -> banks.get(null) != null); // the banks to pick from come by their own answer
		click(data.findViewById(R.id.tv_choose_bankcard));
		TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals("建设银行", text(data, R.id.tv_choose_bankcard));
		click(data.findViewById(R.id.btn_save));
		TestServer.waitFor(() -> TestServer.show(data).contains("未实名认证"));
		// The ID and card number are shown masked, keeping only the ends.
		assertTrue(TestServer.show(data).contains("110***********0010 | 银行卡号 | 6299 **** **** 5678 | 开户银行 | 建设银行"));
		Store.User u = ServerMain.store.byPhone("13900000002");
		assertEquals("6299990200005678", u.savedCardNo);
		assertEquals("CCB", u.savedBankCode);
		click(data.findViewById(R.id.charge));
		assertEquals(ChargeActivity.class.getName(), shadowOf(data).getNextStartedActivity().getComponent().getClassName());

		// Both read-only views are built from the saved Store values put into the extras their
		// screens read.
		Intent id = new Intent().putExtra("name", u.name).putExtra("pID", u.idCard);
		assertTrue(TestServer.show(Robolectric.buildActivity(UserIDCardActivity.class, id).setup().get()).contains("李小明 | 110***********0010"));
		Intent card = new Intent().putExtra("mUserBankCard", u.savedCardNo).putExtra("fBankCode", u.savedBankCode);
		assertTrue(TestServer.show(Robolectric.buildActivity(UserBankCardsActivity.class, card).setup().get()).contains("6299 **** **** 5678"));
	}

	@Test
	public void chargeRecordsListTheCharges() throws Exception {
		TestServer.login("13900000001", "123456");
		ChargeActivity charge = start(ChargeActivity.class, null);
		TestServer.waitFor(() -> TestServer.show(charge).contains("尾号1234"));
		click(charge.findViewById(R.id.tv_charge_right_munu));
		ChargeNoteActivity notes = start(ChargeNoteActivity.class, shadowOf(charge).getNextStartedActivity());
		// Both charges of the seed history are listed, and no withdrawal among them.
		TestServer.waitFor(() -> TestServer.show(notes).contains("+10000.00"));
		assertTrue(TestServer.show(notes).contains("+5800.00"));
		assertFalse(TestServer.show(notes).contains("提现"));
	}

	@Test
	public void withdrawRecordsShowTheAmountUnderWayAndEachStatus() throws Exception {
		TestServer.login("13900000001", "123456");
		WithdrawNoteActivity notes = start(WithdrawNoteActivity.class, null);
		TestServer.waitFor(() -> TestServer.show(notes).contains("成功") && TestServer.show(notes).contains("800.00"));
		// The 800.00 total equals the two listed withdrawals, 300.00 done and 500.00 under way.
		assertTrue(TestServer.show(notes).contains("累计提现（元） | 800.00 | 提现 | 300.00"));
		assertTrue(TestServer.show(notes).contains("提现中 | 提现 | 500.00"));
	}

	@Test
	public void fundMovementsFilteredByType() throws Exception {
		TestServer.login("13900000001", "123456");
		// an earlier visit that opened and closed the type list
		ActivityController<FundsActivity> earlier = Robolectric.buildActivity(FundsActivity.class).setup();
		TestServer.waitFor(() -> TestServer.show(earlier.get()).contains("投资月月宝第12期"));
		click(earlier.get().findViewById(R.id.tv_title_actionbar));
		click(earlier.get().findViewById(R.id.tv_title_actionbar));
		earlier.pause().stop().destroy();

		FundsActivity funds = start(FundsActivity.class, null);
		TestServer.waitFor(() -> TestServer.show(funds).contains("投资月月宝第12期")); // the rows and the balance come by two answers
		TestServer.waitFor(() -> TestServer.show(funds).contains("可用余额（元） | 10000.00"));
		click(funds.findViewById(R.id.tv_title_actionbar));
		// The type list is the content of the latest popup window the application has shown.
		final ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		TestServer.waitFor(() -> list.getAdapter().getCount() > 2); // the types come with their own answer
		ListView types = list;
		// Row 2 is 提现 only after the types have arrived; getView builds a fresh row, and tapping
		// its name TextView, not an item click, applies the filter.
		View withdrawals = types.getAdapter().getView(2, null, types);
		TextView name = (TextView) ((ViewGroup) withdrawals).getChildAt(0);
		assertEquals("提现", name.getText().toString());
		name.performClick();
		// The filter replaces the rows, so only the -500.00 withdrawal remains and no credit with
		// "+".
		TestServer.waitFor(() -> !TestServer.show(funds).contains("投资月月宝第12期"));
		assertTrue(TestServer.show(funds).contains("-500.00"));
		assertFalse(TestServer.show(funds).contains("+"));
		click(funds.findViewById(R.id.tv_title_actionbar));
		types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Reopened, the list marks the chosen type (row 2) and leaves the first row unmarked.
		assertEquals(View.VISIBLE, types.getAdapter().getView(2, null, types).findViewById(R.id.funds_marker).getVisibility());
		assertEquals(View.GONE, types.getAdapter().getView(0, null, types).findViewById(R.id.funds_marker).getVisibility());
	}

	@Test
	public void supportedBanksWithTheirLimits() throws Exception {
		TestServer.login("13900000002", "123456");
		ChargeActivity charge = start(ChargeActivity.class, null);
		// The link to the supported banks exists only once the first-charge form has loaded.
		TestServer.waitFor(() -> charge.findViewById(R.id.web_tv) != null);
		click(charge.findViewById(R.id.web_tv));
		BankListActivity banks = start(BankListActivity.class, shadowOf(charge).getNextStartedActivity());
		TestServer.waitFor(() -> TestServer.show(banks).contains("农业银行"));
		assertTrue(TestServer.show(banks).contains("工商银行 | 单笔限额5万，单日限额10万 | 建设银行 | 单笔限额2万，单日限额5万"));
	}

	/** The province, city and branch lists, then the search by a keyword; the branch picked is posted. */
	@Test
	public void branchSearch() throws Exception {
		TestServer.login("13900000001", "123456");
		// A bare FragmentActivity with a container of the id the fragment uses hosts the province
		// list outside its own screen.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout container = new FrameLayout(host);
		container.setId(R.id.container_activity);
		host.setContentView(container);
		SomeBankForListProvinceFragment provinces = new SomeBankForListProvinceFragment();
		Bundle args = new Bundle();
		args.putString("name", "招商银行");
		args.putString("bankcard", "6214830200001234");
		provinces.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(R.id.container_activity, provinces).commit();
		// Each tap loads the next level, city and then branches, by its own answer, so each row is
		// awaited before it is tapped.
		TestServer.waitFor(() -> row(host, "广东省", false));
		row(host, "广东省", true);
		TestServer.waitFor(() -> row(host, "深圳市", false));
		row(host, "深圳市", true);
		TestServer.waitFor(() -> row(host, "招商银行深圳分行营业部", false));
		host.findViewById(R.id.tempsearchbutton).performClick();
		SearchBankListAddrssActivity search = start(SearchBankListAddrssActivity.class, shadowOf(host).getNextStartedActivity());
		type(search, R.id.input_edit, "深圳");
		// Registering before the search tap makes sure the event from picking a row is caught; it
		// is delivered before unregistering.
		EventBus.getDefault().register(this);
		click(search.findViewById(R.id.searchbtn));
		TestServer.waitFor(() -> row(search, "招商银行深圳分行营业部", false));
		row(search, "招商银行深圳分行营业部", true);
		EventBus.getDefault().unregister(this);
		assertEquals("招商银行深圳分行营业部", picked.bankName);
		assertEquals("440300", picked.code);
		// Picking a row also finishes the search screen.
		assertTrue(search.isFinishing());
	}

	/**
	 * EventBus 2 finds subscribers by the method name onEvent, so this must stay public and keep
	 * that name.
	 */
	public void onEvent(SendBankNameEvent event) {
		picked = event;
	}

	/** Logs in, starts the main screen and opens the "我的" tab, waiting for its amounts. */
	private View mine(String phone) throws Exception {
		TestServer.login(phone, "123456");
		// Logged in first, so the tab loads this user's amounts.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_accounts_main).performClick();
		// The total asset text is empty until the assets answer arrives, so the tab is complete
		// once it has text.
		TestServer.waitFor(() -> main.findViewById(R.id.total_asset_tv) != null && ((TextView) main.findViewById(R.id.total_asset_tv)).length() > 0);
		// The buttons the tests tap live in this view.
		return main.findViewById(R.id.ptrSV);
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup runs create, start and resume; the screen is printed so each test's output shows
		// what it opened.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		TestServer.show(activity);
		return activity;
	}

	/** Types the code sent to the phone (and more, to make it wrong) into the SMS code dialog and confirms it. */
	private static void enterCode(String phone, String more) throws Exception {
		// Other dialogs may be showing; only the one with a code field is the SMS dialog.
		TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.et_auto_code) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.et_auto_code)).setText(ServerMain.store.lastSmsCode(phone, "recharge") + more);
		click(dialog.findViewById(R.id.dialog_button_ok));
	}

	/** Taps the digits on the trade-password keyboard that is showing, and returns it. */
	private static PopupWindow keys(String digits) {
		PopupWindow keys = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Indexed by digit: '0' maps to textView17 and '1' to '9' to textView8 through textView16,
		// so "123456" taps textView8 to textView13; any other character falls outside the array.
		int[] ids = { R.id.textView17, R.id.textView8, R.id.textView9, R.id.textView10, R.id.textView11, R.id.textView12,
				R.id.textView13, R.id.textView14, R.id.textView15, R.id.textView16 };
		for (char d : digits.toCharArray()) {
			keys.getContentView().findViewById(ids[d - '0']).performClick();
		}
		return keys;
	}

	/** Taps the field that opens a picker for a result, picks the row named so there and hands the result back. */
	private static void pick(Activity from, int field, Class<? extends Activity> picker, String name) throws Exception {
		click(from.findViewById(field));
		// Taking the request consumes it, so each pick reads its own.
		Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(picker.getName(), request.getComponent().getClassName());
		Activity list = start(picker, request);
		TestServer.waitFor(() -> row(list, name, false));
		row(list, name, true);
		// The picker's result goes back to the form through receiveResult, as onActivityResult
		// would hand it back.
		shadowOf(from).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());
	}

	/** Whether a list on the screen has a row showing the text; with tap, taps that row. */
	private static boolean row(Activity a, String text, boolean tap) {
		return row(a.getWindow().getDecorView(), text, tap);
	}

	private static boolean row(View v, String text, boolean tap) {
		// Only shown lists with an adapter are searched; every row is built afresh and compared by
		// its bankname TextView, so such lists need that view in each row.
		if (v instanceof ListView && v.isShown() && ((ListView) v).getAdapter() != null) {
			ListView list = (ListView) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (((TextView) row.findViewById(R.id.bankname)).getText().toString().equals(text)) {
					// Without tap, a match just returns true; with tap, the result is that of the
					// item click.
					return !tap || list.performItemClick(row, i, list.getAdapter().getItemId(i));
				}
			}
		}
		// Otherwise the child views are searched depth first, stopping at the first match.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (row(((ViewGroup) v).getChildAt(i), text, tap)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * setText fires the field's text watchers, as typing would, which the limit hints and button
	 * states depend on.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** A tap after the app's guard against double taps (800 ms) has passed. */
	private static void click(View v) {
		// Idling one second of the looper's clock passes the 800 ms guard and also delivers
		// answers still waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		v.performClick();
	}
}
