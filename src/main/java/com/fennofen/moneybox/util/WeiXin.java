/*
 * Wraps the WeChat SDK so an Activity can sign in and share. Each constructor creates an IWXAPI
 * for a fixed app id and registers it. login sends an authorization request. share reads the
 * params map to choose a chat or moments target, either directly or through a two-button popup,
 * and showWxFriendsUI builds the message and sends it. The params map is shared state read by
 * share, showWxFriendsUI and getShareObj, so sharing needs the constructor that takes it; when
 * WeChat is not installed, a toast is shown instead of a request.
 */
package com.fennofen.moneybox.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Toast;

import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.widget.SelectPicPopupWindow;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

/***
 * 
 * 微信分享与登录
 * 
 */
public class WeiXin {
	private IWXAPI wxApi;
	/**
	 * Share settings read by key: "type", "title", "desc", "link" and "imgUrl"; stays null when
	 * built with the one-argument constructor.
	 */
	private Map<String, String> params;
	private Activity context;
	private SelectPicPopupWindow mPopupWindow;
	/**
	 * Thumbnail given to the last share call; null means the bundled icon is scaled and used
	 * instead.
	 */
	private Bitmap shareIcon;

	public WeiXin(Activity mContext, Map<String, String> params) {
		context = mContext;
		this.params = params;
		String MYAPP_ID = "YOUR_WECHAT_APP_ID";
		wxApi = WXAPIFactory.createWXAPI(mContext, MYAPP_ID, true);
		wxApi.registerApp(MYAPP_ID);
	}
	public WeiXin(Activity mContext) {
		context = mContext;
		String MYAPP_ID = "YOUR_WECHAT_APP_ID";
		wxApi = WXAPIFactory.createWXAPI(mContext, MYAPP_ID, true);
		wxApi.registerApp(MYAPP_ID);
	}
	/**
	 * 验证
	 */
	public void login() {
		if (!wxApi.isWXAppInstalled()) { // 检查是否已安装微信
			showToast(context.getString(R.string.msg_toast_guanzhu_success_weichat_no_install));
		} else {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo"; // 应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
			req.state = "none";// 微信认证标识，SDK原样传回
			wxApi.sendReq(req); // 第三方向微信终端发送一个SendAuth.Req消息结构
		}
	}
	
	/***
	 * 微信分享
	 * 
	 * @param view
	 */
	public void share(View view) {
		share(view,null);
	}
	/**
	 * Chooses the scene from params "type": 1 shares to moments through showWxFriendsUI(2), 2
	 * shares to a chat through showWxFriendsUI(1), and any other number opens a popup so the user
	 * can pick. A missing or non-numeric entry makes Integer.parseInt throw NumberFormatException.
	 */
	public void share(View view,Bitmap shareIcon) {
		// Stored before branching so the popup path, which sends later on a click, still uses this
		// icon.
		this.shareIcon = shareIcon;
		int type = Integer.parseInt(params.get("type"));
		if (type == 1) {
			showWxFriendsUI(2);
		} else if (type == 2) {
			showWxFriendsUI(1);
		} else {
			mPopupWindow = new SelectPicPopupWindow(context, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							try {
								switch (view.getId()) {
								// btn_take_photo sends to a chat (type 1) and btn_pick_photo to
								// moments (type 2); any other id sends nothing.
								case R.id.btn_take_photo:
									showWxFriendsUI(1);
									break;
								case R.id.btn_pick_photo:
									showWxFriendsUI(2);
									break;
								default:
									break;
								}
								// The popup is closed after any click, including clicks on ids
								// that sent nothing.
								if (mPopupWindow != null) {
									mPopupWindow.dismiss();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			mPopupWindow.setFirstText(context.getString(R.string.weixinshare));
			mPopupWindow.setSecondText(context.getString(R.string.pengyouquanshare));

			// With a null anchor view the popup is built but never shown.
			if (view != null && mPopupWindow != null) {
				// 显示窗口
				mPopupWindow.showAsDropDown(view);
			}
		}
	}

	/**
	 * 
	 * @param type
	 *            1 为分享给微信好友，其他为分享到朋友圈
	 */
	public void showWxFriendsUI(int type) {
		if (!wxApi.isWXAppInstalled()) { // 检查是否已安装微信
			showToast(context.getString(R.string.msg_toast_share_success_weichat_no_install));
		} else {
			// The media is a web page when "link" is non-empty, otherwise an image by URL; title
			// and desc are copied from params and may be null.
			WXMediaMessage msg = new WXMediaMessage(getShareObj());
			msg.title = params.get("title");
			msg.description = params.get("desc");

			if (shareIcon == null)
				msg.setThumbImage(getThumbBmp());
			else
				msg.setThumbImage(shareIcon);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the transaction id, so requests made in
			// different milliseconds get distinct ids.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// Only type 1 targets a chat; every other value, such as 2, 0 or a negative number,
			// targets moments.
			if (type == 1) {
				req.scene = 0; // 0:微信好友会话 1:微信朋友圈
			} else {
				req.scene = 1;
			}
			wxApi.sendReq(req);
		}
	}

	/**
	 * 获取要分享的信息
	 * */
	private WXMediaMessage.IMediaObject getShareObj() {
		WXMediaMessage.IMediaObject media;
		// link takes priority; imgUrl is used only when link is empty or absent.
		if (!StringUtil.isEmpty(params.get("link"))) {
			WXWebpageObject obj = new WXWebpageObject();
			obj.webpageUrl = params.get("link");
			media = obj;
		} else {
			WXImageObject imgObj = new WXImageObject();// 设置图片
			imgObj.imageUrl = params.get("imgUrl");
			media = imgObj;
		}
		return media;
	}
	private Bitmap getThumbBmp() {    
        // Decodes the bundled icon and scales it, with filtering, to 150 by 150 pixels whatever
        // its source size.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon120);    
        return Bitmap.createScaledBitmap(bmp, 150, 150, true);    
    } 

	public void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
