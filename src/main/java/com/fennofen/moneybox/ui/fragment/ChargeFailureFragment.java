/*
 * Displays the result message and status code of a failed charge, taken from the "ret_code" and
 * "ret_msg" arguments. When there are no arguments both values show a placeholder text. The title
 * and back button belong to this fragment's own layout, and the back action uses the exitListener
 * inherited from BaseFragment.
 */
package com.fennofen.moneybox.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.fragment.base.BaseFragment;

/**
 * 充值失败
 */
public class ChargeFailureFragment extends BaseFragment {

    private String retCode;
    private String retMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing Bundle puts the same placeholder text in both fields; a Bundle that lacks
        // either key leaves that field null instead.
        if (bundle == null) {
            retMsg = "无参数";
            retCode = "无参数";
        } else {
            retCode = bundle.getString("ret_code");
            retMsg = bundle.getString("ret_msg");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_charge_failure, container, false);
        initViews(rootView);
        return rootView;
    }

    public void initViews(View rootView) {
        /**
         * 更改标题
         */
        ((TextView) rootView.findViewById(R.id.tv_title_actionbar)).setText(R.string.charge_result);
        // The back arrow reuses the exit handling defined in BaseFragment.
        rootView.findViewById(R.id.left_actionbar).setOnClickListener(exitListener);

        /**
         * 设置数据
         */
        TextView msg = (TextView) rootView.findViewById(R.id.tv_failure_msg_charge);
        msg.setText(retMsg);
        TextView code = (TextView) rootView.findViewById(R.id.tv_failure_code_charge);
        // The status code is shown after a fixed label, through String.format.
        code.setText(String.format("交易状态码:%s", retCode));
    }
}
