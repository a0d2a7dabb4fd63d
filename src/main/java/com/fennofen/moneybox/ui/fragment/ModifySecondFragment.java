/*
 * Second step of the password change: collects the new payment password and passes it with the old
 * one to ModifyThirdFragment for confirmation; no request is sent here. Its "oldPayPwd" and
 * "not_same" arguments come either from the first step or from the third step after a mismatch,
 * and not_same makes the field show its notice. Completing the input enables the button and clicks
 * it automatically.
 */
package com.fennofen.moneybox.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.fragment.base.BaseFragment;
import com.fennofen.moneybox.widget.UIPassword;

public class ModifySecondFragment extends BaseFragment{

    private boolean not_same;
    private UIPassword uiPassword;
    private String oldPayPwd;
    private Button btn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_modifysecond, container, false);

        // Arguments must be set before the view is created; missing keys fall back to "" and
        // false.
        oldPayPwd  = getArguments().getString("oldPayPwd", "");
        not_same  = getArguments().getBoolean("not_same", false);

        btn = (Button) rootView.findViewById(R.id.modify_sencod_btn);
        btn.setEnabled(false);

        //第一次输入框的监听
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are blocked for 1000 ms so the automatic click and a manual tap cannot
                // push two confirmation screens.
                btn.setClickable(false);
                btn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn.setClickable(true);
                    }
                }, 1000);
                // No length check is made here; whatever the field holds is passed on as "pass2".
                String pass = uiPassword.getPassword();

                ModifyThirdFragment fragment = new ModifyThirdFragment();
                Bundle bundle = new Bundle();
                bundle.putString("oldPayPwd", oldPayPwd);
                bundle.putString("pass2", pass);
                fragment.setArguments(bundle);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container_activity, fragment)
                        .commit();
                uiPassword.clearText();
                //跳转到下一页
            }
        });

        uiPassword = (UIPassword) rootView.findViewById(R.id.modifysecod);
        uiPassword.setOnEditListenr(new ButtonStuatusListener());
        uiPassword.showKeyBoard();

        // not_same is true only when the third step sent the user back after the two entries
        // differed.
        if (not_same){
            uiPassword.setNoticeVisible();
        }
        return rootView;
    }

    /**
     * Reporting true enables and immediately clicks the button, moving straight to the
     * confirmation step.
     */
    public class ButtonStuatusListener implements UIPassword.OnEditListener {

        @Override
        public void setButtonStuatus(boolean b) {
            btn.setEnabled(b);
            if (b){
                btn.performClick();
            }
        }
    }
}
