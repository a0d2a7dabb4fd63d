/*
 * Hosts a MyWebViewFragment built from the launching intent's extras. The optional customUrlKey
 * extra decides where back navigation goes: when it is non-empty, the title bar uses setBackToMain
 * and the back key starts MainActivity, and otherwise back simply finishes. Results from started
 * activities can close this screen or load a redirect URL in the fragment.
 */
package com.fennofen.moneybox.ui.dummy;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.MainActivity;
import com.fennofen.moneybox.ui.activity.base.TitleBaseActivity;
import com.fennofen.moneybox.ui.fragment.MyWebViewFragment;

public class MyWebViewActivity extends TitleBaseActivity {

	private String customUrlKey;
	private MyWebViewFragment webFragment;
	@Override
	protected int getContentLayout() {
		return R.layout.activity_container;
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View contentView) {
		// This is read before initTitle runs, because initTitle chooses the back behaviour from
		// it.
		customUrlKey = getIntent().getStringExtra("customUrlKey");
		initTitle();
		initViews();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleText("");
		setTitleIcon(R.drawable.actionbar_back);
		if (!StringUtil.isEmpty(customUrlKey)) {
			setBackToMain();
		}else {
			enableBack(true);
		}
	}

	private void initViews() {
		Bundle bundle = getIntent().getExtras();
		webFragment = new MyWebViewFragment();
		webFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.container_activity, webFragment).commitAllowingStateLoss();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are ignored and only the extras count. An "isBack" of true wins
        // over any "redirect" URL, and an empty redirect leaves the page unchanged.
        if (data != null) {
            String redirectUrl = data.getStringExtra("redirect");
            boolean isGoback = data.getBooleanExtra("isBack", false);
            if (isGoback) {
                finish();
            } else if (!StringUtil.isEmpty(redirectUrl)) {
				webFragment.loadUrl(redirectUrl);
            }
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean needReturn = false;
		// Only the MainActivity case returns true, marking the key as handled. Every other key
		// returns false and gets default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!StringUtil.isEmpty(customUrlKey)) {
				startActivity(new Intent(this, MainActivity.class));
				finish();
				needReturn = true;
			}else {
				finish();
			}
		}
		return needReturn;
	}
}
