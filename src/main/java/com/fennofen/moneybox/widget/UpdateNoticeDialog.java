/*
 * Shows a centered, modal prompt with a description text and OK and cancel buttons, kept as one
 * shared instance per Context. createDialog builds and sizes the dialog the first time, or when it
 * is given a different Context, then wires the buttons in init; callers then set the text and a
 * listener on the returned instance. Neither button closes the dialog by itself: both buttons, and
 * the back key, only report KEY_OK or KEY_CANCEL to the listener, which decides what happens next.
 * Dismissing clears the shared instance, so the next createDialog builds a fresh dialog.
 */
package com.fennofen.moneybox.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.base.util.AndroidUtil;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;

/**
 * 升级对话框
 */
public class UpdateNoticeDialog  extends Dialog implements View.OnClickListener{

	/**
	 * Shared instance; dismiss clears it, and createDialog replaces it when called with another
	 * Context.
	 */
	private static UpdateNoticeDialog mUpdateNoticeDialog = null;

	public final static int KEY_OK = 0;
	public final static int KEY_CANCEL = 1;

	private Button btnOK, btnCancel;

	private TextView decTxt;

	private OnKeyClickListener mOnKeyCancelListener;

	private Context mContext;

	public synchronized static UpdateNoticeDialog createDialog(Context context) {
		// This is a reference comparison, so a different Context object always builds a new
		// dialog.
		if (mUpdateNoticeDialog == null || mUpdateNoticeDialog.mContext != context) {
			mUpdateNoticeDialog = new UpdateNoticeDialog(context, R.style.CustomUpdateDialog);
			mUpdateNoticeDialog.mContext = context;
			mUpdateNoticeDialog.setContentView(R.layout.update_notice_dialog);
			mUpdateNoticeDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

			WindowManager.LayoutParams lp = mUpdateNoticeDialog.getWindow().getAttributes();
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			// The window width is the display width minus dip2px(40): if that gives 120 px, a 1080
			// px display yields 960 px, leaving a margin on both sides.
			int width = wm.getDefaultDisplay().getWidth();
			int viewWidth = width - AndroidUtil.dip2px(context, 40.0F);
			lp.x = 0;
			lp.y = 0;
			lp.width = viewWidth;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			mUpdateNoticeDialog.getWindow().setAttributes(lp);

			mUpdateNoticeDialog.setCanceledOnTouchOutside(false);
			// init must follow setContentView, because its lookups search the inflated layout.
			mUpdateNoticeDialog.init();
		}
		return mUpdateNoticeDialog;
	}
	
	
	public UpdateNoticeDialog(Context context) {
		super(context);
	}

	public UpdateNoticeDialog(Context context, int theme) {
		super(context, theme);
	}

	private void init() {
		btnOK = (Button) findViewById(R.id.dialog_button_ok);
		btnCancel = (Button) findViewById(R.id.dialog_button_cancel);
		decTxt = (TextView)findViewById(R.id.dec_txt);
		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	/**
	 * Null or empty text, as judged by StringUtil.isEmpty, keeps whatever text the layout already
	 * shows.
	 */
	public void setDesTxt(String des) {
		if(!StringUtil.isEmpty(des)) {
			decTxt.setText(des);
		}
	}

	public void setKeyClickListener(OnKeyClickListener listener) {
		mOnKeyCancelListener = listener;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		destory();
	}

	private synchronized void destory() {
		mUpdateNoticeDialog = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_button_ok:
			if (mOnKeyCancelListener != null) {
				mOnKeyCancelListener.onKeyClickListener(KEY_OK);
			}
			break;
		case R.id.dialog_button_cancel:
			if (mOnKeyCancelListener != null) {
				mOnKeyCancelListener.onKeyClickListener(KEY_CANCEL);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		// Returning true consumes back, so the dialog is not cancelled; the listener gets
		// KEY_CANCEL, the same as for the cancel button.
		case KeyEvent.KEYCODE_BACK:
			if (mOnKeyCancelListener != null) {
				mOnKeyCancelListener.onKeyClickListener(KEY_CANCEL);
			}
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public interface OnKeyClickListener {
		public void onKeyClickListener(int key);
	}
	
	
	
}
