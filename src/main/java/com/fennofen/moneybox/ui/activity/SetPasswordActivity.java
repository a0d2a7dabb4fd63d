/*
 * Has the user draw a gesture pattern twice and, when the two drawings match, saves flags in the
 * "walletpassword" preferences, returns isok=true and logs an analytics event. The need field
 * tracks the step: 0 waits for the first drawing and 1 waits for the confirmation, and a mismatch
 * sends it back to 0. When launched with is_register_or_login, the back control is hidden, every
 * key is swallowed, and a match also starts MainActivity. A static instance lets outside code
 * reach methods such as pwderroe.
 */
package com.fennofen.moneybox.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.base.util.SharedPreferenceUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.way.locus.LocusPassWordViewWhite4;

public class SetPasswordActivity extends BaseActivity {

	private LocusPassWordViewWhite4 lpwv;
	private Toast toast;
	private String password;
	private TextView tv_setpwd_;
	private TextView titleView;
	/**
	 * 0 means the next drawing is the first one; 1 means it is the confirmation.
	 */
	private int need = 0;
	private SharedPreferences sp;
	private int type;
	/**
	 * Holds the live instance for getInstance; onDestroy clears it, so callers get null afterwards.
	 */
	private static SetPasswordActivity instance;
	private Boolean isModify;
	private String phoneNumber;
	private boolean needverify = true;
	private boolean is_register_or_login;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		is_register_or_login = getIntent().getBooleanExtra("is_register_or_login",
				false);
		isModify = getIntent().getBooleanExtra("isModify", false);
		phoneNumber = SharedPreferenceUtil.readString(this, "accountNumber");
		setContentView(R.layout.setpassword_activity);
		type = getIntent().getIntExtra("type", 0);

		titleView = (TextView) findViewById(R.id.tv_title_actionbar);
		titleView.setText("设置手势密码");
		// In the register or login flow the user must finish setting a pattern, so the back
		// control is hidden.
		if(is_register_or_login){
			findViewById(R.id.left_actionbar).setVisibility(View.GONE);
		}
		findViewById(R.id.left_actionbar).setOnClickListener(exitListener);
		tv_setpwd_ = (TextView) findViewById(R.id.tv_setpwd_);
		lpwv = (LocusPassWordViewWhite4) findViewById(R.id.mLocusPassWordView);
		lpwv.setOnCompleteListener(new LocusPassWordViewWhite4.OnCompleteListener() {

			@Override
			public void onComplete(String mPassword) {
				password = mPassword;
				if (need == 0) {
					// The first drawing is handed to the view so the second one can be checked
					// with verifyPassword.
					lpwv.resetPassWord(password);
					lpwv.clearPassword();
					tv_setpwd_.setText("请再次绘制解锁图案");
					need = 1;
				} else if (need == 1) {
					if (lpwv.verifyPassword(mPassword)) {
						if (isModify) {
							showToast("修改成功");
						} else {
							showToast(getString(R.string.success));
						}
						lpwv.clearPassword();
						// Records that a gesture is set and the account number it belongs to; sp
						// must already be assigned when this runs.
						sp.edit().putString("wallet", "true").commit();
						sp.edit().putString("walletphone", phoneNumber)
								.commit();
						if (is_register_or_login) {
							Intent intent = new Intent(SetPasswordActivity.this,
									MainActivity.class);
							startActivity(intent);
						}
						// closet finishes the activity with RESULT_OK after MainActivity has been
						// started.
						closet();
						// The stored setGestureFrom value chooses the analytics event; any value
						// other than "login" or "setting" logs nothing.
						String setGestureFrom = SharedPreferenceUtil.readString(SetPasswordActivity.this, "setGestureFrom");
						if("login".equals(setGestureFrom)){
							MobclickAgent.onEvent(SetPasswordActivity.this, "gesture_success_login");							
						}else if("setting".equals(setGestureFrom)){
							MobclickAgent.onEvent(SetPasswordActivity.this,"gesture_success_password_management");														
						}
					} else {
						// On a mismatch the first drawing is discarded and the flow starts over
						// from step 0.
						tv_setpwd_.setText("与上次绘制不一致，请重新绘制");
						lpwv.markError();
						password = "";
						need = 0;
					}
				}
			}
		});
		// When the view holds no pattern, the hint text is made visible.
		if (lpwv.isPasswordEmpty()) {
			needverify = false;
			tv_setpwd_.setVisibility(View.VISIBLE);
		}
		// Assigned after the listener is registered; onComplete dereferences it, so this line must
		// stay in onCreate.
		sp = getSharedPreferences("walletpassword", MODE_PRIVATE);

	}

	/**
	 * Shows the hint asking for at least four points and clears the current drawing without
	 * changing the step.
	 */
	public void pwderroe() {
		tv_setpwd_.setText("至少连接4个点，请重新绘制");
		lpwv.clearPassword();

	}

	// 取得SetPasswordActivity 的实例
	public static SetPasswordActivity getInstance() {
		return instance;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	public void closet() {
		Intent lastIntent = new Intent();
		lastIntent.putExtra("isok", true);
		setResult(RESULT_OK, lastIntent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In the register or login flow every key, back included, is consumed, so the screen
		// cannot be left before a pattern is set; otherwise only back is handled and other keys
		// return false.
		if (is_register_or_login) {
			return true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return super.onKeyDown(keyCode, event);
			} else {
				return false;
			}
		}
	}
}
