/*
 * Password-management screen that sends the user to the gesture-password, login-password and
 * transaction-password flows, based on account state from AccountManager and shared preferences.
 * Each time the screen comes back, onResume recomputes the wallet flag and the row labels, and the
 * click handlers read them. Changing the gesture password first requires the login password: the
 * Tipc dialog posts it to the server, and its callback sends message codes to the handler. The
 * handler shows a status dialog and, on success, opens SetPasswordActivity after a delay, using a
 * second message. The type and dialog fields are shared between Tipc, stuatusDialog and the
 * handler.
 */
package com.fennofen.moneybox.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.SharedPreferenceUtil;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.event.IsShowLockEvent;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;
import com.fennofen.moneybox.ui.dummy.AccountActivity;
import com.fennofen.moneybox.util.AccountManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 密码管理设置页
 */
public class SettingActivity extends NetworkBaseActivity {
	private LinearLayout layout_find_zhifu_pass;
	/**
	 * Opened on the "walletpassword" preferences file only in onResume, and only when the user is
	 * logged in with a non-empty stored account number.
	 */
	private SharedPreferences sps;
    /**
     * Holds the most recently created instance: set in onContentCreate and returned by getInstance.
     */
    private static SettingActivity instance;
    private TextView showname;
    private LinearLayout gesture_password;
    private  TextView gesture_password_tv;
	/**
	 * Holds "true" only when the stored gesture password belongs to the account number now stored,
	 * otherwise "false". It is set by onResume and by onActivityResult.
	 */
	private  String wallet;

	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_setting;
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleIcon(R.drawable.actionbar_back);
		setTitleText("\u5bc6\u7801\u7ba1\u7406");
		enableBack(true);
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View content) {
		super.onContentCreate(savedInstanceState, content);
		initTitle();
		instance=this;
		showname=(TextView) findViewById(R.id.showname);
		layout_find_zhifu_pass = (LinearLayout) findViewById(R.id.layout_find_zhifu_pass);
		gesture_password=(LinearLayout)findViewById(R.id.gesture_password);
		 gesture_password_tv=(TextView) findViewById(R.id.gesture_password_tv);
		//手势密码设置或修改
		gesture_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
 				// wallet is recomputed in onResume for the account now logged in; when it is not
 				// "true" the else branch runs. Both branches open the login-password
 				// check with type 1. Only the first-time branch records the analytics event and
 				// "setGestureFrom".
 				if ("true".equals(wallet)){//修改和之前一样
 					type = 1;
 					new Tipc().show();
 				} else {//设置手势密码
 					type = 1;
					new Tipc().show();
					MobclickAgent.onEvent(SettingActivity.this,
							"gesture_start_password_management");
					SharedPreferenceUtil.saveString(SettingActivity.this,
							"setGestureFrom", "setting");
				}
			}
		});
        //修改登陆密码
		findViewById(R.id.layout_setting_load_pass).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Logged-out users get a prompt instead of the modify screen, and its
						// confirm button opens AccountActivity.
						if (AccountManager.getAccountManager().isLogin) {
							Intent	intent = new Intent(SettingActivity.this,
									ModifyLoadPsdActivity.class);
						   startActivity(intent);
						} else {
							loadDialog("\u63d0\u793a", "\u8bf7\u60a8\u5148\u767b\u5f55\uff01");
						}
							
					}
				});
		// 设置或修改交易密码
		findViewById(R.id.layout_setting_zhifu_pass).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A null userInfo is handled like "no payment password yet", so the
						// first-time setup screen opens and the analytics event and
						// "setPayPwdFrom" marker are recorded.
						if (AccountManager.getAccountManager().userInfo != null && AccountManager.getAccountManager().userInfo.setPayPwd) {
							Intent intent = new Intent(SettingActivity.this,
									ModifyPayPsdActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(SettingActivity.this,
									SettingTransPasswordActivity.class);
							startActivity(intent);
							MobclickAgent.onEvent(SettingActivity.this,
									"paypwd_start_password_management");
							SharedPreferenceUtil.saveString(SettingActivity.this,
									"setPayPwdFrom", "setting");
						}
					}
				});

		// The find-password row is made visible only once a payment password is known to exist,
		// but the click still checks again and falls back to the setup screen.
		layout_find_zhifu_pass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AccountManager.getAccountManager().userInfo != null && AccountManager.getAccountManager().userInfo.setPayPwd) {
					Intent intent = new Intent(SettingActivity.this,
							FindTransPsdActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(SettingActivity.this,
							SettingTransPasswordActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Neither requestCode nor resultCode is checked: any returning intent with "isok" true
		// marks the gesture password as set. Android calls onResume after this, and onResume
		// recomputes wallet from preferences.
		if(data!=null){
			boolean	isok=data.getBooleanExtra("isok", false);
			if(isok){
				wallet="true";
				gesture_password.setVisibility(View.VISIBLE);
			}
		}
	 }
	 
	    /**
	     * Returns the instance last created through onContentCreate, or null if none has been
	     * created yet.
	     */
	    public static SettingActivity getInstance(){
		    return instance;
	    }
	@Override
	protected void onResume() {
		super.onResume();
		// 是否设置了交易密码
		if (AccountManager.getAccountManager().userInfo != null && AccountManager.getAccountManager().userInfo.setPayPwd) {
			// Only ever switches to the "modify" label and shows the find row. Handler case 4 is
			// what switches them back.
			showname.setText("\u4fee\u6539\u4ea4\u6613\u5bc6\u7801");
			layout_find_zhifu_pass.setVisibility(View.VISIBLE);
		}
		String phoneNumber=SharedPreferenceUtil.readString(this, "accountNumber");
		// Defaults to "false" before the checks, so a logged-out user or an empty account number
		// gets the "set gesture password" label.
		wallet = "false";
		if(AccountManager.getAccountManager().isLogin && !phoneNumber.isEmpty()){
			sps = getSharedPreferences("walletpassword", Context.MODE_PRIVATE);
			 wallet=sps.getString("wallet", "false");
			 String walletphone = sps.getString("walletphone", "");
			 // Example: preferences hold wallet "true" with walletphone A, but the current account
			 // number is B; wallet becomes "false", so a gesture password saved for another
			 // account is not treated as set.
			 if("".equals(walletphone) || !walletphone.equals(phoneNumber)){
				 wallet = "false";
			 }
		}
		 if("true".equals(wallet)){
			gesture_password_tv.setText("\u4fee\u6539\u624b\u52bf\u5bc6\u7801");
		}else {
			gesture_password_tv.setText("\u8bbe\u7f6e\u624b\u52bf\u5bc6\u7801");
		}
		
	}

	/**
	 * A true flag applies the same "modify" labels as onResume; a false flag changes nothing.
	 */
	public void onEventMainThread(IsShowLockEvent event) {
		boolean isshow = event.getIsShow();
		if (isshow) {
			showname.setText("\u4fee\u6539\u4ea4\u6613\u5bc6\u7801");
			layout_find_zhifu_pass.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Builds a title-and-icon status dialog and stores it in the dialog field, so that handler
	 * cases 0 and 1 can dismiss it later. Each call replaces the previous reference.
	 */
	private void stuatusDialog(String title, int img_id) {
		LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout imgEntryView = (RelativeLayout) inflater.inflate(
				R.layout.sucess_fail_dialog, null).findViewById(R.id.relative_layout); // 加载自定义的布局文件
		TextView titleview = (TextView) imgEntryView.findViewById(R.id.titlestr);
		ImageView imageView = (ImageView) imgEntryView
				.findViewById(R.id.title_icon);
		titleview.setText(title);
		imageView.setImageResource(img_id);
		dialog = new Dialog(SettingActivity.this,
				R.style.activitydialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(imgEntryView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.show();
	}
	/**
	 * The dialog built here is a local variable, not the shared field, so the handler's delayed
	 * dismissals never touch it.
	 */
	private void loadDialog(String title,String message) {
		LayoutInflater factory = LayoutInflater.from(SettingActivity.this);
		View f = factory.inflate(R.layout.dialog_nomoneydialog, null);
		LinearLayout bgview = (LinearLayout) f.findViewById(R.id.set_raltive);
		final Button cancel = (Button) f.findViewById(R.id.cancel);
		cancel.setText("\u53d6\u6d88");
		final Button set = (Button) f.findViewById(R.id.set);
		set.setText("\u767b\u5f55");
		TextView title1 = (TextView) f.findViewById(R.id.title);
		TextView message1 = (TextView) f.findViewById(R.id.message);
		title1.setText(title);
		message1.setText(message);
		final Dialog dialog = new Dialog(SettingActivity.this,R.style.activitydialog);
		dialog.setContentView(bgview, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		dialog.show();
		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(SettingActivity.this,AccountActivity.class));
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * Message codes: 2 means the password was wrong, so it shows a failure dialog and chains code
	 * 1 to close it after 1.5 s. 3 means the password was verified, so it shows a success dialog
	 * and chains code 0. 4 and 6 reveal the content and set the transaction-password labels.
	 */
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The 1500 ms delay keeps the status dialog on screen before it is dismissed.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                    		dialog.dismiss();
                    		if(type==1){//设置手势密码
								Intent	intent = new Intent(SettingActivity.this,
										SetPasswordActivity.class);
								// Both gesture-click branches set type to 1, so first-time setup
								// also arrives here with isModify true.
								Boolean isModify = true;
								Bundle bundle = new Bundle();
								bundle.putBoolean("isModify",isModify);
								intent.putExtras(bundle);
				            	// The result comes back through onActivityResult, which reads only
				            	// the "isok" extra.
				            	startActivityForResult(intent, 3);

                    		}
                        }
                    },1500);
                  
                    break;
                case 1:
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    },1500);
                    break;
                case 2:
                	//密码错误
                	stuatusDialog("\u5bc6\u7801\u9519\u8bef", R.drawable.show_fail);
                	handler.sendEmptyMessage(1);
                    break;
                case 3:
                    // The title chosen depends on type, so type must already be set by the click
                    // that opened the Tipc dialog.
                    if(type==1){
                    	stuatusDialog("\u8ba4\u8bc1\u6210\u529f", R.drawable.bind);
                    }else{
                    	stuatusDialog("\u4fee\u6539\u6210\u529f", R.drawable.bind);
                    }    
                    handler.sendEmptyMessage(0);
                    break;
                case 4:
                    showContent();
                    showname.setText("\u8bbe\u7f6e\u4ea4\u6613\u5bc6\u7801");
                    layout_find_zhifu_pass.setVisibility(View.GONE);
                    break;
                case 6:
                    // 加载完显示内容
                    showContent();
                    	showname.setText("\u4fee\u6539\u4ea4\u6613\u5bc6\u7801");
                    	layout_find_zhifu_pass.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    /**
     * Chooses what happens after a successful login-password check. Only the gesture row's click
     * handler assigns it.
     */
    private int type;
    /**
     * The most recent status dialog from stuatusDialog, which handler cases 0 and 1 dismiss.
     */
    private Dialog dialog;
    /**
     * Login-password prompt dialog. Each gesture-row click creates a new instance; the constructor
     * binds the views and listeners, and show() must be called to display it.
     */
    public class Tipc{
        protected static final String TAG = "SettingActivity.Tipc";
        /**
         * Created as a field initializer, so it exists before the constructor body configures its
         * window and content.
         */
        private Dialog mDialog =  new Dialog(SettingActivity.this, R.style.dialog);
        private Button tv_cal;
        private Button tv_con;
        private TextView tv_title;
        private EditText tv_pwd;
        private ProgressBar progressBar;
        private String pwd;
        public Tipc(){
            //设置dialog的位置
            Window window = mDialog.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            wl.y = 0;
            window.setAttributes(wl);
            //清除窗口相关信息
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            //设置dialog宽度
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
            //无标题
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //设置屏幕样式
            mDialog.setContentView(R.layout.tipc);
            //设置透明度为0，即背景完全透明
            mDialog.setFeatureDrawableAlpha(0, 0);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(true);
            tv_cal = (Button) mDialog.findViewById(R.id.tv_tip_cal);
            tv_con = (Button) mDialog.findViewById(R.id.tv_tip_con);
            tv_title = (TextView) mDialog.findViewById(R.id.tip_title);
            tv_pwd = (EditText) mDialog.findViewById(R.id.tip_password);
            progressBar = (ProgressBar) mDialog.findViewById(R.id.progressBar);

            // 请求获取焦点，打开软键盘
            tv_pwd.requestFocus();
            // Deferred by 500 ms so the keyboard toggle runs after show() has put the dialog on
            // screen.
            tv_pwd.postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) tv_pwd.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 500);

            // Shows the stored account number, formatted by StringUtil.formatPhone, as the
            // prompt's title.
            tv_title.setText( StringUtil.formatPhone(SharedPreferenceUtil.readString(SettingActivity.this,"accountNumber")));

            tv_cal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mDialog != null){
                        mDialog.dismiss();
                    }
                }
            });
            tv_con.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled so a second tap cannot send a duplicate request. It is enabled
                    // again on empty input or a network error; on a server response the dialog is
                    // dismissed instead.
                    tv_con.setClickable(false);
                    pwd = tv_pwd.getText().toString();
                    if(pwd ==null || "".equals(pwd)){
                    	SettingActivity.this.showToast("\u8bf7\u8f93\u5165\u767b\u5f55\u5bc6\u7801");
                    	tv_pwd.setFocusable(true);
                        tv_con.setClickable(true);
                    }else{
	                    verifyLoginPassword(pwd); 
                    }
                }
            });
        }
        /**
         * Posts the password as "loginPwd" to Server.verifyLoginPwd() and shows the progress bar
         * until a callback arrives. A network error keeps the dialog open and hands the code and
         * message to haveError.
         */
        public void verifyLoginPassword(final String password) { 
        	 progressBar.setVisibility(View.VISIBLE);
    		VolleyCallback callback = new VolleyCallback() {
    			
    			@Override
    			public void onResponse(JSONObject json) {
    				progressBar.setVisibility(View.GONE);
    				// Only the exact string "true" counts as success. A missing "result" key or
    				// any other value takes the wrong-password path.
    				String ret = json.getString("result");
    				if ("true".equals(ret)) {
						if(mDialog != null){
							mDialog.dismiss();
						}	
    				   handler.sendEmptyMessage(3);
    				} else {
    					if(mDialog != null){
    						mDialog.dismiss();
    					}
    					handler.sendEmptyMessage(2);
    				}
    			}
    			
    			@Override
    			public void  onError(int errorCode, String errorMessage) {
    				tv_con.setClickable(true);
    				progressBar.setVisibility(View.GONE);
    				haveError(errorCode, errorMessage);
    			}
    			
    		};
    		
    		HashMap<String, String> params = new HashMap<String, String>();
    		params.put("loginPwd", password);
    		
    		VolleyHelper.getDefault().addRequestQueue(Server.verifyLoginPwd(), callback, params);
    	}
        public void show(){
            mDialog.show();
        }
    }

}
