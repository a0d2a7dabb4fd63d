/*
 * A full-screen invite dialog that shows the logged-in user's name, login name, QR code and level
 * icon. createDialog keeps one shared instance per Context and builds it only when needed.
 * dismiss() drops that shared instance, so the next createDialog call builds a fresh one. The OK
 * button just dismisses.
 */
package com.fennofen.moneybox.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.base.util.AndroidUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.util.AccountManager;

/**
 * 邀请好友
 */

public class InviteFriendDialog extends Dialog implements View.OnClickListener {
	public static final int KEY_OK = 0, KEY_CANCEL = 1;
	/**
	 * The shared instance handed out by createDialog. It is set back to null on every dismiss.
	 */
	private static InviteFriendDialog mInviteFriendDialog = null;
	private Context mContext;
	private ImageButton btnOK;
	private AsyncImageView aiv_daren;
	private AsyncImageView aiv_erweima;
	private TextView tv_user_name;
	private TextView tv_user_phone_number;//我的手机号

	public InviteFriendDialog(Context context) {
		super(context);
	}

	public InviteFriendDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * If an instance is still alive for the same activity, it is returned as is and the given layout
	 * is ignored. The window is stretched to fill the screen and is not cancelled by outside touches.
	 */
	public static synchronized InviteFriendDialog createDialog(Context context, int layout) {
		// Contexts are compared by identity. Asking from a different activity builds a new dialog
		// and leaves the old one to its own lifecycle.
		if (mInviteFriendDialog == null || mInviteFriendDialog.mContext != context) {
			mInviteFriendDialog = new InviteFriendDialog(context, R.style.CustomUpdateDialog);
			mInviteFriendDialog.mContext = context;

			mInviteFriendDialog.setContentView(layout);
			mInviteFriendDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			WindowManager.LayoutParams lp = mInviteFriendDialog.getWindow().getAttributes();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int dlgWidth = width - AndroidUtil.dip2px(context, 40.0F);
			lp.x = 0;
			lp.y = 0;
			// Width and height of MATCH_PARENT make the window cover the screen, which fits the
			// Javadoc.
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			mInviteFriendDialog.getWindow().setAttributes(lp);
			mInviteFriendDialog.setCanceledOnTouchOutside(false);
			mInviteFriendDialog.init();
		}

		return mInviteFriendDialog;
	}

	/**
	 * Runs once per build, right after setContentView, so the layout given to createDialog must
	 * contain these ids. userInfo must be non-null. userDataInfo may be null, in which case the
	 * level icon is simply left unset.
	 */
	private void init() {
		btnOK = (ImageButton) findViewById(R.id.dialog_button_ok);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_phone_number = (TextView) findViewById(R.id.tv_user_phone_number);
		aiv_daren = (AsyncImageView) findViewById(R.id.aiv_daren);
		aiv_erweima = (AsyncImageView) findViewById(R.id.aiv_erweima);
		btnOK.setOnClickListener(this);
		tv_user_phone_number.setText(AccountManager.getAccountManager().userInfo.loginName);
		aiv_erweima.displayImage(AccountManager.getAccountManager().userInfo.qrCode);
		tv_user_name.setText(AccountManager.getAccountManager().userInfo.name);
		if(AccountManager.getAccountManager().userDataInfo !=null) {
			aiv_daren.displayImage(AccountManager.getAccountManager().userDataInfo.cfpLevelIcon);
		}
	}

	/**
	 * Clearing the static field after closing lets the next createDialog show current account data
	 * instead of the values read at the last build.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		destory();
	}

	private synchronized void destory() {
		mInviteFriendDialog = null;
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

	public interface OnKeyClickListener {
		public void onKeyClickListener(int key);
	}
}
