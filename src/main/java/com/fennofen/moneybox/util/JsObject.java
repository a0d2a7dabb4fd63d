/*
 * Exposes methods to page JavaScript through @JavascriptInterface and routes asynchronous results
 * back into a page. share and weixinLogin first record the calling WebView and the name of its JS
 * function in static fields, then start the WeiXin work on the UI thread; a later callBack builds
 * a javascript: URL from those fields and loads it. Only one pending callback exists at a time, so
 * a second request replaces the first, and detaching the recorded WebView clears it. The static
 * instance is built with a null activity and WebView, so the bridge methods need an instance
 * created with a real activity.
 */
package com.fennofen.moneybox.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fennofen.moneybox.ui.dummy.AccountActivity;

import java.util.Map;

/**
 * 网页与应用之间的桥（网页里叫window.JsObject）：微信分享、微信登录、应用登录。
 * 微信的结果由WXEntryActivity通过callBack交回等待的网页。
 */
public class JsObject {

	private static JsObject jsObject = new JsObject(null, null);

	/** 等待结果的网页和它的js函数 */
	private static WebView callbackView;
	/**
	 * Static so that the result can reach the page through any JsObject instance, including the
	 * one from getJsObject().
	 */
	private static String callbackFunction;

	private Activity activity;
	private WebView webView;

	public JsObject(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	public static JsObject getJsObject() {
		return jsObject;
	}

	public void setCallBack(WebView webView, String jsCallback) {
		callbackView = webView;
		callbackFunction = jsCallback;
		if (webView != null) {
			// The listener removes itself on detach and clears the pending callback only while it
			// still belongs to that view, so a newer registration from another WebView survives.
			webView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					v.removeOnAttachStateChangeListener(this);
					if (callbackView == v) {
						callbackView = null;
						callbackFunction = null;
					}
				}
			});
		}
	}

	/**
	 * 把结果交给等待的网页：callback(code, 'msg', data)
	 */
	public void callBack(int code, String msg, String data) {
		// Copied to a local so that a detach between the check and the posted Runnable cannot null
		// the field out before loadUrl runs.
		final WebView view = callbackView;
		if (view == null || callbackFunction == null) {
			return;
		}
		// msg is wrapped in single quotes, while data is inserted as raw JavaScript, so data must
		// already be a JS value such as a JSON object or null.
		final String js = "javascript:" + callbackFunction + "(" + code + ",'" + msg + "'," + data + ")";
		// WebView methods must run on its UI thread; post moves loadUrl there.
		view.post(new Runnable() {
			@Override
			public void run() {
				view.loadUrl(js);
			}
		});
	}

	/**
	 * 微信分享，params：type、title、desc、link或imgUrl
	 */
	@JavascriptInterface
	public void share(String params, String jsCallback) {
		setCallBack(webView, jsCallback);
		// @JavascriptInterface methods run on a background thread, so the map is parsed here and
		// the WeiXin work is moved to the UI thread.
		final Map<String, String> map = JSON.parseObject(params, new TypeReference<Map<String, String>>() {
		});
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new WeiXin(activity, map).share(webView);
			}
		});
	}

	@JavascriptInterface
	public void weixinLogin(String jsCallback) {
		setCallBack(webView, jsCallback);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new WeiXin(activity).login();
			}
		});
	}

	/**
	 * 网页需要登录时打开登录页，结果（isBack）交给所在的activity
	 */
	@JavascriptInterface
	public void login() {
		// Uses request code 0 and leaves the pending JS callback untouched.
		activity.startActivityForResult(new Intent(activity, AccountActivity.class), 0);
	}
}
