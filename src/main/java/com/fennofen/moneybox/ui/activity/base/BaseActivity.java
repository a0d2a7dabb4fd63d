/*
 * Base for the app's activities. It registers each instance with ActivityInstance, reports resume
 * and pause to MobclickAgent, and offers toast helpers plus shared error and logout handling. It
 * also locks the app behind LoginpasswordActivity in two ways. onStop records when the app left
 * the foreground, and onResume reopens the password screen after more than 60 seconds away; a
 * receiver for ACTION_USER_PRESENT does the same at once. Both paths need a logged-in user whose
 * "walletpassword" preferences hold wallet "true" for the phone number stored as "accountNumber",
 * and the static LoginpasswordActivity.isopen flag stops a second copy from being started.
 */
package com.fennofen.moneybox.ui.activity.base;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Toast;

import com.base.app.App;
import com.base.util.SharedPreferenceUtil;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.event.LoginInEvent;
import com.fennofen.moneybox.ui.activity.ActivityInstance;
import com.fennofen.moneybox.ui.activity.LoginpasswordActivity;
import com.fennofen.moneybox.ui.dummy.AccountActivity;
import com.fennofen.moneybox.util.AccountManager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 所有需要使用toolbar的activity类都需要继承这个类
 */
public class BaseActivity extends ActionBarActivity {
	/**
	 * Lets anonymous listeners and handlers reach this activity without an outer-class reference.
	 */
	public BaseActivity mActivity = this;
	private DialogFragment tokenDialog;
    /**
     * isActive becomes false only when onStop finds the app in the background, and systime is set
     * at that same moment; onResume uses both for the relock check.
     */
    private  boolean isActive = true;
    private long systime = 0;
	/**
	 * ToolBar左上角点击事件，直接销毁当前页面
	 */
	public View.OnClickListener exitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mActivity.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The receiver registered here is unregistered in onDestroy, so each live activity holds
        // its own receiver for its whole lifetime.
        registBrocast();
        ActivityInstance.getInstance().activityCreate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);


        // The lock check runs only on a return from the background. isActive is reset first so
        // that a later resume with no background stop in between skips the check.
        if(!isActive){

            isActive = true;
            //屏幕关闭时间，所以判断是否已经按下了钱包密码输入框
            String phoneNumber = SharedPreferenceUtil.readString(this,
                    "accountNumber");
            if (AccountManager.getAccountManager().isLogin) {
                if (!phoneNumber.isEmpty()) {
                    SharedPreferences sps = getSharedPreferences("walletpassword",
                            Context.MODE_PRIVATE);
                    String wallet = sps.getString("wallet", "false");
                    String walletphone = sps.getString("walletphone", "");
                    // A wallet flag saved for a missing or different phone number counts as off;
                    // for example, walletphone "" forces wallet to "false".
                    if ("".equals(walletphone) || !walletphone.equals(phoneNumber))
                        wallet = "false";
                    if ("true".equals(wallet)) {
                        if (!LoginpasswordActivity.isopen) {
                            long newtime = System.currentTimeMillis();
                            // Example: stopped at systime 1,000,000 ms and resumed at 1,070,000
                            // gives 70,000 > 60,000, so the password screen opens; resumed at
                            // 1,030,000 gives 30,000, so it does not.
                            if(newtime - systime>60000) {
                                // The flag is set before starting the activity, so another
                                // resuming activity or the unlock receiver sees it and starts no
                                // duplicate.
                                LoginpasswordActivity.isopen = true;
                                Intent mainIntent = new Intent(this,
                                        LoginpasswordActivity.class);
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(mainIntent);
                            }
                        }
                    }
                }
            }

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Switching between the app's own screens keeps a process of this package in the
		// foreground, so isActive stays true and the relock check is not armed.
		if (!isAppOnForeground()) {
            isActive = false;
            systime = System.currentTimeMillis();
		}else {
            isActive = true;
        }

    }


	@Override
	protected void onDestroy() {
		super.onDestroy();
        // This undoes both registrations made in onCreate, including the receiver registered in
        // registBrocast.
        ActivityInstance.getInstance().activityDestory(this);
        unregisterReceiver(myBraodcast);
	}



	/**
	 * 获取当前app是否在前台
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list is treated as background.
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

			// A process counts only if its name equals the package name and its importance is
			// IMPORTANCE_FOREGROUND.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 显示提示
	 */
	public void showToast(int messageId) {
		Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示提示
	 */
	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Posting through runOnUiThread lets the safeToast variants be called from background threads.
	 */
	public void safeToast(final int messageId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, messageId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void safeToast(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

    /**
     * 退出登录的处理
     */
    public void handlerLogout() {
        // The logout event is posted on every call, but the session fields and the saved token and
        // userId are cleared only while userInfo is non-null.
        LoginInEvent loginInEvevt = new LoginInEvent();
        loginInEvevt.loginOrLogout = false;
        EventBus.getDefault().post(loginInEvevt);
        if (AccountManager.getAccountManager().userInfo != null) {
            AccountManager.getAccountManager().userInfo = null;
            AccountManager.getAccountManager().isLogin = false;
            SharedPreferenceUtil.saveString(App.mContext, "token", "");
            SharedPreferenceUtil.saveString(App.mContext, "userId", "");
        }
    }

    /**
	 * 处理错误信息
	 */
	public void haveError(int errorCode, String errorMessage) {
		// Codes 4101, 4097 and 4098 show fixed string resources. Code 999 shows the server message
		// if there is one, logs out and opens AccountActivity. Code 4099 and any other code show
		// only a non-empty message.
		switch (errorCode) {
		case 4101:
			showToast(R.string.none_network_error);
			break;
		case 999:
			if (!StringUtil.isEmpty(errorMessage)) {
                showToast(errorMessage);
            }
            handlerLogout();
			mActivity.startActivity(new Intent(mActivity, AccountActivity.class));
			break;
		case 4097:
			showToast(R.string.volley_error);
			break;
		case 4098:
			showToast(R.string.json_error);
			break;

		case 4099:
			if (!StringUtil.isEmpty(errorMessage)) {
				showToast(errorMessage);
			}
			break;
	
		default:
			if (!StringUtil.isEmpty(errorMessage)) {
				showToast(errorMessage);
				break;
			}
			
		}
	}

	@SuppressWarnings("unused")
	private String getActivityName() {
		// The name is cut from the default toString form, for example "com.app.FooActivity@1a2b"
		// gives "FooActivity".
		String contextString = this.toString();
		return contextString.substring(contextString.lastIndexOf(".") + 1,
				contextString.indexOf("@"));
	}

    private BroadcastReceiver myBraodcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent mintent) {

            // The unlock path runs only while the app is foreground and not waiting on onResume's
            // check. It adds the "wakeup" extra and applies no 60-second delay.
            if (isAppOnForeground() && isActive) {
                //屏幕关闭时间，所以判断是否已经按下了钱包密码输入框
                String phoneNumber = SharedPreferenceUtil.readString(BaseActivity.this,
                        "accountNumber");
                if (AccountManager.getAccountManager().isLogin) {
                    if (!phoneNumber.isEmpty()) {
                        SharedPreferences sps = context.getSharedPreferences("walletpassword",
                                Context.MODE_PRIVATE);
                        String wallet = sps.getString("wallet", "false");
                        String walletphone = sps.getString("walletphone", "");
                        if ("".equals(walletphone) || !walletphone.equals(phoneNumber))
                            wallet = "false";
                        if ("true".equals(wallet)) {
                            if (!LoginpasswordActivity.isopen) {
                                Intent mainIntent = new Intent(context,
                                        LoginpasswordActivity.class);
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mainIntent.putExtra("wakeup", true);
                                LoginpasswordActivity.isopen = true;
                                context.startActivity(mainIntent);
                            }
                        }
                    }
                }
            }
        }
    };

    private void registBrocast() {
        // ACTION_USER_PRESENT is broadcast after the user unlocks the device, which is what
        // triggers the immediate lock screen.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(myBraodcast, filter);
    }
}
