/*
 * Builds a full-width confirm dialog showing the service number from UpdateManager. Cancel
 * dismisses it; confirm dismisses it and opens the dialer with that number. show() can be called
 * once the object is built.
 */
package com.fennofen.moneybox.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.util.UpdateManager;

/**
 * 提示拨打客服电话，确定后打开拨号界面
 */
public class TipCallService {

	// 提示对话框
	private Dialog mDialog;

	/**
	 * @param activity 上下文
	 */
	public TipCallService(final Activity activity) {
		// The number is read once here, so a later change is not reflected in this dialog.
		final String phone = UpdateManager.getUpdateManager().getServiceMN();
		mDialog = new Dialog(activity, R.style.dialog);
		Window window = mDialog.getWindow();
		// Full screen width and content height override the dialog style's default width.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// This is requested before setContentView, which the platform requires.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_tip_confirm);
		mDialog.setCanceledOnTouchOutside(false);

		((TextView) mDialog.findViewById(R.id.tv_tip_msg)).setText("拨打客服电话 " + phone);
		mDialog.findViewById(R.id.tv_tip_cal).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.findViewById(R.id.tv_tip_con).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// ACTION_DIAL only fills in the dialer, so the user still places the call and no
				// call permission is needed.
				activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
			}
		});
	}

	public void show() {
		mDialog.show();
	}
}
