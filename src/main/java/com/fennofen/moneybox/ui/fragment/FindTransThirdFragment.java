/*
 * Third recovery step: it collects a new six-digit transaction password through a UIPassword
 * widget and passes it, with the smsCode argument, to the fourth fragment. When the not_same
 * argument is true, a notice on the widget is shown. The widget's edit callback drives the next
 * button, and a true callback also clicks it, so completing the input advances without a tap.
 */
package com.fennofen.moneybox.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.fragment.base.BaseFragment;
import com.fennofen.moneybox.widget.UIPassword;

public class FindTransThirdFragment extends BaseFragment {
    private Button btn;
    private String smsCode;
    /**
     * Required password length, checked before moving on.
     */
    private static final int LEGNTH = 6;
    private boolean not_same;
    private UIPassword uiPassword;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        smsCode = getArguments().getString("smsCode","");
        // Defaults to false, so the notice appears only when the caller sets this flag.
        not_same = getArguments().getBoolean("not_same",false);
        View view = inflater.inflate(R.layout.fragment_findtranspass_third,container,false);
        initViews(view);
        return view;
    }

    public void initViews(View view){
        uiPassword = (UIPassword)view.findViewById(R.id.findtranpass_third);
        uiPassword.setOnEditListenr(new ButtonStuatusListener());
        uiPassword.showKeyBoard();
        if (not_same){
            uiPassword.setNoticeVisible();
        }
        TextView tex1 = (TextView)view.findViewById(R.id.tv_dummy1_password);
        TextView tex2 = (TextView)view.findViewById(R.id.tv_dummy2_password);
        tex1.setText("为了您的交易安全，请重新");
        tex2.setText("设置您的交易密码");
        btn = (Button)view.findViewById(R.id.fintranpass_third);
        btn.setText(R.string.next);
        btn.setEnabled(false);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other length only shows a toast and stays on this screen.
                if (uiPassword.getPassword().length() != LEGNTH){
                    showToast(R.string.set_six_password);
                }else {
                    FindTranspassFouthFragment findTranspassFouthFragment = new FindTranspassFouthFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("p",uiPassword.getPassword());
                    bundle.putString("smsCode",smsCode);
                    findTranspassFouthFragment.setArguments(bundle);
                    // replace removes this fragment and nothing goes on the back stack. Plain
                    // commit is used instead of the state-loss variant, so it throws if called
                    // after the activity has saved its state.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_activity,findTranspassFouthFragment).commit();
                }
            }
        });
    }
    public class ButtonStuatusListener implements UIPassword.OnEditListener {
        @Override
        public void setButtonStuatus(boolean b) {
            btn.setEnabled(b);
            if (b)
                //执行下一步按钮事件
                btn.performClick();
        }
    }
}
