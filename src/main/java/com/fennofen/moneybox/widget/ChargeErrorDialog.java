/*
 * Shows a full-screen error dialog whose layout the caller chooses, kept as one static instance
 * per Context. createDialog builds the dialog when none is cached or the Context differs.
 * Otherwise it returns the cached dialog, even if a different layoutId is passed. setDesTxt sets
 * plain or styled message text, the OK button dismisses the dialog, and dismiss clears the static
 * instance so the next createDialog call rebuilds it.
 */
package com.fennofen.moneybox.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.base.util.AndroidUtil;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;

/**
 * 充值错误提示的Dialog
 * 
 */
public class ChargeErrorDialog extends Dialog implements View.OnClickListener {
	public static final int KEY_OK = 0;
	public static final int KEY_CANCEL = 1;

	public interface OnKeyClickListener {
		public void onKeyClickListener(int key);
	}

	private static ChargeErrorDialog mChargeErrorDialog = null;
	private Context mContext;

	private Button btnOK;
	private TextView decTxt;

	public ChargeErrorDialog(Context context) {
		super(context);
	}

	public ChargeErrorDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 单例模式
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized ChargeErrorDialog createDialog(Context context,int layoutId) {
		if (mChargeErrorDialog == null || mChargeErrorDialog.mContext != context) {
			mChargeErrorDialog = new ChargeErrorDialog(context,
					R.style.CustomUpdateDialog);
			mChargeErrorDialog.mContext = context;
			// The layout must contain dialog_button_ok and dec_txt, because init looks both up,
			// wires the button and later sets the text on dec_txt.
			mChargeErrorDialog.setContentView(layoutId);
			mChargeErrorDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

			// 获取对话框的布局
			WindowManager.LayoutParams lp = mChargeErrorDialog.getWindow()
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
			mChargeErrorDialog.getWindow().setAttributes(lp);

			mChargeErrorDialog.setCanceledOnTouchOutside(false);
			mChargeErrorDialog.init();
		}

		return mChargeErrorDialog;
	}

	private void init() {
		btnOK = (Button) findViewById(R.id.dialog_button_ok);
		decTxt = (TextView) findViewById(R.id.dec_txt);

		btnOK.setOnClickListener(this);
	}

	/**
	 * Null or empty strings are ignored here, while the styled overload below sets its argument
	 * without any check.
	 */
	public void setDesTxt(String decText) {
		if (!StringUtil.isEmpty(decText))
			decTxt.setText(decText);
	}
	public void setDesTxt(SpannableStringBuilder spannableStringBuilder) {
		decTxt.setText(spannableStringBuilder);
	}

	@Override
	public void dismiss() {
		// Clearing the static field after closing means a later createDialog call, even with the
		// same Context and layout, builds a new dialog.
		super.dismiss();
		destory();
	}

	/**
	 * 销毁实例对象
	 */
	private synchronized void destory() {
		mChargeErrorDialog = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_button_ok:
			dismiss();
			break;

		default:
			break;
		}
	}

}
