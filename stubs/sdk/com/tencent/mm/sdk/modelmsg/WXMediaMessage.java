// Stand-in for the WeChat SDK's WXMediaMessage (the shared message; nothing is sent).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public final class WXMediaMessage {

	public interface IMediaObject { }

	public String title;
	public String description;

	public WXMediaMessage(IMediaObject object) { }

	public final void setThumbImage(Bitmap bitmap) { }
}
