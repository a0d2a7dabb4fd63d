/*
 * A TextView that counts up from 0 to a stored target over one second; withNumber must run before
 * start, because start reads the field once when it builds the animator.
 */
package com.fennofen.moneybox.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * 数字从 0 滚动到目标值的文字（不带 %，由布局补上）
 */
public class NumberTextView extends TextView {

	private static final DecimalFormat format = new DecimalFormat("0.00");
	private float number;

	public NumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumberTextView withNumber(float number) {
		this.number = number;
		return this;
	}

	public void start() {
		ValueAnimator animator = ValueAnimator.ofFloat(0, number);
		animator.setDuration(1000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// getAnimatedValue returns a Float, which the shared two-decimal format prints
				// directly, so a target of 12.5 ends on 12.50.
				setText(format.format(animation.getAnimatedValue()));
			}
		});
		animator.start();
	}
}
