/*
 * A bottom popup with two choice rows and a cancel row. The rows come from an inflated layout
 * whose inner panel becomes the content. Both choice rows report to the one listener the caller
 * passes, which can tell them apart by view id. Cancel only dismisses the popup.
 */
package com.fennofen.moneybox.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennofen.moneybox.R;

/**
 * 底部两项选择框（分享到好友/朋友圈、QQ/QQ空间等），两项都交给传入的监听，取消关闭弹框
 */
public class SelectPicPopupWindow extends BaseBottomPopupWindow {

	private TextView btn_take_photo;
	private TextView btn_pick_photo;
	private TextView btn_cancel;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		// 按钮在 getContentView 中赋值，super 返回时已可用
		super(context, null);
		btn_take_photo.setOnClickListener(itemsOnClick);
		btn_pick_photo.setOnClickListener(itemsOnClick);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public View getContentView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.select_pic_popupwindow, null);
		// The panel is detached from its inflated parent because a view may have only one parent;
		// the popup could not add it while the panel was still attached.
		View panel = view.findViewById(R.id.pop_layout);
		((ViewGroup) panel.getParent()).removeView(panel);
		btn_take_photo = (TextView) panel.findViewById(R.id.btn_take_photo);
		btn_pick_photo = (TextView) panel.findViewById(R.id.btn_pick_photo);
		btn_cancel = (TextView) panel.findViewById(R.id.btn_cancel);
		return panel;
	}

	/**
	 * The two setters relabel the rows, so the same layout can offer different pairs of choices.
	 */
	public void setFirstText(String text) {
		btn_take_photo.setText(text);
	}

	public void setSecondText(String text) {
		btn_pick_photo.setText(text);
	}
}
