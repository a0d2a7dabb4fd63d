/*
 * Loads a remote image into itself through the shared ImageLoader with memory and disk caching,
 * and cancels any pending load whenever an image is set directly. The cancel keeps a slow network
 * result from replacing a resource, drawable or bitmap set later by code.
 */
package com.fennofen.moneybox.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.base.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 网络图片控件：用 App 中配置好的 ImageLoader 加载地址，内存和磁盘缓存。
 * 加载中不显示占位图（SplashActivity 以 getDrawable()==null 判断广告图是否到达）。
 */
public class AsyncImageView extends ImageView {

	/**
	 * Built once and shared by every instance.
	 */
	private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 空地址什么都不做
	 */
	public void displayImage(String url) {
		if (StringUtil.isEmpty(url)) {
			return;
		}
		ImageLoader.getInstance().displayImage(url, this, options);
	}

	/**
	 * 之后直接设置的图片优先于尚未完成的加载
	 */
	private void cancelLoad() {
		// isInited covers calls made before the ImageLoader is initialized, such as ImageView's
		// constructor applying an android:src drawable.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().cancelDisplayTask(this);
		}
	}

	@Override
	public void setImageResource(int resId) {
		cancelLoad();
		super.setImageResource(resId);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		cancelLoad();
		super.setImageDrawable(drawable);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		cancelLoad();
		super.setImageBitmap(bm);
	}
}
