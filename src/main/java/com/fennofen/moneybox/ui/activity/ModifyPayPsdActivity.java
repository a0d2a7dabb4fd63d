/*
 * Screen for changing the trading password: it sets the title with a cancel action and places
 * ModifyFistFragment into its container on first creation.
 */
package com.fennofen.moneybox.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.base.TitleBaseActivity;
import com.fennofen.moneybox.ui.fragment.ModifyFistFragment;

public class ModifyPayPsdActivity extends TitleBaseActivity {
	@Override
	protected void onContentCreate(Bundle savedInstanceState, View content) {
		initTitle();
		
		// Adds the first step on a fresh create into the container from activity_container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container_activity, new ModifyFistFragment()).commitAllowingStateLoss();
		}
	
	}
	@Override
	protected int getContentLayout() {
		return R.layout.activity_container;
	}
	
	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleText("修改交易密码");
		enableCancel();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity and reports the key handled; other keys return false as
		// unhandled.
		boolean back = false;
		switch (keyCode) {
			
			case KeyEvent.KEYCODE_BACK:
				back = true;
				finish();
				break;
			default:
				break;
		}
		return back;
	}
}
