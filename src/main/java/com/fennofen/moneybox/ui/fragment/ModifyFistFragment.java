/*
 * First step of changing the payment password: collects the current password and checks it with
 * the server before moving on. Filling the UIPassword field enables the button, and
 * ButtonStuatusListener clicks it at once. The click checks the length, blocks further clicks for
 * one second and sends the verify request. If the server returns result true, the container is
 * replaced with ModifySecondFragment and the verified password is passed as "oldPayPwd". An error
 * clears the field and reopens the keyboard, and a separate link opens the forgotten-password
 * screen only while a network is connected.
 */
package com.fennofen.moneybox.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.NetworkHelper;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.FindTransPsdActivity;
import com.fennofen.moneybox.ui.fragment.base.NetworkBaseFragment;
import com.fennofen.moneybox.widget.UIPassword;

import java.util.HashMap;
import java.util.Map;

public class ModifyFistFragment extends NetworkBaseFragment{

    private UIPassword uiPassword;
    private TextView forgetView;
    private Button btn;

    @Override
    protected int getSubContentLayout() {
        return R.layout.fragment_modifyfirst;
    }

    @Override
    protected void findViewByIds(View parent) {
        super.findViewByIds(parent);

        uiPassword = (UIPassword) parent.findViewById(R.id.modifyfirst);
        uiPassword.setOnEditListenr(new ButtonStuatusListener());
        uiPassword.showKeyBoard();

        btn = (Button) parent.findViewById(R.id.modifyfirst_btn);
        btn.setText(R.string.next);
        // Stays disabled until the password field reports its input complete.
        btn.setEnabled(false);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String psd = uiPassword.getPassword();
                // Only a six-character password is sent; anything else just shows a toast asking
                // for six digits.
                if (psd.length() != 6) {
                    showToast(R.string.set_six_password);
                } else {
                    // Clicks are blocked for 1000 ms so an automatic click and a quick manual tap
                    // do not queue two verify requests.
                    btn.setClickable(false);
                    btn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btn.setClickable(true);
                        }
                    }, 1000);
                    modifytranspassFirst();
                }
            }
        });
        forgetView = (TextView) parent.findViewById(R.id.forgetview);
        forgetView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkHelper.sharedHelper().isNetworkConnected()){
                    startActivity(new Intent(getActivity(), FindTransPsdActivity.class));
                }else {
                    showToast(R.string.none_network_error);

                }
            }
        });

        showContent();
    }

    /**
     * Reporting true both enables the button and clicks it, so finishing the input submits without
     * a tap.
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

    /***
     * 修改交易密码第一步
     */
    private void modifytranspassFirst() {
        showProgress();
        VolleyCallback httpListener = new VolleyCallback() {
            @Override
            public void onResponse(JSONObject json) {
                showContent();
                // Navigation happens only when the server returns result true and the fragment is
                // still attached; a false result leaves the screen unchanged.
                if (json.getBooleanValue("result") && getActivity() != null) {
					ModifySecondFragment fragment = new ModifySecondFragment();
					Bundle bundle = new Bundle();
					// The password is read from the field again at response time rather than
					// captured when the request was sent.
					bundle.putString("oldPayPwd", uiPassword.getPassword());
					fragment.setArguments(bundle);
					getActivity().getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.container_activity, fragment)
							.commit();
                }
            }


            @Override
            public void onError(int errorCode, String errorMessage) {
                showContent();
                haveError(errorCode, errorMessage);

                //验证 失败
                uiPassword.clearText();
                uiPassword.showKeyBoard();
            }
        };

        Map<String, String> map = new HashMap<>();
        map.put("payPwd", uiPassword.getPassword());
        VolleyHelper.getDefault().addRequestQueue(Server.getVerifyPayPasswordURL(), httpListener,
                map);

    }
}
