/*
 * Changes only the top test of the second page, reading the scroll offset of the view with id
 * webview inside the page, while isAtBottom still comes from the root view.
 */
package com.fennofen.moneybox.view.snapscroll;

import android.content.Context;
import android.view.View;

import com.fennofen.moneybox.R;

/**
 * 产品页第二页（详情标签和网页）：网页滚到顶部时即在顶部
 */
public class McoyProductContentPage extends McoyProductDetailInfoPage {

	public McoyProductContentPage(Context context, View rootView) {
		super(context, rootView);
	}

	@Override
	public boolean isAtTop() {
		return rootView.findViewById(R.id.webview).getScrollY() == 0;
	}
}
