/*
 * Hosts a web fragment inside a titled container, then picks the next screen when the user leaves.
 * initViews passes the launching intent's extras to a new MyWebViewFragment as its arguments.
 * Results from started activities that carry a non-empty "redirect" extra are loaded into that
 * same fragment. The back key and onClick both call next() and then finish(). next() opens
 * LoginpasswordActivity only when the stored wallet flag belongs to the current account and a
 * userId and token are saved; otherwise it opens MainActivity.
 */
package com.fennofen.moneybox.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.base.util.SharedPreferenceUtil;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.base.TitleBaseActivity;
import com.fennofen.moneybox.ui.fragment.MyWebViewFragment;

public class GuangGaoActivity extends TitleBaseActivity implements View.OnClickListener {

	private MyWebViewFragment webFragment;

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
		// This activity is passed in as the listener, and its onClick runs the same
		// next-then-finish exit as the hardware back key.
		enableBack(true, this);
	}

	private void initViews() {
		Bundle bundle = getIntent().getExtras();
		webFragment = new MyWebViewFragment();
		webFragment.setArguments(bundle);
		// The fragment's arguments are the raw intent extras, which may be null if the caller sent
		// none; commitAllowingStateLoss lets the replace proceed even after state has been saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.container_activity, webFragment).commitAllowingStateLoss();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		// requestCode and resultCode are ignored, so any result with a non-empty "redirect" string
		// loads it; webFragment was set in initViews during onContentCreate.
		if (returnedIntent != null) {
			String redirect = returnedIntent.getStringExtra("redirect");
			if (!StringUtil.isEmpty(redirect)) {
				webFragment.loadUrl(redirect);
			}
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled, and it leaves through next() and finish(); every key, back
		// included, returns false, so the event is reported as not consumed.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
             next();
	         finish();
			break;
		}
		return false;
	}

	private void next(){
		// The stored wallet flag counts only for the account it was saved under. For example, if
		// "wallet" is "true" but "walletphone" is empty or differs from "accountNumber", wallet
		// becomes "false" and next() opens MainActivity.
		String aco = SharedPreferenceUtil.readString(this, "accountNumber");
		SharedPreferences sps = getSharedPreferences("walletpassword", MODE_PRIVATE);
		String wallet  = sps.getString("wallet", "false");
		String walletphone  = sps.getString("walletphone", "");
		if("".equals(walletphone)||!walletphone.equals(aco))
			wallet = "false";
		
		String userId  = SharedPreferenceUtil.readString(this, "userId");
		String token =SharedPreferenceUtil.readString(this, "token");
		// All three conditions are needed for the password screen; a missing userId or token also
		// falls through to MainActivity.
		if("true".equals(wallet)&&!StringUtil.isEmpty(userId)&&!StringUtil.isEmpty(token)){
			Intent intent = new Intent(this, LoginpasswordActivity.class);
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
        this.next();
        finish();
    }
}
