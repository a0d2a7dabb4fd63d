/*
 * Runs a full-screen dialog for entering a verification code tied to an amount and a phone number,
 * kept as one static instance per Context. After createDialog, callers must call setDesTxt, which
 * fills in the texts and stores the listener that the button handlers call. The code button shows
 * a progress bar, disables itself and forwards the click. The caller then calls satarTime to hide
 * the bar and run a 60 second countdown on an AsyncTask, or calls setEnabled to restore the
 * button. OK passes the typed code to the listener as the view's tag and closes the dialog, cancel
 * just closes it, and dismiss clears the static instance.
 */
package com.fennofen.moneybox.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.util.AndroidUtil;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;

/**
 * 输入验证码的Dialog
 * 
 */
public class ChargeCodeDialog extends Dialog implements View.OnClickListener {
	public static final int KEY_OK = 0;
	public static final int KEY_CANCEL = 1;

	private Context mContext = null;
	private static ChargeCodeDialog mChargeCodeDialog = null;
	android.view.View.OnClickListener listener;

	private Button btnOK;
	private Button btnCancel;
	private Button dialog_button_code;
	private TextView tv_desc, tv_title;
	private EditText et_auto_code;
	private ProgressBar my_progressbar;
	/**
	 * Seconds left in the countdown; the background loop decrements it and the UI thread reads it.
	 */
	private int time;

	public ChargeCodeDialog(Context context) {
		super(context);
		mContext = context;
	}

	public ChargeCodeDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	/**
	 * 单例模式
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized ChargeCodeDialog createDialog(Context context) {
		// The constructors already store mContext, so this Context comparison works with no
		// separate assignment.
		if (mChargeCodeDialog == null || mChargeCodeDialog.mContext != context) {
			mChargeCodeDialog = new ChargeCodeDialog(context,
					R.style.CustomUpdateDialog);
			mChargeCodeDialog.setContentView(R.layout.charge_code_dialog);
			mChargeCodeDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

			// 获取对话框的布局
			WindowManager.LayoutParams lp = mChargeCodeDialog.getWindow()
					.getAttributes();
			// 获取屏幕尺寸
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();

			int viewWidth = width - AndroidUtil.dip2px(context, 40);
			lp.x = 0;
			lp.y = 0;
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			mChargeCodeDialog.getWindow().setAttributes(lp);

			mChargeCodeDialog.setCanceledOnTouchOutside(false);
			mChargeCodeDialog.init();
		}

		return mChargeCodeDialog;
	}

	private void init() {
		btnOK = (Button) findViewById(R.id.dialog_button_ok);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btnCancel = (Button) findViewById(R.id.dialog_button_cancel);
		dialog_button_code = (Button) findViewById(R.id.dialog_button_code);
		et_auto_code = (EditText) findViewById(R.id.et_auto_code);
		my_progressbar = (ProgressBar) findViewById(R.id.my_progressbar);

		btnCancel.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		dialog_button_code.setOnClickListener(this);
	}

	/**
	 * The description shows the last four characters of phoneNum, so an 11-digit number shows its
	 * final four digits; a string shorter than four characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public void setDesTxt(String money, String phoneNum,
			android.view.View.OnClickListener listener) {
		this.listener = listener;
		tv_title.setText(String.format(mContext.getString(R.string.dialog_code_title),money));
		tv_desc.setText(String.format(mContext.getString(R.string.dialog_code_desc),phoneNum.substring(phoneNum.length()-4,phoneNum.length())));
	}

	/**
	 * Expects the code button to be already disabled by its click handler; starting from 60, the
	 * countdown re-enables the button when it reaches zero.
	 */
	public void satarTime() {
		my_progressbar.setVisibility(View.GONE);
		time = 60;
		dialog_button_code.setEnabled(false);
		new CountDownTask().execute();
	}

	public void setEnabled(boolean flag) {
		dialog_button_code.setEnabled(flag);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		destory();
	}

	/**
	 * 销毁实例对象
	 */
	private synchronized void destory() {
		mChargeCodeDialog = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_button_ok:
			// Empty input shows a toast and keeps the dialog open.
			String code_ph = et_auto_code.getText().toString();
			if(StringUtil.isEmpty(code_ph)){
				Toast.makeText(mContext, R.string.input_identifying_code,Toast.LENGTH_SHORT).show();
				return;
			}
			// The listener receives the OK button with the code as its tag, and the code button
			// with no tag, so it has to tell them apart by id.
			v.setTag(code_ph);
			listener.onClick(v);
			dismiss();
			break;
		case R.id.dialog_button_code:
			// 请求发送验证码
			if (dialog_button_code.isEnabled()) {
				my_progressbar.setVisibility(View.VISIBLE);
				dialog_button_code.setEnabled(false);
				listener.onClick(v);
			}
			break;
		case R.id.dialog_button_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	class CountDownTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Ticks about once per second until time reaches 0, so a start of 60 gives 60 updates
			// and the last one sees 0; an interrupt only cuts that second's wait short.
			while (time - 1 >= 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				--time;
				publishProgress();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			// At 0 the button gets its resend text and becomes clickable again; otherwise it shows
			// the seconds left, for example 59秒后重新发送 on the first tick.
			if (time == 0) {
				dialog_button_code.setText("重新发送");
				dialog_button_code.setEnabled(true);
			} else
				dialog_button_code.setText(time + "秒后重新发送");
		}
	}

}
