/*
 * Collects the SMS verification code for a bank-card top-up and submits the payment. The arguments
 * supply a PayEntity and a first-charge flag, and the flag picks one of two endpoint pairs: one
 * endpoint sends the SMS and the other pays, and both pairs send the same PayEntity fields. A
 * successful SMS request stores the returned serial number and starts CountDownTask, which shares
 * the time field with the UI thread to lock the send button for 60 seconds. Submitting sends the
 * typed code together with that serial number, and success swaps in ChargeSuccessFragment inside
 * the hosting activity's container.
 */
package com.fennofen.moneybox.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.AndroidUtil;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.PayEntity;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;
import com.fennofen.moneybox.ui.fragment.base.BaseFragment;
import com.fennofen.moneybox.ui.fragment.base.NetworkBaseFragment;
import com.fennofen.moneybox.widget.ChargeErrorDialog;
import com.fennofen.moneybox.widget.ClearEditText;

import java.util.HashMap;

/**
 * @ClassName: ChargeAuthCodeFragment
 * @Description: 充值输入验证码界面
 */
public class ChargeAuthCodeFragment extends NetworkBaseFragment implements View.OnClickListener {

    /**
     * Payment details passed in under "pay_entity"; its mobile field is overwritten with whatever
     * number the user types before an SMS is requested.
     */
    private PayEntity payEntity;

    private TextView chargeMessage, chargeArgment;
    private ClearEditText phoneNumber, authCode;
    private Button getAuthCode, submit;
    private CheckBox xieyie;
    /**
     * Seconds left on the resend countdown, reset to 60 on each successful SMS request and
     * decremented by CountDownTask on its background thread.
     */
    private int time = 60;

    /**
     * 短信发送的序列号，验证验证码时也是用到
     */
    private String serialNumber;
    /**
     * 短信验证码
     */
    private String validCode;
    /**
     * Chooses the first-bind endpoints when true and the repeat-charge endpoints when false; it
     * defaults to false when the argument is absent.
     */
    private boolean firstCharge;

    @Override
    protected int getSubContentLayout() {
        return R.layout.fragment_charge_auth_code;
    }

    @Override
    protected void findViewByIds(View rootView) {
        super.findViewByIds(rootView);
        // Arguments are read before initViews because initViews uses both payEntity and
        // firstCharge straight away.
        payEntity = (PayEntity) getArguments().get("pay_entity");
        firstCharge = getArguments().getBoolean("first_charge", false);
        initViews(rootView);
    }

    public void initViews(View rootView) {
        chargeMessage = (TextView) rootView.findViewById(R.id.tv_chanrge_message);
        chargeArgment = (TextView) rootView.findViewById(R.id.tv_charge_agreement);
        chargeArgment.setOnClickListener(this);
        phoneNumber = (ClearEditText) rootView.findViewById(R.id.et_phoneNum);
        authCode = (ClearEditText) rootView.findViewById(R.id.et_auto_code);

        getAuthCode = (Button) rootView.findViewById(R.id.btn_get_code);
        submit = (Button) rootView.findViewById(R.id.btn_submit);
        getAuthCode.setOnClickListener(this);
        submit.setOnClickListener(this);
        xieyie = (CheckBox) rootView.findViewById(R.id.check1);

        if (payEntity != null) {
            String name = null;
            // Shortens the holder's name to its last character when it has two characters,
            // otherwise to its last two, for example "AB" gives "B" and "ABC" gives "BC".
            if (payEntity.name.length() == 2) {
                name = payEntity.name.substring(1);
            } else {
                name = payEntity.name.substring(payEntity.name.length() - 2);
            }
            // Only the last four digits of the card number go into the message.
            String cardNo = payEntity.bankCardNo.substring(payEntity.bankCardNo.length() - 4);
            // The amount is integer-divided by 10000, so 1234567 becomes 123 and any remainder is
            // dropped.
            String chargeStr = String.format(getString(R.string.charge_message), name, cardNo, payEntity.bankName, payEntity.totalAmount / 10000L);
            SpannableStringBuilder textSpaner = new SpannableStringBuilder(chargeStr);
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.btn_bg_color));
            // Colours the amount, assuming the formatted message ends with the amount followed by
            // one character: for totalAmount 5000000 the quotient is 500, three digits, so the
            // span runs from length-4 up to length-1, covering three characters and stopping
            // before the last one.
            textSpaner.setSpan(span, chargeStr.length() - (String.valueOf(payEntity.totalAmount / 10000L).length() + 1), chargeStr.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            chargeMessage.setText(textSpaner);
        }

        // On a repeat charge the stored mobile number is shown read-only and an SMS is requested
        // at once, without the user pressing the button.
        if (!firstCharge) {
            phoneNumber.setText(payEntity.mobile);
            phoneNumber.setFocusable(false);
            getRechargeAuthCode();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_code:
                String number = phoneNumber.getText().toString();
                // Only an empty field or a length other than exactly 11 is rejected; the
                // characters themselves are not checked.
                if (number == null || "".equals(number)) {
                    showToast("请输入手机号");
                    return;
                }
                if (number.length() != 11) {
                    showToast("请输入正确的手机号");
                    return;
                }
                // The button stays disabled until the request fails or the countdown reaches zero,
                // which prevents duplicate SMS requests.
                getAuthCode.setEnabled(false);
                payEntity.mobile = number;
                if (firstCharge) {
                    getAuthCode();
                } else {
                    getRechargeAuthCode();
                }
                break;
            case R.id.btn_submit:
                // The code is kept in a field because the payment methods read it when they build
                // their request parameters.
                validCode = authCode.getText().toString().trim();
                if (StringUtil.isEmpty(validCode)) {
                    showToast("请输入验证码");
                    return;
                }
                // Both checks must pass before the keyboard is closed and the payment request is
                // sent.
                if (!xieyie.isChecked()) {
                    showToast("请同意充值协议");
                    return;
                }
                AndroidUtil.closeKeyBoard(getActivity());
                if (firstCharge) {
                    firstBindCardPay();
                } else {
                    rechargePay();
                }
                break;
            case R.id.tv_charge_agreement:
                Intent intent = new Intent(getActivity(), MyWebViewActivity.class);
                Bundle bundle = new Bundle();
                // Opens the agreement page in the in-app web view, with a title bar and with
                // pull-to-refresh turned off.
                bundle.putString("webUrl", Server.kuaiqianAgreement());
                bundle.putBoolean("have_title", true);
                bundle.putBoolean("pullToRefresh", false);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    // =======================================发送短信验证码=========================
    private void getAuthCode() {
        showProgress();
        VolleyCallback callback = new VolleyCallback() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                showContent();
                // The "result" value is the serial number that the payment request later sends
                // back as inRecordNo; until an SMS request succeeds it stays null.
                serialNumber = jsonObject.getString("result");
                showToast("验证码短信已发送到您的手机");
                // Resetting before execute lets a new countdown always start from 60, even if an
                // earlier one ended early.
                time = 60;
                new CountDownTask().execute();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showContent();
                haveError(errorCode, errorMsg);
                // Re-enables the send button so the user can retry after a failed SMS request.
                getAuthCode.setEnabled(true);
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("name", payEntity.name);
        params.put("idCardNo", payEntity.idCardNo);
        params.put("mobile", payEntity.mobile);
        params.put("totalAmount", String.valueOf(payEntity.totalAmount));
        params.put("bankCardNo", payEntity.bankCardNo);
        params.put("bankCode", payEntity.bankCode);
        params.put("payType", payEntity.payType);
        params.put("itemName", payEntity.itemName);
        params.put("payMethod", payEntity.payMethod);
        VolleyHelper.getDefault().addRequestQueue(Server.firstPaySendSms(), callback, params);
    }

    /**
     * 再次充值发送短信验证码
     */
    private void getRechargeAuthCode() {
        showProgress();
        VolleyCallback callback = new VolleyCallback() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                showContent();
                serialNumber = jsonObject.getString("result");
                showToast("验证码短信已发送到您的手机");
                time = 60;
                new CountDownTask().execute();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showContent();
                haveError(errorCode, errorMsg);
                getAuthCode.setEnabled(true);
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("name", payEntity.name);
        params.put("idCardNo", payEntity.idCardNo);
        params.put("mobile", payEntity.mobile);
        params.put("totalAmount", String.valueOf(payEntity.totalAmount));
        params.put("bankCardNo", payEntity.bankCardNo);
        params.put("bankCode", payEntity.bankCode);
        params.put("payType", payEntity.payType);
        params.put("itemName", payEntity.itemName);
        params.put("payMethod", payEntity.payMethod);
        VolleyHelper.getDefault().addRequestQueue(Server.rePaySendSms(), callback, params);
    }


    private void firstBindCardPay() {

        // Pays for a first charge that also binds the card, sending the entered code and the SMS
        // serial number along with the card and amount details.
        showProgress();
        VolleyCallback callback = new VolleyCallback() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                showContent();
                BaseFragment f = new ChargeSuccessFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("pay_entity", payEntity);
                f.setArguments(bundle);
                // The success fragment is built first, but the swap is skipped if the fragment has
                // already been detached from its activity.
                if (getActivity() == null) {
                    return;
                }
                // commitAllowingStateLoss lets the replacement go through even when the activity
                // has already saved its state.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_activity, f).commitAllowingStateLoss();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showContent();
                // The error is also shown in a dialog, but only when the server supplied a
                // non-empty message.
                haveError(errorCode, errorMsg);
                if (!StringUtil.isEmpty(errorMsg)) {
                    ChargeErrorDialog dialog = ChargeErrorDialog.createDialog(getActivity(), R.layout.charge_error_dialog);
                    dialog.show();
                    dialog.setDesTxt(errorMsg);
                }
            }
        };

        HashMap<String, String> params = new HashMap<>();
        params.put("name", payEntity.name);
        params.put("idCardNo", payEntity.idCardNo);
        params.put("mobile", payEntity.mobile);
        params.put("totalAmount", String.valueOf(payEntity.totalAmount));
        params.put("bankCardNo", payEntity.bankCardNo);
        params.put("bankCode", payEntity.bankCode);
        params.put("payType", payEntity.payType);
        params.put("itemName", payEntity.itemName);
        params.put("payMethod", payEntity.payMethod);
        // validCode and serialNumber come from the submit click and from the last successful SMS
        // response, in that order of dependency.
        params.put("validCode", validCode);
        params.put("inRecordNo", serialNumber);
        VolleyHelper.getDefault().addRequestQueue(Server.firstBindCardPay(), callback, params);
    }

    /**
     * The repeat-charge counterpart of firstBindCardPay: the same parameters and callbacks, sent
     * to the recharge endpoint.
     */
    private void rechargePay() {
        showProgress();
        VolleyCallback callback = new VolleyCallback() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                showContent();
                BaseFragment f = new ChargeSuccessFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("pay_entity", payEntity);
                f.setArguments(bundle);
                if (getActivity() == null) {
                    return;
                }
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_activity, f).commitAllowingStateLoss();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showContent();
                haveError(errorCode, errorMsg);
                if (!StringUtil.isEmpty(errorMsg)) {
                    ChargeErrorDialog dialog = ChargeErrorDialog.createDialog(getActivity(), R.layout.charge_error_dialog);
                    dialog.show();
                    dialog.setDesTxt(errorMsg);
                }
            }
        };
        HashMap<String, String> params = new HashMap<>();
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
        VolleyHelper.getDefault().addRequestQueue(Server.rechargePay(), callback, params);
    }


    /**
     * Counts down from the current time value in one-second steps, once per second, and hands each
     * step to the UI thread so the button can show the seconds left.
     */
    class CountDownTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {
            // Runs while time is at least 1, so starting from 60 it sleeps and decrements 60 times
            // and publishes 60 updates, the last one at 0.
            for (; time - 1 >= 0; ) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                time--;
                publishProgress();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread; at zero the button label goes back to "获取" and the button is
            // enabled, otherwise the remaining seconds replace its text.
            if (time == 0) {
                getAuthCode.setText("获取");
                getAuthCode.setEnabled(true);
            } else {
                getAuthCode.setText(time + "");
            }

        }
    }
}
