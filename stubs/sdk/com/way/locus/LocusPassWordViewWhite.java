// Stand-in for the gesture-lock library's LocusPassWordViewWhite (the unlock screen's pattern view).
package com.way.locus;

import android.content.Context;
import android.util.AttributeSet;

public class LocusPassWordViewWhite extends LocusView {

	public interface OnCompleteListener {
		void onComplete(String password);
	}

	private OnCompleteListener listener;

	public LocusPassWordViewWhite(Context context) {
		this(context, null);
	}

	public LocusPassWordViewWhite(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LocusPassWordViewWhite(Context context, AttributeSet attrs, int defStyle) {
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
		markError();
	}
}
