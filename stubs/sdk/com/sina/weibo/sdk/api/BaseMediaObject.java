// Stand-in for the Sina Weibo SDK's BaseMediaObject (shared content; nothing is sent).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public abstract class BaseMediaObject {
	public String actionUrl;
	public String identify;
	public String title;
	public String description;

	public final void setThumbImage(Bitmap bitmap) { }
}
