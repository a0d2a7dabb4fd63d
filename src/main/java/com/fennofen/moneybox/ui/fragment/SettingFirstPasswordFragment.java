/*
 * First of two trade-password screens. It reads type, is_register_or_login and not_same from the
 * arguments, shows the six-digit input with its keyboard, and records an analytics event. The
 * UIPassword edit listener enables the button and, when it reports true, clicks it automatically.
 * The click checks the length and then replaces the container with SettingSecondPasswordFragment,
 * handing on the entered password together with type and the flag. not_same is true when the
 * second screen sent the user back after a mismatch, and it makes the input show its notice.
 */
package com.fennofen.moneybox.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.base.TitleBaseActivity;
import com.fennofen.moneybox.ui.fragment.base.BaseFragment;
import com.fennofen.moneybox.widget.UIPassword;
import com.umeng.analytics.MobclickAgent;

/**
 * 输入交易密码界面，第一次输入
 */
public class SettingFirstPasswordFragment extends BaseFragment {

	private UIPassword uiPassword;
	private Button btn;
	private int type;
	/**
	 * When true, the title bar's back button is hidden, and the flag is passed on to the second
	 * screen.
	 */
	private boolean is_register_or_login;// 是否从注册页面或者登陆页面进来的
	private boolean not_same;// 两次密码输入是否不一致

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		type = getArguments().getInt("type", 0);
		is_register_or_login = getArguments().getBoolean("is_register_or_login", false);
		not_same = getArguments().getBoolean("not_same", false);
		View rootView = inflater.inflate(
				R.layout.fragment_setting_password, container, false);
		MobclickAgent.onEvent(getActivity(), "paypwd_set_first");
		initViews(rootView);
		return rootView;
	}

	public void initViews(View rootView) {
		uiPassword = (UIPassword) rootView.findViewById(R.id.password);
		uiPassword.setOnEditListenr(new ButtonStuatusListener());
		uiPassword.showKeyBoard();
		if (is_register_or_login)
			((TitleBaseActivity) getActivity()).mBackButton.setVisibility(View.GONE);


		if (not_same)
			uiPassword.setNoticeVisible();
		TextView notice = (TextView) rootView.findViewById(R.id.tv_dummy1_password);
		notice.setText("为了您的资金安全，请设置交易密码");

		btn = (Button) rootView.findViewById(R.id.btn_setting_password);
		btn.setText(R.string.next);
		btn.setEnabled(false);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a six-character password moves on; anything else shows a toast.
				if (uiPassword.getPassword().length() != 6) {
					showToast(R.string.set_six_password);
				} else {
					// The automatic click from the listener and a manual tap could both fire, so
					// clicks are blocked for 1500 ms.
					btn.setClickable(false);
					btn.postDelayed(new Runnable() {
						@Override
						public void run() {
							btn.setClickable(true);
						}
					}, 1500);
					String firstpwd = uiPassword.getPassword();
					// 第一次密码要传到第二次输入密码页面
					Bundle args = new Bundle();
					args.putInt("type", type);
					args.putString("firstpwd", firstpwd);
					args.putBoolean("is_register_or_login", is_register_or_login);
					Fragment fragment = new SettingSecondPasswordFragment();
					fragment.setArguments(args);
					// replace() is used without a back stack entry, so back from the second screen
					// does not return to this one.
					getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_activity, fragment).commit();
				}

			}
		});
	}

	public class ButtonStuatusListener implements UIPassword.OnEditListener {

		@Override
		public void setButtonStuatus(boolean b) {
			btn.setEnabled(b);
			// Reporting true both enables the button and submits at once.
			if (b) btn.performClick();
		}

	}


}
