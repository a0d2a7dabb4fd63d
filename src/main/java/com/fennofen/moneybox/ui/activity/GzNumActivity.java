/*
 * Shows a titled screen with a ClearEditText prefilled with the current member number. It is
 * prefilled only when AccountManager holds user data with a non-empty memberNo. getUserInfo queues
 * a request to the identity-and-bind-info URL; its response body is not read, and it only calls
 * showContent. Clicking the call-service view opens a TipCallService dialog.
 */
package com.fennofen.moneybox.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;
import com.fennofen.moneybox.ui.view.TipCallService;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.widget.ClearEditText;

public class GzNumActivity extends NetworkBaseActivity implements  View.OnClickListener {

	private ClearEditText edt_account;


	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_gz_num;
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View contentView) {
		super.onContentCreate(savedInstanceState, contentView);
		initTitle();
		initView(contentView);
	}

	private void initView(View view) {
		edt_account = (ClearEditText) view.findViewById(R.id.edt_account);
		// Both the user data object and its memberNo are checked, so a logged-out or partly loaded
		// account leaves the field at its layout default.
		if (AccountManager.getAccountManager().userDataInfo != null && !StringUtil.isEmpty(AccountManager.getAccountManager().userDataInfo.memberNo)) {
			edt_account.setText(AccountManager.getAccountManager().userDataInfo.memberNo);
		}
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleIcon(R.drawable.actionbar_back);
		setTitleText(R.string.wodeguanzihao);
		enableBack(true);
	}

	@Override
	protected void doReload() {
		super.doReload();
	}

	
	public void getUserInfo() {
		// onError is empty, so on failure showContent is not called from here; onResponse ignores
		// msg and only switches to the content view.
		VolleyCallback	notesVolleyCallback = new VolleyCallback() {

			@Override
			public void onError(int code, String message) {
			}

			@Override
			public void onResponse(JSONObject msg) {
				showContent();
			}

		};
		VolleyHelper.getDefault().addRequestQueue(Server.getIdentityAndBindInfoURL(), notesVolleyCallback);
	}

	@Override
	public void onClick(View v) {
		System.out.println("-----------------");
		// Only R.id.tv_callserviceview has an action; clicks from any other view fall through the
		// switch with no effect.
		switch (v.getId()) {
		case R.id.tv_callserviceview:
			TipCallService call= new TipCallService(this);
			call.show();
			break;
		}
	}
}
