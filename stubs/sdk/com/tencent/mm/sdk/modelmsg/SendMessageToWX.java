// Stand-in for the WeChat SDK's SendMessageToWX (share request).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() { return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX; }
	}
}
