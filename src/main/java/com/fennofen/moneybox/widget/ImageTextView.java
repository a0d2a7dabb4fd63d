/*
 * One tile with an icon and a title, filled from an Element by setData. A tap on the tile opens
 * the element's linkUrl in MyWebViewActivity. Quick repeat taps are filtered out.
 */
package com.fennofen.moneybox.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.util.UIHelper;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.Element;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;

public class ImageTextView extends LinearLayout implements
		View.OnClickListener {
	private LinearLayout line_layout;
	private AsyncImageView asyncImageView;
	private TextView textView;
	private Element element;

	public ImageTextView(final Context context) {
		this(context, null);
	}

	public ImageTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	/**
	 * Only inflates and looks up children. The tile stays inert until setData attaches the click
	 * listener.
	 */
	public void initViews(Context context, AttributeSet attrs) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutInflater.inflate(R.layout.image_text, this, true);
		line_layout = (LinearLayout) findViewById(R.id.line_layout);
		textView = (TextView) findViewById(R.id.textView);
		asyncImageView = (AsyncImageView) findViewById(R.id.asyncImageView);

	}

	/**
	 * element must not be null. Calling setData again replaces the shown element, and later taps
	 * use the new linkUrl.
	 */
	public void setData(Element element) {
		this.element = element;
		textView.setText(element.title);
		asyncImageView.displayImage(element.iconUrl);
		line_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (!UIHelper.isFastDoubleClick() && element != null) {
			Intent intent = new Intent(getContext(), MyWebViewActivity.class);
			Bundle args = new Bundle();
			args.putBoolean("have_title", true);
			args.putBoolean("pullToRefresh", false);
			// Only line_layout is registered with this listener, so the default branch is not
			// reached from this view.
			switch (v.getId()) {
			case R.id.line_layout:
				args.putString("webUrl", element.linkUrl);
				intent.putExtras(args);
				getContext().startActivity(intent);
				break;

			default:
				break;
			}
		}
	}
}
