/*
 * Lets the user enter or confirm a phone number, asks the server whether it is registered, and
 * moves on according to the answer and the "type" argument. initViews fills the field from the
 * "phoneNumber" argument or from the device line number and wires the listeners. nextListener
 * sends the check, and every reply with "result" or "msg" is turned into an error id and passed to
 * haveError. haveError then opens the next fragment or shows a toast. The isSaveFlag field, shared
 * by all three, decides whether the raw argument or the field's text is the number used.
 */
package com.fennofen.moneybox.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.NLog;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.base.TitleBaseActivity;

import java.util.HashMap;

/**
 * 通用填写手机号码界面
 */
public class AccountFragment extends SimpleFragment {
	protected static final String TAG = "AccountFragment";
	public EditText mInputEdit;

	public ImageView mClear;
	public Button mActionBtn;
	private String type;
	private String phone;
	/**
	 * Set in onCreateView to the fragment whose view was created most recently; getInstance
	 * returns null until the first view is created.
	 */
	private static AccountFragment instance;

	/**
	 * True while the field still shows the formatted "phoneNumber" argument untouched, so the
	 * click handler and haveError use the raw argument instead of the field text. Editing down to
	 * 10 characters, pressing delete at 11, or the clear callback resets it.
	 */
	private boolean isSaveFlag = false;

	public static AccountFragment getInstance() {
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = this;
		// Requires an arguments bundle; both values may be null, and an empty phone sends
		// initViews down the device-number path.
		type = getArguments().getString("type");
		phone = getArguments().getString("phoneNumber");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected int getSubContentLayout() {
		return R.layout.fragment_account;
	}

	@Override
	protected void findViewByIds(View parent) {
		super.findViewByIds(parent);
		initViews(parent);
		showContent();
	}

	@Override
	public void onResume() {
		super.onResume();
		((TitleBaseActivity) getActivity()).setTitleText(R.string.find_login_pwd);
		((TitleBaseActivity) getActivity()).mBackButton.setImageResource(R.drawable.actionbar_back);
	}

	public void initViews(View rootView) {
		((TitleBaseActivity) getActivity()).showTitleBar();
		mInputEdit = (EditText) rootView
				.findViewById(R.id.et_widget_ui_edittext);
		mActionBtn = (Button) rootView.findViewById(R.id.btn_action);
		mClear = (ImageView) rootView
				.findViewById(R.id.iv_widget_ui_edittext);
		mInputEdit.requestFocus();

		String savePhone = phone;
		if (TextUtils.isEmpty(savePhone)) {
			try {
				TelephonyManager phoneMgr = (TelephonyManager) getActivity()
						.getSystemService(Context.TELEPHONY_SERVICE);
				String phoneNumber = phoneMgr.getLine1Number();
				if (phoneNumber != null && ! phoneNumber.isEmpty()) {
					if (phoneNumber.length() > 11) {
						// Keeps only the last 11 characters, so a 14-character line number drops
						// its first three.
						String realPhoneNumber = phoneNumber.substring(phoneNumber.length() - 11,phoneNumber.length());
						NLog.d(TAG, "try to get phoneNumber : " + phoneNumber + ", real number : "+ realPhoneNumber);
						mInputEdit.setText(realPhoneNumber);
					} else {
						mInputEdit.setText(phoneNumber);
					}
				}
			} catch (Exception e) {
				// Reading the line number can throw, for example without phone-state permission;
				// the field is then left empty.
				e.printStackTrace();
				if (e.getMessage() != null) {
					NLog.e(TAG, e.getMessage());
				}
			}
		} else {
			isSaveFlag = true;
			mInputEdit.setText(StringUtil.formatPhone(savePhone));
		}
		
		// At first the button is enabled for any non-empty text; after that the text listener
		// enables it only at exactly 11 characters.
		mActionBtn.setEnabled(mInputEdit.getText().length() != 0);
		mActionBtn.setOnClickListener(nextListener);
		mInputEdit.setSelection(mInputEdit.getText().length());
		mInputEdit.setFocusable(true);
		mInputEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Pressing delete on the full 11-character prefilled number wipes the whole field
				// rather than one character; returning false still passes the key on to the field.
				if (isSaveFlag) {
					if (mInputEdit.getText().length() == 11
							&& keyCode == KeyEvent.KEYCODE_DEL
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						mInputEdit.setText("");
						isSaveFlag = false;
					}
				}

				return false;
			}
		});

		OnInputTextListener listener = new OnInputTextListener() {

			@Override
			public void onInputTextChange(CharSequence s) {
				// Dropping to 10 characters means the user has edited the prefilled number, so the
				// field text becomes the number that is sent.
				if (s.length() == 10) {
					isSaveFlag = false;
				}
				mActionBtn.setEnabled(s.length() == 11);
			}
		};
		OnCloseListener closeSaveFlagListener = new OnCloseListener() {

			@Override
			public void onClose() {
				isSaveFlag = false;
			}
		};
		handleUIEditText(mInputEdit, mClear, listener, closeSaveFlagListener);
	}

	public View.OnClickListener nextListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String phoneNumber;
			// 手机号从本地获取
			if (isSaveFlag) {
				phoneNumber = phone;
			} else {
				phoneNumber = mInputEdit.getText().toString();
			}
			System.out.println(isSaveFlag
					+ "====================phoneNumber:" + phoneNumber);
			NLog.d(TAG, isSaveFlag + " request phoneNumber : " + phoneNumber);
			// Blocks repeated taps while the request is in flight; haveError makes the button
			// clickable again.
			mActionBtn.setClickable(false);
			showProgress();
			VolleyCallback listener = new VolleyCallback() {
				@Override
				public void onResponse(JSONObject json) {
					showContent();

					// A true "result" becomes id 513 and a false one id 512, so both outcomes
					// reach haveError through onError; a "msg" reply is passed on with id 4099.
					if (json.containsKey("result")) {
						if (json.getBooleanValue("result")) {
							onError(513, null);
						} else {
							onError(512, null);
						}
					} else if (json.containsKey("msg")) {
						// 错误信息
						onError(4099,
								json.getString("msg"));
					}
				}

				@Override
				public void onError(int id, String message) {
					showContent();
					haveError(id, message);

				}
			};
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("account", phoneNumber);
			VolleyHelper.getDefault().addRequestQueue(
					Server.getCheckRegister(), listener, params);
		}
	};

	@Override
	public void haveError(int errorId, String message) {
		// The button is re-enabled first; any id other than 512 and 513, including 4099, gets only
		// the superclass handling.
		super.haveError(errorId, message);
		mActionBtn.setClickable(true);
		switch (errorId) {
		case 512:
			// 手机号已注册
			mInputEdit.clearFocus();
			String phoneNumber;
			if (isSaveFlag) {
				phoneNumber = phone;
			} else {
				phoneNumber = mInputEdit.getText().toString();
			}
			// In the "forget" flow a registered number continues to ResetLoginPwdFragment, which
			// replaces this fragment and can be popped back; any other type only shows a toast.
			if ("forget".equals(type)) {
				Fragment fragment = new ResetLoginPwdFragment();
				Bundle bundle = new Bundle();
				bundle.putString("phoneNumber", phoneNumber);
				fragment.setArguments(bundle);
				FragmentManager fragmentManager = getActivity()
						.getSupportFragmentManager();
				// commitAllowingStateLoss lets the switch happen even if the reply arrives after
				// state was saved; a destroyed manager skips it.
				if (!fragmentManager.isDestroyed()) {
					fragmentManager
							.beginTransaction()
							.replace(R.id.container_activity, fragment)
							.addToBackStack(null).commitAllowingStateLoss();
				}

			} else {
				showToast("该手机号已被注册！");
			}

			break;
		case 513:
			// 手机号未注册
			mInputEdit.clearFocus();
			String phoneNumber1;
			if (isSaveFlag) {
				phoneNumber1 = phone;
			} else {
				phoneNumber1 = mInputEdit.getText().toString();
			}
			if ("forget".equals(type)) {
				showToast("该手机号未注册！");
			} else {
				// Registration opens RegisterFragment with add rather than replace, so this
				// fragment stays underneath it; the number is passed under the key
				// "urser_phone_num".
				Fragment fragment = new RegisterFragment();
				Bundle bundle = new Bundle();
				bundle.putString("urser_phone_num", phoneNumber1);
				fragment.setArguments(bundle);
				FragmentManager fragmentManager1 = getActivity()
						.getSupportFragmentManager();
				if (!fragmentManager1.isDestroyed()) {
					fragmentManager1
							.beginTransaction()
							.add(R.id.container_activity, fragment)
							.addToBackStack(null).commitAllowingStateLoss();
				}
			}
			break;
		default:
			break;
		}
	}
}
