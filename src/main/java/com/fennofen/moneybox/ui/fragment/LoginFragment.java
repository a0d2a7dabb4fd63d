/*
 * Shows the login screen and drives sign-in. initViews fills the phone field from the saved
 * "accountNumber" preference or the SIM line number. It wires the field listeners and the links to
 * the forgot-password and register fragments. loginListener validates the password and calls the
 * AccountManager singleton, and its callback chooses whether to open SetPasswordActivity before
 * finishing the host activity. The shared flag isSaveFlag tells the click handlers whether to read
 * the phone number from preferences or from the text field.
 */
package com.fennofen.moneybox.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.util.AndroidUtil;
import com.base.util.NLog;
import com.base.util.SharedPreferenceUtil;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.event.BindEvent;
import com.fennofen.moneybox.ui.activity.SetPasswordActivity;
import com.fennofen.moneybox.ui.activity.base.TitleBaseActivity;
import com.fennofen.moneybox.util.AccountManager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户登录fragment
 */
public class LoginFragment extends SimpleFragment {

    private static final String TAG = "LoginFragment";

    /**
     * Set only when the field was filled from the saved account; cleared once the user edits or
     * clears that number.
     */
    private boolean isSaveFlag = false;//是否是从已经登录过的手机号码过来的登录标识

    public Button mActionBtn;

    /**
     * Password input; both the enable check and the login handler read this field.
     */
    public EditText mInputEdit_;

    /**
     * Number actually sent to login, kept in a field so the success callback can compare it with
     * the stored "walletphone".
     */
    private String loginPhone;

    private String pwd;

    public EditText et_login_name; //  用户登录名

    private RelativeLayout loginLin; //  登录页

    public ImageView mClear; //  密码清除按钮

    public ImageView userClear; //  用户登录名清除按钮

    private String phone;

    /**
     * Launch mode from the arguments; "other" empties the phone field in initViews, and "forget"
     * or "other" force the gesture screen after a login whose number matches "walletphone".
     */
    private String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, type and phone stay null, and every later check on type uses
        // "...".equals(type), which simply fails.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
            phone = bundle.getString("phone");
            if (StringUtil.isEmpty(phone)) {
                phone = "";
            }
        }

        // Registered here and unregistered in onDestroy, so the subscription lasts for the whole
        // fragment lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getSubContentLayout() {
        return R.layout.fragment_login;
    }

    @Override
    protected void findViewByIds(View parentView) {
        super.findViewByIds(parentView);
        initViews(parentView);
    }

    public void initViews(View parentView) {
        TextView titletextview;
        titletextview = (TextView) parentView.findViewById(R.id.tv_title_actionbar);
        titletextview.setText(R.string.login);
        // The back arrow returns RESULT_OK with an "isBack" extra, so the caller can tell a
        // backed-out login from a finished one.
        parentView.findViewById(R.id.left_actionbar).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("isBack", true);
                // 设置结果，并进行传送
                getActivity().setResult(Activity.RESULT_OK, i);
                getActivity().finish();
            }
        });

        loginLin = (RelativeLayout) parentView.findViewById(R.id.loginLin);
        loginLin.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // A tap on the page background calls AndroidUtil.changedKeyBoard with the host
                // activity.
                AndroidUtil.changedKeyBoard(getActivity());
            }
        });

        et_login_name = (EditText) parentView.findViewById(R.id.et_login_name);
        userClear = (ImageView) parentView.findViewById(R.id.iv_login_name);
        mInputEdit_ = (EditText) parentView.findViewById(R.id.et_widget_ui_edittext);
        mActionBtn = (Button) parentView.findViewById(R.id.btn_action);
        mClear = (ImageView) parentView.findViewById(R.id.iv_widget_ui_edittext);

        // An empty result selects the SIM-number path; otherwise the stored number is reused and
        // isSaveFlag is set.
        String savePhone = SharedPreferenceUtil.readString(getActivity(), "accountNumber");
        //如果本地没有保存的手机号码则看手机SIM卡上是否能够读到号码
        if (TextUtils.isEmpty(savePhone)) {
            //没有对应用户的手机号码数据，尝试读取SIM卡上保存的当前手机号码
            try {
                TelephonyManager telManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                String phoneNumber = telManager.getLine1Number();
                if (!StringUtil.isEmpty(phoneNumber)) {
                    // Keeps only the last 11 characters, so a 14-character value with a
                    // 3-character prefix becomes its final 11 digits.
                    if (phoneNumber.length() > 11) {
                        String realPhoneNumber = phoneNumber.substring(phoneNumber.length() - 11, phoneNumber.length());
                        NLog.d(TAG, "try to get phoneNumber : " + phoneNumber + ", real number : " + realPhoneNumber);
                        et_login_name.setText(realPhoneNumber);
                    } else {
                        et_login_name.setText(phoneNumber);
                    }
                } else {
                    // With no number available, focus moves to the phone field so the user starts
                    // there.
                    mInputEdit_.clearFocus();
                    et_login_name.requestFocus();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (e.getMessage() != null) {
                    NLog.e(TAG, e.getMessage());
                }
            }

            final Timer mTimer = new Timer();
            // After 500 ms the soft keyboard is toggled from the timer's own thread. The task then
            // cancels its Timer so that thread does not linger.
            mTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) et_login_name.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    mTimer.cancel();
                }
            }, 500);

        } else {
            //使用该用户已经登录过的手机号码
            isSaveFlag = true;
            // The field shows the formatted number, so while isSaveFlag is true the login and
            // forgot-password handlers read the raw stored value instead of this text.
            et_login_name.setText(StringUtil.formatPhone(savePhone));
            et_login_name.clearFocus();
            mInputEdit_.requestFocus();

            final Timer mTimer = new Timer();
            mTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) mInputEdit_.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    mTimer.cancel();
                }
            }, 500);
        }

        // 将光标放置到最后
        et_login_name.setSelection(et_login_name.getText().length());

        // Runs after either fill path, so "other" always starts with an empty phone field;
        // isSaveFlag is not changed here.
        if ("other".equals(type)) {
            et_login_name.setText("");
            et_login_name.requestFocus();
        }

        et_login_name.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A delete press on an 11-character saved number wipes the whole field instead of
                // one digit. Returning false lets the key still reach the EditText's normal
                // handling.
                if (isSaveFlag && (et_login_name.getText().length() == 11) && keyCode == KeyEvent.KEYCODE_DEL
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    et_login_name.setText("");
                    isSaveFlag = false;
                }
                return false;
            }

        });

        OnInputTextListener userinputListener = new OnInputTextListener() {

            @Override
            public void onInputTextChange(CharSequence s) {
                // Reaching 10 characters means the saved 11-digit number was edited, so the stored
                // value no longer matches and is dropped.
                if (s.length() == 10) {
                    isSaveFlag = false;
                }
                // The button needs exactly 11 characters in the phone field and at least 6 in the
                // password field. The password listener checks the same pair, so typing order does
                // not matter.
                if ((mInputEdit_.getText().toString().length() >= 6) && s.length() == 11) {
                    mActionBtn.setEnabled(true);
                } else {
                    mActionBtn.setEnabled(false);
                }
            }
        };
        OnCloseListener onCloseListener = new OnCloseListener() {

            @Override
            public void onClose() {
                // Clearing the phone field through its clear button also stops use of the stored
                // number.
                isSaveFlag = false;
            }
        };
        handleUIEditText(et_login_name, userClear, userinputListener, onCloseListener);

        OnInputTextListener inputListener = new OnInputTextListener() {

            @Override
            public void onInputTextChange(CharSequence s) {
                if (s.length() >= 6 && (et_login_name.getText().toString().length() == 11)) {
                    mActionBtn.setEnabled(true);
                } else {
                    mActionBtn.setEnabled(false);
                }
            }
        };
        mActionBtn.setOnClickListener(loginListener);

        parentView.findViewById(R.id.forgot_password_login).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mInputEdit_.clearFocus();
                Bundle bundle = new Bundle();
                //如果登录历史的手机号码,传递过去,如果是手动输入，则传递最新的一个手机号码,到账户界面
                String phoneNumber = "";
                // The number is passed only if it has exactly 11 characters; anything else is sent
                // as "".
                if (isSaveFlag) {
                    phoneNumber = SharedPreferenceUtil.readString(getActivity(), "accountNumber");
                } else {
                    phoneNumber = et_login_name.getText().toString();
                }

                if (phoneNumber.length() != 11) {
                    phoneNumber = "";
                }

                bundle.putString("phoneNumber", phoneNumber);
                bundle.putString("type", "forget");
                Fragment fragment = new AccountFragment();
                fragment.setArguments(bundle);
                // The fragment is replaced on the back stack, so Back returns to this login
                // screen.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container_activity, fragment).addToBackStack(null).commitAllowingStateLoss();
            }
        });

        parentView.findViewById(R.id.tv_login_register).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Fragment fragment = new RegisterFragmentOne();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container_activity, fragment).addToBackStack(null).commitAllowingStateLoss();
                MobclickAgent.onEvent(getActivity(), "start_register");
                // Stores "register" under "setPayPwdFrom" as the register flow starts.
                SharedPreferenceUtil.saveString(getActivity(), "setPayPwdFrom", "register");
            }
        });

        // The password field gets no close callback, because clearing it does not affect
        // isSaveFlag.
        handleUIEditText(mInputEdit_, mClear, inputListener, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((TitleBaseActivity) getActivity()).hideTitleBar();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives BindEvent posts on the default bus while registered; the body does nothing.
     */
    public void onEvent(BindEvent event) {

    }

    private View.OnClickListener loginListener = new View.OnClickListener() {

        public void onClick(View v) {
            // Picks the stored number or the typed text by the same rule the forgot-password link
            // uses.
            if (isSaveFlag) {
                loginPhone = SharedPreferenceUtil.readString(getActivity(), "accountNumber");
            } else {
                loginPhone = et_login_name.getText().toString();
            }
            NLog.d(TAG, isSaveFlag + " request phoneNumber : " + loginPhone);
            pwd = mInputEdit_.getText().toString();
            // Leading and trailing spaces are removed before validation and sending, so "  abc123
            // " is sent as "abc123".
            pwd = StringUtil.trimOutterSpaceStr(pwd);
            if (StringUtil.isEmpty(pwd)) {
                // An empty password shows a toast and leaves the button usable, with no request
                // sent.
                showToast(R.string.please_input_pwd);
                mActionBtn.setEnabled(true);
                showContent();
                return;
            } else {
                //中文为4E00-9FA5 之间  只要输入的密码有中文就提示过滤
                char[] pwds = pwd.toCharArray();
                for (char c : pwds) {
                    String str = Character.toString(c);

                    // Each character is tested on its own against the CJK range U+4E00–U+9FA5. The
                    // first match clears the password field and stops the login.
                    if (str.matches("[\\u4E00-\\u9FA5]+")) {
                        showToast(R.string.disallow_chinese_pwd);
                        mInputEdit_.setText("");
                        mActionBtn.setEnabled(true);
                        showContent();
                        return;
                    }
                }
            }
            // The button stays disabled during the request until loginFail re-enables it or the
            // success path finishes the activity.
            mActionBtn.setEnabled(false);
            AccountManager.LoginListener loginListener = new AccountManager.LoginListener() {
                @Override
                public void loginSuccess(boolean isPayPwdSetting) {
                    showContent();
                    haveError(517, null);//登录成功之后，发送一个不报错的error
                    SharedPreferences sps = getActivity().getSharedPreferences("walletpassword", Context.MODE_PRIVATE);
                    sps.getString("wallet", "false");
                    String walletphone = sps.getString("walletphone", "");
                    // An empty or different "walletphone" means no gesture was set up for this
                    // number, so SetPasswordActivity is opened.
                    if ("".equals(walletphone) || !walletphone.equals(loginPhone)) {//如果本地保存的手机号码不是当前登录的手机号码,则重新开启设置手势界面
                        Intent intent = new Intent(getActivity(), SetPasswordActivity.class);
                        intent.putExtra("is_register_or_login", true);
                        startActivity(intent);
                        MobclickAgent.onEvent(getActivity(), "gesture_start_login");
                        SharedPreferenceUtil.saveString(getActivity(), "setGestureFrom",
                                "login");
                    } else {//本地保存的手机号码就是当前登录的手机号码
                        // When the numbers match, the gesture screen opens only for the "forget"
                        // and "other" modes. Before it opens, "wallet" is reset to "false" and
                        // "walletphone" is rewritten.
                        if ("forget".equals(type)
                                || "other".equals(type)) {//如果是从忘记密码或异地登录过来，则显示设置手势界面
                            sps.edit().putString("wallet", "false").commit();
                            sps.edit().putString("walletphone", loginPhone).commit();
                            Intent intent = new Intent(getActivity(), SetPasswordActivity.class);
                            intent.putExtra("is_register_or_login", true);
                            startActivity(intent);
                            MobclickAgent.onEvent(getActivity(), "gesture_start_login");
                            SharedPreferenceUtil.saveString(getActivity(), "setGestureFrom",
                                    "login");
                        }
                    }
                    // Every success ends the host activity, whether or not the gesture screen was
                    // started.
                    getActivity().finish();
                }

                @Override
                public void loginFail(int error_code, String error_des) {
                    // On failure the button is re-enabled and haveError receives the server code
                    // and description.
                    mActionBtn.setEnabled(true);
                    showContent();
                    haveError(error_code, error_des);
                }
            };
            // The callback must be set on the shared AccountManager before login is called, or the
            // result could reach an earlier listener.
            AccountManager.getAccountManager().setLoginListener(loginListener);
            showProgress();
            AccountManager.getAccountManager().login(loginPhone, pwd);
        }
    };

}
