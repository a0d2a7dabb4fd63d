/*
 * Shows a centered message dialog with a single OK button, kept as one static instance per
 * Context. createDialog builds the dialog on first use, or when called with a different Context,
 * sizing it to the screen width minus 40 dp. Otherwise createDialog returns the cached dialog.
 * setDesTxt fills in the message and the OK button dismisses the dialog. dismiss clears the static
 * instance, so the next createDialog call builds a fresh one.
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

/**
 * 单按钮提示的Dialog
 * 
 */
public class AddressBookDialog extends Dialog implements View.OnClickListener
{
	public static final int KEY_OK = 0;
	public static final int KEY_CANCEL = 1;

	public interface OnKeyClickListener
	{
		/**
		 * 按键事件
		 * 
		 * @param key
		 *            键值，KEY_OK，KEY_CANCEL中的一个
		 */
		public void onKeyClickListener(int key);
	}

	/**
	 * Shared instance. createDialog keeps returning it for the same Context until dismiss() clears
	 * it.
	 */
	private static AddressBookDialog mAddressBookDialog = null;
	private Context mContext;

	private Button btnOK;
	private TextView decTxt;

	public AddressBookDialog(Context context)
	{
		super(context);
	}

	public AddressBookDialog(Context context, int theme)
	{
		super(context, theme);
	}

	/**
	 * 单例模式
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized AddressBookDialog createDialog(Context context)
	{
		// Rebuilt when nothing is cached or when the cached dialog belongs to another Context;
		// otherwise the same instance, still holding its current text, is returned.
		if (mAddressBookDialog == null || mAddressBookDialog.mContext != context)
		{
			mAddressBookDialog = new AddressBookDialog(context,
					R.style.CustomUpdateDialog);
			mAddressBookDialog.mContext = context;
			mAddressBookDialog.setContentView(R.layout.address_book_dialog);
			mAddressBookDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

			// 获取对话框的布局
			WindowManager.LayoutParams lp = mAddressBookDialog.getWindow()
					.getAttributes();
			// 获取屏幕尺寸
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();

			// Leaves a margin of 40 dp, converted to pixels by dip2px, out of the full display
			// width.
			int viewWidth = width - AndroidUtil.dip2px(context, 40);
			lp.x = 0;
			lp.y = 0;
			lp.width = viewWidth;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			mAddressBookDialog.getWindow().setAttributes(lp);

			// Touches outside the dialog do not close it, so only the OK button or a cancel ends
			// it.
			mAddressBookDialog.setCanceledOnTouchOutside(false);
			// init looks up views in the content, so it has to run after setContentView.
			mAddressBookDialog.init();
		}

		return mAddressBookDialog;
	}

	private void init()
	{
		btnOK = (Button) findViewById(R.id.dialog_button_ok);
		decTxt=(TextView)findViewById(R.id.dec_txt);

		btnOK.setOnClickListener(this);
	}

	/**
	 * Null or empty text is ignored, which leaves the layout's text or the text from an earlier
	 * call.
	 */
	public void setDesTxt(String decText){
		if(!StringUtil.isEmpty(decText))
			decTxt.setText(decText);
	}
	
	@Override
	public void dismiss()
	{
		// The static field is cleared whichever instance is dismissed, so dismissing an older
		// dialog also drops a newer cached one.
		super.dismiss();
		destory();
	}

	/**
	 * 销毁实例对象
	 */
	private synchronized void destory()
	{
		mAddressBookDialog = null;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// OK only closes the dialog; no key listener is called here.
		case R.id.dialog_button_ok:
			dismiss();
			break;
			
		default:
			break;
		}
	}

}
