// Stand-in for the WeChat SDK's WXImageObject (a shared image).
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imageUrl;
}
