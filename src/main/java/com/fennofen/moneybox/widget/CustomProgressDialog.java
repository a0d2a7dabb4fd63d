/*
 * Modal loading dialog, centred and sized to the display width less 40 dp, with one message line
 * that can be changed while it shows. The back key is reported to an optional listener before the
 * default handling runs, and dismissing clears that listener.
 */
package com.fennofen.moneybox.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.base.util.AndroidUtil;
import com.fennofen.moneybox.R;

public class CustomProgressDialog extends Dialog {

	private TextView tvMsg;
	private LayoutInflater inflater;
	private Context mContext = null;
	private OnKeyCancelListener mOnKeyCancelListener;

	/**
	 * Does nothing after the two-argument constructor, since only the one-argument constructor
	 * finds the message view.
	 */
	public void setMessage(String strMessage) {
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Example: if dip2px gives 120 px for 40 dp on a 1080 px wide display, the window is 960 px
	 * wide and as tall as its content. Touches outside it do not close it.
	 */
	public CustomProgressDialog(Context context) {
		this(context, R.style.CustomProgressDialog);
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService("layout_inflater");
		View newView = inflater.inflate(R.layout.custom_progress_dialog, null);
		tvMsg = (TextView) newView.findViewById(R.id.id_tv_loadingmsg);
		this.setContentView(newView);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int viewWidth = width - AndroidUtil.dip2px(context, 40);
		lp.x = 0;
		lp.y = 0;
		lp.width = viewWidth;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);
		this.setCanceledOnTouchOutside(false);
	}

	public void setKeyCancelListener(OnKeyCancelListener listener) {
		mOnKeyCancelListener = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mOnKeyCancelListener != null) {
				mOnKeyCancelListener.onKeyCancelListener();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * An exception from the platform dismiss is printed and swallowed, and the listener is cleared
	 * in every case, so it must be set again before the instance is reused.
	 */
	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mOnKeyCancelListener = null;
	}

	public interface OnKeyCancelListener {
		public void onKeyCancelListener();
	}

}
