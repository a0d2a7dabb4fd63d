// Stand-in for the Sina Weibo SDK's WeiboMultiMessage (the shared message).
package com.sina.weibo.sdk.api;

public final class WeiboMultiMessage {
	public BaseMediaObject mediaObject;
}
