/*
 * Shows the outcome of a completed charge and applies its side effects to the cached account
 * exactly once per fragment instance. Those effects are: card marked bound, user marked
 * authenticated, and the charged amount added to investamt. It also posts an AssetEvent and logs
 * an analytics event chosen by the stored "chargeFrom" value. successHandled survives state
 * restoration, so recreating the view does not repeat them. The view then shows the amount, the
 * payment method (WeChat or bank card tail) and the updated balance, with buttons to return to the
 * main tabs or open the charge notes.
 */
package com.fennofen.moneybox.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.util.SharedPreferenceUtil;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.PayEntity;
import com.fennofen.moneybox.event.AssetEvent;
import com.fennofen.moneybox.event.UpdateMainTabEvent;
import com.fennofen.moneybox.ui.dummy.ChargeActivity;
import com.fennofen.moneybox.ui.dummy.ChargeNoteActivity;
import com.fennofen.moneybox.ui.fragment.base.BaseFragment;
import com.fennofen.moneybox.util.AccountManager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * 充值结果
 *
 */
public class ChargeSuccessFragment extends BaseFragment {
    private LinearLayout lin_bankcard_pay, lin_weixin_pay;
    private PayEntity payEntity;
    /**
     * True once the account updates and analytics for this result have run.
     */
    private boolean successHandled;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("success_handled", successHandled);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_charge_success, container,
                false);
        // The arguments must carry a "pay_entity"; the rest of the screen reads from it.
        payEntity = (PayEntity) getArguments().get("pay_entity");
        if (savedInstanceState != null) {
            successHandled = savedInstanceState.getBoolean("success_handled", false);
        }
        // On a restored instance the saved flag is true, which skips adding totalAmount to
        // investamt a second time.
        if (!successHandled) {
            successHandled = true;
            AccountManager.getAccountManager().userInfo.bindCard = true;
            AccountManager.getAccountManager().userInfo.authentication = true;
            AccountManager.getAccountManager().investamt += payEntity.totalAmount;
            EventBus.getDefault().post(new AssetEvent());
            // "first" is written by the first-charge form. A missing or unrecognised value logs no
            // success event.
            String chargeFrom = SharedPreferenceUtil.readString(getActivity(), "chargeFrom");
            if ("first".equals(chargeFrom)) {
                MobclickAgent.onEvent(getActivity(), "recharge_success");
            } else if ("second".equals(chargeFrom)) {
                MobclickAgent.onEvent(getActivity(), "recharge_success_recharge");
            }
        }
        ((ChargeActivity) getActivity()).chargeSuccess();
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        ((ChargeActivity) getActivity()).setTitleText(R.string.charge_result);

        view.findViewById(R.id.btn_charge_success).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UpdateMainTabEvent event = new UpdateMainTabEvent();
                        // Posts a tab switch to index 1 before finishing the charge activity.
                        event.indexTab = 1;
                        EventBus.getDefault().post(event);
                        getActivity().finish();
                    }
                });

        view.findViewById(R.id.btn_charge_notes).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getActivity().startActivity(
                                new Intent(getActivity(), ChargeNoteActivity.class));
                    }
                });

        TextView charge = (TextView) view.findViewById(R.id.tv_amount_charge);
        charge.setText(StringUtil.prettyCurrency(StringUtil
                .doubleFormat(payEntity.totalAmount)) + "元");

        lin_bankcard_pay = (LinearLayout) view.findViewById(R.id.lin_bankcard_pay);
        lin_weixin_pay = (LinearLayout) view.findViewById(R.id.lin_weixin_pay);
        // Any provider other than "weixin", including null, takes the bank card layout.
        if ("weixin".equals(payEntity.specialProvider)) {
            lin_weixin_pay.setVisibility(View.VISIBLE);
            lin_bankcard_pay.setVisibility(View.GONE);
        } else {
            lin_weixin_pay.setVisibility(View.GONE);
            lin_bankcard_pay.setVisibility(View.VISIBLE);
            ImageView tv_bank_name = (ImageView) view
                    .findViewById(R.id.iv_bank_name);
            int rid = StringUtil
                    .getBankIcon(payEntity.bankCode);
            if (rid != -1) {
                tv_bank_name.setBackgroundResource(rid);
            }
            TextView bankCard = (TextView) view
                    .findViewById(R.id.tv_bankcard_charge);
            // Shows the last four characters of the card number, so bankCardNo must hold at least
            // four characters here.
            bankCard.setText(" 卡尾号"
                    + payEntity.bankCardNo.substring(payEntity.bankCardNo
                    .length() - 4));
        }

        TextView balanceTv = (TextView) view
                .findViewById(R.id.tv_balance_charge);
        // Reads investamt after the increment above, so the balance includes this charge.
        balanceTv.setText(StringUtil.doubleFormat(AccountManager
                .getAccountManager().investamt)
                + "元");
    }

}
