/*
 * SMS verification step of transaction-password recovery: it shows the formatted account number,
 * requests a reset code as soon as the view is built, and runs a 60-second resend countdown. A
 * Handler carries state changes to the UI. Message 2, sent when the code request succeeds, starts
 * a Timer, and each Timer tick decrements num and sends message 0 to redraw the label. Message 1,
 * sent when the server accepts the typed code, stops the countdown and adds the new-password
 * fragment. num, timer and timerTask are shared by the Handler, the Timer thread and
 * onDestroyView.
 */
package com.fennofen.moneybox.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.NetworkHelper;
import com.base.util.SharedPreferenceUtil;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.dummy.SimpleTextWatcher;
import com.fennofen.moneybox.ui.fragment.base.BaseFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FindTransPassSecondFragment extends BaseFragment {
    private TextView mobile, timeTv;
    private EditText codeEdit;
    private ImageButton clearButton;
    /*--状态--*/
    private int num = 60;
    private Timer timer = null;
    private TimerTask timerTask = null;
    private Button nextBtn;
    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * instantiates the fragment. Timer ticks reach the views only through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mobile.setVisibility(View.VISIBLE);
                    // At zero, num resets to 60, the timer stops, and message 0 is sent again,
                    // which lands in the num == 60 branch and re-enables the resend label.
                    // Example: a tick taking num from 1 to 0 shows "60s" briefly, then the resend
                    // text.
                    if (num == 0) {
                        num = 60;
                        timeTv.setText(num + "s");
                        if (timer != null && timerTask != null) {
                            timerTask.cancel();
                            timer.cancel();
                            timerTask = null;
                            timer = null;
                            num = 60;
                            handler.sendEmptyMessage(0);
                        }
                    } else if (num == 60) {
                        timeTv.setEnabled(true);
                        timeTv.setText("重发");
                    } else {
                        // Ordinary tick: after the first second the label reads 59s, then 58s,
                        // down to 1s.
                        timeTv.setText(num + "s");
                    }
                    break;

                case 1:
                    if (timer != null && timerTask != null) {
                        timerTask.cancel();
                        timer.cancel();
                        timerTask = null;
                        timer = null;
                        num = 60;
                        handler.sendEmptyMessage(0);
                    }

                    // The server's result field from verification, not the typed code, is what is
                    // passed on as smsCode.
                    FindTransThirdFragment fragment = new FindTransThirdFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("smsCode", checkCodeResult);
                    fragment.setArguments(bundle);
                    getActivity()
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container_activity, fragment).addToBackStack(null).commitAllowingStateLoss();
                    break;

                // Message 2 is sent only after a successful code request, so the countdown starts
                // once the server has answered.
                case 2:
                    run();
                    break;
            }
        }
    };
    /**
     * Set from the verification response before message 1 is sent, so the handler reads the
     * current value.
     */
    private String checkCodeResult;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_findtranpass_second, container, false);

        mobile = (TextView) view.findViewById(R.id.tv_identifying_code_sent);
        // Appends the formatted stored account number to the layout's label text.
        mobile.setText(mobile.getText() + StringUtil.formatPhone(SharedPreferenceUtil.readString(getActivity(), "accountNumber")));
        clearButton = (ImageButton) view.findViewById(R.id.clearbtn);
        nextBtn = (Button) view.findViewById(R.id.find_next2);
        codeEdit = (EditText) view.findViewById(R.id.codedit);
        timeTv = (TextView) view.findViewById(R.id.time);
        timeTv.setText("发送验证码");
        timeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the click does nothing and the label stays enabled. Otherwise
                // the label is disabled until the request fails or the countdown finishes.
                if (NetworkHelper.sharedHelper().isNetworkConnected()) {
                    timeTv.setEnabled(false);
                    getCodeRequest();
                }
            }
        });
        // Triggers the first code request as soon as the view is created.
        timeTv.performClick();

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeEdit.setText("");
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //输入完毕后隐藏键盘
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
                //判断验证码是否正确
                checkCodeIsTrue();
            }
        });
        codeEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                super.onTextChanged(cs, start, before, count);
                clearButton.setVisibility(cs.length() == 0 ? View.GONE : View.VISIBLE);
                // Next is enabled only for exactly four characters.
                nextBtn.setEnabled(cs.length() == 4);
            }
        });
        return view;
    }

    private void run() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                num--;
                handler.sendEmptyMessage(0);
            }
        };
        // The first tick comes after one second, then one every second, on the Timer's own thread.
        // num is decremented there and read on the handler's thread.
        timer.schedule(timerTask, 1000, 1000);
    }

    private void getCodeRequest() {
        VolleyCallback callback = new VolleyCallback() {
            @Override
            public void onResponse(JSONObject json) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                haveError(errorCode, errorMessage);
                //请求失败时恢复发送按钮可点击
                timeTv.setEnabled(true);
            }
        };
        VolleyHelper.getDefault().addRequestQueue(Server.getResetPayPwdSmsCodeURL(), callback);
    }


    private void checkCodeIsTrue() {
        VolleyCallback callback = new VolleyCallback() {
            @Override
            public void onResponse(JSONObject json) {
                checkCodeResult = json.getString("result");
                Toast.makeText(getActivity(), "验证码正确", 1000).show();
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                handler.sendEmptyMessage(3);
                Toast.makeText(getActivity(), "验证码错误", 1000).show();
                handler.sendEmptyMessage(errorCode);
            }
        };
        Map<String, String> map = new HashMap<>();
        map.put("smsCode", codeEdit.getText().toString().toString());
        VolleyHelper.getDefault().addRequestQueue(Server.getVerifyResetPayPwdSmsCodeURL(), callback, map);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a running countdown so the Timer thread does not keep sending ticks after the view
        // is gone, and resets num to 60.
        if (timer != null && timerTask != null) {
            timerTask.cancel();
            timer.cancel();
            timerTask = null;
            timer = null;
            num = 60;
            handler.sendEmptyMessage(0);
        }
    }
}
