/*
 * Handles the confirmation step of resetting the transaction password: the user types the new
 * password a second time and it is checked against the first entry passed in under "p". If the two
 * differ, this screen is replaced in the activity container by FindTransThirdFragment, which
 * receives the SMS code and a "not_same" flag. If they match, the password and SMS code are sent
 * to the reset endpoint. On success, an IsShowLockEvent(true) is posted and the activity is
 * finished.
 */
package com.fennofen.moneybox.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.event.IsShowLockEvent;
import com.fennofen.moneybox.ui.fragment.base.NetworkBaseFragment;
import com.fennofen.moneybox.widget.UIPassword;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class FindTranspassFouthFragment extends NetworkBaseFragment {
	private static final int LEGNTH = 6;
	private Button btn;
	private UIPassword uiPassword;
	private String p; // 新密码
	private String smsCode; // 手机验证码

	@Override
	protected int getSubContentLayout() {
		return R.layout.fragment_findtranspass_fouth;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle b = getArguments();
		// Arguments must be set and must hold "p", because the click handler calls p.equals; if
		// "p" is absent, the first tap throws. smsCode falls back to "" instead.
		p = b.getString("p");
		smsCode = b.getString("smsCode", "");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void findViewByIds(View root) {
		super.findViewByIds(root);
		// initViews must run here so that uiPassword and btn exist before the listener or the
		// click handler uses them.
		initViews(root);
		showContent();
	}

	public void initViews(View v) {
		uiPassword = (UIPassword) v.findViewById(R.id.findtranspass_fouth);
		uiPassword.setOnEditListenr(new ButtonStuatusListener());
		uiPassword.showKeyBoard();
		TextView title = (TextView) v.findViewById(R.id.tv_dummy1_password);
		TextView content = (TextView) v.findViewById(R.id.tv_dummy2_password);
		title.setText("请再次确认交易密码");
		content.setVisibility(View.INVISIBLE);

		btn = (Button) v.findViewById(R.id.findtranspass_fouth_button);
		// The button stays disabled until ButtonStuatusListener reports an entry that can be
		// submitted.
		btn.setEnabled(false);
		btn.setText("完成");
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A mismatch clears the entry and goes back to the earlier step instead of sending
				// anything.
				if (!p.equals(uiPassword.getPassword())) { // 两次密码不一致
					uiPassword.clearText();
					FindTransThirdFragment fragment = new FindTransThirdFragment();
					Bundle bundle = new Bundle();
					// The SMS code travels back so the earlier step can still send it; "not_same"
					// marks that the second entry did not match.
					bundle.putString("smsCode", smsCode);
					bundle.putBoolean("not_same", true);
					fragment.setArguments(bundle);
					getActivity()
							.getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.container_activity, fragment)
							.commit();
				} else {
					// Progress is shown before the request; the success, failure and error paths
					// each call showContent to leave that state.
					showProgress();
					setModifyPwdRequest();
				}
			}
		});
	}

	private void setModifyPwdRequest() {
		VolleyCallback listener = new VolleyCallback() {

			@Override
			public void onResponse(JSONObject response) {
				boolean result = false;
				// fastjson's getBooleanValue yields false when "result" is missing, so a missing
				// key is handled as a failure.
				result = response.getBooleanValue("result");
				if (result) {
					showContent();
					// The response can arrive after the fragment has left its activity, which is
					// why both uses of the activity are null-checked.
					Activity activity = getActivity();
					if (activity != null)
						Toast.makeText(activity, "交易密码设置成功", 1000).show();
					// This event is posted even when the activity is already gone.
					EventBus.getDefault().post(new IsShowLockEvent(true));
					if (activity != null)
						activity.finish();
				} else {
					showContent();
					if (getActivity() != null)
						Toast.makeText(getActivity(), "修改失败，请重试", 1000).show();
				}
			}

			@Override
			public void onError(int code, String msg) {
				showContent();
				haveError(code, msg);
			}
		};
		Map<String, String> param = new HashMap<String, String>();
		// This is the text that equalled p when the button was clicked.
		param.put("newPayPwd", uiPassword.getPassword());
		param.put("smsCode", smsCode);
		VolleyHelper.getDefault().addRequestQueue(Server.getResetPayPwdURL(),
				listener, param);
	}	

	public class ButtonStuatusListener implements UIPassword.OnEditListener {

		@Override
		public void setButtonStuatus(boolean isCanClick) {
			// When submission becomes possible, performClick submits at once, so the user never
			// has to tap the button.
			btn.setEnabled(isCanClick);
			if (isCanClick)
				btn.performClick();
		}

	}

}
