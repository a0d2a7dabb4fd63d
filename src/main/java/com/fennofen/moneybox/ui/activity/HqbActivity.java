/*
 * Hosts a MyWebViewFragment in a titled container with back enabled, and gives the launching
 * intent's extras to the fragment as its arguments. When a new intent reaches the running
 * activity, the existing fragment reloads its page. The new intent's extras are not passed to the
 * fragment. A result carrying a non-empty "redirect" extra is loaded into the same fragment.
 */
package com.fennofen.moneybox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.base.TitleBaseActivity;
import com.fennofen.moneybox.ui.fragment.MyWebViewFragment;

public class HqbActivity extends TitleBaseActivity {

	private MyWebViewFragment webFragment;
	private TextView chargeNote;

	@Override
	protected int getContentLayout() {
		return R.layout.activity_container;
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View contentView) {
		initTitle();
		initViews();
	}

	protected void initTitle() {
		super.initTitle();
		setTitleText("");
		setTitleIcon(R.drawable.actionbar_back);
		enableBack(true);
	}

	private void initViews() {
		Bundle bundle = getIntent().getExtras();
		webFragment = new MyWebViewFragment();
		webFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.container_activity, webFragment).commitAllowingStateLoss();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The null check covers a new intent that arrives before initViews has created the
		// fragment; it reloads the current page rather than rebuilding from the new extras.
		if (webFragment != null) {
			webFragment.webReload();
		}
		super.onNewIntent(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		// Request and result codes are not checked; only a non-empty "redirect" value triggers
		// loadUrl.
		if (returnedIntent != null) {
			String redirect = returnedIntent.getStringExtra("redirect");
			if (!StringUtil.isEmpty(redirect)) {
				webFragment.loadUrl(redirect);
			}
		}
	}

}
