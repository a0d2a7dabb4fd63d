/*
 * Lets the user view and edit the nickname kept in AccountManager's cached userDataInfo. With no
 * nickname the field is empty and save stays disabled until text is typed. With a nickname the
 * field is locked and the button reads bianji. Pressing it once unlocks the field, and pressing
 * save with changed text shows progress and posts "nickname" to Server.updateUserData.
 */
package com.fennofen.moneybox.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.widget.ClearEditText;

import java.util.HashMap;

public class UserNameActivity extends NetworkBaseActivity implements View.OnClickListener, TextWatcher{
	private ClearEditText edt_account;
	private Button btn_submit;
	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_user_name;
	}
	@Override
	public void onContentCreate(Bundle savedInstanceState, View view) {
		super.onContentCreate(savedInstanceState, view);
		initTitle();
		initView(view);
	}
	private void initView(View view) {
		edt_account = (ClearEditText) view.findViewById(R.id.edt_account);
		edt_account.addTextChangedListener(this);
		btn_submit=(Button)view.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		// No cached user data is handled the same as an empty nickname.
		if(AccountManager.getAccountManager().userDataInfo==null||StringUtil.isEmpty(AccountManager.getAccountManager().userDataInfo.nickName)) {
			btn_submit.setEnabled(false);
			btn_submit.setText(R.string.save);
		}else{
			// The listener added above fires on this setText and sets the label to save and
			// enables the button, so the next lines must follow it to restore the bianji label and
			// lock the field.
			edt_account.setText(AccountManager.getAccountManager().userDataInfo.nickName);
			btn_submit.setEnabled(true);
			btn_submit.setText(R.string.bianji);
			edt_account.setEnabled(false);
		}
	}
	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleIcon(R.drawable.actionbar_back);
		setTitleText(R.string.shezhinicheng);
		enableBack(true);
	}
	@Override
	protected void doReload() {
		super.doReload();
	}
	/**
	 * The caller shows progress first. On success the field's text becomes the cached nickName when
	 * user data is cached, and the screen closes.
	 */
	public void updateUserData() {
		VolleyCallback volleyCallback=new VolleyCallback() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				showContent();
				if(AccountManager.getAccountManager().userDataInfo!=null) {
					AccountManager.getAccountManager().userDataInfo.nickName=edt_account.getText().toString();
				}
				showToast(R.string.save_success);
				finish();
			}
			@Override
			public void onError(int errorType, String errorMessage) {
				showContent();
				haveError(errorType, errorMessage);
			}
		};
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("nickname", edt_account.getText().toString());
		VolleyHelper.getDefault().addRequestQueue(Server.updateUserData(), volleyCallback,paramsMap);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// A disabled field means the locked state; this press only unlocks it.
			if(!edt_account.isEnabled()) {
				edt_account.setEnabled(true);
				edt_account.requestFocus();
				btn_submit.setText(R.string.save);
				return;
			}
			String nickname=edt_account.getText().toString();
			// Unchanged text closes the screen without a request. Empty text never gets here,
			// because afterTextChanged disables the button, and no other check is made on the
			// nickname.
			if(AccountManager.getAccountManager().userDataInfo!=null&&nickname.equals(AccountManager.getAccountManager().userDataInfo.nickName)) {
				finish();
				return;
			}
			// Both callbacks in updateUserData call showContent, which ends this progress state.
			showProgress();
			updateUserData();
			break;
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	@Override
	public void afterTextChanged(Editable s) {
		 // Every edit puts the button back to save; an empty field disables it.
		 btn_submit.setText(R.string.save);
		 if (StringUtil.isEmpty(s.toString())) {
			 btn_submit.setEnabled(false);
		 } else {
			 btn_submit.setEnabled(true);
		 }
	}
}
