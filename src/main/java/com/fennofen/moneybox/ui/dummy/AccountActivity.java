/*
 * Hosts a LoginFragment in the shared container layout and passes it the launching intent's "type"
 * and "phone" extras as arguments. A hardware Back press while that fragment is visible finishes
 * the activity with a result and an "isBack" flag, in place of the default back handling.
 */
package com.fennofen.moneybox.ui.dummy;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.base.TitleBaseActivity;
import com.fennofen.moneybox.ui.fragment.LoginFragment;

public class AccountActivity extends TitleBaseActivity
{
	private LoginFragment fragment;

	@Override
	protected void onContentCreate(Bundle savedInstanceState, View saveContent) {
		String type = getIntent().getStringExtra("type");
		String phone = getIntent().getStringExtra("phone");
		initTitle();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putString("phone", phone);
		fragment = new LoginFragment();
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container_activity, fragment)
				.commitAllowingStateLoss();
	}

	@Override
	protected int getContentLayout() {
		return R.layout.activity_container;
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		this.setTitleIcon(R.drawable.actionbar_back);
		enableBack();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fragment.isVisible()) {
				Intent data = new Intent();
				data.putExtra("isBack", true);
				// -1 equals Activity.RESULT_OK, so the caller gets a success result and can
				// recognise this exit by the isBack extra.
				setResult(-1, data);
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
