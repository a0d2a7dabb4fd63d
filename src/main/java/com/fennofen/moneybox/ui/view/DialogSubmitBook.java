/*
 * A fixed-text confirm dialog that cannot be dismissed by touching outside. Both buttons share one
 * caller-supplied listener.
 */
package com.fennofen.moneybox.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fennofen.moneybox.R;

/**
 * 询问是否同步本地通讯录。取消（tv_tip_cal）和确定（tv_tip_con）都交给 listener，由调用方关闭对话框
 */
public class DialogSubmitBook extends Dialog {

	public DialogSubmitBook(Context context, View.OnClickListener listener) {
		super(context, R.style.dialog);
		// The no-title feature has to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_tip_confirm);
		setCanceledOnTouchOutside(false);
		((TextView) findViewById(R.id.tv_tip_msg)).setText("还没有通讯录好友，是否同步手机通讯录？");
		// Both buttons get the same listener, so the caller tells them apart by view id.
		findViewById(R.id.tv_tip_cal).setOnClickListener(listener);
		findViewById(R.id.tv_tip_con).setOnClickListener(listener);
	}
}
