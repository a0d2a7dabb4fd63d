/*
 * Uses the subclass layout as the title screen's content and lays an indeterminate progress bar
 * over the top of view_content. loadRefresh shows the bar and calls doReload; subclasses call
 * showContent when their request ends.
 */
package com.fennofen.moneybox.ui.activity.base;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.fennofen.moneybox.R;

/**
 * 需要网络请求的activity继承此类<br>
 * 内容布局由getSubContentLayout提供，上面盖一个加载中的进度条（默认隐藏）
 */
public abstract class NetworkBaseActivity extends TitleBaseActivity {

	/** 加载中 */
	private View mProgress;

	/**
	 * @return 内容布局的ID
	 */
	protected abstract int getSubContentLayout();

	@Override
	protected int getContentLayout() {
		return getSubContentLayout();
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View content) {
		// view_content must be a FrameLayout. A subclass must call super.onContentCreate before
		// loadRefresh or showProgress, or mProgress is still null.
		FrameLayout parent = (FrameLayout) findViewById(R.id.view_content);
		// 顶部一条不确定进度条
		ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progress.setIndeterminate(true);
		progress.setVisibility(View.GONE);
		// Added after the content, so it draws above it at the top edge.
		parent.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		mProgress = progress;
	}

	/**
	 * 重新请求数据，子类覆盖
	 */
	protected void doReload() {
	}

	/**
	 * 显示加载中并请求数据
	 */
	protected void loadRefresh() {
		// The bar is shown before the request, so a callback that hides it always runs after.
		showProgress();
		doReload();
	}

	public void showProgress() {
		mProgress.setVisibility(View.VISIBLE);
	}

	public void showContent() {
		mProgress.setVisibility(View.GONE);
	}
}
