// Stand-in for the Sina Weibo SDK's BaseResponse (the Weibo app's answer).
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {
	public int errCode;
}
