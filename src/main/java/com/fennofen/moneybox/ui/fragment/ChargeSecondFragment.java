/*
 * Drives the second recharge step. It takes a PayEntity from the arguments, shows the chosen bank
 * card and its limits, and checks the typed amount against a minimum and a per-transaction limit
 * before starting payment. Bank payments through lian_lian and WeChat payments go straight to
 * ChargeActivity.Pay. Other bank providers need an SMS code: sendCode requests it, the code
 * dialog's OK button calls back into onClick, and firstBindCardPay or rechargePay submits it.
 * payEntity is the shared state that every request reads and that initEntity rewrites.
 */
package com.fennofen.moneybox.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.AndroidUtil;
import com.base.util.Constant;
import com.base.util.SharedPreferenceUtil;
import com.base.util.StringUtil;
import com.base.util.UIHelper;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.adapter.BankAdatper;
import com.fennofen.moneybox.bean.BankCardInfoBean;
import com.fennofen.moneybox.bean.BankCodeBean;
import com.fennofen.moneybox.bean.PayEntity;
import com.fennofen.moneybox.ui.dummy.ChargeActivity;
import com.fennofen.moneybox.ui.fragment.base.BaseFragment;
import com.fennofen.moneybox.ui.fragment.base.NetworkBaseFragment;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.widget.ChargeCodeDialog;
import com.fennofen.moneybox.widget.ChargeErrorDialog;
import com.fennofen.moneybox.widget.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as click listener, text watcher and checkbox listener, so every user event arrives in
 * onClick, afterTextChanged or onCheckedChanged.
 */
public class ChargeSecondFragment extends NetworkBaseFragment implements
		View.OnClickListener, TextWatcher, CompoundButton.OnCheckedChangeListener {
	private TextView bankcardNo, xiane, xianetishi, tv_weixin_xiane;
	private ImageView bankIcon, iv_choose_bankcard;
	private TextView callserviceview;
	private ClearEditText amountCharge, et_phoneNum;
	private Button submit;
	private ChargeCodeDialog codeDialog;
	/**
	 * Amounts in this entity are in units of 1/10000 yuan: totalAmount is the typed yuan value
	 * times 10000, and the limits are divided by 10000 to give yuan.
	 */
	private PayEntity payEntity;
	/**
	 * validCode is read from the code dialog's tag; serialNumber is the "result" of the SMS
	 * request and is later sent as inRecordNo.
	 */
	private String validCode, serialNumber;
	private LinearLayout ll_bankcard_charge, line_phone_num, lin_bank_kefu,
			lin_weixin;
	private TextView tv_choose_bankcard;
	private List<BankCodeBean> bankList;
	/**
	 * Together with payEntity.providerFirstPay, this selects the first-bind endpoints over the
	 * recharge ones, both for the SMS request and for the payment.
	 */
	private boolean firstCharge;
	private CheckBox check_box_bank, check_box_weixin;

	@Override
	protected int getSubContentLayout() {
		return R.layout.fragment_charge_second;
	}

	@Override
	protected void findViewByIds(View rootView) {
		super.findViewByIds(rootView);
		// Without a PayEntity nothing can be shown, so the activity is closed and view setup is
		// skipped.
		payEntity = (PayEntity) getArguments().get("pay_entity");
		if (payEntity == null) {
			this.getActivity().finish();
			return;
		}
		firstCharge = getArguments().getBoolean("first_charge", false);
		initViews(rootView);
		// A first charge lets the user tap the bank row to pick a bank, hides the customer-service
		// and WeChat rows and sets a minimum of 1. A repeat charge keeps the card fixed and sets a
		// minimum of 100.
		if (firstCharge) {
			MobclickAgent.onEvent(getActivity(), "recharge_phone");
			((ChargeActivity) this.getActivity())
					.setTitleText(R.string.charge_first_bangka);
			ll_bankcard_charge.setOnClickListener(this);
			iv_choose_bankcard.setVisibility(View.VISIBLE);
			lin_bank_kefu.setVisibility(View.GONE);
			lin_weixin.setVisibility(View.GONE);
			check_box_bank.setVisibility(View.GONE);
			// Constant.minCharge is a shared static read by refreshViews, afterTextChanged and
			// onClick, so it must be set before refreshViews runs.
			Constant.minCharge = 1;
			refreshViews();
		} else {
			// Saves "second" under chargeFrom in shared preferences on the repeat-charge path
			// only.
			SharedPreferenceUtil.saveString(getActivity(), "chargeFrom",
					"second");
			((ChargeActivity) this.getActivity())
					.setTitleText(R.string.charge_title);
			ll_bankcard_charge.setOnClickListener(null);
			iv_choose_bankcard.setVisibility(View.GONE);
			lin_bank_kefu.setVisibility(View.VISIBLE);
			lin_weixin.setVisibility(View.VISIBLE);
			check_box_bank.setVisibility(View.VISIBLE);
			Constant.minCharge = 100;
			refreshViews();
		}
	}

	public void initViews(View rootView) {
		bankcardNo = (TextView) rootView.findViewById(R.id.tv_bankcard_no);
		bankIcon = (ImageView) rootView.findViewById(R.id.iv_bank_icon);
		amountCharge = (ClearEditText) rootView
				.findViewById(R.id.cet_amount_charge);
		xiane = (TextView) rootView.findViewById(R.id.xiane);
		xianetishi = (TextView) rootView.findViewById(R.id.xianetishi);
		submit = (Button) rootView.findViewById(R.id.btn_submit);
		submit.setOnClickListener(this);
		callserviceview = (TextView) rootView
				.findViewById(R.id.callserviceview);
		String jiebangtotal = getString(R.string.jiebang_bankcard_total);
		SpannableStringBuilder style = new SpannableStringBuilder(
				jiebangtotal);
		// Colors the string resource from character index 21 to its end.
		style.setSpan(
				new ForegroundColorSpan(getActivity().getResources().getColor(
						R.color.text_color_ns)), 21, jiebangtotal.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		callserviceview.setText(style);
		callserviceview.setOnClickListener(this);
		ll_bankcard_charge = (LinearLayout) rootView
				.findViewById(R.id.ll_bankcard_charge);
		line_phone_num = (LinearLayout) rootView
				.findViewById(R.id.line_phone_num);
		tv_choose_bankcard = (TextView) rootView
				.findViewById(R.id.tv_choose_bankcard);
		et_phoneNum = (ClearEditText) rootView.findViewById(R.id.et_phoneNum);
		iv_choose_bankcard = (ImageView) rootView
				.findViewById(R.id.iv_choose_bankcard);
		tv_choose_bankcard.setOnClickListener(this);
		lin_bank_kefu = (LinearLayout) rootView.findViewById(R.id.lin_bank_kefu);
		lin_weixin = (LinearLayout) rootView.findViewById(R.id.lin_weixin);
		check_box_bank = (CheckBox) rootView.findViewById(R.id.check_box_bank);
		// Both checkboxes report to onCheckedChanged, which sets the other box to the opposite
		// state.
		check_box_bank.setOnCheckedChangeListener(this);
		check_box_weixin = (CheckBox) rootView.findViewById(R.id.check_box_weixin);
		tv_weixin_xiane = (TextView) rootView.findViewById(R.id.tv_weixin_xiane);
		check_box_weixin.setOnCheckedChangeListener(this);
	}

	/**
	 * Shows a bank prompt when payEntity has no bank name. Otherwise it shows the card row with
	 * its limits. It runs on setup and again each time initEntity changes the bank.
	 */
	public void refreshViews() {
		amountCharge.setHint(String.format(getString(R.string.charge_hint),
				Constant.minCharge));
		if (StringUtil.isEmpty(payEntity.bankName)) {
			tv_choose_bankcard.setVisibility(View.VISIBLE);
			ll_bankcard_charge.setVisibility(View.GONE);
			bankIcon.setVisibility(View.GONE);
		} else {
			tv_choose_bankcard.setVisibility(View.GONE);
			ll_bankcard_charge.setVisibility(View.VISIBLE);
			bankIcon.setVisibility(View.VISIBLE);
			// Watchers are attached before et_phoneNum.setText below, so setting the phone number
			// already reruns afterTextChanged and updates the submit button.
			amountCharge.addTextChangedListener(this);
			bankcardNo.addTextChangedListener(this);
			if ("kuai_qian".equals(payEntity.provider)) {
				line_phone_num.setVisibility(View.VISIBLE);
				et_phoneNum.addTextChangedListener(this);
				et_phoneNum.setText(payEntity.mobile);
			} else {
				line_phone_num.setVisibility(View.GONE);
				// The phone row is hidden here, but the field still gets the login name, because
				// afterTextChanged keeps submit disabled while the phone text is empty.
				et_phoneNum.setText(AccountManager.getAccountManager().userInfo.loginName);
				amountCharge.requestFocus();
			}
			// Shows the bank name with only the last four digits of the card number, so bankCardNo
			// needs at least four characters.
			String formatStr = String.format(getString(R.string.bank_name_no),
					payEntity.bankName,
					payEntity.bankCardNo.substring(payEntity.bankCardNo
							.length() - 4));
			bankcardNo.setText(formatStr);
			// A return of -1 means there is no icon, and the current background is kept.
			int rid = StringUtil.getBankIcon(payEntity.bankCode);
			if (rid != -1) {
				bankIcon.setBackgroundResource(rid);
			}
			String danbi = "";
			// Dividing by 100000000 gives units of 10000 yuan (万), and dividing by 10000 gives
			// yuan. For 500000000 the text is 单笔限额5万; for 20000000 it is 单笔限额2000元. Integer
			// division drops remainders, so 150000000 shows as 1万.
			if (payEntity.record_limit_amount > 0) {
				if ((payEntity.record_limit_amount / 100000000) > 0) {
					danbi = "单笔限额"
							+ payEntity.record_limit_amount / 100000000 + "万,";
				} else {
					danbi = "单笔限额" + payEntity.record_limit_amount / 10000
							+ "元,";
				}
			} else {
				danbi = "单笔限额0元,";
			}
			SpannableStringBuilder style1 = new SpannableStringBuilder(
					danbi);
			// Colors from index 4, just after the four-character label, up to but not including
			// the trailing comma.
			style1.setSpan(
					new ForegroundColorSpan(getActivity().getResources()
							.getColor(R.color.btn_bg_color)), 4,
					danbi.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			String danri;
			if (payEntity.day_limit_amount > 0) {
				if ((payEntity.day_limit_amount / 100000000) > 0) {
					danri = "单日限额" + payEntity.day_limit_amount / 100000000
							+ "万";
				} else {
					danri = "单日限额" + payEntity.day_limit_amount / 10000 + "元";
				}
			} else {
				danri = "单日限额0元";
			}
			SpannableStringBuilder style2 = new SpannableStringBuilder(
					danri);
			// This text has no trailing comma, so the span runs to its end.
			style2.setSpan(
					new ForegroundColorSpan(getActivity().getResources()
							.getColor(R.color.btn_bg_color)), 4,
					danri.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			style1.append(style2);
			xiane.setText(style1);
			
			// The WeChat text uses recordLimitAmount, a separate field from the bank's
			// record_limit_amount. A zero value gives 单笔限额0元.
			String weixindanbi = "";
			if ((payEntity.recordLimitAmount/ 100000000) > 0) {
				weixindanbi = "单笔限额" + payEntity.recordLimitAmount/ 100000000 + "万";
			} else {
				weixindanbi = "单笔限额" + payEntity.recordLimitAmount/ 10000 + "元";
			}
			tv_weixin_xiane.setText(weixindanbi);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Reads the amount and phone fields directly instead of edt, so onCheckedChanged can call it
	 * to revalidate after the payment method changes.
	 */
	@Override
	public void afterTextChanged(Editable edt) {
		String temp = amountCharge.getText().toString();
		String phoneNum = et_phoneNum.getText().toString();
		long recodeLimitAmount = 0;
		// The limit follows the selected method: the bank limit when the bank box is checked,
		// otherwise the WeChat limit.
		if (check_box_bank.isChecked()) {
			recodeLimitAmount = payEntity.record_limit_amount;
		} else {
			recodeLimitAmount = payEntity.recordLimitAmount;
		}
		if ((StringUtil.isEmpty(temp) || StringUtil.isEmpty(phoneNum) || StringUtil
				.isEmpty(payEntity.bankName))) {
			submit.setEnabled(false);
			xianetishi.setText(null);
			xianetishi.setVisibility(View.GONE);
		} else {
			long value = Long.parseLong(temp);

			if (value < Constant.minCharge) {
				submit.setEnabled(false);
				xianetishi.setVisibility(View.VISIBLE);
				xianetishi.setText("充值金额不能小于" + Constant.minCharge);
			} else if (recodeLimitAmount != 0
					&& value > recodeLimitAmount / 10000) {
				submit.setEnabled(false);
				xianetishi.setVisibility(View.VISIBLE);
				if ((recodeLimitAmount / 100000000) > 0) {
					xianetishi.setText("单笔充值金额最多为"
							+ recodeLimitAmount / 100000000 + "万，请重新输入");
				} else {
					xianetishi.setText("单笔充值金额最多为"
							+ recodeLimitAmount / 10000 + "元，请重新输入");
				}
				
			} else {
				submit.setEnabled(true);
				xianetishi.setText(null);
				xianetishi.setVisibility(View.GONE);
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		// Ignores rapid repeat taps, and any click while the activity reports that it is loading.
		if (UIHelper.isFastDoubleClick()) {
			return;
		}
		if (((ChargeActivity) getActivity()).isLoading()) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_submit:
			String charge = amountCharge.getText().toString();
			if (StringUtil.isEmpty(charge)) {
				showToast("请输入充值金额");
				return;
			}
			// Both the empty check above and this minimum check run on click, in addition to the
			// button's enabled state.
			BigDecimal chargeNumber = new BigDecimal(charge);

			if (chargeNumber.compareTo(new BigDecimal(Constant.minCharge)) < 0) {
				showToast("充值金额不能低于" + Constant.minCharge + "元");
				return;
			} else {
				// longValue drops any fraction, so an entry of 150.7 becomes 150 and totalAmount
				// becomes 1500000.
				payEntity.totalAmount = chargeNumber.longValue() * 10000;
				// Bank payment through lian_lian goes straight to Pay. Any other bank provider
				// needs a phone of at least 11 characters and an SMS code first. With neither box
				// checked, only totalAmount is set.
				if (check_box_bank.isChecked()) {
					payEntity.specialProvider = "";
					if ("lian_lian".equals(payEntity.provider)) {
						payEntity.payType = "card_front";
						payEntity.payMethod = "mobile_app";
						payEntity.itemName = "钱罐子-连连支付";
						((ChargeActivity) this.getActivity()).Pay(payEntity);
					} else {
						String phoneNum = et_phoneNum.getText().toString();
						if (StringUtil.isEmpty(phoneNum)) {
							showToast("请输入手机号码");
							return;
						}
						if (phoneNum.length() < 11) {
							showToast("请输入正确的手机号码");
							return;
						}
						payEntity.mobile = phoneNum;
						payEntity.payType = "direct";
						payEntity.payMethod = "quick_pay";
						payEntity.itemName = "钱罐子-块钱支付";
						sendCode();
					}
				}else if (check_box_weixin.isChecked()) {
					// WeChat payments are marked through specialProvider and also go straight to
					// Pay.
					payEntity.specialProvider = "weixin";
					payEntity.payMethod = "mobile_app";
					payEntity.payType = "direct";
					payEntity.itemName = "钱罐子-微信支付";
					((ChargeActivity) this.getActivity()).Pay(payEntity);
				}
				
				
			}
			AndroidUtil.closeKeyBoard(getActivity());

			break;
		// Sent by the code dialog, which got this fragment as its listener in setDesTxt; the tag
		// carries the entered code. The branch mirrors sendCode, so the payment uses the same flow
		// whose SMS request set serialNumber.
		case R.id.dialog_button_ok://确认充值
			validCode = (String) v.getTag();
			if (firstCharge) {
				firstBindCardPay();
			} else {
				if (payEntity.providerFirstPay) {
					firstBindCardPay();
				} else {
					rechargePay();
				}
			}
			break;
		// A resend from the dialog repeats the same SMS request with the current payEntity.
		case R.id.dialog_button_code:
			sendCode();
			break;
		case R.id.tv_choose_bankcard:
			getBankList();
			break;
		case R.id.ll_bankcard_charge:
			getBankList();
			break;
		case R.id.callserviceview:
			// Shows payEntity.content in a dialog, with each | turned into a line break.
			ChargeErrorDialog chargeErrorDialog = ChargeErrorDialog
					.createDialog(getActivity(), R.layout.jiebang_bankcard_dialog);
			chargeErrorDialog.show();
			if (!StringUtil.isEmpty(payEntity.content)) {
				chargeErrorDialog.setDesTxt(payEntity.content.replace("|",
						"\n"));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up the card by number. If the reply names the card, its bank details are copied in
	 * through initEntity; an empty reply or an error just redraws the current state.
	 */
	@SuppressWarnings("unused")
	private void getBankCardInfo() {
		VolleyCallback volleyCallback = new VolleyCallback() {

			@Override
			public void onResponse(JSONObject response) {
				showContent();
				JSONObject result = response
						.getJSONObject("result");
				BankCardInfoBean bankCardInfo = JSON.parseObject(
						result.toString(), BankCardInfoBean.class);
				if (bankCardInfo != null && bankCardInfo.cardInfoData != null
						&& !StringUtil.isEmpty(bankCardInfo.cardInfoData.card_name)) {
					initEntity(bankCardInfo);
				} else {
					refreshViews();
				}

			}

			@Override
			public void onError(int exceptionCode, String errorMsg) {
				showContent();
				refreshViews();
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("bankCardNo", payEntity.bankCardNo);
		VolleyHelper.getDefault().addRequestQueue(
				Server.getBankCardInfoURL(), volleyCallback,
				params);
	}

	/**
	 * Overwrites the bank fields of payEntity from bankCodeData, which must not be null, and then
	 * redraws the views.
	 */
	public void initEntity(BankCardInfoBean bankCardInfo) {
		payEntity.bankCode = bankCardInfo.bankCodeData.bank_code;
		payEntity.bankName = bankCardInfo.bankCodeData.bank_name;
		payEntity.record_limit_amount = bankCardInfo.bankCodeData.record_limit_amount;
		payEntity.day_limit_amount = bankCardInfo.bankCodeData.day_limit_amount;
		payEntity.month_limit_amount = bankCardInfo.bankCodeData.month_limit_amount;
		payEntity.provider = bankCardInfo.bankCodeData.provider;
		refreshViews();
	}

	private void getBankList() {
		showProgress();
		VolleyCallback volleyCallback = new VolleyCallback() {

			@Override
			public void onResponse(JSONObject response) {
				showContent();
				// The list is kept in a field because the picker's click handler reads the chosen
				// entry by its position.
				bankList = JSON.parseArray(
						response.getJSONArray("list").toString(),
						BankCodeBean.class);
				showBankList();
			}

			@Override
			public void onError(int exceptionCode, String errorMsg) {
				haveError(exceptionCode, errorMsg);
				showContent();
			}
		};
		VolleyHelper.getDefault().addRequestQueue(Server.queryBankList(),
				volleyCallback);
	}

	public void showBankList() {// 弹出银行列表
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				getActivity());
		BankAdatper adapter = new BankAdatper(getActivity(), bankList);
		// The picked bank is wrapped in a new BankCardInfoBean so that the card-lookup path
		// through initEntity can apply it.
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BankCardInfoBean bankCardInfo = new BankCardInfoBean();
				bankCardInfo.bankCodeData = bankList.get(which);
				initEntity(bankCardInfo);
			}
		});
		builder.setTitle(R.string.please_select_bank);
		builder.create();
		builder.show();
	}

	/**
	 * First charges and providers flagged providerFirstPay use the first-pay SMS endpoint; all
	 * others use the repeat-pay one.
	 */
	private void sendCode() {
		if (firstCharge) {
			getAuthCode();
		} else {
			if (payEntity.providerFirstPay) {
				getAuthCode();
			} else {
				getRechargeAuthCode();
			}
		}

	}

	/**
	 * Requests an SMS code for a first bind and keeps the reply's result as serialNumber for the
	 * payment request that follows.
	 */
	private void getAuthCode() {
		showProgress();
		VolleyCallback volleyCallback = new VolleyCallback() {

			@Override
			public void onResponse(JSONObject data) {
				showContent();
				serialNumber = data.getString("result");
				showToast("验证码短信已发送到您的手机");
				// The dialog is created once and reused, so a resend reopens the same instance and
				// calls satarTime on it again.
				if (codeDialog == null) {
					codeDialog = ChargeCodeDialog.createDialog(getActivity());
				}
				codeDialog.show();
				codeDialog.setDesTxt(amountCharge.getText().toString(),
						payEntity.mobile, ChargeSecondFragment.this);
				codeDialog.satarTime();

			}

			@Override
			public void onError(int exceptionCode, String errorMsg) {
				showContent();
				haveError(exceptionCode, errorMsg);
				// On failure the existing dialog is re-enabled, so the user can request the code
				// again.
				if (codeDialog != null) {
					codeDialog.setEnabled(true);
				}
			}
		};
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", payEntity.name);
		params.put("idCardNo", payEntity.idCardNo);
		params.put("mobile", payEntity.mobile);
		params.put("totalAmount", String.valueOf(payEntity.totalAmount));
		params.put("bankCardNo", payEntity.bankCardNo);
		params.put("bankCode", payEntity.bankCode);
		params.put("payType", payEntity.payType);
		params.put("itemName", payEntity.itemName);
		params.put("payMethod", payEntity.payMethod);
		VolleyHelper.getDefault().addRequestQueue(Server.firstPaySendSms(),
				volleyCallback, params);
	}

	/**
	 * Sends the same parameters as getAuthCode, but to the repeat-pay SMS endpoint.
	 */
	private void getRechargeAuthCode() {
		showProgress();
		VolleyCallback volleyCallback = new VolleyCallback() {

			@Override
			public void onResponse(JSONObject data) {
				showContent();
				serialNumber = data.getString("result");
				showToast("验证码短信已发送到您的手机");
				if (codeDialog == null) {
					codeDialog = ChargeCodeDialog.createDialog(getActivity());
				}
				codeDialog.show();
				codeDialog.setDesTxt(amountCharge.getText().toString(),
						payEntity.mobile, ChargeSecondFragment.this);
				codeDialog.satarTime();
			}

			@Override
			public void onError(int exceptionCode, String errorMsg) {
				showContent();
				haveError(exceptionCode, errorMsg);
				if (codeDialog != null) {
					codeDialog.setEnabled(true);
				}
			}
		};

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", payEntity.name);
		params.put("idCardNo", payEntity.idCardNo);
		params.put("mobile", payEntity.mobile);
		params.put("totalAmount", String.valueOf(payEntity.totalAmount));
		params.put("bankCardNo", payEntity.bankCardNo);
		params.put("bankCode", payEntity.bankCode);
		params.put("payType", payEntity.payType);
		params.put("itemName", payEntity.itemName);
		params.put("payMethod", payEntity.payMethod);
		VolleyHelper.getDefault().addRequestQueue(Server.rePaySendSms(),
				volleyCallback, params);
	}

	/**
	 * Submits the first-bind payment with validCode and serialNumber, so an SMS round must come
	 * first. On success, ChargeSuccessFragment replaces this fragment and receives payEntity.
	 */
	private void firstBindCardPay() {
		showProgress();
		VolleyCallback volleyCallback = new VolleyCallback() {

			@Override
			public void onResponse(JSONObject data) {
				showContent();
				// The reply can arrive after the fragment has left its activity; navigation is
				// skipped in that case.
				if (getActivity() == null) {
					return;
				}
				AndroidUtil.closeKeyBoard(getActivity());
				BaseFragment fragment = new ChargeSuccessFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("pay_entity", payEntity);
				fragment.setArguments(bundle);
				// commitAllowingStateLoss lets the replace go ahead even if the activity saved its
				// state while the request was pending.
				getActivity()
						.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.container_activity, fragment)
						.commitAllowingStateLoss();
			}

			@Override
			public void onError(int exceptionCode, String errorMsg) {
				showContent();
				haveError(exceptionCode, errorMsg);
				// Besides haveError, a non-empty message is also shown in an error dialog.
				if (!StringUtil.isEmpty(errorMsg)) {
					ChargeErrorDialog errorDialog = ChargeErrorDialog
							.createDialog(getActivity(), R.layout.charge_error_dialog);
					errorDialog.show();
					errorDialog.setDesTxt(errorMsg);
				}
			}
		};
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", payEntity.name);
		params.put("idCardNo", payEntity.idCardNo);
		params.put("mobile", payEntity.mobile);
		params.put("totalAmount", String.valueOf(payEntity.totalAmount));
		params.put("bankCardNo", payEntity.bankCardNo);
		params.put("bankCode", payEntity.bankCode);
		params.put("payType", payEntity.payType);
		params.put("itemName", payEntity.itemName);
		params.put("payMethod", payEntity.payMethod);
		params.put("validCode", validCode);
		params.put("inRecordNo", serialNumber);
		VolleyHelper.getDefault().addRequestQueue(Server.firstBindCardPay(),
				volleyCallback, params);
	}

	/**
	 * The repeat-charge counterpart of firstBindCardPay: it posts the same parameters to the
	 * recharge endpoint.
	 */
	private void rechargePay() {
		showProgress();
		VolleyCallback volleyCallback = new VolleyCallback() {

			@Override
			public void onResponse(JSONObject data) {
				showContent();
				AndroidUtil.closeKeyBoard(getActivity());
				BaseFragment fragment = new ChargeSuccessFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("pay_entity", payEntity);
				fragment.setArguments(bundle);
				getActivity()
						.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.container_activity, fragment)
						.commitAllowingStateLoss();
			}

			@Override
			public void onError(int exceptionCode, String errorMsg) {
				showContent();
				haveError(exceptionCode, errorMsg);
				if (!StringUtil.isEmpty(errorMsg)) {
					ChargeErrorDialog errorDialog = ChargeErrorDialog
							.createDialog(getActivity(), R.layout.charge_error_dialog);
					errorDialog.show();
					errorDialog.setDesTxt(errorMsg);
				}
			}
		};
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", payEntity.name);
		params.put("idCardNo", payEntity.idCardNo);
		params.put("mobile", payEntity.mobile);
		params.put("totalAmount", String.valueOf(payEntity.totalAmount));
		params.put("bankCardNo", payEntity.bankCardNo);
		params.put("bankCode", payEntity.bankCode);
		params.put("payType", payEntity.payType);
		params.put("itemName", payEntity.itemName);
		params.put("payMethod", payEntity.payMethod);
		params.put("validCode", validCode);
		params.put("inRecordNo", serialNumber);
		VolleyHelper.getDefault().addRequestQueue(Server.rechargePay(),
				volleyCallback, params);
	}

	/**
	 * Sets the other box to the opposite state. That fires this method again, but the inner call
	 * sets the first box to the state it already has, so the chain stops there. The amount is then
	 * revalidated against the newly chosen limit.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if (R.id.check_box_bank == buttonView.getId()) {
			check_box_weixin.setChecked(isChecked ? false : true);
		} else if (R.id.check_box_weixin == buttonView.getId()) {
			check_box_bank.setChecked(isChecked ? false : true);
		}
		afterTextChanged(amountCharge.getEditableText());
	}
}
