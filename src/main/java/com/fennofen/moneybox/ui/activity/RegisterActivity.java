/*
 * Hosts the registration flow: it shows a title with a back control and places RegisterFragmentOne
 * in the container layout.
 */
package com.fennofen.moneybox.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.base.TitleBaseActivity;
import com.fennofen.moneybox.ui.fragment.RegisterFragmentOne;

public class RegisterActivity extends TitleBaseActivity {


	@Override
	protected void onContentCreate(Bundle savedInstanceState, View content) {
		initTitle();
		// On recreation the fragment manager restores the existing fragment, so adding another
		// here would stack a duplicate.
		if (savedInstanceState != null) return;
		RegisterFragmentOne frgOne = new RegisterFragmentOne();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container_activity, frgOne)
				.commitAllowingStateLoss();
	}

	@Override
	protected int getContentLayout() {
		return R.layout.activity_container;
	}

	protected void initTitle() {
		super.initTitle();
		setTitleIcon(R.drawable.actionbar_back);
		enableBack();
	}

}
