// Shared part of the stand-ins for the gesture-lock library's LocusPassWordViewWhite and LocusPassWordViewWhite4:
// a 3x3 pattern lock; the pattern is the touched point indices in order ("0125..."), stored in private preferences.
package com.way.locus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

abstract class LocusView extends View {

	private static final String PREFS = "locus_password";
	private static final String KEY = "password";

	private final List<Integer> path = new ArrayList<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float touchX, touchY;
	private boolean drawing, error;
	private final Runnable clear = new Runnable() {
		public void run() {
			clearPassword();
		}
	};

	LocusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setStrokeWidth(6);
	}

	/** A pattern of 4 points or more was drawn. */
	abstract void complete(String password);

	/** Fewer than 4 points were drawn. */
	abstract void tooShort();

	private float cx(int i) {
		return getWidth() * (i % 3 * 2 + 1) / 6f;
	}

	private float cy(int i) {
		return getHeight() * (i / 3 * 2 + 1) / 6f;
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 10f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			clearPassword();
		}
		touchX = event.getX();
		touchY = event.getY();
		drawing = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		for (int i = 0; i < 9; i++) {
			if (!path.contains(i) && Math.hypot(touchX - cx(i), touchY - cy(i)) < radius() * 1.5) {
				path.add(i);
			}
		}
		if (action == MotionEvent.ACTION_UP) {
			StringBuilder sb = new StringBuilder();
			for (int i : path) {
				sb.append(i);
			}
			if (path.size() >= 4) {
				complete(sb.toString());
			} else if (!path.isEmpty()) {
				tooShort();
			}
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = error ? Color.RED : Color.rgb(0x33, 0xb5, 0xe5);
		paint.setStyle(Paint.Style.STROKE);
		for (int i = 0; i < 9; i++) {
			paint.setColor(path.contains(i) ? color : Color.LTGRAY);
			canvas.drawCircle(cx(i), cy(i), radius(), paint);
		}
		paint.setColor(color);
		for (int n = 0; n < path.size(); n++) {
			int i = path.get(n);
			if (n > 0) {
				int p = path.get(n - 1);
				canvas.drawLine(cx(p), cy(p), cx(i), cy(i), paint);
			}
			canvas.drawCircle(cx(i), cy(i), radius() / 3, paint);
		}
		if (drawing && !path.isEmpty()) {
			int last = path.get(path.size() - 1);
			canvas.drawLine(cx(last), cy(last), touchX, touchY, paint);
		}
	}

	private String stored() {
		return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
	}

	public boolean verifyPassword(String password) {
		return !isPasswordEmpty() && stored().equals(password);
	}

	public boolean isPasswordEmpty() {
		return stored().length() == 0;
	}

	/** Shows the drawn pattern as wrong, then clears it after about a second. */
	public void markError() {
		error = true;
		invalidate();
		removeCallbacks(clear);
		postDelayed(clear, 1000);
	}

	/** Clears the drawn pattern (not the stored password). */
	public void clearPassword() {
		removeCallbacks(clear);
		path.clear();
		error = false;
		drawing = false;
		invalidate();
	}

	/** Stores password as the new pattern. */
	public void resetPassWord(String password) {
		getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, password).commit();
	}
}
