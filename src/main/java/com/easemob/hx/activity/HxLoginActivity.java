/*
 * Opens MyWebViewActivity on the customer service centre page from Server.kefuZhongxin() and
 * closes itself straight away, so the entry works only as a redirect.
 */
package com.easemob.hx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.base.http.config.Server;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;

/**
 * 客服入口。环信客服无法使用，改为打开应用自己的客服中心页面，然后关闭
 */
public class HxLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, MyWebViewActivity.class);
		// The page comes from Server.page(), so it carries the current session's token and userId.
		intent.putExtra("webUrl", Server.kefuZhongxin());
		intent.putExtra("have_title", true);
		intent.putExtra("pullToRefresh", false);
		startActivity(intent);
		// Finishing right after starting the page keeps this activity out of the back stack.
		finish();
	}
}
