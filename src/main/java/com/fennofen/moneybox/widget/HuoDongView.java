/*
 * One activity row: a coloured title badge followed by a content line. setData styles the badge
 * from the ad type and row position and keeps the DetailUrl. Taps on either the text or the whole
 * row open its redirectUrl in MyWebViewActivity when one is set.
 */
package com.fennofen.moneybox.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.DetailUrl;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;

public class HuoDongView extends LinearLayout implements View.OnClickListener {
	private View driver;
	private RelativeLayout relativeLayout;
	private TextView huodong_tv, huodong_icon;
	/**
	 * Kept from construction to resolve colours in setData and to start the web activity in
	 * onClick.
	 */
	private Context ctx;
	private DetailUrl detailUrl;

	public HuoDongView(final Context context) {
		this(context, null);
	}

	public HuoDongView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	public void initViews(Context context, AttributeSet attrs) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutInflater.inflate(R.layout.widget_ui_huodong, this, true);
		this.ctx = context;
		relativeLayout = (RelativeLayout) findViewById(R.id.root_layout);
		huodong_tv = (TextView) findViewById(R.id.huodong_tv);
		huodong_icon = (TextView) findViewById(R.id.huodong_icon);
		driver = (View) findViewById(R.id.driver);
		huodong_tv.setOnClickListener(this);
		relativeLayout.setOnClickListener(this);

	}

	/**
	 * Type 2 always gets the filled badge with white text. Other types alternate by position:
	 * index 0 or 2 gets the "ns" border and colour, and index 1 or 3 gets the "hs" ones. detailUrl
	 * must not be null here.
	 */
	public void setData(DetailUrl detailUrl, int index) {
		this.detailUrl = detailUrl;
		if (detailUrl.adType == 2) {
			huodong_icon.setBackgroundResource(R.drawable.huiyuan_fx);
			huodong_icon.setTextColor(ctx.getResources().getColor(R.color.white));
		} else {
			if (index % 2 == 0) {
				huodong_icon.setBackgroundResource(R.drawable.biankuan_ns);
				huodong_icon.setTextColor(ctx.getResources().getColor(R.color.chart_color_ns));

			} else {
				huodong_icon.setBackgroundResource(R.drawable.biankuang_hs);
				huodong_icon.setTextColor(ctx.getResources().getColor(R.color.chart_color_hs));
			}
		}
		// An empty link removes the text's compound drawables. onClick uses the same test to
		// decide whether to open anything.
		if (StringUtil.isEmpty(detailUrl.redirectUrl)) {
			huodong_tv.setCompoundDrawables(null, null, null, null);
		}
		huodong_tv.setText(detailUrl.content);
		huodong_icon.setText(detailUrl.title);

	}

	/**
	 * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) and applies it only to the
	 * divider line.
	 */
	public void setVisible(int isVisible) {
		driver.setVisibility(isVisible);
	}

	@Override
	public void onClick(View v) {

		// Taps before setData, or on a row with an empty redirectUrl, do nothing.
		if (detailUrl != null) {
			if (!StringUtil.isEmpty(detailUrl.redirectUrl)) {
				Intent intent = new Intent(ctx, MyWebViewActivity.class);
				Bundle args = new Bundle();
				args.putString("webUrl", detailUrl.redirectUrl);
				args.putBoolean("have_title", true);
				args.putBoolean("pullToRefresh", false);
				intent.putExtras(args);
				ctx.startActivity(intent);
			}

		}
	}
}
