/*
 * Adapts a view to McoySnapPage: canScrollVertically(-1) being false means there is no more
 * content above, and canScrollVertically(1) being false means none below; the context argument is
 * not stored.
 */
package com.fennofen.moneybox.view.snapscroll;

import android.content.Context;
import android.view.View;

/**
 * 产品页第一页：根视图不能再向下滚动时即到底
 */
public class McoyProductDetailInfoPage implements McoySnapPageLayout.McoySnapPage {

	protected View rootView;

	public McoyProductDetailInfoPage(Context context, View rootView) {
		this.rootView = rootView;
	}

	@Override
	public View getRootView() {
		return rootView;
	}

	@Override
	public boolean isAtTop() {
		return !rootView.canScrollVertically(-1);
	}

	@Override
	public boolean isAtBottom() {
		return !rootView.canScrollVertically(1);
	}
}
