/*
 * Hosts SettingFirstPasswordFragment, passing on the intent's "type" (default 0) and
 * "is_register_or_login" (default false) as fragment arguments. When that flag is true, every key
 * press is consumed, so the user cannot leave with back.
 */
package com.fennofen.moneybox.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.base.TitleBaseActivity;
import com.fennofen.moneybox.ui.fragment.SettingFirstPasswordFragment;

/*承载设置初始密码的Fragment*/
public class SettingTransPasswordActivity extends TitleBaseActivity {
	public String userid;
	private boolean is_register_or_login;

	@Override
	protected void onContentCreate(Bundle savedInstanceState, View content) {
		initTitle();
		userid = getIntent().getStringExtra("userid");
		int type = getIntent().getIntExtra("type",0);
		is_register_or_login = getIntent().getBooleanExtra("is_register_or_login",false);
		Bundle bundle = new Bundle();
		bundle.putInt("type",type);
		bundle.putBoolean("is_register_or_login",is_register_or_login);
		Fragment fragment = new SettingFirstPasswordFragment();
		fragment.setArguments(bundle);
		// On recreation the fragment manager restores the fragment it already holds, so adding it
		// again would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container_activity, fragment).commitAllowingStateLoss();
		}
	}
	@Override
	protected int getContentLayout() {
		return R.layout.activity_container;
	}
	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleIcon(R.drawable.actionbar_back);
		setTitleText(R.string.set_password);
		enableBack();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (is_register_or_login) {
			return true;
		}
		// Otherwise only the back key reaches super. Any other key returns false without calling
		// super.
		return keyCode == KeyEvent.KEYCODE_BACK && super.onKeyDown(keyCode, event);
	}
}
