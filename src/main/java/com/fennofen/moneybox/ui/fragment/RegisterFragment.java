/*
 * Runs the second step of registration: it takes the phone number, plus an optional title and
 * icon, from its arguments and requests an SMS code as soon as the views are built. A one-second
 * Timer and a main-thread Handler share the time counter to run the resend countdown. The register
 * button is enabled only while the inputs pass isEnableRegister. The referrer is either typed or
 * delivered by a ScancodeEvent through EventBus, which is registered in onCreateView and
 * unregistered in onDestroy. A successful registration stores the returned UserInfo in
 * AccountManager and in shared preferences, posts a LoginInEvent and finishes the host activity.
 */
package com.fennofen.moneybox.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.NetworkHelper;
import com.base.util.SharedPreferenceUtil;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.UserInfo;
import com.fennofen.moneybox.event.LoginInEvent;
import com.fennofen.moneybox.event.ScancodeEvent;
import com.fennofen.moneybox.ui.activity.CaptureActivity;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;
import com.fennofen.moneybox.ui.dummy.SimpleTextWatcher;
import com.fennofen.moneybox.ui.fragment.base.NetworkBaseFragment;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.widget.AsyncImageView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterFragment extends NetworkBaseFragment {

	protected static final String TAG = "RegisterFragment";

	private TextView mResend, title_text, user_profile, dummyReferee;
	private EditText mCode, mPwd, mReferee;
	private String acountUserPhone, register_title, register_icon;
	/**
	 * Once a scan event sets scanCodeFlag to true, nothing resets it, so from then on the scanned
	 * number is sent as referrer instead of any typed text. hidePWD starts true, so the first tap
	 * on pwdhid sets it to false and shows the password as plain text.
	 */
	private boolean scanCodeFlag = false, hidePWD = true;
	private RelativeLayout title_container, registerLin;
	private ImageView pwdhid, clear, clearSmsCode, clearPWD;
	private Button registerBtn;
	/**
	 * Set only by onEventMainThread and read only when scanCodeFlag is true.
	 */
	private String scanPhoneNumber;
	private CheckBox cb;
	/**
	 * Holds the password after trimming; that trimmed value is what is sent as loginPwd.
	 */
	private String pwd;
	/**
	 * Seconds left before resend is allowed. The main-thread handler reads and decrements it on
	 * each timer tick.
	 */
	private int time = 60;
	private AsyncImageView iv_logo;
	/**
	 * Null means no countdown is running; startTimer and endTimer both rely on that marker.
	 */
	private Timer timer;
	@Override
	protected int getSubContentLayout() {
		return R.layout.fragment_register;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		Bundle bundle = getArguments();
		// The arguments bundle must be present, and its keys must match the ones
		// RegisterFragmentOne writes, including the spelling urser_phone_num; title and icon may
		// be absent.
		acountUserPhone = bundle.getString("urser_phone_num");
		register_title = bundle.getString("register_title");
		register_icon = bundle.getString("register_icon");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void findViewByIds(View view) {
		super.findViewByIds(view);
		MobclickAgent.onEvent(getActivity(), "register_password");
		initViews(view);
	}

	/**
	 * Creates a daemon Timer whose first tick fires at once and then every 1000 ms, and each tick
	 * posts message 1 to mHandler so the views are changed on the main thread. If a timer already
	 * exists, no second one is created, so a resend during a countdown does not make it tick twice
	 * as fast.
	 */
	private void startTimer() {
		if (timer == null) {
			timer = new Timer(true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(1);
				}
			}, 0, 1000);
		}

	}

	/**
	 * A cancelled java.util.Timer cannot be scheduled again, so the field is cleared and
	 * startTimer will build a fresh one.
	 */
	private void endTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	// Updates the resend countdown once per timer tick
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Worked case: after a send, time is 60; the first tick shows 60 and drops it to 59,
			// and so on. The 61st tick, about 60 seconds later, finds 0, stops the timer and
			// enables resend again.
			if (time == 0) {
				endTimer();
				mResend.setText("重发");
				mResend.setEnabled(true);
			} else {
				mResend.setText(String.format("重发(%d)", time));
				time--;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the ticks so the handler no longer updates the resend view after the fragment is
		// gone.
		endTimer();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void initViews(View view) {
		title_container = (RelativeLayout) view.findViewById(R.id.title_container);
		title_text = (TextView) view.findViewById(R.id.title_text);
		title_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes back to the phone-number step when this fragment is on the back stack;
				// otherwise it closes the activity.
				if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
					getActivity().getSupportFragmentManager().popBackStack();
				} else {
					getActivity().finish();
				}
			}
		});
		// An empty or missing title falls back to the default registration title string.
		if (StringUtil.isEmpty(register_title)) {
			title_text.setText(R.string.xiaoniu_register);

		} else {
			title_text.setText(register_title);
		}

		clearPWD = (ImageView) view.findViewById(R.id.clear_pwd);
		clearSmsCode = (ImageView) view.findViewById(R.id.clear_sms_code);
		registerLin = (RelativeLayout) view.findViewById(R.id.registerLin);
		// A tap on the background hides the soft keyboard.
		registerLin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(v.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		mCode = (EditText) view.findViewById(R.id.uiet_code_register);

		// The code watcher, the password watcher, the referrer watcher and the checkbox listener
		// each call isEnableRegister again, so the button always reflects every input.
		mCode.addTextChangedListener(new SimpleTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				clearSmsCode.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
				registerBtn.setEnabled(isEnableRegister());
			}
		});

		clearSmsCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCode.setText("");
				mCode.requestFocus();
			}
		});
		mResend = (TextView) view.findViewById(R.id.resent_register);
		mResend.setOnClickListener(resendListener);
		mReferee = (EditText) view.findViewById(R.id.et_referee_register);
		mPwd = (EditText) view.findViewById(R.id.uiet_pwd_register);
		mPwd.addTextChangedListener(new SimpleTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				clearPWD.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
				registerBtn.setEnabled(isEnableRegister());
			}
		});
		clearPWD.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPwd.setText("");
				mPwd.requestFocus();
			}
		});
		pwdhid = (ImageView) view.findViewById(R.id.pwdhid_register);
		view.findViewById(R.id.scancode).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), CaptureActivity.class));
			}
		});
		dummyReferee = (TextView) view.findViewById(R.id.dummy_referee_register);
		registerBtn = (Button) view.findViewById(R.id.btn_register);
		registerBtn.setOnClickListener(registerListener);
		// Starts disabled because the code and password fields are empty.
		registerBtn.setEnabled(false);
		pwdhid.setOnClickListener(new View.OnClickListener() {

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

		// The referrer text does not take part in isEnableRegister; this call only refreshes the
		// button. clear is assigned a few lines below, before any text change can reach this
		// watcher.
		mReferee.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				clear.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
				registerBtn.setEnabled(isEnableRegister());

			}
		});
		clear = (ImageView) view.findViewById(R.id.clear_referee_register);
		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mReferee.setText("");
			}
		});
		cb = (CheckBox) view.findViewById(R.id.cb);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				registerBtn.setEnabled(isEnableRegister());
			}

		});
		user_profile = (TextView) view.findViewById(R.id.user_profile);
		user_profile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(), MyWebViewActivity.class);
				Bundle mBundle = new Bundle();
				// Opens the user agreement page in a web view, with a title bar and without
				// pull-to-refresh.
				mBundle.putString("webUrl", Server.userXieyi());
				mBundle.putBoolean("have_title", true);
				mBundle.putBoolean("pullToRefresh", false);
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
			}
		});
		iv_logo = (AsyncImageView) view.findViewById(R.id.iv_logo);
		if (!StringUtil.isEmpty(register_icon)) {
			iv_logo.displayImage(register_icon);
		}
		// The SMS code is requested right away, so reaching this screen already sends a code to
		// the phone.
		getRegisterSmsCode();

	}

	/**
	 * Requires a code of exactly 4 characters, a password of 6 or more characters and the
	 * agreement box checked. For example, "1234" with "abcdef" and the box checked gives true,
	 * while "12345" gives false. The referrer is not considered.
	 */
	public boolean isEnableRegister() {
		int mLength = mCode.getText().length();
		int pwdLen = mPwd.getText().length();
		return mLength == 4 && cb.isChecked() && pwdLen >= 6;
	}

	/**
	 * EventBus calls this on the main thread. The scanned number replaces manual entry: the
	 * editable field is cleared and hidden, and the number is shown in the read-only view.
	 */
	public void onEventMainThread(ScancodeEvent event) {
		scanCodeFlag = true;
		mReferee.setVisibility(View.GONE);
		mReferee.setText("");
		scanPhoneNumber = event.phoneNumber;
		dummyReferee.setText(event.phoneNumber);
		dummyReferee.setVisibility(View.VISIBLE);
	}

	private View.OnClickListener resendListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getRegisterSmsCode();

		}
	};
	private View.OnClickListener registerListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			callRegisterMethod();
		}
	};

	/**
	 * Checks in order for a phone number and then for a network connection, showing a toast and
	 * returning on either failure. On success it disables resend, resets time to 60 and starts the
	 * countdown. On error the resend state is left unchanged, so the user can tap again.
	 */
	private void getRegisterSmsCode() {
		if (StringUtil.isEmpty(acountUserPhone)) {
			showToast(R.string.input_phonenumber);
			return;
		}
		if (!NetworkHelper.sharedHelper().isNetworkConnected()) {
			showToast(R.string.none_network_error);
			return;
		}
		showProgress();
		VolleyCallback callback = new VolleyCallback() {

			@Override
			public void onResponse(JSONObject response) {
				showContent();
				// The response can arrive after the fragment has left its activity; in that case
				// the toast and countdown are skipped.
				if (getActivity() == null) {
					return;
				}
				String str = getActivity().getResources().getString(R.string.identifying_code_sent)
						+ StringUtil.formatPhone(acountUserPhone);
				Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
				mResend.setEnabled(false);
				time = 60;
				startTimer();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				showContent();
				haveError(errorCode, errorMessage);
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", acountUserPhone);
		VolleyHelper.getDefault().addRequestQueue(Server.registerSmsCode(), callback, null, params);
	}

	private void callRegisterMethod() {
		String smsCode = mCode.getText().toString();
		pwd = mPwd.getText().toString();
		String strRefReferee;
		// A scanned referrer takes precedence; otherwise the typed text is used, which may be an
		// empty string.
		if (scanCodeFlag) {
			strRefReferee = scanPhoneNumber;
		} else {
			strRefReferee = mReferee.getText().toString();
		}
		// After trimming, the 6-character rule from isEnableRegister is checked again here, since
		// it was applied to the untrimmed text.
		pwd = StringUtil.trimOutterSpaceStr(pwd);
		if (pwd.length() < 6) {
			showToast(R.string.please_input_pwd);
			return;
		}

		// Chinese characters are not allowed in the password
		char[] mPwdChars = pwd.toCharArray();
		for (char c : mPwdChars) {
			// Each character is tested on its own against the range U+4E00 to U+9FA5. The first
			// match clears the password field and stops before any request is sent.
			if (Character.toString(c).matches("[\\u4E00-\\u9FA5]+")) {
				showToast(R.string.disallow_chinese_pwd);
				mPwd.setText("");
				return;
			}
		}

		showProgress();
		// Blocks repeated taps while the request is in flight. Only the error path makes the
		// button clickable again, because success finishes the activity.
		registerBtn.setClickable(false);
		VolleyCallback callback = new VolleyCallback() {
			@Override
			public void onResponse(JSONObject responseobj) {
				showContent();
				showToast("注册成功");
				// The result object is parsed into UserInfo. Its token and userId, plus the phone
				// number, are then saved under the keys token, userId and accountNumber.
				AccountManager.getAccountManager().userInfo = JSON.parseObject(responseobj.getJSONObject("result").toString(),UserInfo.class);
				SharedPreferenceUtil.saveString(getActivity(), "token",AccountManager.getAccountManager().userInfo.token);
				SharedPreferenceUtil.saveString(getActivity(), "userId",AccountManager.getAccountManager().userInfo.userId);
				SharedPreferenceUtil.saveString(getActivity(), "accountNumber",acountUserPhone);
				AccountManager.getAccountManager().isLogin = true;
				LoginInEvent loginInEvent = new LoginInEvent();
				loginInEvent.loginOrLogout = true;
				// Notifies EventBus subscribers that a login happened (loginOrLogout is true)
				// before user data is fetched and the activity closes.
				EventBus.getDefault().post(loginInEvent);
				AccountManager.getAccountManager().getUserData();
				getActivity().finish();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				showContent();
				registerBtn.setClickable(true);
				haveError(errorCode, errorMessage);
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", acountUserPhone);
		params.put("loginPwd", pwd);
		params.put("smsCode", smsCode);
		params.put("referrer", strRefReferee);
		VolleyHelper.getDefault().addRequestQueue(Server.getRegisterURL(), callback, params);
	}
}
