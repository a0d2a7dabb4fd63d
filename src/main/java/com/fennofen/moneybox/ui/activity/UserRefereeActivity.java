/*
 * Shows the user's referee and, when the account data allows it, lets the user change it. initView
 * reads AccountManager's userDataInfo once to choose between the editable layout and the read-only
 * notice. A text watcher keeps the submit button enabled only while the field is non-empty. A
 * click shows progress and posts the field's text to the modifyReferee endpoint. On success the
 * callback writes the new value into the shared account data, clears isModifyReferee (the flag
 * initView uses to pick the editable layout), and closes the page; on failure it defers to
 * haveError.
 */
package com.fennofen.moneybox.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;
import com.fennofen.moneybox.ui.view.TipCallService;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.util.UpdateManager;
import com.fennofen.moneybox.widget.ClearEditText;

import java.util.HashMap;

public class UserRefereeActivity extends NetworkBaseActivity implements View.OnClickListener, TextWatcher {
	private ClearEditText edt_account;
	private Button btn_submit;
	private LinearLayout lin_canupdate,lin_canotupdate;
	private TextView tv_referee_toast,service_phonenum;

	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_user_referee;
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View content) {
		super.onContentCreate(savedInstanceState, content);
		initTitle();
		initView(content);
	}

	private void initView(View rootView) {
		edt_account = (ClearEditText) rootView.findViewById(R.id.edt_account);
		// The watcher is attached before any setText below, so afterTextChanged also runs for the
		// prefilled text and sets the submit button's first enabled state from it.
		edt_account.addTextChangedListener(this);
		btn_submit = (Button) rootView.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		lin_canupdate = (LinearLayout) rootView.findViewById(R.id.lin_canupdate);
		lin_canotupdate = (LinearLayout) rootView.findViewById(R.id.lin_canotupdate);
		tv_referee_toast = (TextView) rootView.findViewById(R.id.tv_referee_toast);
		service_phonenum = (TextView) rootView.findViewById(R.id.service_phonenum);
		service_phonenum.setOnClickListener(this);
		service_phonenum.setText(UpdateManager.getUpdateManager().getServiceMN());
		// The field is editable only when account data exists and isModifyReferee is true; a null
		// userDataInfo falls through to the read-only branch instead of failing.
		if (AccountManager.getAccountManager().userDataInfo != null && AccountManager.getAccountManager().userDataInfo.isModifyReferee) {
			lin_canupdate.setVisibility(View.VISIBLE);
			lin_canotupdate.setVisibility(View.GONE);
			edt_account.setText(AccountManager.getAccountManager().userDataInfo.refereeNo);
			edt_account.setEnabled(true);
		} else {
			lin_canupdate.setVisibility(View.GONE);
			lin_canotupdate.setVisibility(View.VISIBLE);
			edt_account.setEnabled(false);
			// Missing account data and an empty refereeNo are handled alike: the disabled field
			// shows a fixed placeholder and the user_referee_no notice, while an existing referee
			// gets the user_referee_have notice.
			if (AccountManager.getAccountManager().userDataInfo == null
					|| StringUtil.isEmpty(AccountManager.getAccountManager().userDataInfo.refereeNo)){
				edt_account.setText("无");
				tv_referee_toast.setText(R.string.user_referee_no);
			}else {
				edt_account.setText(AccountManager.getAccountManager().userDataInfo.refereeNo);
				tv_referee_toast.setText(R.string.user_referee_have);
			}
		}
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleIcon(R.drawable.actionbar_back);
		setTitleText(R.string.user_data_referee);
		enableBack(true);
	}

	@Override
	protected void doReload() {
		super.doReload();

	}

	/**
	 * 修改推荐人
	 */
	public void updateUserData() {
		VolleyCallback successListener = new VolleyCallback() {

			@Override
			public void onResponse(JSONObject result) {
				showContent();
				// The shared account data is updated only after the server accepts the change, so
				// a failed request leaves the old referee and the editable state in place.
				AccountManager.getAccountManager().userDataInfo.refereeNo = edt_account.getText().toString();
				AccountManager.getAccountManager().userDataInfo.isModifyReferee = false;
				showToast(R.string.save_success);
				finish();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				// Both callbacks call showContent to end the progress state that onClick started
				// before queuing the request.
				showContent();
				haveError(errorCode, errorMessage);
			}
		};
		HashMap<String, String> map = new HashMap<String, String>();
		// The entered text is sent under the "mobile" key, and the reply arrives asynchronously in
		// successListener.
		map.put("mobile", edt_account.getText().toString());
		VolleyHelper.getDefault().addRequestQueue(Server.modifyReferee(), successListener, map);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        //点击提交按钮
		case R.id.btn_submit:
			// Progress is shown before the request is queued, and either callback of
			// updateUserData ends it.
			showProgress();
			updateUserData();
			break;
		case R.id.service_phonenum:
			// Tapping the service number shown in initView opens the TipCallService dialog.
			new TipCallService(this).show();
			break;
		}
	}

    //输入框数据变化时调用
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		 

	}

	@Override
	public void afterTextChanged(Editable s) {
		 
		// This is the only place the submit button's enabled state changes: clearing the field
		// disables it, and any text enables it.
		if (StringUtil.isEmpty(s.toString())) {
			btn_submit.setEnabled(false);
		} else {
			btn_submit.setEnabled(true);
		}
	}

}
