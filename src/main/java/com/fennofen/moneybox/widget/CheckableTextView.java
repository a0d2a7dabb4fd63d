/*
 * Adds nothing to CheckedTextView, so it keeps the platform check state and drawable handling
 * under its own class name for layouts.
 */
package com.fennofen.moneybox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * 底部导航按钮：带 state_checked 状态的文字，点击不会自动切换（由 MainActivity 决定是否切换标签）
 */
public class CheckableTextView extends CheckedTextView {

	public CheckableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
