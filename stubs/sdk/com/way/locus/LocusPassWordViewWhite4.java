// Stand-in for the gesture-lock library's LocusPassWordViewWhite4 (the set-pattern screen's pattern view).
package com.way.locus;

import android.content.Context;
import android.util.AttributeSet;

import com.fennofen.moneybox.ui.activity.SetPasswordActivity;

public class LocusPassWordViewWhite4 extends LocusView {

	public interface OnCompleteListener {
		void onComplete(String password);
	}

	private OnCompleteListener listener;

	public LocusPassWordViewWhite4(Context context) {
		this(context, null);
	}

	public LocusPassWordViewWhite4(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LocusPassWordViewWhite4(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
	}

	@Override
	void complete(String password) {
		if (listener != null) {
			listener.onComplete(password);
		}
	}

	@Override
	void tooShort() {
		SetPasswordActivity activity = SetPasswordActivity.getInstance();
		if (activity != null) {
			activity.pwderroe();
		} else {
			markError();
		}
	}
}
