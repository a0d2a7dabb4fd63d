/*
 * Wraps another WebChromeClient and forwards each overridden callback to it, while taking over
 * JavaScript prompt() calls used as a channel for statistics. A prompt whose message is "event" or
 * "cevent" carries JSON in its default value; it is parsed and recorded through StatIml as a click
 * or a timed event, and the prompt is confirmed without reaching the wrapped client. Other prompts
 * go to the wrapped client, or are confirmed when there is none. Without a wrapped client, the
 * boolean callbacks return true.
 */
package com.xn.c;

import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONObject;

public class JsWc extends WebChromeClient {
	/**
	 * May be null; each method checks it before forwarding.
	 */
	private WebChromeClient delegate = null;
	
	/**
	 * Prompt message for a timed event, which may carry a duration.
	 */
	private final String countEventKey = "cevent";
	private final String eventKey = "event";

	public JsWc(WebChromeClient newDeletgate) {
		this.delegate = newDeletgate;
	}
	
	@Override
	public void onCloseWindow(WebView window) {
		if(delegate != null) {
			delegate.onCloseWindow(window);
		}
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean dialog,
			boolean userGesture, Message resultMsg) {
		if(delegate != null) {
			return delegate.onCreateWindow(view, dialog, userGesture, resultMsg);
		}
		return true;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		if(delegate != null) {
			return delegate.onJsAlert(view, url, message, result);
		}
		return true;
	}
	
	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		// For example, message "event" with {"tag":"buy","label":"top"} records a click named
		// "buy-top". optString yields "" for a missing label, so the name is then just "buy".
		boolean ret = true;
		if(countEventKey.compareTo(message) == 0 
				|| eventKey.compareTo(message) == 0) {
			try {
				JSONObject jobj = new JSONObject(defaultValue);
				String tag = jobj.getString("tag");
				String label = jobj.optString("label");
				if (eventKey.compareTo(message) == 0) {
					if (label != null && !label.isEmpty()) {
						StatIml.Instance().trackClick(view.getContext(),
								tag + "-" + label);
					} else {
						StatIml.Instance().trackClick(view.getContext(), tag);
					}
				} else if(countEventKey.compareTo(message) == 0) {
					int duration = 0;
					// A missing or JSON-null duration stays 0.
					if (!jobj.isNull("duration")) {
						duration = jobj.getInt("duration");
					}
					if (label != null && !label.isEmpty()) {	
						StatIml.Instance().trackEvent(view.getContext(),
								tag + "-" + label, duration);
					} else {	
						StatIml.Instance().trackEvent(view.getContext(), tag,
								duration);
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
			// Reached even after a parse failure, so the page's prompt call always returns.
			result.confirm();
			return true;
		} else if(delegate != null) {
			ret = delegate.onJsPrompt(view, url, message, defaultValue, result);
		} else {
			result.confirm();
		}
		return ret;
	}

	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message,
			JsResult result) {
		if(delegate != null) {
			return delegate.onJsBeforeUnload(view, url, message, result);
		}
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {
		if(delegate != null) {
			return delegate.onJsConfirm(view, url, message, result);
		}
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if(delegate != null) {
			delegate.onProgressChanged(view, newProgress);
		}
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		if(delegate != null) {
			delegate.onReceivedIcon(view, icon);
		}
	}

	@Override
	public void onReceivedTitle(WebView webView, String title) {
		if(delegate != null) {
			delegate.onReceivedTitle(webView, title);
		}
	}

	@Override
	public void onRequestFocus(WebView webView) {
		if(delegate != null) {
			delegate.onRequestFocus(webView);
		}
	}
}
