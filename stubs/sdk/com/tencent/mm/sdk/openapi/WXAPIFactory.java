// Stand-in for the WeChat SDK's WXAPIFactory: the WeChat app is not installed, so nothing registers or is sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) { return false; }

			public boolean isWXAppInstalled() { return false; }

			public boolean sendReq(BaseReq req) { return false; }

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) { return false; }
		};
	}
}
