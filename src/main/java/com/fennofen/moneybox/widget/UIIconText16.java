/*
 * Works the same way as UIIconText: it inflates the same widget_ui_icon_text layout and reads the
 * same UIIconText attributes. The title comes from index 1, and the icon from index 0 with the
 * launcher icon as fallback. Every touch is intercepted by the container.
 */
package com.fennofen.moneybox.widget;

import android.content.Context;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennofen.moneybox.R;

public class UIIconText16 extends LinearLayout {
	
	public UIIconText16(Context context) {
		this(context, null);
	}
	
	public UIIconText16(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initViews(context, attrs);
	}
	
	public void initViews(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_ui_icon_text, this, true);
		
		ImageView icon = (ImageView)findViewById(R.id.icon_widget_icon_text);
		
		TextView title = (TextView)findViewById(R.id.title_widget_icon_text);
		
		TintTypedArray typedArray = TintTypedArray.obtainStyledAttributes(context, attrs,
				R.styleable.UIIconText, 0, 0);
		
		try {
			String content = typedArray.getString(1);
			title.setText(content);
			
			// Without an icon attribute the launcher icon is shown.
			int resId = typedArray.getResourceId(0, R.drawable.launcher_icon);
			icon.setImageResource(resId);
		} finally {
			typedArray.recycle();
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Children never see touch events, so a click listener on this layout fires anywhere on
		// it.
		return true;
	}
}
