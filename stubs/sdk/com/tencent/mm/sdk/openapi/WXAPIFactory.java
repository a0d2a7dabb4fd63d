// Stand-in for the WeChat SDK's WXAPIFactory: WeChat counts as installed only when the device has its package
// (com.tencent.mm); nothing registers or is sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) { return false; }

			public boolean isWXAppInstalled() {
				try {
					return context.getPackageManager().getPackageInfo("com.tencent.mm", 0) != null;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			public boolean sendReq(BaseReq req) { return false; }

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) { return false; }
		};
	}
}
