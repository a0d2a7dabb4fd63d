/*
 * Shows why a charge failed, using the message passed in under the "msgssss" argument, inside
 * ChargeActivity. Its single button posts an UpdateMainTabEvent selecting tab index 1 and then
 * closes the activity.
 */
package com.fennofen.moneybox.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.event.UpdateMainTabEvent;
import com.fennofen.moneybox.ui.dummy.ChargeActivity;
import com.fennofen.moneybox.ui.fragment.base.BaseFragment;

import de.greenrobot.event.EventBus;

public class ChargeErrorFragment extends BaseFragment {

    private String msg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The message is read once in onCreate, before the view that displays it is built.
        msg = getArguments().getString("msgssss");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_charge_error, container, false);
        initViews(rootView);
        return rootView;
    }

    public void initViews(View rootView){
        /**
         * 更改标题
         */
        ((ChargeActivity) getActivity()).setTitle(R.string.charge_result);
        rootView.findViewById(R.id.btn_charge_success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateMainTabEvent event = new UpdateMainTabEvent();
                event.indexTab = 1;
                // The event is posted before finish so that a subscriber can switch to tab 1 as
                // the charge screen closes.
                EventBus.getDefault().post(event);
                getActivity().finish();
            }
        });

        TextView tv_charge_error = (TextView) rootView.findViewById(R.id.tv_charge_error);
        tv_charge_error.setText("失败原因："+msg);
    }

}
