/*
 * Collects the payer's name, ID number and bank card number and resolves the card's issuing bank
 * before a first charge. The bank is resolved in one of two ways: a server lookup that runs 3
 * seconds after the card number reaches 13 characters, or a pick from a server-supplied bank list
 * dialog. Either result lands in bankCardInfo, and initCardData renders its limits into tv_xiane.
 * A non-empty tv_xiane then serves as the marker that a bank is resolved, and the save button's
 * enabling depends on it. On save, the validated data is packed into a PayEntity and
 * ChargeSecondFragment is stacked on top.
 */
package com.fennofen.moneybox.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.AndroidUtil;
import com.base.util.SharedPreferenceUtil;
import com.base.util.StringUtil;
import com.base.util.UIHelper;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.adapter.BankAdatper;
import com.fennofen.moneybox.bean.BankCardInfoBean;
import com.fennofen.moneybox.bean.BankCodeBean;
import com.fennofen.moneybox.bean.PayEntity;
import com.fennofen.moneybox.bean.UserCardEntity;
import com.fennofen.moneybox.ui.activity.BankListActivity;
import com.fennofen.moneybox.ui.dummy.ChargeActivity;
import com.fennofen.moneybox.ui.fragment.base.NetworkBaseFragment;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.util.IdCardUtils;
import com.fennofen.moneybox.widget.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 银行卡信息
 */
public class ChargeFirstFragment extends NetworkBaseFragment implements
        TextWatcher, View.OnClickListener {
    private ClearEditText name_edit, card_edit, et_bankcard_charge;
    private ImageView web_tv, bankIcon, iv_choose_bankcard;
    private LinearLayout lin_choose_bankcard;
    private Button mActionBtn;
    private TextView tv_xiane;
    private UserCardEntity userCardentity;
    /**
     * Filled by getBankList; the dialog maps a clicked row index straight back into this list.
     */
    private List<BankCodeBean> bankList;
    /**
     * Non-null only while a delayed card lookup is pending; startTimer does nothing if one already
     * exists.
     */
    private Timer timer;
    /**
     * Comes from the arguments, the server lookup or the bank dialog. Any edit to the card number
     * resets it to null.
     */
    private BankCardInfoBean bankCardInfo;

    @SuppressWarnings({"deprecation", "unchecked"})
    @Override
    protected void findViewByIds(View view) {
        super.findViewByIds(view);

        if (getArguments() != null) {
            userCardentity = (UserCardEntity) getArguments()
                    .get("UserCardEntity");
            bankCardInfo = (BankCardInfoBean) getArguments().get("BankCardInfo");
        }
        MobclickAgent.onEvent(getActivity(), "recharge_bank");
        // ChargeSuccessFragment reads this key back to choose which success event to log.
        SharedPreferenceUtil.saveString(getActivity(), "chargeFrom", "first");
        initViews(view);
    }

    @Override
    protected int getSubContentLayout() {
        return R.layout.fragment_firstcharge;
    }

    /**
     * Order matters here: setData fills the card field before its watcher is attached. So a
     * prefilled number neither clears the bankCardInfo passed in nor starts a lookup, and
     * initCardData can then show that bank's limits.
     */
    public void initViews(View view) {
        ((ChargeActivity) getActivity()).setTitleText(R.string.charge_first_input);
        name_edit = (ClearEditText) view.findViewById(R.id.set_name);
        card_edit = (ClearEditText) view.findViewById(R.id.set_id_card);
        et_bankcard_charge = (ClearEditText) view
                .findViewById(R.id.et_bankcard_charge);
        name_edit.showType = false;
        name_edit.setLongClickable(false);
        card_edit.setLongClickable(false);

        // The name and ID fields share the fragment's own afterTextChanged. The card field gets a
        // separate watcher below.
        name_edit.addTextChangedListener(this);
        card_edit.addTextChangedListener(this);
        et_bankcard_charge.showType = true;

        web_tv = (ImageView) view.findViewById(R.id.web_tv);
        web_tv.setOnClickListener(this);

        mActionBtn = (Button) view.findViewById(R.id.btn_save);
        // Starts disabled; initCardData enables it if prefilled data already satisfies the checks.
        mActionBtn.setEnabled(false);
        mActionBtn.setOnClickListener(this);

        bankIcon = (ImageView) view.findViewById(R.id.iv_bank_icon);
        tv_xiane = (TextView) view.findViewById(R.id.tv_xiane);
        lin_choose_bankcard = (LinearLayout) view
                .findViewById(R.id.lin_choose_bankcard);
        lin_choose_bankcard.setOnClickListener(this);
        iv_choose_bankcard = (ImageView) view
                .findViewById(R.id.iv_choose_bankcard);
        setData();

        initCardData();

        et_bankcard_charge.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Lengths here count the raw text, which may include spaces; onClick strips them.
                // Any edit clears the resolved bank, limits and bank icon, so the button stays
                // disabled until a bank is resolved again.
                bankCardInfo = null;
                tv_xiane.setText("");
                bankIcon.setVisibility(View.GONE);
                iv_choose_bankcard.setVisibility(View.VISIBLE);
                // An empty field or one with 1 to 12 characters only cancels a pending lookup.
                // From 13 characters on, each edit restarts the 3-second timer, so typing 16
                // digits sends one request 3 seconds after the last keystroke.
                if (et_bankcard_charge.getText().length() == 0
                        ) {
                    endTimer();
                } else if (et_bankcard_charge.getText().length() < 13) {
                    endTimer();
                } else if (et_bankcard_charge.getText().length() > 12) {
                    endTimer();
                    startTimer();
                }
                if (name_edit.getText().length() >= 2
                        && card_edit.getText().length() == 18
                        && et_bankcard_charge.getText().length() >= 13
                        && tv_xiane.getText().length() != 0) {
                    mActionBtn.setEnabled(true);
                } else {
                    mActionBtn.setEnabled(false);
                }
            }
        });


    }

    public void setData() {
        // When an entity was passed in, name and ID are prefilled only if both are non-empty. The
        // card number is filled regardless.
        if (userCardentity != null) {
            if (!StringUtil.isEmpty(
                    userCardentity.userName)
                    && !StringUtil.isEmpty(userCardentity.identityCard)) {
                name_edit.setText(userCardentity.userName);
                card_edit.setText(userCardentity.identityCard);
                //名字和身份证继承至userinfo 已经认证通过
                if (AccountManager.getAccountManager().userInfo.authentication) {
                    name_edit.setEnabled(false);
                    card_edit.setEnabled(false);
                }
            }

            et_bankcard_charge.setText(userCardentity.bankCardNo);
        } else {
            // With no entity passed, an empty one is created so onClick can store validated fields
            // without a null check.
            userCardentity = new UserCardEntity();
            // 弹出软键盘
            AndroidUtil.changedKeyBoard(getActivity());
            name_edit.requestFocus();
        }
    }

    public void initCardData() {
        // Does nothing unless a bank name is present, so a lookup that returns no bank leaves the
        // limits empty and the button disabled.
        if (bankCardInfo != null && bankCardInfo.bankCodeData != null
                && !StringUtil.isEmpty(bankCardInfo.bankCodeData.bank_name)) {
            iv_choose_bankcard.setVisibility(View.GONE);

            int rid = StringUtil
                    .getBankIcon(bankCardInfo.bankCodeData.bank_code);
            // getBankIcon returns -1 when it has no icon for the code; the icon is then hidden.
            if (rid != -1) {
                bankIcon.setVisibility(View.VISIBLE);
                bankIcon.setBackgroundResource(rid);
            } else {
                bankIcon.setVisibility(View.GONE);
            }
            String danbi;
            String danri;
            // Amounts above zero are shown in 万 when amount / 100000000 is above zero, otherwise
            // as amount / 10000 in 元. For example, 300000000 gives 300000000 / 100000000 = 3 in
            // the 万 branch. Zero or negative amounts show as 0元.
            if(bankCardInfo.bankCodeData.record_limit_amount>0){
                if ((bankCardInfo.bankCodeData.record_limit_amount / 100000000) > 0) {
                    danbi = "单笔限额"
                            + bankCardInfo.bankCodeData.record_limit_amount
                            / 100000000 + "万,";
                } else {
                    danbi = "单笔限额"
                            + bankCardInfo.bankCodeData.record_limit_amount
                            / 10000 + "元,";
                }
            }else{
                danbi="单笔限额0元,";
            }

            SpannableStringBuilder builder1 = new SpannableStringBuilder(danbi);
            ForegroundColorSpan span1 = new ForegroundColorSpan(
                    getActivity().getResources().getColor(R.color.btn_bg_color));
            // The span starts at index 4 to skip the four-character label and stops one short of
            // the end, leaving the trailing comma uncoloured.
            builder1.setSpan(span1, 4, danbi.length() - 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if(bankCardInfo.bankCodeData.day_limit_amount>0) {
                if ((bankCardInfo.bankCodeData.day_limit_amount / 100000000) > 0) {
                    danri = "单日限额"
                            + bankCardInfo.bankCodeData.day_limit_amount
                            / 100000000 + "万";
                } else {
                    danri = "单日限额"
                            + bankCardInfo.bankCodeData.day_limit_amount
                            / 10000 + "元";
                }
            }else{
                danri="单日限额0元";
            }
            SpannableStringBuilder builder2 = new SpannableStringBuilder(danri);
            ForegroundColorSpan span2 = new ForegroundColorSpan(
                    getActivity().getResources().getColor(R.color.btn_bg_color));
            // This text has no trailing comma, so the colour runs to the end.
            builder2.setSpan(span2, 4, danri.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Appending a SpannableStringBuilder keeps its colour span, so both figures stay
            // highlighted in one text.
            builder1.append(builder2);

            tv_xiane.setText(builder1);
            // The limits text was just filled, so only the three field lengths are checked here.
            if (name_edit.getText().length() >= 2
                    && card_edit.getText().length() == 18
                    && et_bankcard_charge.getText().length() >= 13) {
                mActionBtn.setEnabled(true);
            } else {
                mActionBtn.setEnabled(false);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public void afterTextChanged(Editable arg0) {
        if (name_edit.getText().length() >= 2
                && card_edit.getText().length() == 18
                && et_bankcard_charge.getText().length() >= 13
                && tv_xiane.getText().length() != 0) {
            mActionBtn.setEnabled(true);
        } else {
            mActionBtn.setEnabled(false);
        }

    }

    @Override
    public void onClick(View v) {
        // Taps are ignored inside the double-click window or while the activity reports it is
        // loading.
        if (UIHelper.isFastDoubleClick() || ((ChargeActivity) getActivity()).isLoading()) {
            return;
        }
        switch (v.getId()) {
            case R.id.web_tv:
                Intent intent = new Intent(getActivity(), BankListActivity.class);
                startActivity(intent);
                break;
            case R.id.lin_choose_bankcard:
                getBankList();
                break;
            case R.id.btn_save:
                // Checks run in order, and each passing value is written into userCardentity at
                // once. A later failure leaves the earlier fields updated and stops at the first
                // toast.
                String name = name_edit.getText().toString().trim();
                if (name.length() < 2) {
                    showToast("姓名长度要大于两位");
                    break;
                }
                userCardentity.userName = name;

                if (!IdCardUtils.isIdcard(card_edit.getText()
                        .toString())) {
                    showToast( "身份证格式不正确");
                    break;
                }
                userCardentity.identityCard = card_edit.getText()
                        .toString();

                // Spaces are stripped before the length check, so "6222 0200 1234" counts as 12
                // digits and is rejected.
                String bankcardNo = et_bankcard_charge.getText().toString()
                        .replaceAll(" ", "");
                if (bankcardNo == null || "".equals(bankcardNo)) {
                    showToast("请输入银行卡号");
                    break;
                } else if (bankcardNo.length() < 13) {
                    showToast("银行卡号格式有误");
                    break;
                }
                userCardentity.bankCardNo = bankcardNo;
                // The button can be enabled without a resolved bank only through this path's
                // gating, so this check guards taps where the bank was lost.
                if (bankCardInfo == null || bankCardInfo.bankCodeData == null
                        || StringUtil.isEmpty(bankCardInfo.bankCodeData.bank_name)) {
                    showToast("请选择发卡行");
                    break;
                }
                PayEntity payEntity = new PayEntity();
                payEntity.name = userCardentity.userName;
                payEntity.idCardNo = userCardentity.identityCard;
                payEntity.bankCardNo = bankcardNo.replace(" ", "");
                payEntity.bankCode = bankCardInfo.bankCodeData.bank_code;
                payEntity.bankName = bankCardInfo.bankCodeData.bank_name;
                payEntity.record_limit_amount = bankCardInfo.bankCodeData.record_limit_amount;
                payEntity.day_limit_amount = bankCardInfo.bankCodeData.day_limit_amount;
                payEntity.month_limit_amount = bankCardInfo.bankCodeData.month_limit_amount;
                payEntity.provider = bankCardInfo.bankCodeData.provider;

                // The payment step is added on top of this form with a back-stack entry, so Back
                // returns here with the input intact. commitAllowingStateLoss lets the commit go
                // ahead even after the activity has saved its state.
                Fragment payFragment = new ChargeSecondFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("pay_entity", payEntity);
                bundle.putBoolean("first_charge", true);
                payFragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.container_activity, payFragment)
                        .addToBackStack(null).commitAllowingStateLoss();
                break;

            default:
                break;
        }
    }

    /**
     * Sends the card number without spaces and replaces bankCardInfo with the parsed "result"
     * object. initCardData then either shows limits or, if no bank name came back, leaves the form
     * unresolved.
     */
    private void getBankCardInfo(String bankCardNo) {
        showProgress();
        VolleyCallback mVolleyCallback = new VolleyCallback() {

            @Override
            public void onResponse(JSONObject json) {
                showContent();
                JSONObject jsonobj = json.getJSONObject("result");
                bankCardInfo = JSON.parseObject(jsonobj.toString(),
                        BankCardInfoBean.class);
                initCardData();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showContent();
                haveError(errorCode, errorMsg);
            }
        };

        Map<String, String> params = new HashMap<String, String>();
        params.put("bankCardNo", bankCardNo.replace(" ", ""));
        VolleyHelper.getDefault().addRequestQueue(
                Server.getBankCardInfoURL(), mVolleyCallback, params);
    }

    /**
     * Loads the full bank list from the server and opens the picker once the "list" array is
     * parsed.
     */
    private void getBankList() {
        showProgress();
        VolleyCallback mVolleyCallback = new VolleyCallback() {

            @Override
            public void onResponse(JSONObject data) {
                showContent();
                JSONArray jsonArray = data.getJSONArray("list");
                bankList = JSON.parseArray(jsonArray.toString(),
                        BankCodeBean.class);
                showBankList();

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                haveError(errorCode, errorMsg);
                showContent();
            }
        };

        VolleyHelper.getDefault().addRequestQueue(Server.queryBankList(),
                mVolleyCallback);

    }

    public void showBankList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        BankAdatper adapter = new BankAdatper(getActivity(), bankList);

        // The adapter is built from bankList, so the clicked index addresses the same entry. Only
        // bankCodeData is replaced, and any other data in an existing bankCardInfo is kept.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int which) {
                if (bankCardInfo == null) {
                    bankCardInfo = new BankCardInfoBean();
                }
                bankCardInfo.bankCodeData = bankList.get(which);
                initCardData();
            }
        });
        builder.setTitle(R.string.please_select_bank);
        builder.create();
        builder.show();
    }

    /**
     * Timer(true) runs on a daemon thread. The task fires after 3000 ms, and although it repeats
     * every 3000 ms, the handler cancels the timer on the first message, so one lookup runs per
     * start.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs off the UI thread, so the lookup is handed to mHandler
                    // instead of touching views here.
                    mHandler.sendEmptyMessage(1);
                }
            }, 3000, 3000);
        }
    }

    private void endTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The timer is ended first so its repeat cannot queue a second request. The card text
            // is read at delivery time, not when the timer was started.
            endTimer();
            getBankCardInfo(et_bankcard_charge.getText().toString());

        }
    };

    @Override
    public void onDestroy() {
        // Cancels any pending lookup so the timer does not keep posting after the fragment is
        // destroyed.
        endTimer();
        super.onDestroy();
    }

}
