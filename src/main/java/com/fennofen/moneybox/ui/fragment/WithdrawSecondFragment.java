/*
 * Runs the second step of a withdrawal: it shows the bound card, the balance and the fee terms,
 * checks the typed amount while the user types, then asks for a password and posts the withdrawal.
 * Balances and fees in AccountManager and userOutFee are held in ten-thousandths of a yuan, so
 * comparisons divide them by 10000.0 and the submitted amount is the yuan input times 10000. A
 * click on the button runs withdraw(), which stores withdrawCount and opens a KeybordWindow bound
 * to callback. Only a passing password check there calls submit(), whose success handler lowers
 * the local balance and swaps in WithDrawSuccessFragment.
 */
package com.fennofen.moneybox.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.StringUtil;
import com.base.util.UIHelper;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.UserBindCardEntity;
import com.fennofen.moneybox.ui.dummy.WithdrawActivity;
import com.fennofen.moneybox.ui.fragment.base.NetworkBaseFragment;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.util.DateUtil;
import com.fennofen.moneybox.widget.ChargeErrorDialog;
import com.fennofen.moneybox.widget.ClearEditText;
import com.fennofen.moneybox.widget.KeybordWindow;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * 提现第二步
 */
public class WithdrawSecondFragment extends NetworkBaseFragment implements
		View.OnClickListener {
	protected static final String TAG = "WithdrawSecondFragment";
	private TextView totalAmount;
	private TextView tv_day_arrival;
	private TextView tv_tixianshuoming;
	private TextView callserviceview;
	private TextView bankcarNumber;
	private ImageView iv_bank_icon;
	private TextView shouxufei;
	/**
	 * Card, settlement and fee data taken from the fragment arguments; initViews, withdraw and
	 * submit all read it.
	 */
	private UserBindCardEntity userCardEntity;
	private ClearEditText drawAmount;
	private Button btnWithdraw;
	/**
	 * Amount chosen in withdraw(), in ten-thousandths of a yuan; submit() sends it and subtracts
	 * it, so it must be set before the password window can call submit().
	 */
	private Long withdrawCount;
	private ChargeErrorDialog errorDialog;
	private KeybordWindow mPopupWindow;
	/**
	 * Smallest accepted amount in yuan; compareTo ignores scale, so 0.10 counts as equal to it and
	 * passes.
	 */
	private final static BigDecimal MININUM = new BigDecimal("0.1");

	/**
	 * Password-check handler given to each KeybordWindow: a true result closes the window and
	 * submits, while a false result or a network error keeps it open and calls showContent and
	 * clearAll so the password can be typed again.
	 */
	private VolleyCallback callback = new VolleyCallback() {
		@Override
		public void onResponse(JSONObject data) {
			if (data.getBooleanValue("result")) {// 密码校验通过
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				submit();
			} else {// 密码错误
				showToast(R.string.pwd_rong);
				if (mPopupWindow != null) {
					mPopupWindow.showContent();
					mPopupWindow.clearAll();
				}
			}

		}

		@Override
		public void onError(int errorCode, String errorMessage) {
			haveError(errorCode, errorMessage);
			if (mPopupWindow != null) {
				mPopupWindow.showContent();
				mPopupWindow.clearAll();
			}
		}
	};

	@Override
	protected int getSubContentLayout() {
		return R.layout.fragment_withdraw_second;
	}

	@Override
	protected void findViewByIds(View parent) {
		super.findViewByIds(parent);
		// Arguments are read before initViews because the fee text and card details set there
		// depend on userCardEntity.
		if (getArguments() != null) {
			userCardEntity = (UserBindCardEntity) getArguments().get(
					"UserBindCardEntity");
		}
		initViews(parent);
	}

	public void initViews(View rootView) {
		tv_day_arrival = (TextView) rootView.findViewById(R.id.tv_day_arrival);
		tv_tixianshuoming = (TextView) rootView
				.findViewById(R.id.tv_tixianshuoming);
		tv_tixianshuoming.setOnClickListener(this);

		// Default hint, restored whenever the input becomes empty or valid again.
		tv_day_arrival.setText("预计" + DateUtil.getWeekOfDate() + "到账");

		bankcarNumber = (TextView) rootView.findViewById(R.id.bankcarnum);
		iv_bank_icon = (ImageView) rootView.findViewById(R.id.iv_bank_icon);

		totalAmount = (TextView) rootView.findViewById(R.id.tv_total_withdraw);
		totalAmount.setText(StringUtil.doubleFormat(AccountManager
				.getAccountManager().investamt));

		drawAmount = (ClearEditText) rootView.findViewById(R.id.et_withdraw);
		// The watcher uses btnWithdraw, which is looked up further down; it only runs on later
		// text changes, so the field is set by then.
		drawAmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable edt) {
				if (edt == null) {
					btnWithdraw.setEnabled(false);
					tv_day_arrival.setTextColor(getActivity().getResources().getColor(R.color.text_color_withdraw_toast));
					tv_day_arrival.setText("预计" + DateUtil.getWeekOfDate() + "到账");
					return;
				}
				String temp = edt.toString();
				// A lone dot is treated as empty because new BigDecimal(".") would throw.
				if (StringUtil.isEmpty(temp) || ".".equals(temp)) {
					btnWithdraw.setEnabled(false);
					tv_day_arrival.setTextColor(getActivity().getResources().getColor(R.color.text_color_withdraw_toast));
					tv_day_arrival.setText("预计" + DateUtil.getWeekOfDate() + "到账");
				} else {
					int posDot = temp.indexOf(".");
					// posDot is -1 with no dot and 0 for input like ".5"; otherwise at most two
					// digits may follow the dot, and a third is deleted, which fires this watcher
					// again, e.g. 1.234 becomes 1.23.
					if (posDot <= 0 || temp.length() - posDot - 1 <= 2) {

						BigDecimal drawNumber = new BigDecimal(temp);

						// Checks run in order: over balance, then over balance minus fee (only
						// when the fee applies and limitTimes is 0), then under the minimum; a
						// zero amount skips the first two and ends at the minimum message.
						// Example: balance 500000 and fee 20000 allow at most 48 yuan, so 48.01
						// gets the fee message.
						if (drawNumber.doubleValue() != 0
								&& drawNumber.doubleValue() > AccountManager
										.getAccountManager().investamt / 10000.0) {
							// 提现金额超出账户余额
							tv_day_arrival.setText("提现金额超出账户余额，请重新输入");
							tv_day_arrival.setTextColor(getActivity()
									.getResources().getColor(
											R.color.btn_bg_color));
							btnWithdraw.setEnabled(false);
						} else if (drawNumber.doubleValue() != 0
								&& userCardEntity.userOutFee != null
								&& userCardEntity.userOutFee.hasFee
								&& userCardEntity.userOutFee.limitTimes == 0
								&& drawNumber.doubleValue() > (AccountManager
										.getAccountManager().investamt - userCardEntity.userOutFee.fee) / 10000.0) {
							// 提现金额+手续费超出账户余额
							tv_day_arrival.setText("账户余额不足以支付"
									+ userCardEntity.userOutFee.fee / 10000.0
									+ "元手续费");
							tv_day_arrival.setTextColor(getActivity()
									.getResources().getColor(
											R.color.btn_bg_color));
							btnWithdraw.setEnabled(false);
						} else if (drawNumber.compareTo(MININUM) < 0) {
							tv_day_arrival.setText("提现金额不可小于0.1元");
							tv_day_arrival.setTextColor(getActivity()
									.getResources().getColor(
											R.color.btn_bg_color));
							btnWithdraw.setEnabled(false);
						} else {
							btnWithdraw.setEnabled(true);
							tv_day_arrival.setTextColor(getActivity()
									.getResources().getColor(
											R.color.text_color_withdraw_toast));
							tv_day_arrival.setText("预计"
									+ DateUtil.getWeekOfDate() + "到账");
						}
					} else {
						// 只保留两位小数
						edt.delete(posDot + 3, posDot + 4);
					}
				}
			}
		});

		btnWithdraw = (Button) rootView.findViewById(R.id.btn_withdraw);
		btnWithdraw.setOnClickListener(this);
		callserviceview = (TextView) rootView.findViewById(R.id.callserviceview);
		String jiebangtotal= getString(R.string.jiebang_bankcard_total);
		SpannableStringBuilder builderns = new SpannableStringBuilder(jiebangtotal);
		builderns.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_color_ns)),21,jiebangtotal.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		callserviceview.setText(builderns);
		callserviceview.setOnClickListener(this);
		shouxufei = (TextView) rootView.findViewById(R.id.tv_shouxufei);

		if (userCardEntity != null) {
			// An icon id of -1 means no icon is known for this bank code, and the background is
			// left as laid out.
			int rid = StringUtil.getBankIcon(userCardEntity.bankCardData.bankCode);
			if (rid != -1) {
				iv_bank_icon.setBackgroundResource(rid);
			}
			// Only the last four digits of the card number are shown.
			bankcarNumber.setText(StringUtil.replace(R.string.ka_wei_hao,
					userCardEntity.bankCardData.userCardNo.substring(userCardEntity.bankCardData.userCardNo.length() - 4), getActivity()));
			// Fee text depends on recInvestStatus: 1 fills withdraw_index with the fee and
			// limitTimes, while 2 and 3 each pick their own message, or yuebuzou when the balance
			// is below the fee; any other status leaves tv_shouxufei unchanged.
			if (userCardEntity.userOutFee != null && userCardEntity.userOutFee.hasFee) {
				// 根据 recInvestStatus 显示不同的手续费说明
				if (userCardEntity.userOutFee.recInvestStatus == 1) {
					String sFinalAge = String.format(getActivity()
						.getResources().getString(
								R.string.withdraw_index),
						StringUtil.doubleFormat(userCardEntity.userOutFee.fee),
							userCardEntity.userOutFee.limitTimes);
					SpannableStringBuilder builder = new SpannableStringBuilder(sFinalAge);
					// Colors the characters from offset 8 for the length of the formatted fee, and
					// below that the single character just before the last one.
					builder.setSpan(
							new ForegroundColorSpan(getActivity()
									.getResources().getColor(
											R.color.btn_bg_color)), 8, 8
									+ StringUtil.doubleFormat(
											userCardEntity.userOutFee.fee)
											.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.setSpan(
							new ForegroundColorSpan(getActivity()
									.getResources().getColor(
											R.color.btn_bg_color)),
							sFinalAge.length() - 2,
							sFinalAge.length() - 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					shouxufei.setText(builder);
				} else if (userCardEntity.userOutFee.recInvestStatus == 2){
					if (AccountManager.getAccountManager().investamt < userCardEntity.userOutFee.fee) {
						shouxufei.setText(StringUtil.replace(
								R.string.yuebuzou, StringUtil.doubleFormat(
										userCardEntity.userOutFee.fee), getActivity()));
					} else {
						shouxufei.setText(StringUtil.replace(
								R.string.withdraw_shouxufei_weitouzi, StringUtil.doubleFormat(
										userCardEntity.userOutFee.fee), getActivity()));
					}
				} else if (userCardEntity.userOutFee.recInvestStatus == 3){
					if (AccountManager.getAccountManager().investamt < userCardEntity.userOutFee.fee) {
						shouxufei.setText(StringUtil.replace(
								R.string.yuebuzou, StringUtil.doubleFormat(
										userCardEntity.userOutFee.fee), getActivity()));
					} else {
						shouxufei.setText(StringUtil.replace(R.string.withdraw_shouxufei, StringUtil.doubleFormat(
										userCardEntity.userOutFee.fee), getActivity()));
					}
				}
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// When UIHelper.isFastDoubleClick() returns true the tap is ignored, so repeated taps
		// cannot open several dialogs or password windows.
		if (!UIHelper.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.callserviceview:
				ChargeErrorDialog chargeErrorDialog = ChargeErrorDialog.createDialog(getActivity(), R.layout.jiebang_bankcard_dialog);
				chargeErrorDialog.show();
				if (userCardEntity != null && userCardEntity.uncardRule != null && !StringUtil.isEmpty(userCardEntity.uncardRule.content)) {
					// Rule text uses '|' as a line separator and is shown with newlines instead;
					// without a rule the dialog keeps its layout text.
					chargeErrorDialog.setDesTxt(userCardEntity.uncardRule.content.replace("|", "\n"));
				}
				break;
			case R.id.tv_tixianshuoming:
				errorDialog = ChargeErrorDialog.createDialog(getActivity(), R.layout.tixian_shuomin_dialog);
				errorDialog.show();
				break;
			case R.id.btn_withdraw:
				withdraw(v);
				break;
			default:
				break;
			}
		}

	}

	private void withdraw(View v) {

		String number = drawAmount.getText().toString();
		if (StringUtil.isEmpty(number)) {
			showToast("请输入提现金额");
		} else if (!StringUtil.isNumber(number)) {
			showToast("提现金额输入错误");
		} else {
			BigDecimal drawNumber = new BigDecimal(number);
			// Rejects more than two decimals, e.g. "1.234" splits to "234"; the length check lets
			// short input like "1.5" pass without splitting.
			if (!(number.contains(".") && number.length() > 3 && number.split("[.]")[1]
					.length() > 2)) {
				
				// When the fee applies, the check against balance minus fee is the stricter one,
				// so only one of the two balance checks runs.
				if (userCardEntity.userOutFee != null
						&& userCardEntity.userOutFee.hasFee
						&& userCardEntity.userOutFee.limitTimes == 0) {
					// 提现金额+手续费超出账户余额
					if (drawNumber.doubleValue() > (AccountManager.getAccountManager().investamt - userCardEntity.userOutFee.fee) / 10000.0) {
						showToast("账户余额不足以支付"
										+ userCardEntity.userOutFee.fee / 10000.0
										+ "元手续费");
						return;
					}
				} else {// 有可能钱不足
					if (drawNumber.doubleValue() > AccountManager
							.getAccountManager().investamt / 10000.0) {
						showToast("提现金额超出账户余额，请重新输入");
						return;
					}
				}
				
				if (drawNumber.compareTo(MININUM) < 0) {
					showToast("提现金额不可小于0.1元");
					return;
				}
				// 走到这里了，证明钱是够的了
				BigDecimal num = new BigDecimal(10000);
				// Converts yuan to ten-thousandths, e.g. 12.34 gives 123400; with at most two
				// decimals the longValue truncation loses nothing.
				withdrawCount = drawNumber.multiply(num).longValue();
				showInputPasswordFragment(v);
			} else {
				showToast("提现金额不能超过两位小数");
			}
		}
	}

	public void showInputPasswordFragment(View v) {
		// A new window replaces mPopupWindow on each valid click, so callback acts on the latest
		// one.
		mPopupWindow = new KeybordWindow(getActivity(),callback);
		if(v != null && mPopupWindow != null){
			mPopupWindow.showAsDropDown(v);
		}
	}

	private void submit() {
		showProgress();

		VolleyCallback callback = new VolleyCallback() {
			@Override
			public void onResponse(JSONObject data) {
				showContent();
				// Deducts what the validation allowed for: withdrawCount plus fee when the fee
				// applies, else withdrawCount alone. This runs before the getActivity check, so
				// the cached balance changes even if the fragment has been detached.
				if (userCardEntity.userOutFee != null&& userCardEntity.userOutFee.hasFee && userCardEntity.userOutFee.limitTimes == 0) {
					// 有手续费 && 免费次数已经用完
					AccountManager.getAccountManager().investamt -= withdrawCount
							+ userCardEntity.userOutFee.fee;
				} else {
					AccountManager.getAccountManager().investamt -= withdrawCount;
				}

				if (getActivity() != null) {
					WithdrawActivity activity = ((WithdrawActivity) getActivity());
					Bundle i = new Bundle();
					i.putLong("amount", withdrawCount);
					i.putString("bankcard", " 卡尾号"
							+ userCardEntity.bankCardData.userCardNo.substring(userCardEntity.bankCardData.userCardNo.length() - 4));
					i.putString("fBankCode", userCardEntity.bankCardData.bankCode);
					WithDrawSuccessFragment successFragment = new WithDrawSuccessFragment();
					successFragment.setArguments(i);
					// commitAllowingStateLoss lets the swap happen even if the response arrives
					// after the activity has saved its state.
					activity.getSupportFragmentManager().beginTransaction().replace(R.id.container_activity, successFragment).commitAllowingStateLoss();
					activity.widrawSuccess(R.string.withdraw_result, 8);
				}

			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				showContent();
				haveError(errorCode, errorMessage);
			}
		};

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", userCardEntity.bankCardData.userName);
		params.put("idCardNo", userCardEntity.bankCardData.identityCard);
		// Amount is sent in ten-thousandths of a yuan, the same value later passed to the success
		// fragment.
		params.put("amount", String.valueOf(withdrawCount));
		params.put("bankCode", userCardEntity.userSettleInfo.bankCode);
		params.put("bankName", userCardEntity.userSettleInfo.bankName);

		if (StringUtil.isEmpty(userCardEntity.userSettleInfo.city)) {
			params.put("city", "");
		} else {
			params.put("city", userCardEntity.userSettleInfo.city);
		}

		if (StringUtil.isEmpty(userCardEntity.userSettleInfo.subBank)) {
			// Without a sub-branch, the province and city are joined and sent as kaiHuHang.
			params.put("kaiHuHang", userCardEntity.userSettleInfo.province
					+ userCardEntity.userSettleInfo.city);
		} else {
			params.put("kaiHuHang", userCardEntity.userSettleInfo.subBank);
		}
		// The progress view stays up until either callback branch calls showContent.
		VolleyHelper.getDefault().addRequestQueue(Server.userWithdraw(),
				callback, params);
	}
}
