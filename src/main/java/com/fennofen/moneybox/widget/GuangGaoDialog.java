/*
 * Full-screen advert dialog showing one Advertise image, shared as one static instance per
 * context. setData must follow createDialog: it loads the image, keeps the advert for its link,
 * and only then makes the image tappable. Tapping the image opens the link in MyWebViewActivity
 * and closes the dialog; the cancel button only closes it.
 */
package com.fennofen.moneybox.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.base.util.AndroidUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.Advertise;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;

/**
 * 广告对话框
 * 
 */
public class GuangGaoDialog extends Dialog implements View.OnClickListener {

	public static final int KEY_OK = 0;
	public static final int KEY_CANCEL = 1;

	private Button btnCancel;
	
	private AsyncImageView tupian;
	private Advertise advertise;

	private Context mContext = null;

	private static GuangGaoDialog mGuangGaoDialog = null;

	public GuangGaoDialog(Context context) {
		super(context);
		mContext = context;
	}

	public GuangGaoDialog(Context context, int them) {
		super(context, them);
		mContext = context;
	}

	/**
	 * Shared full-screen ad dialog; an existing instance is returned as is when it was built for the
	 * same context, otherwise a new one is built for the given context.
	 */
	public synchronized static GuangGaoDialog createDialog(Context context) {
		// The same context object gets the existing dialog back as is, including any advert set
		// earlier.
		if (mGuangGaoDialog == null || mGuangGaoDialog.mContext != context) {
			mGuangGaoDialog = new GuangGaoDialog(context, R.style.CustomUpdateDialog);
			mGuangGaoDialog.setContentView(R.layout.guang_gao_dialog);
			mGuangGaoDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			WindowManager.LayoutParams lp = mGuangGaoDialog.getWindow().getAttributes();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			// 居中为X方向
			int viewWidth = width - AndroidUtil.dip2px(context, 40);
			lp.x = 0;
			// 居中为Y方向
			lp.y = 0;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			mGuangGaoDialog.getWindow().setAttributes(lp);
			mGuangGaoDialog.setCanceledOnTouchOutside(false);
			mGuangGaoDialog.init();
		}
		return mGuangGaoDialog;
	}

	/**
	 * Only cancel is wired here, so the image ignores taps until setData runs.
	 */
	private void init() {
		btnCancel = (Button) findViewById(R.id.dialog_button_cancel);
		btnCancel.setOnClickListener(this);
		tupian = (AsyncImageView) findViewById(R.id.tupian);
	}

	/**
	 * A null advertise throws NullPointerException, since its imgUrl is read directly.
	 */
	public void setData(Advertise advertise) {
		this.advertise = advertise;
		tupian.displayImage(advertise.imgUrl);
		tupian.setOnClickListener(this);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		destory();
	}

	/**
	 * The identity check keeps the dismiss of a replaced dialog from clearing a newer dialog in
	 * the slot.
	 */
	private void destory() {
		synchronized (GuangGaoDialog.class) {
			if (mGuangGaoDialog == this) {
				mGuangGaoDialog = null;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_button_cancel:
			dismiss();
			break;
			
		// Passes the link under webUrl with have_title true and pullToRefresh false, starts the
		// activity from the dialog's context, then dismisses, which also frees the shared slot.
		case R.id.tupian:
			Intent intent = new Intent(getContext(), MyWebViewActivity.class);
			Bundle args = new Bundle();
			args.putBoolean("have_title", true);
			args.putBoolean("pullToRefresh", false);
			args.putString("webUrl", advertise.linkUrl);
			intent.putExtras(args);
			getContext().startActivity(intent);
			dismiss();
			break;
		}
	}
}
