/*
 * Shows a full-window breakdown of an account's asset amounts, with one OK button that closes it.
 * createDialog builds the dialog once per Context, makes it fill the window, and finds the six
 * amount views in init. setData then writes the amounts from an Invest, so it only works on a
 * dialog obtained from createDialog. Pressing OK dismisses the dialog, and dismissing clears the
 * shared instance, so a later createDialog builds a new dialog rather than reusing the closed one.
 */
package com.fennofen.moneybox.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.base.util.AndroidUtil;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.Invest;

public class ZiChanDialog extends Dialog implements View.OnClickListener {

	/**
	 * Shared instance, reused only while the same Context object is passed in.
	 */
	private static ZiChanDialog mZiChanDialog = null;
	private Context mContext;

	public final static int KEY_OK = 0;
	public final static int KEY_CANCEL = 1;

	private Button btnOK;

	private TextView tv_zongzichan;//总资产
	private TextView tv_zhanghuyue;//账户余额
	private TextView tv_tixianjine;//提现金额
	private TextView tv_huoqibaojine;//活期宝金额
	private TextView tv_tuzizhongbenjin;//投资中本金
	private TextView tv_shuhuijine;//赎回金额

	public synchronized static ZiChanDialog createDialog(Context context) {
		if (mZiChanDialog == null || mZiChanDialog.mContext != context) {
			mZiChanDialog = new ZiChanDialog(context, R.style.CustomUpdateDialog);
			mZiChanDialog.mContext = context;
			mZiChanDialog.setContentView(R.layout.zichan_minxi_dialog);
			mZiChanDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

			WindowManager.LayoutParams lp = mZiChanDialog.getWindow().getAttributes();
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int viewWidth = width - AndroidUtil.dip2px(context, 40.0F);
			lp.x = 0;
			lp.y = 0;
			// Both dimensions fill the window, so any margins must come from the layout itself.
			lp.width = WindowManager.LayoutParams.FILL_PARENT;
			lp.height = WindowManager.LayoutParams.FILL_PARENT;
			mZiChanDialog.getWindow().setAttributes(lp);

			mZiChanDialog.setCanceledOnTouchOutside(false);
			// init must come after setContentView, because its lookups search the inflated layout.
			mZiChanDialog.init();
		}
		return mZiChanDialog;
	}
	
	
	public ZiChanDialog(Context context) {
		super(context);
	}

	public ZiChanDialog(Context context, int theme) {
		super(context, theme);
	}

	private void init() {
		btnOK = (Button) findViewById(R.id.dialog_button_ok);
		tv_zhanghuyue = (TextView)findViewById(R.id.tv_zhanghuyue);
		tv_tixianjine = (TextView)findViewById(R.id.tv_tixianjine);
		tv_huoqibaojine = (TextView)findViewById(R.id.tv_huoqibaojine);
		tv_shuhuijine = (TextView)findViewById(R.id.tv_shuhuijine);
		tv_tuzizhongbenjin = (TextView)findViewById(R.id.tv_tuzizhongbenjin);
		tv_zongzichan = (TextView)findViewById(R.id.tv_zongzichan);
		btnOK.setOnClickListener(this);
	}



	@Override
	public void dismiss() {
		super.dismiss();
		destory();
	}

	private synchronized void destory() {
		mZiChanDialog = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_button_ok:
			// This goes through the overridden dismiss, which also clears the shared instance.
			dismiss();
			break;
		default:
			break;
		}
	}

	

	public interface OnKeyClickListener {
		public void onKeyClickListener(int key);
	}


	/**
	 * Each amount passes through Double.valueOf, then StringUtil.doubleFormat, and then gets the 元
	 * suffix. The views it writes to are found in init, so call it on an instance from
	 * createDialog.
	 */
	public void setData(Invest securityDetail) {
		tv_zhanghuyue.setText(StringUtil.doubleFormat(Double.valueOf(securityDetail.ableBalance))+"元");
		tv_tixianjine.setText(StringUtil.doubleFormat(Double.valueOf(securityDetail.withdrawAmount))+"元");
		tv_huoqibaojine.setText(StringUtil.doubleFormat(Double.valueOf(securityDetail.currentProductAmount))+"元");
		tv_shuhuijine.setText(StringUtil.doubleFormat(Double.valueOf(securityDetail.redeemProcessMoney))+"元");
		tv_tuzizhongbenjin.setText(StringUtil.doubleFormat(Double.valueOf(securityDetail.fixedProductAmount))+"元");
		tv_zongzichan.setText(StringUtil.doubleFormat(Double.valueOf(securityDetail.totalAmount))+"元");
	}
	
	
	
}
