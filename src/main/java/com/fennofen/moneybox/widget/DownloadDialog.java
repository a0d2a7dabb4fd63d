/*
 * Download progress dialog with a progress bar, a status line and a cancel button, shared as one
 * static instance per context. Callers get it from createDialog, then push progress and text; the
 * cancel button and the back key both report code 1 to the UpdateNoticeDialog.OnKeyClickListener.
 * Dismissing frees the shared slot so the next createDialog builds a new dialog.
 */
package com.fennofen.moneybox.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.util.AndroidUtil;
import com.fennofen.moneybox.R;

public class DownloadDialog extends Dialog implements View.OnClickListener{
	
	private Button btnCancel;

	/**
	 * Guarded by the class lock: createDialog is static synchronized, and destory synchronizes on
	 * DownloadDialog.class.
	 */
	private static DownloadDialog mDownloadDialog = null;

	private Context mContext;

	private UpdateNoticeDialog.OnKeyClickListener mOnKeyCancelListener;
	
	private ProgressBar mProgress;
	private TextView mProgressText;

	public DownloadDialog(Context context) {
		super(context);
	}

	public DownloadDialog(Context context, int them) {
		super(context, them);
	}

	/**
	 * Returns the live instance if it was built for the same context; a fresh dialog is built
	 * after the previous one was dismissed or when the context differs.
	 */
	public synchronized static DownloadDialog createDialog(Context context) {
		// Contexts are compared by identity, so each Activity gets its own dialog, and a different
		// context replaces the one in the slot.
		if (mDownloadDialog == null || mDownloadDialog.mContext != context) {
			mDownloadDialog = new DownloadDialog(context, R.style.CustomUpdateDialog);
			mDownloadDialog.mContext = context;
			mDownloadDialog.setContentView(R.layout.download_dialog);
			mDownloadDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			WindowManager.LayoutParams lp = mDownloadDialog.getWindow().getAttributes();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			// 居中为X方向
			int viewWidth = width - AndroidUtil.dip2px(context, 40);
			lp.x = 0;
			// 居中为Y方向
			lp.y = 0;
			lp.width = viewWidth;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mDownloadDialog.getWindow().setAttributes(lp);
			mDownloadDialog.setCanceledOnTouchOutside(false);
			mDownloadDialog.init();
			
		}
		return mDownloadDialog;
	}

	/**
	 * Must run after setContentView, since the view lookups search the content set there.
	 */
	private void init() {
		
		mProgress = (ProgressBar) findViewById(R.id.update_progress);
		mProgressText = (TextView)findViewById(R.id.update_progress_text);
		btnCancel = (Button) findViewById(R.id.dialog_button_cancel);
		btnCancel.setOnClickListener(this);
		
	}
	
	public void setProgress(int progress){
		mProgress.setProgress(progress);
	}
	
	public void setText(String txt){
		mProgressText.setText(txt);
	}
	
	public void setKeyClickListener(UpdateNoticeDialog.OnKeyClickListener onKeyClickListener){
		mOnKeyCancelListener = onKeyClickListener;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		destory();
	}
	
	/**
	 * The identity check stops the dismiss of an older, replaced dialog from clearing the slot
	 * that now holds a newer one.
	 */
	private void destory(){
		synchronized (DownloadDialog.class) {
			if (mDownloadDialog == this) {
				mDownloadDialog = null;
			}
		}
	}

	/**
	 * Cancel does not dismiss here; the listener receives 1 and decides what happens.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_button_cancel:
			if (mOnKeyCancelListener != null) {
				mOnKeyCancelListener.onKeyClickListener(1);
			}
			break;
		}
	}

	/**
	 * The back key also reports 1, then default back handling proceeds.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mOnKeyCancelListener != null) {
				mOnKeyCancelListener.onKeyClickListener(1);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
