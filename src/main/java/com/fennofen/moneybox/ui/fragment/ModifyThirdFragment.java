/*
 * Final step of the password change: confirms the new password by comparing a second entry with
 * "pass2" from the previous step, then sends the old and new passwords to the server. A mismatch
 * restarts from ModifySecondFragment with not_same set. A true result posts IsShowLockEvent(true)
 * and finishes the activity, and a false result or an error re-enables the button. The click
 * listener is attached in onActivityCreated, which runs after onCreateView has created btn and
 * uiPassword.
 */
package com.fennofen.moneybox.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.event.IsShowLockEvent;
import com.fennofen.moneybox.ui.fragment.base.BaseFragment;
import com.fennofen.moneybox.widget.UIPassword;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ModifyThirdFragment extends BaseFragment{

    private Button btn;
    private UIPassword uiPassword;
    private String oldPayPwd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_modifythir, container, false);

        uiPassword = (UIPassword) rootView.findViewById(R.id.modifysecod);
        uiPassword.setOnEditListenr(new ButtonStuatusListener());

        btn = (Button) rootView.findViewById(R.id.modify_sencod_btn);
        // Stays disabled until the field reports complete input, at which point the listener
        // clicks it.
        btn.setEnabled(false);

        uiPassword = (UIPassword) rootView.findViewById(R.id.modifysecod);
        uiPassword.setOnEditListenr(new ButtonStuatusListener());
        uiPassword.showKeyBoard();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both passwords are read from the arguments at click time; oldPayPwd is kept in a
                // field for setModifyPwdRequest.
                Bundle bundle = getArguments();
                String pass2 = bundle.getString("pass2");
                oldPayPwd = bundle.getString("oldPayPwd");

                String psd = uiPassword.getPassword();

                // On a mismatch the field is cleared and the user goes back to the second step,
                // with the old password carried along and not_same set.
                if (!psd.equals(pass2)) {
                    uiPassword.clearText();
                    Toast.makeText(getActivity(), "重新开始设置交易密码！", 1000).show();
					ModifySecondFragment fragment = new ModifySecondFragment();
					Bundle bundle_two = new Bundle();
					bundle_two.putString("oldPayPwd", oldPayPwd);
					bundle_two.putBoolean("not_same", true);
					fragment.setArguments(bundle_two);
					getActivity().getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.container_activity, fragment)
							.commit();
                } else {
                    // The button stays disabled while the request is pending and is re-enabled by
                    // either failure path.
                    btn.setEnabled(false);
                    setModifyPwdRequest();
                }
            }
        });
    }


    private void setModifyPwdRequest() {

        VolleyCallback httpListener = new VolleyCallback() {
            @Override
            public void onResponse(JSONObject json) {

                if (json.getBooleanValue("result")) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "交易密码修改成功！", 1000).show();
                    }

                    // The event is posted even if the fragment has detached; only the toast and
                    // finish depend on an attached activity.
                    EventBus.getDefault().post(new IsShowLockEvent(true));
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {

                    btn.setEnabled(true);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "修改失败，请重试！", 1000).show();
                    }

                }

            }

            @Override
            public void onError(int errorCode,String errorMessage) {
                btn.setEnabled(true);
                haveError(errorCode,errorMessage);
            }

        };

        Map<String, String> map = new HashMap<>();
        // The new password is read from the field at send time; it equals pass2 because the click
        // handler checked it.
        map.put("newPayPwd", uiPassword.getPassword());
        map.put("oldPayPwd", oldPayPwd);
        VolleyHelper.getDefault().addRequestQueue(Server.getModifyPayPasswordURL(), httpListener, map);

    }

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
