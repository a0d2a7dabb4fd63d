/*
 * Shows a full-width, untitled dialog that asks the user to add a WeChat account. The constructor
 * builds the dialog and wires both buttons; show() only displays it. The confirm button copies the
 * wechat string to the system clipboard, opens WeChat's launcher activity in a new task and
 * records an analytics event. The cancel button only dismisses the dialog.
 */
package com.fennofen.moneybox.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fennofen.moneybox.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 提示加微信号
 * 
 */
public class Tipc {
	
	// 提示对话框
	private Dialog mDialog;
	
	// 弹框取消
	private TextView tv_cal;
	
	// 复制微信号并拉起微信
	private TextView tv_con;
	
	// 微信号码
	private String wechat;
	
	// activity对象
	private Activity context;
	
	/**
	 * @param activity 上下文
	 * @param wechat   微信号码
	 */
	public Tipc(Activity activity, String wechat) {
		this.wechat = wechat;
		this.context = activity;
		mDialog = new Dialog(context, R.style.dialog);
		Window window = mDialog.getWindow();
		android.view.WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = 0;
		window.setAttributes(wl);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// MATCH_PARENT width with WRAP_CONTENT height makes the dialog span the screen width,
		// while its height follows the tip_weixin layout.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// requestWindowFeature has to run before setContentView, because Android rejects feature
		// requests once content is set.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.tip_weixin);
		mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		mDialog.setCanceledOnTouchOutside(false);
		// The back key still closes the dialog, but touches outside it do not.
		mDialog.setCancelable(true);
		
		tv_cal = (TextView) mDialog.findViewById(R.id.tv_tip_cal);
		tv_con = (TextView) mDialog.findViewById(R.id.tv_tip_con);
		
		tv_cal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays unclickable after this, so a Tipc that has been dismissed will
				// not respond to it if shown again. Build a new instance to show the tip again.
				tv_cal.setClickable(false);
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		});
		tv_con.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_con.setClickable(false);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// 强转成系统剪贴板对象
				ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				// 将被复制的内容属性和内容 生成 剪贴板 对象
				ClipData myClip = ClipData.newPlainText("text", Tipc.this.wechat);
				// 将剪贴板对象  作为当前系统 全局 剪贴板 内容  
				cm.setPrimaryClip(myClip);
				Intent intent = new Intent();
				ComponentName cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// FLAG_ACTIVITY_NEW_TASK lets the activity start from this Activity context in its
				// own task instead of on top of this app's stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setComponent(cmp);
				context.startActivity(intent);
				// The event is recorded only after startActivity returns, so it counts launches
				// rather than taps.
				MobclickAgent.onEvent(context, "left_info_follow_wechat");
			}
		});
	}

	public void show() {
		mDialog.show();
	}
}
