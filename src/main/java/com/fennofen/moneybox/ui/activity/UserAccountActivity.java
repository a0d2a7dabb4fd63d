/*
 * Shows the account screen. It fills in the login name from AccountManager's cached user info and
 * the service number from UpdateManager, and a tap on the number opens a TipCallService dialog.
 */
package com.fennofen.moneybox.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;
import com.fennofen.moneybox.ui.view.TipCallService;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.util.UpdateManager;
import com.fennofen.moneybox.widget.ClearEditText;

/**
 * 我的账户
 * 
 */
public class UserAccountActivity extends NetworkBaseActivity implements View.OnClickListener
{
	private TextView tv_callserviceview;
	private ClearEditText edt_account;
	@Override
	protected int getSubContentLayout()
	{
		return R.layout.activity_user_account;
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View content)
	{
		super.onContentCreate(savedInstanceState, content);
		initTitle();
		initView(content);
	}
	private void initView(View v) {
		tv_callserviceview = (TextView) v.findViewById(R.id.tv_callserviceview);
		edt_account = (ClearEditText) v.findViewById(R.id.edt_account);
		tv_callserviceview.setText(UpdateManager.getUpdateManager().getServiceMN());
		// Reads userInfo directly, so a login must already have set it before this screen opens.
		edt_account.setText(AccountManager.getAccountManager().userInfo.loginName);
		tv_callserviceview.setOnClickListener(this);
	}

	@Override
	protected void initTitle()
	{
		super.initTitle();
		setTitleIcon(R.drawable.actionbar_back);
		setTitleText(R.string.wodezhanghao);
		enableBack(true);
	}

	@Override
	protected void doReload()
	{
		super.doReload();
	}

	/**
	 * 获取用户最新信息
	 */
	public void getUserInfo()
	{
		// A successful response only switches the page to its content view and reads no fields
		// from the reply; an error leaves the page as it is.
		VolleyCallback callback = new VolleyCallback()
		{
			@Override
			public void onResponse(JSONObject json)
			{
				UserAccountActivity.this.showContent();
				
			}
			@Override
			public void onError(int errorCode, String msg)
			{

			}
		};
		VolleyHelper.getDefault().addRequestQueue(
				Server.getIdentityAndBindInfoURL(), callback);
	}
 

	

	@Override
	public void onClick(View v) {
		System.out.println("-----------------");
		switch(v.getId()){
		case R.id.tv_callserviceview:
			// Only the service number has this listener attached, so other ids simply fall through
			// the switch.
			new TipCallService(this).show();
			break;
		}
	}
}
