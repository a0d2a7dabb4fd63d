/*
 * Drives the top-up flow. A user with a bound card gets the recharge data in ChargeSecondFragment;
 * any other user gets identity info and, when possible, bank details in ChargeFirstFragment.
 * Fragments call Pay, which posts the order and hands the returned request either to the WeChat
 * SDK or to MobileSecurePayer. SDK results come back through handler, and WeChat results arrive as
 * a WxPayEvent on the EventBus registered here. Both result paths show ChargeSuccessFragment with
 * the payEntity stored by Pay, or a ChargeErrorDialog.
 */
package com.fennofen.moneybox.ui.dummy;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.AndroidUtil;
import com.base.util.SharedPreferenceUtil;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.BankCardInfoBean;
import com.fennofen.moneybox.bean.PayEntity;
import com.fennofen.moneybox.bean.UserBindCardEntity;
import com.fennofen.moneybox.bean.UserCardEntity;
import com.fennofen.moneybox.event.WxPayEvent;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;
import com.fennofen.moneybox.ui.fragment.ChargeFirstFragment;
import com.fennofen.moneybox.ui.fragment.ChargeSecondFragment;
import com.fennofen.moneybox.ui.fragment.ChargeSuccessFragment;
import com.fennofen.moneybox.ui.fragment.base.BaseFragment;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.widget.ChargeErrorDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yintong.pay.utils.BaseHelper;
import com.yintong.pay.utils.MobileSecurePayer;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ChargeActivity extends NetworkBaseActivity implements View.OnClickListener {

	/**
	 * The first-step fragment most recently put in the container by getUserMessage or getCardInfo.
	 */
	private ChargeFirstFragment fragment;
	private TextView chargeNote;
	public Dialog dialog;
	/**
	 * Order from the last Pay call; the handler and the WeChat event both pass it to
	 * ChargeSuccessFragment.
	 */
	private PayEntity payEntity;
	/**
	 * Set when Pay starts and cleared by an error or result; on the WeChat branch it is cleared as
	 * soon as the order response arrives, before WeChat reports back.
	 */
	private boolean isLoading = false;
	/**
	 * Last error dialog created; chargeSuccess dismisses it if one exists.
	 */
	private ChargeErrorDialog errorDialog;

	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_container;
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View saveContent) {
		super.onContentCreate(savedInstanceState, saveContent);
		// Registration has to be in place before any WeChat payment so that onEventMainThread
		// receives the result; onDestroy balances it.
		EventBus.getDefault().register(this);
		initTitle();
		loadRefresh();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleText(R.string.charge_title);
		setTitleIcon(R.drawable.actionbar_back);
		enableBack();
	}

	@Override
	protected int getRightLayout() {
		return R.layout.menu_charge;
	}

	@Override
	protected void onRightContentCreated(View rightContent) {
		super.onRightContentCreated(rightContent);
		chargeNote = (TextView) rightContent
				.findViewById(R.id.tv_charge_right_munu);
		chargeNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AndroidUtil.closeKeyBoard(ChargeActivity.this);
				startActivity(new Intent(ChargeActivity.this,
						ChargeNoteActivity.class));
			}
		});
	}

	@Override
	protected void doReload() {
		super.doReload();

		// Picks the starting path from cached user info. A bound card creates and registers wxApi
		// first, because Pay's WeChat branch calls it. Anything else, including a null userInfo,
		// goes to getUserMessage.
		if (AccountManager.getAccountManager().userInfo != null
				&& AccountManager.getAccountManager().userInfo.bindCard) {
			// 【微信支付】
			this.wxApi = WXAPIFactory.createWXAPI(this,
					"YOUR_WX_APP_ID", true);
			// 将该app注册到微信
			wxApi.registerApp("YOUR_WX_APP_ID");
			getUserBindCard();
		} else {
			getUserMessage();
		}
	}

	/**
	 * Fetches the bound card's recharge data and flattens it into a PayEntity, which is passed to
	 * ChargeSecondFragment under "pay_entity".
	 */
	public void getUserBindCard() {
		VolleyCallback callback = new VolleyCallback() {
			@Override
			public void onResponse(JSONObject response) {
				showContent();
				String jsonObject = response.getJSONObject("result").toString();
				UserBindCardEntity userCardEntity = JSON.parseObject(
						jsonObject, UserBindCardEntity.class);
				PayEntity payEntityTemp = new PayEntity();

				payEntityTemp.name = userCardEntity.bankCardData.userName;
				payEntityTemp.idCardNo = userCardEntity.bankCardData.identityCard;
				payEntityTemp.mobile = userCardEntity.bankCardData.userPhoneNo;
				// Spaces are stripped, e.g. "1234 5678" becomes "12345678".
				payEntityTemp.bankCardNo = userCardEntity.bankCardData.userCardNo
						.replace(" ", "");
				payEntityTemp.bankCode = userCardEntity.bankCardData.bankCode;
				payEntityTemp.bankName = userCardEntity.bankCardData.bankName;
				payEntityTemp.record_limit_amount = userCardEntity.bankCardData.recordLimitAmount;
				payEntityTemp.day_limit_amount = userCardEntity.bankCardData.dayLimitAmount;
				payEntityTemp.month_limit_amount = userCardEntity.bankCardData.monthLimitAmount;
				payEntityTemp.providerFirstPay = userCardEntity.bankCardData.providerFirstPay;
				
				// WeChat limits are copied only when the response carries wxPayData; otherwise
				// those fields are left unset.
				if(userCardEntity.wxPayData != null) {
					payEntityTemp.dayLimitAmount = userCardEntity.wxPayData.dayLimitAmount;
					payEntityTemp.recordLimitAmount = userCardEntity.wxPayData.recordLimitAmount;
					payEntityTemp.monthLimitAmount = userCardEntity.wxPayData.monthLimitAmount;
				}
				
				// The rule title and content are likewise optional and are copied only if
				// uncardRule is present.
				if(userCardEntity.uncardRule != null){
					payEntityTemp.title = userCardEntity.uncardRule.title;
					payEntityTemp.content = userCardEntity.uncardRule.content;
				}
				payEntityTemp.provider = userCardEntity.bankCardData.provider;
				
				BaseFragment fragment = new ChargeSecondFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("pay_entity", payEntityTemp);
				fragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.container_activity, fragment)
						.commitAllowingStateLoss();
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				// Error code 30001 falls back to the unbound path through getUserMessage without
				// calling showContent here. Any other error shows the content and reports through
				// haveError.
				if (errorCode == 30001) {
					getUserMessage();
				} else {
					showContent();
					haveError(errorCode, errorMsg);
				}
			}
		};
		VolleyHelper.getDefault().addRequestQueue(Server.getUserRechargCard(),
				callback);
	}

	/**
	 * Fetches identity and binding info. When a card number is present it chains to getCardInfo;
	 * otherwise it shows ChargeFirstFragment with only the user data.
	 */
	public void getUserMessage() {
		VolleyCallback callback = new VolleyCallback() {
			@Override
			public void onResponse(JSONObject response) {
				String jsonObject = response.getJSONObject("result").toString();
				final UserCardEntity userCardEntity = JSON.parseObject(
						jsonObject, UserCardEntity.class);
				// A non-empty user name is cached in shared preferences under "name".
				if (!StringUtil.isEmpty(userCardEntity.userName)) {
					SharedPreferenceUtil.saveString(ChargeActivity.this,
							"name", userCardEntity.userName);
				}

				if (userCardEntity != null
						&& !StringUtil.isEmpty(userCardEntity.bankCardNo)) {
					getCardInfo(userCardEntity);
				} else {
					showContent();
					fragment = new ChargeFirstFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("UserCardEntity", userCardEntity);
					fragment.setArguments(bundle);
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.container_activity, fragment)
							.commitAllowingStateLoss();
				}
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				// The fragment is committed only if the activity is still alive, and it gets no
				// arguments on this path.
				if (!ChargeActivity.this.isDestroyed()) {
					showContent();
					fragment = new ChargeFirstFragment();
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.container_activity, fragment)
							.commitAllowingStateLoss();
				}

			}
		};
		VolleyHelper.getDefault().addRequestQueue(
				Server.getIdentityAndBindInfoURL(), callback);
	}

	/**
	 * Looks up bank details for the user's card. Both outcomes show ChargeFirstFragment with the
	 * user data, and only a successful lookup adds "BankCardInfo".
	 */
	public void getCardInfo(final UserCardEntity userCardEntity) {
		VolleyCallback callback = new VolleyCallback() {
			@Override
			public void onResponse(JSONObject response) {
				showContent();
				JSONObject jsonObject = response.getJSONObject("result");
				BankCardInfoBean bankCardInfo = JSON.parseObject(
						jsonObject.toString(), BankCardInfoBean.class);
				fragment = new ChargeFirstFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("BankCardInfo", bankCardInfo);
				bundle.putSerializable("UserCardEntity", userCardEntity);
				fragment.setArguments(bundle);
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.container_activity, fragment)
						.commitAllowingStateLoss();
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				showContent();
				fragment = new ChargeFirstFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("UserCardEntity", userCardEntity);
				fragment.setArguments(bundle);
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.container_activity, fragment)
						.commitAllowingStateLoss();
			}
		};
		Map<String, String> map = new HashMap<String, String>();
		map.put("bankCardNo", userCardEntity.bankCardNo);
		VolleyHelper.getDefault().addRequestQueue(
				Server.getBankCardInfoURL(), callback, map);

	}

	/**
	 * Hides the soft keyboard, using the window token of the given view.
	 */
	public void myOnClick(View v) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Posts the order to directPay using the entity's fields. The "mobile" parameter is taken from
	 * the logged-in account's loginName, not from payEntity.mobile, so userInfo must be set before
	 * calling.
	 */
	public void Pay(final PayEntity payEntity) {
		this.payEntity = payEntity;
		showProgress();
		this.isLoading = true;
		VolleyCallback callback = new VolleyCallback() {
			@Override
			public void onResponse(JSONObject response) {
				JSONObject result = response.getJSONObject("result");
				JSONObject payParaMap = result.getJSONObject("payParaMap");
				// Both branches use payParaMap.req_data. With specialProvider "weixin" it is
				// parsed as JSON holding the PayReq fields; any other provider passes the string
				// whole to MobileSecurePayer.
				if ("weixin".equals(ChargeActivity.this.payEntity.specialProvider)) { //【微信支付】
					showContent();
					ChargeActivity.this.isLoading = false;
					// If WeChat is not installed, only a toast is shown and no request is sent.
					if(!wxApi.isWXAppInstalled()){
						ChargeActivity.this.showToast(getString(R.string.msg_toast_share_success_weichat_no_install));
					}else {
						String reqData = payParaMap.getString("req_data");
						JSONObject req_data_obj = JSON.parseObject(reqData);
						PayReq request = new PayReq();
						request.appId = req_data_obj.getString("appid");
						request.partnerId = req_data_obj.getString("partnerid");
						request.prepayId = req_data_obj.getString("prepayid");
						request.packageValue = req_data_obj.getString("package");
						request.nonceStr = req_data_obj.getString("noncestr");
						request.timeStamp = req_data_obj.getString("timestamp");
						request.sign = req_data_obj.getString("sign");
						wxApi.sendReq(request);
					}
				} else {
					// The SDK's result is delivered to handler below.
					MobileSecurePayer msp = new MobileSecurePayer();
					msp.pay(payParaMap.getString("req_data"), handler, 1,
							ChargeActivity.this, false);
				}
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				showContent();
				ChargeActivity.this.isLoading = false;
				haveError(errorCode, errorMsg);
				// After haveError runs, the error dialog appears only when the server supplied a
				// message.
				if(!StringUtil.isEmpty(errorMsg)) {
					errorDialog = ChargeErrorDialog.createDialog(
							ChargeActivity.this, R.layout.charge_error_dialog);
					errorDialog.show();
					errorDialog.setDesTxt(errorMsg);
				}
			}
		};
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", payEntity.name);
		map.put("idCardNo", payEntity.idCardNo);
		map.put("mobile",
				AccountManager.getAccountManager().userInfo.loginName);
		map.put("totalAmount", String.valueOf(payEntity.totalAmount));
		map.put("bankCardNo", payEntity.bankCardNo);
		map.put("bankCode", payEntity.bankCode);
		map.put("payType", payEntity.payType);
		map.put("itemName", payEntity.itemName);
		map.put("payMethod", payEntity.payMethod);
		map.put("specialProvider", payEntity.specialProvider);
		VolleyHelper.getDefault().addRequestQueue(Server.directPay(), callback,
				map);
	}

	/**
	 * Receives the SDK result as a JSON string in msg.obj and reads ret_code, ret_msg and
	 * result_pay, each of which stays empty if its key is absent.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showContent();
			isLoading = false;
			String ret_code = "";
			String ret_msg = "";
			String result_pay = "";
			if (msg.obj != null) {
				String errorMessage = (String) msg.obj;
				JSONObject objContent = JSON.parseObject(errorMessage);
				if (objContent.containsKey("ret_code")) {
					ret_code = objContent.getString("ret_code");
				}
				if (objContent.containsKey("ret_msg")) {
					ret_msg = objContent.getString("ret_msg");
				}
				if (objContent.containsKey("result_pay")) {
					result_pay = objContent.getString("result_pay");
				}

				// ret_code "0000" replaces the container with ChargeSuccessFragment, carrying the
				// stored payEntity, and stops.
				if ("0000".equals(ret_code)) { // 支付成功

					BaseFragment fragment = new ChargeSuccessFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("pay_entity", payEntity);
					fragment.setArguments(bundle);
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.container_activity, fragment)
							.commitAllowingStateLoss();
					return;
				} else {
					// Code "2008" shows an alert only when result_pay is PROCESSING (case
					// ignored), and in either case it returns without the error dialog.
					if ("2008".equals(ret_code)) {// 支付处理中
						if ("PROCESSING".equalsIgnoreCase(result_pay)) {
							BaseHelper.showDialog(mActivity, "提示", ret_msg
									+ "交易状态码：" + ret_code,
									android.R.drawable.ic_dialog_alert);
						}
						return;
					}
				}
			}

			// Every other outcome reaches this point. With a null msg.obj, ret_msg is still empty,
			// so no dialog is shown.
			if(!StringUtil.isEmpty(ret_msg)) {
				errorDialog = ChargeErrorDialog.createDialog(ChargeActivity.this,
						R.layout.charge_error_dialog);
				errorDialog.show();
				errorDialog.setDesTxt(ret_msg);
			}
		};
	};

	/**
	 * Sets the success title, hides the records link and dismisses any error dialog left open. It
	 * needs onRightContentCreated to have set chargeNote.
	 */
	public void chargeSuccess() {
		setTitleText(R.string.charge_success);
		chargeNote.setVisibility(View.GONE);

		if (errorDialog != null) {
			errorDialog.dismiss();
		}
	}

	@Override
	public void onClick(View arg0) {

	}

	public boolean isLoading() {
		return isLoading;
	}

	/**
	 * Created only in doReload's bound-card branch.
	 */
	private IWXAPI wxApi;
	
	/**
	 * greenrobot EventBus calls this on the main thread for each posted WxPayEvent. An errCode of
	 * 0 shows the success fragment with payEntity.
	 */
	public void onEventMainThread(WxPayEvent event) {
		if(event.errCode == 0) { // 支付成功
			BaseFragment fragment = new ChargeSuccessFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("pay_entity", payEntity);
			fragment.setArguments(bundle);
			getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.container_activity, fragment)
			.commitAllowingStateLoss();
		}else {
			String errStr = event.errStr;
			// A missing errStr is replaced with the pay-error text for -1 and the cancel text for
			// -2; for other codes it is left as received.
			if(StringUtil.isEmpty(event.errStr)) {
				if(event.errCode == -1) {
					errStr = getString(R.string.weixin_pay_err);
				}else if(event.errCode == -2) {
					errStr = getString(R.string.weixin_pay_cancle);
				}
			}
			errorDialog = ChargeErrorDialog.createDialog(ChargeActivity.this, R.layout.charge_error_dialog);
			errorDialog.show();
			errorDialog.setDesTxt(errStr);
		}
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
