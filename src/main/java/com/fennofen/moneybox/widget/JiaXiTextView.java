/*
 * A small badge that shows a rate bonus as a plus sign followed by the float's text.
 */
package com.fennofen.moneybox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennofen.moneybox.R;

/**
 * 加息
 */

public class JiaXiTextView extends LinearLayout {
	
	private TextView shouyi_jiacheng;
	private float rate;

	public JiaXiTextView(final Context context) {
		this(context, null);
	}

	public JiaXiTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	public void initViews(Context context, AttributeSet attrs) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutInflater.inflate(R.layout.jiaxi_text, this, true);
		shouyi_jiacheng = (TextView) findViewById(R.id.shouyi_jiacheng);
	}
	/**
	 * Uses Java float-to-string conversion. For example, 1.5f shows "+1.5" and 2f shows "+2.0".
	 * The value is also stored in rate.
	 */
	public void setData(float rate){
		this.rate = rate;
		shouyi_jiacheng.setText("+"+rate);
	}
}
