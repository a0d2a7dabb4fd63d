/*
 * Drop-down popup offering two support choices. Tapping either one closes the popup and starts
 * HxLoginActivity with the MESSAGE_TO_INTENT_EXTRA code for pre-sales (1) or after-sales (2). The
 * constructor inflates the layout, sizes the popup to its content and sends both buttons' clicks
 * to the popup itself. showPopupWindow then toggles it below an anchor view.
 */
package com.easemob.hx.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.easemob.hx.Constant;
import com.easemob.hx.R;
import com.easemob.hx.activity.HxLoginActivity;

public class PopupListWindow extends PopupWindow implements View.OnClickListener {

	private Context mContext;
	private View contentView;
	public PopupListWindow(Context context){
		super();
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.popup_list_window, null);
		setContentView(contentView);
		setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		
		// A non-null, fully transparent background lets a touch outside the focusable,
		// outside-touchable popup dismiss it without drawing any frame.
		ColorDrawable cDraw = new ColorDrawable(0x0000);
		setBackgroundDrawable(cDraw);
		contentView.findViewById(R.id.btn_pre_sales).setOnClickListener(this);
		contentView.findViewById(R.id.btn_after_sales).setOnClickListener(this);
	}
	public void showPopupWindow(View parent){
		
        // Works as a toggle: calling it again while the popup is shown dismisses it instead of
        // showing it a second time.
        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
        	showAsDropDown(parent);
        } else {
            this.dismiss();
        }
	}
	@Override
	public void onClick(View v) {
		// Dismisses before checking the id, so the popup closes even for a view that matches
		// neither button.
		dismiss();
		int id = v.getId();
		if (id == R.id.btn_pre_sales) {
			mContext.startActivity(new Intent(mContext, HxLoginActivity.class).putExtra(Constant.MESSAGE_TO_INTENT_EXTRA,Constant.MESSAGE_TO_PRE_SALES));
		} else if (id == R.id.btn_after_sales) {
			mContext.startActivity(new Intent(mContext, HxLoginActivity.class).putExtra(Constant.MESSAGE_TO_INTENT_EXTRA,Constant.MESSAGE_TO_AFTER_SALES));
		}
	}

}
