/*
 * Gesture-unlock screen: the user draws a pattern on the lock view, and a match either routes to
 * the screen named by the customUrlKey extra, just closes when woken, or opens MainActivity. Five
 * wrong patterns mark the wallet preferences and log out to AccountActivity, as do the forget and
 * other-account links. logout posts a LoginInEvent, clears the in-memory account and stored token
 * and userId, and passes "forget" or "other" as the type. Back needs two presses within two
 * seconds, tracked by the static isExit flag that mHandler resets.
 */
package com.fennofen.moneybox.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.base.app.App;
import com.base.http.config.Server;
import com.base.util.SharedPreferenceUtil;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.event.LoginInEvent;
import com.fennofen.moneybox.ui.activity.base.BaseActivity;
import com.fennofen.moneybox.ui.dummy.AccountActivity;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;
import com.fennofen.moneybox.ui.dummy.WithdrawNoteActivity;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.widget.AsyncImageView;
import com.way.locus.LocusPassWordViewWhite;

import de.greenrobot.event.EventBus;

public class LoginpasswordActivity extends BaseActivity {
	

	/**
	 * Static, so it is shared by every instance; set by the first back press and cleared by the
	 * delayed handler message two seconds later.
	 */
	private static boolean isExit = false;
	/**
	 * True from onCreate and onStart until onDestroy, so it reports whether an instance of this
	 * screen is alive.
	 */
	public static boolean isopen = false;
	
	private String phoneNumber;
	
	private String customUrlKey;
	
	private SharedPreferences sps;
	
	/**
	 * Lowered once per wrong pattern and never restored, since the activity finishes on success;
	 * at zero the user is logged out.
	 */
	private int pwdcount=5;//一共有几次机会，初始为5次
	
	/**
	 * Any message clears isExit; exit() posts one 2000 ms after the first back press, closing the
	 * double-press window.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			isExit = false;
		};
	};
	
	/**
	 * Reuses one Toast so a new message replaces the text on screen instead of queueing behind the
	 * last one.
	 */
	private void showToast(CharSequence text) {
        if (toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        } else {
            toast.setText(text);
        }
        toast.show();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.login_activity);
		
		isopen = true;
		
		// Null when the launcher sent no key; onComplete then takes the wakeup or MainActivity
		// path instead of msgRedirectTo.
		customUrlKey = getIntent().getStringExtra("customUrlKey");
		
		sps = getSharedPreferences("walletpassword", MODE_PRIVATE);
		
		toastTv = (TextView) findViewById(R.id.login_toast);
		
		phoneNumber = SharedPreferenceUtil.readString(this, "accountNumber");
		
		// The formatted phone number replaces the default prompt, in white, only when an account
		// number has been stored.
		if (!StringUtil.isEmpty(phoneNumber)) {
			toastTv.setText(StringUtil.formatPhone(phoneNumber));
			toastTv.setTextColor(0xffffffff);
		}
		
		levelIcon = (AsyncImageView) findViewById(R.id.iv_level_icon);
		
		// 获取当前账户等级icon
		String memberLevelIconURL = SharedPreferenceUtil.readString(this, "memberLevelIcon");
		if (!StringUtil.isEmpty(memberLevelIconURL)) {
			levelIcon.displayImage(memberLevelIconURL);
		}
		
		lpwv = (LocusPassWordViewWhite) findViewById(R.id.mLocusPassWordView);
		lpwv.setOnCompleteListener(new LocusPassWordViewWhite.OnCompleteListener() {
			@Override
			public void onComplete(String mPassword) {

				if (lpwv.verifyPassword(mPassword)) {
					if (!StringUtil.isEmpty(customUrlKey)) {
						msgRedirectTo(customUrlKey);
						finish();
					}else{
						// With wakeup set, the screen only closes and slides out, returning to
						// whatever was beneath it instead of starting MainActivity.
						Boolean wakeup = getIntent().getBooleanExtra("wakeup", false);
						if (wakeup) {
							finish();
							overridePendingTransition(0, R.anim.slide_out_top);
						}
						else{
							Intent intent = new Intent(LoginpasswordActivity.this,
									MainActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
							finish();
						}
					}
					
				} else {
					
					// Example: after the third wrong pattern pwdcount is 2, so the warning reads
					// "还可尝试2次"; the fifth brings it to 0 and takes the else branch.
					pwdcount--;
					if (pwdcount>0) {
						toastTv.setText("密码绘制错误，还可尝试"+pwdcount+"次");
						toastTv.setTextColor(getResources().getColor(R.color.unlock_warning_text_color));

					lpwv.markError();
					}else {
						showToast("密码绘制5次错误，请重新登录");
						lpwv.markError();
						
						if (sps!=null) {
							// Each put is committed separately, writing "one" under wallet and
							// emptying walletphone before the logout.
							sps.edit().putString("wallet", "one").commit();
							sps.edit().putString("walletphone", "").commit();
						}
						
						logout(1);
					}
					
				}

				}
			});
		
		
		
		tv_forget = (TextView) findViewById(R.id.login_forget);
		tv_forget.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
					
					if (sps!=null) {
					}
					
					logout(1);
			}
		});
		
		findViewById(R.id.login_other).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					
					// Type 0 makes logout send "other" as the type, versus "forget" for type 1.
					logout(0);
						
					}
				});
	
}
	
	/**
	 * Maps each known key to a destination and returns at once; "accountDetail" and "withdraw"
	 * forward the key as an extra, the web keys go through startWebView, and any unknown key opens
	 * MainActivity just as "index" does.
	 */
	private void msgRedirectTo(String customUrlKey) {
		if ("index".equals(customUrlKey)) {
			startActivity(new Intent(LoginpasswordActivity.this, MainActivity.class));
			return;
		}
		
		if("accountDetail".equals(customUrlKey)) {
			Intent intent = new Intent(this, FundsActivity.class);
			intent.putExtra("customUrlKey", customUrlKey);
			startActivity(intent);
			return;
		}
	
		
		if("myRed".equals(customUrlKey)) {
			startWebView(Server.myHongBao());
			return;
		}
		if("huoqibao".equals(customUrlKey)) {
			startWebView(Server.myHuoqibao());
			return;
		}
		
		if("withdraw".equals(customUrlKey)) {
			Intent intent = new Intent(this, WithdrawNoteActivity.class);
			intent.putExtra("customUrlKey", customUrlKey);
			startActivity(intent);
			return;
		}
		
		if("registerList".equals(customUrlKey)) {
			startWebView(Server.salesRegisterInfo());
			return;
		}
		if("investList".equals(customUrlKey)) {
			startWebView(Server.salesCustomerInfo());
			return;
		}
		
		startActivity(new Intent(LoginpasswordActivity.this, MainActivity.class));
	}

	private void startWebView(String url) {
		Intent intent = new Intent(this, MyWebViewActivity.class);
		Bundle args = new Bundle();
		// Passes the field, not the url parameter; both come from the same key because
		// msgRedirectTo is only called with the field.
		args.putString("customUrlKey", customUrlKey);
		args.putString("webUrl", url);
		args.putBoolean("have_title", true);
		args.putBoolean("pullToRefresh", false);
		intent.putExtras(args);
		startActivity(intent);
	}

	/**
	 * The event is posted every time, but account state is cleared only if userInfo is set, so
	 * repeated calls are harmless there.
	 */
	private void logout(int type) {

		LoginInEvent loginInEvent = new LoginInEvent();
		EventBus.getDefault().post(loginInEvent);
		
		if(AccountManager.getAccountManager().userInfo!=null){
			AccountManager.getAccountManager().userInfo = null;
			AccountManager.getAccountManager().isLogin = false;
			SharedPreferenceUtil.saveString(App.mContext, "token", "");
			SharedPreferenceUtil.saveString(App.mContext, "userId", "");
		}

				// finish only marks the activity for closing, so the following startActivity still
				// runs from this context.
				finish();
				Intent intent = new Intent(mActivity, AccountActivity.class);
				intent.putExtra("startm", "msdhsdf");
				if (type==1) {
					intent.putExtra("type", "forget");
					intent.putExtra("phone", phoneNumber);
					
				}else{
					intent.putExtra("type", "other");
					intent.putExtra("phone", phoneNumber);
					
				}
				startActivity(intent);
	}
	
	private LocusPassWordViewWhite lpwv;
	private TextView tv_forget;
	TextView toastTv;
	private Toast toast;
	private AsyncImageView levelIcon;
	
	@Override
	protected void onStart() {
		super.onStart();
		isopen = true;
		View noSetPassword = findViewById(R.id.tvNoSetPassword);
		// With no pattern stored, the lock view is hidden and the prompt opens
		// SetPasswordActivity, closing this screen.
		if (lpwv.isPasswordEmpty()) {
			lpwv.setVisibility(View.GONE);
			noSetPassword.setVisibility(View.VISIBLE);
			noSetPassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LoginpasswordActivity.this, SetPasswordActivity.class);
					startActivity(intent);
					finish();
				}
			});
		} else {
			lpwv.setVisibility(View.VISIBLE);
			noSetPassword.setVisibility(View.GONE);
		}

	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		isopen = false;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			
			// Returning true consumes back, so the default finish never runs; only exit() decides.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 按两次返回退出
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次返回键退出钱罐子",
					Toast.LENGTH_LONG).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);// 2秒

		} else {
			
			// A second press while isExit is still true, within two seconds of the first, exits
			// every tracked activity.
			ActivityInstance.getInstance().exitAll();
			
		}
	}

}
