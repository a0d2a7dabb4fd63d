/*
 * Reports onPageTop when the vertical scroll reaches 0 and onPageEnd when the visible bottom
 * reaches the scaled content height.
 */
package com.fennofen.moneybox.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 能通知滚动到顶部和底部的WebView
 */
public class MyWebView extends WebView {

	private OnScrollChangeListener listener;

	public interface OnScrollChangeListener {
		void onPageEnd();

		void onPageTop();
	}

	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollChangeListener(OnScrollChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener == null) {
			return;
		}
		// The top test comes first, so at scroll 0 a page shorter than the view reports top, not
		// end.
		if (t == 0) {
			listener.onPageTop();
		} else if (getContentHeight() * getScale() <= getHeight() + t) {
			listener.onPageEnd();
		}
	}
}
