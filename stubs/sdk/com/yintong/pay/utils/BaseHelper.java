// Stand-in for the LianLian (yintong) pay SDK's BaseHelper: shows the pay status dialog.
package com.yintong.pay.utils;

import android.app.Activity;
import android.app.AlertDialog;

public class BaseHelper {

	public static void showDialog(Activity context, String title, String message, int iconResId) {
		new AlertDialog.Builder(context).setIcon(iconResId).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
