/*
 * Shares a web link to QQ using the title, summary and link that a page's script put into params.
 * share(View) reads the "type" entry. A nonzero value becomes the share cflag directly, while 0
 * opens a two-button popup whose clicks pick the cflag. Both paths end in share(int), which packs
 * the fields into a Bundle and passes it, with uiListener, to mTencent.
 */
package com.fennofen.moneybox.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.widget.SelectPicPopupWindow;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.Map;

/**
 * 兼容QQ好友和QQ空间的分享<br>
 * type  分享的类型，为0时会弹出窗口供用户选择
 * title 分享的标题
 * desc  分享的简介
 * link  分享的网址
 */
public class MyQQShare {

	private Activity context;
	
	// 选择分享目标的弹出窗口
	private SelectPicPopupWindow mPopupWindow;
	
	// js调用 webview 时传递过来的分享信息：类型，标题，简介，链接地址
	private Map<String, String> params;
	
	// qq分享后的回调
	private IUiListener uiListener;
	
	// qq分享对象
	private Tencent mTencent;

	/**
	 * 兼容QQ好友和QQ空间的分享
	 * @param context 上下文
	 * @param params  js调用 webview 时传递过来的分享信息：类型，标题，简介，链接地址
	 * @param uiListener qq分享后的回调
	 * @param mTencent qq分享对象
	 */
	public MyQQShare(final Activity context, Map<String, String> params, IUiListener uiListener, Tencent mTencent) {
		this.context = context;
		this.params = params;
		this.uiListener = uiListener;
		this.mTencent = mTencent;
	}
	
	/**
	 * 根据js调用 webview 时传递过来的type类型分享
	 * @param v 弹出窗口的锚点view
	 */
	public void share(View v){
		//(1)type为0时弹出窗口供用户选择
		//(2)type非0时直接按该类型分享
		int type = Integer.parseInt(params.get("type"));
		// "type" must hold an integer string, or parseInt throws before anything is shared. For
		// example, "2" skips the popup and shares at once with cflag 2.
		if (type != 0) {
			share(type);
		}else {
			// A new popup is built on every type-0 call. Its listener maps btn_take_photo to cflag
			// 2 and btn_pick_photo to cflag 1, then dismisses the window. An exception from
			// sharing is printed, not rethrown.
			mPopupWindow = new SelectPicPopupWindow(context, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						switch (v.getId()) {
							case R.id.btn_take_photo:
								share(2);
								break;
							case R.id.btn_pick_photo:
								share(1);
								break;

							default:
								break;
						}
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			mPopupWindow.setFirstText(context.getString(R.string.qqhaoyoushare));
			mPopupWindow.setSecondText(context.getString(R.string.qqkongjianshare));
			if (v != null && mPopupWindow != null) {
				mPopupWindow.showAsDropDown(v);
			}
		}
	}
	
	/**
	 * 按指定类型分享链接到QQ
	 * @param timelineCflag 分享的cflag
	 */
	public void share(int timelineCflag) {
		Bundle bundle = new Bundle();
		bundle.putInt("cflag", timelineCflag);
		// The params keys link, title and desc fill the SDK's targetUrl, title and summary
		// entries.
		bundle.putString("targetUrl", params.get("link"));
		bundle.putString("title", params.get("title"));
		bundle.putString("summary", params.get("desc"));
		mTencent.shareToQQ(context, bundle, uiListener);
	}

	/**
	 * 获取缩略图
	 * @return
	 */
	private Bitmap getThumbBmp(){
		Bitmap thumbBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon120);
		Bitmap thumbBmpSc = Bitmap.createScaledBitmap(thumbBmp, 150, 150, true);
		return thumbBmpSc;
	}
}
