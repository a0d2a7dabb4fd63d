/*
 * Full-screen confirmation dialog with OK, cancel and close controls and a description, shared as
 * one static instance per context. After createDialog, one setDesTxt overload must attach the
 * caller's click listener, since init wires none. Dismissing empties the shared slot.
 */
package com.fennofen.moneybox.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.base.util.AndroidUtil;
import com.fennofen.moneybox.R;

public class EmailYzDialog extends Dialog {
	
	public static final int KEY_OK = 0;
	public static final int KEY_CANCEL = 1;
	
	private Button btnOK;
	private Button btnCancel;
	private TextView tv_desc;
	private ImageButton ib_close;
	
	private View.OnClickListener listener;

	private Context mContext = null;

	private static EmailYzDialog mEmailYzDialog = null;

	public EmailYzDialog(Context context) {
		super(context);
		mContext = context;
	}

	public EmailYzDialog(Context context, int them) {
		super(context, them);
		mContext = context;
	}

	/**
	 * Reuses the live instance for the same context; a new one is built after dismiss or for another context.
	 */
	public synchronized static EmailYzDialog createDialog(Context context) {
		// Reused only for the identical context object; any other context builds a new dialog in
		// the slot.
		if (mEmailYzDialog == null || mEmailYzDialog.mContext != context) {
			mEmailYzDialog = new EmailYzDialog(context, R.style.CustomUpdateDialog);
			mEmailYzDialog.setContentView(R.layout.email_yanzhen_dialog);
			mEmailYzDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			WindowManager.LayoutParams lp = mEmailYzDialog.getWindow().getAttributes();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			// 居中为X方向
			int viewWidth = width - AndroidUtil.dip2px(context, 40);
			lp.x = 0;
			// 居中为Y方向
			lp.y = 0;
			// Unlike the download dialog, the window fills the screen in both directions, so the
			// layout decides where the content sits.
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			mEmailYzDialog.getWindow().setAttributes(lp);
			mEmailYzDialog.setCanceledOnTouchOutside(false);
			mEmailYzDialog.init();
		}
		return mEmailYzDialog;
	}

	private void init() {
		btnOK = (Button) findViewById(R.id.dialog_button_ok);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		btnCancel = (Button) findViewById(R.id.dialog_button_cancel);
		ib_close = (ImageButton) findViewById(R.id.ib_close);
	}
	
	/**
	 * One listener serves all three controls, so it must tell them apart by view id; the labels
	 * and description keep the layout's text.
	 */
	public void setDesTxt(View.OnClickListener listener){
		this.listener = listener;
		btnCancel.setOnClickListener(listener);
		btnOK.setOnClickListener(listener);
		ib_close.setOnClickListener(listener);
	}
	/**
	 * The ints are string resource ids for the description, the cancel label and the OK label; the
	 * close button is hidden, leaving OK, cancel and back as the ways out.
	 */
	public void setDesTxt(View.OnClickListener listener, int rdes, int rcancel, int rok){
		this.listener = listener;
		btnCancel.setOnClickListener(listener);
		btnOK.setOnClickListener(listener);
		ib_close.setOnClickListener(listener);
		btnCancel.setText(rcancel);
		btnOK.setText(rok);
		tv_desc.setText(rdes);
		ib_close.setVisibility(View.GONE);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		destory();
	}

	/**
	 * Clears the slot whichever dialog it holds, so the next createDialog always builds a fresh
	 * one.
	 */
	private synchronized void destory() {
		mEmailYzDialog = null;
	}
}
