/*
 * Bottom popup with five share or invite buttons that all report to one click listener supplied by
 * the caller.
 */
package com.fennofen.moneybox.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennofen.moneybox.R;

public class CustomerListInvitePopupWindow extends BaseBottomPopupWindow {

	private TextView weixin;
	private TextView qq;
	private TextView weibo;
	private TextView danxin;
	private TextView erweima;

	/**
	 * The button fields are assigned only in getContentView, so the base constructor must have
	 * called it by the time super returns; otherwise these calls throw NullPointerException.
	 */
	public CustomerListInvitePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context, null);

		weixin.setOnClickListener(itemsOnClick);
		qq.setOnClickListener(itemsOnClick);
		weibo.setOnClickListener(itemsOnClick);
		danxin.setOnClickListener(itemsOnClick);
		erweima.setOnClickListener(itemsOnClick);
	}

	@Override
	public View getContentView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View mInflater = inflater.inflate(R.layout.customer_list_invite_popupwindow, null);
		RelativeLayout mMenuView = (RelativeLayout) mInflater.findViewById(R.id.rl_customer_list_invite);
		// Clearing the parent detaches the menu view so it can be handed to the popup as a fresh
		// child; the layout must give it a parent, or getParent returns null here.
		ViewGroup parentView = (ViewGroup) mMenuView.getParent();
		parentView.removeAllViews();

		weixin = (TextView) mMenuView.findViewById(R.id.btn_weixin);
		qq = (TextView) mMenuView.findViewById(R.id.btn_qq);
		weibo = (TextView) mMenuView.findViewById(R.id.btn_weibo);
		danxin = (TextView) mMenuView.findViewById(R.id.btn_danxin);
		erweima = (TextView) mMenuView.findViewById(R.id.btn_erweima);

		return mMenuView;
	}

}
