/*
 * Inflates an icon-and-title layout and fills it from UIIconText attributes. Index 1 supplies the
 * title text, and index 0 supplies the icon, which falls back to the launcher icon when no
 * resource is given. Touches are intercepted so that the whole row behaves as one clickable unit.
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

public class UIIconText extends LinearLayout {
	
	public UIIconText(Context context) {
		this(context, null);
	}
	
	public UIIconText(Context context, AttributeSet attrs) {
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
			
			int resId = typedArray.getResourceId(0, R.drawable.launcher_icon);
			icon.setImageResource(resId);
		} finally {
			// Recycled in finally so the typed array is returned even if a read throws.
			typedArray.recycle();
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true for every event keeps touches away from the icon and title, so this
		// layout's own click handling receives them wherever the row is pressed.
		return true;
	}
}
