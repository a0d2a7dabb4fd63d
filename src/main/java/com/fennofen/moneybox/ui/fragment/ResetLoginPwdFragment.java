/*
 * Drives the reset-login-password screen for the phone number passed in the arguments. As soon as
 * the views are bound it requests an SMS code, and when the server accepts, a 60-second background
 * countdown relabels the resend link once a second. Text watchers on the code and password fields
 * enable the finish button only when the code has 4 characters and the password has at least 6.
 * Finish trims the password, rejects any CJK ideograph, then sends mobile, code and new password,
 * and closes the activity on success. onDestroy cancels the countdown and posts LoginFocusEvent
 * unless the reset succeeded.
 */
package com.fennofen.moneybox.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.event.LoginFocusEvent;
import com.fennofen.moneybox.ui.activity.base.TitleBaseActivity;
import com.fennofen.moneybox.ui.dummy.SimpleTextWatcher;
import com.fennofen.moneybox.ui.fragment.base.NetworkBaseFragment;
import com.fennofen.moneybox.widget.UIEditText;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 更改登录密码
 */
public class ResetLoginPwdFragment extends NetworkBaseFragment {

    /**
     * Latest countdown started by a successful SMS request; each resend replaces it, and onDestroy
     * cancels whichever one is held here.
     */
    private CountDownTask task;

    private EditText mCode, mPwd;
    /**
     * Starts true to match a masked field; each tap on pwdhid flips it and swaps both the icon and
     * the transformation method.
     */
    private boolean hidePWD = true;// 隐藏密码后置为true
    private TextView mResend, mobile;
    private ImageView clearPWD, pwdhid, clearSmsCode;
    private Button mActionBtn;
    private String acountUserPhone;
    /**
     * Set in onDestroy and checked in onProgressUpdate, so countdown ticks that arrive after
     * destruction leave the views alone.
     */
    private boolean destroyflag = false;
    /**
     * Read in onDestroy: LoginFocusEvent is posted only while this is still false.
     */
    private boolean isModifySuccess = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry "phoneNumber"; the value is shown on screen and sent as
        // "mobile" in both requests.
        acountUserPhone = getArguments().getString("phoneNumber");
    }

    @Override
    protected int getSubContentLayout() {
        return R.layout.fragment_reset_login_pwd;
    }

    @Override
    protected void findViewByIds(View parent) {
        super.findViewByIds(parent);
        initViews(parent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyflag = true;
        if (task != null) {
            // cancel(true) asks for the sleeping background thread to be interrupted; the
            // InterruptedException it raises is caught inside doInBackground.
            task.cancel(true);
        }

        // Posted whenever the screen closes without a successful reset, including when the user
        // backs out.
        if (isModifySuccess == false) {
            EventBus.getDefault().post(new LoginFocusEvent());
        }

    }

    public void initViews(View rootView) {
        clearPWD = (ImageView) rootView.findViewById(R.id.clear_pwd);
        clearSmsCode = (ImageView) rootView.findViewById(R.id.clear_sms_code);
        mobile = (TextView) rootView.findViewById(R.id.tv_identifying_code_sent);
        // Appends the formatted number to the label text already set in the layout.
        mobile.setText(mobile.getText() + StringUtil.formatPhone(StringUtil.formatPhone(acountUserPhone)));

        pwdhid = (ImageView) rootView.findViewById(R.id.pwdhid_reset);
        mCode = (EditText) rootView.findViewById(R.id.uiet_code);
        mPwd = (EditText) rootView.findViewById(R.id.uiet_pwd);
        mActionBtn = (Button) rootView.findViewById(R.id.btn_finish);
        mResend = (TextView) rootView.findViewById(R.id.resent_code);
        // The listener has to be attached before the performClick below, because that click is
        // what sends the first SMS-code request.
        mResend.setOnClickListener(resendListener);

        mResend.performClick();
        mActionBtn.setOnClickListener(btnActionlistener);
        mCode.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // The clear icon is shown only while the field has text, and the finish button is
                // re-evaluated on every edit.
                clearSmsCode.setVisibility(cs.length() == 0 ? View.GONE : View.VISIBLE);
                mActionBtn.setEnabled(isEnabledActionButton());
            }
        });
        clearSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCode.setText("");
                mCode.requestFocus();
            }
        });
        mPwd.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                clearPWD.setVisibility(cs.length() == 0 ? View.GONE : View.VISIBLE);
                mActionBtn.setEnabled(isEnabledActionButton());
            }
        });
        clearPWD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPwd.setText("");
                mPwd.requestFocus();
            }
        });
        pwdhid.setOnClickListener(new View.OnClickListener() { // 切换可否显示密码
            @Override
            public void onClick(View v) {
                hidePWD = !hidePWD;
                if (hidePWD) {
                    pwdhid.setImageResource(R.drawable.show_pwd);
                    mPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    pwdhid.setImageResource(R.drawable.hide_pwd);
                    mPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mCode.requestFocus();
        ((TitleBaseActivity) getActivity()).setTitleText(R.string.find_login_pwd);
    }

    /**
     * Re-evaluates the finish button with the same rule the two text watchers apply.
     */
    public UIEditText.OnInputTextListener inputListener = new UIEditText.OnInputTextListener() {
        @Override
        public void onInputTextChange(CharSequence cs) {
            mActionBtn.setEnabled(isEnabledActionButton());
        }
    };

    public boolean isEnabledActionButton() { // 判断输入框以完成按钮是否可用
        int pwdLength = mPwd.getText().length();
        // For example, code "1234" with password "abc123" returns true, while code "123" or a
        // 5-character password returns false.
        return mCode.getText().length() == 4 && pwdLength >= 6;
    }

    /**
     * 倒计时
     */
    class CountDownTask extends AsyncTask<Void, Void, Void> {

        /**
         * Seconds left; counts down from 60 to 0 in the background loop.
         */
        private int time = 60;

        @Override
        protected Void doInBackground(Void... params) {
            // Runs while time is at least 1, so there are 60 iterations. Each one sleeps for a
            // second, decrements and publishes, so the UI sees "59s" down to "1s" and then the
            // resend label at 0.
            while ((time - 1) >= 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                --time;
                publishProgress();
            }
            mResend.setClickable(true);
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            if (!destroyflag) {
                // At zero the label switches to "重发" and the link is enabled again; any other
                // value shows the remaining seconds, for example 42 becomes "42s".
                if (0 == time) {
                    mResend.setText("重发");
                    mResend.setEnabled(true);
                } else {
                    mResend.setText(String.format("%ds", time));
                }
            }
        }
    }

    private View.OnClickListener resendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Blocks a second request while one is pending; the error callback makes the link
            // clickable again, and on success the countdown takes over.
            mResend.setClickable(false);
            showProgress();
            VolleyCallback callback = new VolleyCallback() {
                @Override
                public void onResponse(JSONObject json) {
                    showContent();
                    // The countdown starts only after the server accepts the request, and the
                    // "code sent to" label becomes visible at the same point.
                    task = new CountDownTask();
                    task.execute();
                    mobile.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    mResend.setClickable(true);
                    showContent();
                    haveError(errorCode, errorMessage);
                }
            };
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("mobile", acountUserPhone);
            // This call passes null as the third argument and the parameter map as the fourth,
            // unlike the reset request below.
            VolleyHelper.getDefault().addRequestQueue(
                    Server.restLoginPwdSmsCode(), callback, null,
                    params);
        }
    };
    private View.OnClickListener btnActionlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String pwd = mPwd.getText().toString();
            // The trimmed value is the one that is checked and sent.
            pwd = StringUtil.trimOutterSpaceStr(pwd);
            if (!pwd.isEmpty()) {
                char[] charArray = pwd.toCharArray();
                for (char c : charArray) {
                    // Each character is matched on its own against U+4E00–U+9FA5. For example,
                    // "abc密码" hits on '密', so a toast is shown, the field is cleared and nothing
                    // is sent.
                    if (Character.toString(c).matches("[\\u4E00-\\u9FA5]+")) {
                        showToast(R.string.disallow_chinese_pwd);
                        mPwd.setText("");
                        return;
                    }
                }
                showProgress();
                VolleyCallback callback = new VolleyCallback() {
                    @Override
                    public void onResponse(JSONObject json) {
                        showContent();
                        // Set before finishing so that onDestroy skips posting LoginFocusEvent.
                        isModifySuccess = true;
                        showToast("重置登录密码成功");
                        getActivity().finish();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        showContent();
                        haveError(errorCode, errorMessage);
                    }
                };
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("mobile", acountUserPhone);
                params.put("smsCode", mCode.getText().toString());
                params.put("newLoginPwd", pwd);

                VolleyHelper.getDefault().addRequestQueue(
                        Server.getResetLoginPwdURL(), callback, params);
            } else {
                // Reached when the password is empty after trimming, for example "   ".
                showToast(R.string.please_input_pwd);
            }
        }
    };

}
