/*
 * Builds a web page view in code with a top progress bar and a centered retry button. It uses
 * either a plain WebView or the one inside a PullToRefreshWebView. JavaScript and DOM storage are
 * on, and JsObject is bound under that name. The chrome client may copy the page title to the host
 * activity. The view client drives the progress bar, retry button and visibility through isError.
 * The page loads the "webUrl" argument, and loadUrl or webReload can load again later.
 */
package com.fennofen.moneybox.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.fennofen.moneybox.ui.activity.base.TitleBaseActivity;
import com.fennofen.moneybox.ui.fragment.base.BaseFragment;
import com.fennofen.moneybox.util.JsObject;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

/**
 * 网页。参数：webUrl 地址，have_title 用网页标题做标题，pullToRefresh 下拉刷新。
 * 网页通过JsObject调用分享和登录；登录页的结果交给所在的activity。
 */
public class MyWebViewFragment extends BaseFragment {

	private WebView mWebView;
	private PullToRefreshWebView mPullView;
	private View mProgress;
	private Button mRetry;
	/**
	 * Shared by onPageStarted, onReceivedError and onPageFinished across one load.
	 */
	private boolean isError = false;//加载网页时是否发生了错误

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Arguments must be set before the view is created, or this line throws.
		final boolean haveTitle = args.getBoolean("have_title");
		FrameLayout root = new FrameLayout(getActivity());
		if (args.getBoolean("pullToRefresh")) {
			// 下拉时默认重新加载当前网页
			mPullView = new PullToRefreshWebView(getActivity());
			// The refreshable view is the WebView inside the pull view, so both fields point at
			// one page.
			mWebView = mPullView.getRefreshableView();
			root.addView(mPullView);
		} else {
			mWebView = new WebView(getActivity());
			root.addView(mWebView);
		}
		ProgressBar progress = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
		progress.setIndeterminate(true);
		// Added after the web view, so it draws on top along the top edge.
		root.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		mProgress = progress;
		//重新加载
		mRetry = new Button(getActivity());
		mRetry.setText("重新加载");
		mRetry.setVisibility(View.GONE);
		mRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webReload();
			}
		});
		root.addView(mRetry, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// Page scripts reach the bridge under the name "JsObject".
		mWebView.addJavascriptInterface(new JsObject(getActivity(), mWebView), "JsObject");
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The instanceof test is also false when the fragment is detached, so the title is
				// skipped then.
				if (haveTitle && getActivity() instanceof TitleBaseActivity) {
					((TitleBaseActivity) getActivity()).setTitleText(title);
				}
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each new load clears the previous error, so a successful reload shows the page
				// again.
				isError = false;
				mRetry.setVisibility(View.GONE);
				mProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// 之后onPageFinished还会调用，用isError保留重试按钮
				isError = true;
				mRetry.setVisibility(View.VISIBLE);
				// The web view is hidden so its own error page is not shown, leaving only the
				// retry button.
				mWebView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgress.setVisibility(View.GONE);
				//没有发生了错误，显示web Content
				if (!isError) {
					mWebView.setVisibility(View.VISIBLE);
				}
				if (mPullView != null) {
					// The pull animation ends on every finish, including failed loads.
					mPullView.onRefreshComplete();
				}
			}
		});
		mWebView.loadUrl(args.getString("webUrl"));
		return root;
	}

	public void loadUrl(String url) {
		mWebView.loadUrl(url);
	}

	/**
	 * 重新加载当前网页
	 */
	public void webReload() {
		// Reloading fires onPageStarted again, which hides the retry button and shows progress.
		mWebView.reload();
	}
}
