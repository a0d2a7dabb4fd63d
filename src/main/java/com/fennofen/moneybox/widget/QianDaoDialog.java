/*
 * Builds a full-window sign-in result dialog, fills it with styled text in setData, and dismisses
 * it when a background timer fires. createDialog must run before setData, because it inflates the
 * layout and looks up the views that setData writes to. From there, setData starts the timer, the
 * timer posts to the handler, and the handler calls dismiss. dismiss then stops the timer and
 * clears the static instance, so the next createDialog builds a fresh dialog.
 */
package com.fennofen.moneybox.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.util.AndroidUtil;
import com.fennofen.moneybox.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows a day count and, unless isQiandao is true, a points line, then closes itself about three
 * seconds after setData. One shared instance is kept in mQianDaoDialog.
 */
public class QianDaoDialog extends Dialog{

	public final static int KEY_OK = 0x00; // 确认
	public final static int KEY_CANCEL = 0x01; // 取消
	private static QianDaoDialog mQianDaoDialog = null;
	private Context mContext;
	private LinearLayout line_jiajifen;
	private TextView tv_qiandaotian; // 标题
	private TextView tv_jiajifen;
	private TextView tv_qiandaochenggong;
	/**
	 * Null while no countdown runs, which is how startTimer avoids scheduling a second one.
	 */
	private Timer timer;
	
	/**
	 * Bound to the looper of the thread that constructs the dialog, so dismiss runs there rather
	 * than on the timer thread; the message code is not checked.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			dismiss();
		}
	};

	public QianDaoDialog(Context context) {
		super(context);
	}

	public QianDaoDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Returns the open instance if there is one for the same context. The window setup only
	 * applies when a new dialog is built.
	 */
	public synchronized static QianDaoDialog createDialog(Context context) {
		if (mQianDaoDialog == null || mQianDaoDialog.mContext != context) {
			mQianDaoDialog = new QianDaoDialog(context, R.style.CustomUpdateDialog);
			mQianDaoDialog.mContext = context;
			mQianDaoDialog.setContentView(R.layout.qian_dao_dialog);
			mQianDaoDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			WindowManager.LayoutParams lp = mQianDaoDialog.getWindow().getAttributes();
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
	 
			int width = wm.getDefaultDisplay().getWidth();
			lp.width = width - AndroidUtil.dip2px(context, 40f);
			lp.x = 0;
			lp.y = 0;
			// These replace the width computed above, so the window fills its parent in both
			// directions.
			lp.width = WindowManager.LayoutParams.FILL_PARENT;
			lp.height = WindowManager.LayoutParams.FILL_PARENT;
			mQianDaoDialog.getWindow().setAttributes(lp);
			mQianDaoDialog.setCanceledOnTouchOutside(false);
			// Must follow setContentView, since the views looked up by init exist only once the
			// layout is inflated.
			mQianDaoDialog.init();
		}
		return mQianDaoDialog;
	}
	
	private void init() {
		tv_qiandaotian = (TextView) findViewById(R.id.tv_qiandaotian); 
		tv_jiajifen = (TextView) findViewById(R.id.tv_jiajifen);
		tv_qiandaochenggong = (TextView) findViewById(R.id.tv_qiandaochenggong);
		line_jiajifen = (LinearLayout) findViewById(R.id.line_jiajifen);
	}
	
	public void setData(int tian,int jifen,boolean isQiandao){
		String qiandaotian = String.format(this.getContext().getString(R.string.qiandaotian), tian);
		ForegroundColorSpan FCS1 = new ForegroundColorSpan(getContext().getResources().getColor(R.color.qiandao_huang));// 设置颜色
		SpannableStringBuilder SSB = new SpannableStringBuilder(qiandaotian);// 用于添加样式
		// Colours from index 6 up to but excluding the last character; for a 10-character string
		// that is indices 6 to 8.
		SSB.setSpan(FCS1, 6, qiandaotian.length() - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 将颜色样式添加到第一个文本
		tv_qiandaotian.setText(SSB);
		if(isQiandao){
			tv_qiandaochenggong.setText(R.string.jinriqiandaochenggong);
			line_jiajifen.setVisibility(View.GONE);
		}else{
			line_jiajifen.setVisibility(View.VISIBLE);
			tv_qiandaochenggong.setText(R.string.qiandaochenggong);
			String qixianStr = String.format(this.getContext().getString(R.string.jiajifen), jifen);
			SpannableString msp1 = new SpannableString(qixianStr);
			// Doubles the size of only the character at index 1.
			msp1.setSpan(new RelativeSizeSpan(2f), 1, 2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_jiajifen.setText(msp1);
		}
		// Because startTimer returns early when a timer exists, calling setData again does not
		// restart the three-second countdown.
		startTimer();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Cancelling stops the repeating task from posting more dismiss messages.
		endTimer();
		destory();
	}
	
	private synchronized void destory() {
		mQianDaoDialog = null;
	}
	
	private void startTimer() {
		if (timer == null) {
			timer = new Timer(true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Posts instead of calling dismiss, because the view must be dismissed on its
					// own thread, not the timer thread.
					mHandler.sendEmptyMessage(KEY_CANCEL);
				}
			}, 3000, 3000);
		}
	}
	
	private void endTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
