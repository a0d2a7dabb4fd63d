/*
 * "More" screen: app version, service email, and entries for update check, about page, FAQ and
 * emailing support, all routed through one onClick. A logout button shows only for a logged-in
 * account with a non-empty login name. Logout registers a callback on the AccountManager
 * singleton, then calls logout. Success finishes this screen and opens AccountActivity; failure
 * re-enables the button and reports the error. onDestroy unregisters from EventBus.
 */
package com.fennofen.moneybox.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.http.config.Server;
import com.base.util.AndroidUtil;
import com.base.util.NLog;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;
import com.fennofen.moneybox.ui.dummy.AccountActivity;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.util.UpdateManager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * @Description 更多界面
 */
public class MoreActivity extends NetworkBaseActivity implements
		View.OnClickListener {

	private static final String TAG = "MoreActivity";
	private Button mActionButton;
	private LinearLayout checkUpdate;
	private TextView problem_more;//常见问题
	private RelativeLayout rl_email;
	private TextView app_version;
	private TextView serviceEmail;
	private TextView about_us;
	
	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_more;
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View content) {
		super.onContentCreate(savedInstanceState, content);
		initViews();
		initTitle();
		initListeners();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleIcon(R.drawable.actionbar_back);
		setTitleText(R.string.more);
		enableBack(true);
	}

	public void initViews() {
		mActionButton = (Button) this.findViewById(R.id.btn_action);
		
		// Login state is read once at creation; the button does not follow later changes while the
		// screen is open.
		boolean isLogin = AccountManager.getAccountManager().isLogin;

		if (isLogin && !TextUtils.isEmpty(AccountManager
				.getAccountManager().userInfo.loginName)) {
			mActionButton.setVisibility(View.VISIBLE);
			mActionButton.setText("退出登录");
			mActionButton.setOnClickListener(logoutListener);
		} else {
			mActionButton.setVisibility(View.GONE);
		}
		
		//检查更新
		checkUpdate = (LinearLayout)findViewById(R.id.checkUpdate);
		//常见问题
		problem_more = (TextView)findViewById(R.id.problem_more);
		//客服邮箱
		rl_email = (RelativeLayout)findViewById(R.id.rl_email);
		//版本号
		app_version = (TextView)findViewById(R.id.app_version);
		//客服邮箱
		serviceEmail = (TextView)findViewById(R.id.tv_email);
		about_us = (TextView)findViewById(R.id.about_us);
		//获取客服邮箱数据
		serviceEmail.setText(UpdateManager.getUpdateManager().getServiceEmail());
		//获取版本号
		app_version.setText("V"+AndroidUtil.getVersionName(this));
		
	}

	View.OnClickListener loginListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mActivity.startActivity(new Intent(mActivity, AccountActivity.class));
			
		}
	};

	View.OnClickListener logoutListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Blocks repeat taps until a logout callback arrives; only the failure path makes the
			// button clickable again.
			mActionButton.setClickable(false);
			showProgress();
			AccountManager.LogoutListener listener = new AccountManager.LogoutListener() {

				@Override
				public void logoutSuccess() {
					showContent();
					// This screen finishes before AccountActivity starts, so back from the login
					// screen does not return here.
					finish();
					Intent intent = new Intent(mActivity, AccountActivity.class);
					startActivity(intent);
				}

				@Override
				public void logoutFail(int errorCode, String errorMessage) {
					mActionButton.setClickable(true);
					showContent();
					haveError(errorCode, errorMessage);
				}
			};

			// The listener is set before logout runs, so it is in place for the result.
			AccountManager.getAccountManager().setLogoutListener(listener);
			AccountManager.getAccountManager().logout();
			MobclickAgent.onEvent(MoreActivity.this, "more_logout");
		}
	};

	/**
	 * 添加监听
	 */
	private void initListeners() {
		checkUpdate.setOnClickListener(this);
		problem_more.setOnClickListener(this);
		rl_email.setOnClickListener(this);
		about_us.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		NLog.i(TAG, "MoreActivity onDestroy() invoked.");
		super.onDestroy();
		// Unregisters after super.onDestroy returns.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkUpdate:
			//检查软件更新
			UpdateManager.getUpdateManager().checkAppUpdate(this, true);
			break;
			//关于我们
		case R.id.about_us:
			Bundle bun = new Bundle();
			Intent intent = new Intent(this,MyWebViewActivity.class);
			Bundle bundle = new Bundle();
			// The about and FAQ entries open the same web activity with the same flags and differ
			// only in the URL under `webUrl`.
			bundle.putString("webUrl", Server.getAppInfo());
			bundle.putBoolean("have_title", true);
			bundle.putBoolean("pullToRefresh", false);
			intent.putExtras(bundle);
		    startActivity(intent);
			break;
			//常见问题
		case R.id.problem_more:
			Intent intent2 = new Intent(this,MyWebViewActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putString("webUrl", Server.getCommonProblemURL());
			bundle2.putBoolean("have_title", true);
			bundle2.putBoolean("pullToRefresh", false);
			intent2.putExtras(bundle2);
		    startActivity(intent2);
			break;
		case R.id.rl_email:
			try {
				// ACTION_SENDTO with a mailto URI targets mail apps. With none installed,
				// startActivity throws, and the catch shows a toast instead.
				Intent i = new Intent(Intent.ACTION_SENDTO);
				i.setData(Uri.parse("mailto:"+UpdateManager.getUpdateManager().getServiceEmail()));
				startActivity(i);
			} catch (Exception e) {
				showToast(R.string.no_email);
			}
			// Logged to analytics whether or not a mail app opened.
			MobclickAgent.onEvent(this, "more_service_email");
			break;
		default:
			break;
		}
	}

}
