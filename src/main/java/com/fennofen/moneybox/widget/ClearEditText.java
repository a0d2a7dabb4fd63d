/*
 * Extends EditText with a right-hand clear icon and optional four-digit grouping. The instance
 * registers itself as its own focus listener and text watcher, and both paths call
 * setClearIconVisible, which swaps only the right compound drawable. onTouchEvent treats an up
 * event inside the icon's area as a tap on it and empties the text. Setting a different focus
 * listener from outside would stop the icon from following focus.
 */
package com.fennofen.moneybox.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右侧显示清除图标，点击清空。
 * showType 为 true 时按银行卡号每 4 位插入一个空格。
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

	/** true：银行卡号分组显示 */
	public boolean showType;
	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 布局里 drawableRight 给出的图标优先
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		int size = (int) getTextSize();
		// Bounds are needed because setCompoundDrawables uses the drawable's current bounds; here
		// the icon is a square the size of the text.
		mClearDrawable.setBounds(0, 0, size, size);
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reading getCompoundDrawables()[2] counts taps only while the icon is shown; the x range
		// lies between the inner edge of the drawable area and the right padding.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		setClearIconVisible(hasFocus && getText().length() > 0);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		// The left, top and bottom drawables are passed back unchanged.
		setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		setClearIconVisible(hasFocus() && s.length() > 0);
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (!showType) {
			return;
		}
		// 去掉已有空格后每 4 位一组重新排，例如 "62284800" -> "6228 4800"
		String raw = s.toString().replace(" ", "");
		StringBuilder grouped = new StringBuilder();
		for (int i = 0; i < raw.length(); i++) {
			// i > 0 keeps a space from leading the text; spaces go before indexes 4, 8, 12 and so
			// on.
			if (i > 0 && i % 4 == 0) {
				grouped.append(' ');
			}
			grouped.append(raw.charAt(i));
		}
		if (!grouped.toString().equals(s.toString())) {
			// replace 会再次触发本方法，此时内容已一致，不再改动
			s.replace(0, s.length(), grouped);
		}
	}
}
