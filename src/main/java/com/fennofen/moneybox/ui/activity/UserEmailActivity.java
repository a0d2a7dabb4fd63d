/*
 * Lets the user view, set or change the account email and ask for a verification mail. refreshView
 * builds the screen from AccountManager's cached userDataInfo. With no email, the field is
 * editable and submit stays disabled until text is typed. With an email, the field is locked and
 * the button acts as "change". Pull-to-refresh calls getUserData, and the reply comes back as a
 * UserDataEvent through EventBus. The submit path calls updateEmail, while the OK button of the
 * "can't receive" dialog calls sendEmail.
 */
package com.fennofen.moneybox.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.event.UserDataEvent;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.widget.ChargeErrorDialog;
import com.fennofen.moneybox.widget.ClearEditText;
import com.fennofen.moneybox.widget.EmailYzDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class UserEmailActivity extends NetworkBaseActivity implements View.OnClickListener, TextWatcher{
	private PullToRefreshScrollView ptrScrollView;
	private ClearEditText edt_account;
	private Button btn_submit;
	private TextView tv_email_state;
	private TextView tv_cant_recive;
	/**
	 * Stays null until tv_cant_recive is clicked, which is why every dialog-button case checks it
	 * before dismissing.
	 */
	private EmailYzDialog emailYzDialog;
	private ImageView iv_email_state;
	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_user_email;
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View view) {
		super.onContentCreate(savedInstanceState, view);
		// Registered before any refresh can start so the UserDataEvent reaches onEventMainThread;
		// onDestroy unregisters it.
		EventBus.getDefault().register(this);
		initTitle();
		initView(view);
		// Must run after initView because it writes to the views that initView looks up.
		refreshView();
	}

	private void initView(View view) {
		ptrScrollView = (PullToRefreshScrollView) view.findViewById(R.id.ptrSV);
		edt_account = (ClearEditText) view.findViewById(R.id.edt_account);
		edt_account.addTextChangedListener(this);
		btn_submit=(Button)view.findViewById(R.id.btn_submit);
		tv_email_state=(TextView)view.findViewById(R.id.tv_email_state);
		iv_email_state=(ImageView)view.findViewById(R.id.iv_email_state);
		tv_cant_recive=(TextView)view.findViewById(R.id.tv_cant_recive);
		tv_cant_recive.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		
		ptrScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ptrScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				setLastUpdateLabel(refreshView);
				// Returns nothing here; the result arrives as a UserDataEvent, and
				// onEventMainThread ends the pull animation.
				AccountManager.getAccountManager().getUserData();
			}
			private void setLastUpdateLabel(final PullToRefreshBase<ScrollView> refreshView) {
				String label = DateUtils.formatDateTime(UserEmailActivity.this,System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.latest_refresh_pretext)+ label);
			}
		});	
	}
	 private void refreshView() {
		// Having no cached user data is handled the same as having no email.
		if(AccountManager.getAccountManager().userDataInfo==null||StringUtil.isEmpty(AccountManager.getAccountManager().userDataInfo.email)) {
			btn_submit.setEnabled(false);
			tv_email_state.setVisibility(View.GONE);
			iv_email_state.setVisibility(View.GONE);
			btn_submit.setText(R.string.send_email);
			edt_account.setEnabled(true);
			edt_account.requestFocus();
		}else{
			// The text listener is already attached, so this setText runs afterTextChanged, which
			// sets the label to send_email and enables the button; the lines below must come after
			// it to restore the "change" label and lock the field.
			edt_account.setText(AccountManager.getAccountManager().userDataInfo.email);
			btn_submit.setEnabled(true);
			btn_submit.setText(R.string.genhuanyouxiang);
			edt_account.setEnabled(false);
			// Status 1 and 2 show a text label, status 3 shows the icon instead; any other value
			// leaves both views as they were.
			if(AccountManager.getAccountManager().userDataInfo.emailStatus==1) {
				tv_email_state.setText(R.string.email_weirenzhen);
				tv_email_state.setVisibility(View.VISIBLE);
				iv_email_state.setVisibility(View.GONE);
			}else if(AccountManager.getAccountManager().userDataInfo.emailStatus==2) {
				tv_email_state.setText(R.string.email_renzhenzhong);
				tv_email_state.setVisibility(View.VISIBLE);
				iv_email_state.setVisibility(View.GONE);
			}else if(AccountManager.getAccountManager().userDataInfo.emailStatus==3) {
				tv_email_state.setVisibility(View.GONE);
				iv_email_state.setVisibility(View.VISIBLE);
			}
		}
    }
	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleIcon(R.drawable.actionbar_back);
		setTitleText(R.string.shezhiyouxiang);
		enableBack(true);
	}
	@Override
	protected void doReload() {
		super.doReload();
	}
	/**
	 * Posts the field text as "email" to Server.updateEmail. On success it stores the text in the
	 * cached email, so pressing submit again with the same text closes the screen. It also shows
	 * the sent dialog with the address filled into email_send_desc.
	 */
	public void updateEmail() {
		showProgress();
		VolleyCallback volleyCallback=new VolleyCallback() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				showContent();
				if(AccountManager.getAccountManager().userDataInfo!=null) {
					AccountManager.getAccountManager().userDataInfo.email=edt_account.getText().toString();
				}
				ChargeErrorDialog getServiceDialog = ChargeErrorDialog.createDialog(UserEmailActivity.this, R.layout.email_send_dialog);
		        getServiceDialog.show();
		        getServiceDialog.setDesTxt(String.format(getString(R.string.email_send_desc), edt_account.getText().toString()));
			}
			@Override
			public void onError(int errorType, String errorMessage) {
				showContent();
				haveError(errorType, errorMessage);
			}
		};
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("email", edt_account.getText().toString());
		VolleyHelper.getDefault().addRequestQueue(Server.updateEmail(), volleyCallback,paramsMap);
	}
	/**
	 * Same request and dialog as updateEmail but sent to Server.sendEmail, and it leaves the
	 * cached email unchanged.
	 */
	public void sendEmail() { showProgress();
		VolleyCallback volleyCallback=new VolleyCallback() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				showContent();
				ChargeErrorDialog getServiceDialog = ChargeErrorDialog.createDialog(UserEmailActivity.this, R.layout.email_send_dialog);
		        getServiceDialog.show();
		        getServiceDialog.setDesTxt(String.format(getString(R.string.email_send_desc), edt_account.getText().toString()));
			}
			@Override
			public void onError(int errorType, String errorMessage) {
				showContent();
				haveError(errorType, errorMessage);
			}
		};
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("email", edt_account.getText().toString());
		VolleyHelper.getDefault().addRequestQueue(Server.sendEmail(), volleyCallback,paramsMap);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_close:
			if(emailYzDialog!=null) {
				emailYzDialog.dismiss();
			}
			break;
		case R.id.btn_submit:
			// A disabled field means the locked "existing email" state; the first press only
			// unlocks it and sends nothing.
			if(!edt_account.isEnabled()) {
				//点击更换邮箱操作
				edt_account.setEnabled(true);
				edt_account.requestFocus();
				btn_submit.setText(R.string.send_email);
				return;
			}
			String email=edt_account.getText().toString();
			// Text equal to the cached email closes the screen without a request; the format check
			// below runs only for new text.
			if(AccountManager.getAccountManager().userDataInfo!=null&&email.equals(AccountManager.getAccountManager().userDataInfo.email)) {
				finish();
				return;
			}
			if (!StringUtil.regex(email, StringUtil.RegexType.EMAIL)) {
				showToast(R.string.email_error);
				return;
			}
			updateEmail();
			break;
		case R.id.tv_cant_recive:
			emailYzDialog=EmailYzDialog.createDialog(this);
			emailYzDialog.show();
			emailYzDialog.setDesTxt(this);
			break;
		case R.id.dialog_button_ok:
			if(emailYzDialog!=null) {emailYzDialog.dismiss();}
			String email1=edt_account.getText().toString();
			if(StringUtil.isEmpty(email1)) {showToast(R.string.qingshuruemail);return;}
			if(AccountManager.getAccountManager().userDataInfo!=null&&email1.equals(AccountManager.getAccountManager().userDataInfo.email)){sendEmail();return;}	else if (!StringUtil.regex(email1, StringUtil.RegexType.EMAIL)) {showToast(R.string.email_error);return;}
			sendEmail();	
			break;
		// Cancel unlocks the field exactly as pressing "change" does.
		case R.id.dialog_button_cancel:
			if(emailYzDialog!=null) {emailYzDialog.dismiss();}
			edt_account.setEnabled(true);
			edt_account.requestFocus();
			btn_submit.setText(R.string.send_email);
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
		 // Any edit resets the label to send_email; clearing the field to "" disables the button
		 // so an empty address can't be submitted.
		 btn_submit.setText(R.string.send_email);
		 if (StringUtil.isEmpty(s.toString())) {
			 btn_submit.setEnabled(false);
		 } else {
			 btn_submit.setEnabled(true);
		 }
	}
	public void onEventMainThread(UserDataEvent userDataEvent) {
		// Runs whether or not the event succeeded; only success redraws from the cached data.
		ptrScrollView.onRefreshComplete();
		if(userDataEvent.isSuccess) {
			refreshView();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
