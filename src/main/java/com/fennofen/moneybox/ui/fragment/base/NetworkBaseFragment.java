/*
 * Wraps the subclass layout in a FrameLayout with a hidden progress bar on top. It hands the
 * layout to findViewByIds, and loadRefresh shows the bar before doReload. The bar and views are
 * rebuilt each time the view is created.
 */
package com.fennofen.moneybox.ui.fragment.base;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 需要网络请求的fragment继承此类<br>
 * 内容布局由getSubContentLayout提供，上面盖一个加载中的进度条（默认隐藏）
 */
public abstract class NetworkBaseFragment extends BaseFragment {

	/** 加载中 */
	private View mProgress;

	/**
	 * @return 内容布局的ID
	 */
	protected abstract int getSubContentLayout();

	/**
	 * 每次创建view都重新加载布局，然后调用findViewByIds
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		// Inflating against root gives correct layout params without attaching, and addView then
		// attaches it once.
		View content = inflater.inflate(getSubContentLayout(), root, false);
		root.addView(content);
		// 顶部一条不确定进度条
		ProgressBar progress = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
		progress.setIndeterminate(true);
		progress.setVisibility(View.GONE);
		// Added after the content, so it draws over it at the top.
		root.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		mProgress = progress;
		// Subclasses receive the inflated content rather than root, and run before the view is
		// returned.
		findViewByIds(content);
		return root;
	}

	/**
	 * 查找控件，子类覆盖
	 */
	protected void findViewByIds(View parent) {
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
		// The bar shows before the request, so an immediate showContent still hides it.
		showProgress();
		doReload();
	}

	public void showProgress() {
		// Calling this before onCreateView finds mProgress null.
		mProgress.setVisibility(View.VISIBLE);
	}

	public void showContent() {
		mProgress.setVisibility(View.GONE);
	}
}
