/*
 * Second trade-password screen. It receives the first entry as firstpwd and compares it with the
 * re-entered password once the edit listener auto-clicks the button. On a mismatch it replaces
 * itself with SettingFirstPasswordFragment with not_same set to true. On a match it posts the
 * stored account and the password. If the response's "result" is true, it marks
 * userInfo.setPayPwd, then either returns RESULT_OK when type is 1 or saves the "setPayPwd"
 * preference, and finishes the activity.
 */
package com.fennofen.moneybox.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.SharedPreferenceUtil;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.fragment.base.NetworkBaseFragment;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.widget.UIPassword;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 输入交易密码界面，第二次输入
 */
public class SettingSecondPasswordFragment extends NetworkBaseFragment {

	private UIPassword uiPassword;
	private Button btn;
	private int type;// 为1时设置成功后回传结果，否则记录已设置交易密码
	private String firstpwd;// 用于两次密码效验
	/**
	 * Boxed, but getBoolean always yields a value, defaulting to false when the key is absent.
	 */
	private Boolean is_register_or_login;// 是否从注册页面或者登陆页面进来的

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		type = getArguments().getInt("type", 0);
		firstpwd = getArguments().getString("firstpwd");
		is_register_or_login = getArguments().getBoolean("is_register_or_login");
		// A missing or empty first password becomes "", so the equals call in the click handler
		// never runs on null.
		if (StringUtil.isEmpty(firstpwd)) {
			firstpwd = "";
		}
		MobclickAgent.onEvent(getActivity(), "paypwd_set_second");

		// The base class inflates getSubContentLayout and calls findViewByIds, which is where
		// initViews runs.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected int getSubContentLayout() {
		return R.layout.fragment_setting_secondpass;
	}

	@Override
	protected void findViewByIds(View parent) {
		super.findViewByIds(parent);
		initViews(parent);
	}

	public void initViews(View rootView) {
		uiPassword = (UIPassword) rootView.findViewById(R.id.password);
		uiPassword.setOnEditListenr(new ButtonStuatusListener());
		uiPassword.showKeyBoard();
		TextView notice = (TextView) rootView.findViewById(R.id.tv_dummy1_password);
		notice.setText("请再次确认交易密码");
		btn = (Button) rootView.findViewById(R.id.btn_setting_password);
		btn.setText("提交");
		btn.setEnabled(false);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On a mismatch the input is cleared and the flow restarts at the first screen,
				// with type and is_register_or_login carried back.
				if (!firstpwd.equals(uiPassword.getPassword())) { // 两次密码不相同
					uiPassword.clearText();
					Fragment fragment = new SettingFirstPasswordFragment();
					Bundle args = new Bundle();
					args.putInt("type", type);
					args.putBoolean("is_register_or_login", is_register_or_login);
					args.putBoolean("not_same", true);
					fragment.setArguments(args);
					getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_activity, fragment).commit();
				} else {
					setPwdRequest();
				}
			}
		});
	}

	public class ButtonStuatusListener implements UIPassword.OnEditListener {

		@Override
		public void setButtonStuatus(boolean b) {
			btn.setEnabled(b);
			// Reporting true enables the button and submits immediately.
			if (b) btn.performClick();
		}

	}


	private void setPwdRequest() {
		VolleyCallback callback = new VolleyCallback() {

			@Override
			public void onResponse(JSONObject json) {
				// Success is decided by the response's "result" field; a false value only shows a
				// retry toast and leaves the screen open.
				boolean issuccess = json.getBoolean("result");
				if (issuccess) {
					AccountManager.getAccountManager().userInfo.setPayPwd = true;
					showToast(R.string.set_password_success);
					if (type == 1)
						getActivity().setResult(Activity.RESULT_OK);
					else {
						SharedPreferenceUtil.saveBoolean(getActivity(), "setPayPwd", true);
					}
					MobclickAgent.onEvent(getActivity(), "paypwd_set_success");
					getActivity().finish();
				} else {
					showToast("密码设置失败，请重试！");
				}
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				showContent();
				haveError(errorCode, errorMessage);
			}
		};

		Map<String, String> map = new HashMap<>();
		// The account comes from the "accountNumber" preference. payPwd is the re-entered value,
		// which equals firstpwd on this path.
		map.put("account", SharedPreferenceUtil.readString(getActivity(), "accountNumber"));
		map.put("payPwd", uiPassword.getPassword());

		VolleyHelper.getDefault().addRequestQueue(Server.getSetPayPasswordURL(),
				callback, map);
	}


}
