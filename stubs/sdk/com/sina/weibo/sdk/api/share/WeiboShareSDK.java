// Stand-in for the Sina Weibo SDK's WeiboShareSDK: the Weibo app is not there, nothing registers or is sent.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			public boolean registerApp() { return false; }

			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) { return false; }

			public boolean sendRequest(Activity activity, BaseRequest request) { return false; }
		};
	}
}
