/*
 * Shows the lower part of the home screen: four promotional cards, up to three news headlines and
 * two fixed entries (information and customer service). The constructors inflate the layout and
 * look up every child view. refresh() then sends asynchronous requests, and their callbacks fill
 * elementsList and newList and attach click listeners to the slots they fill. onClick maps the
 * clicked view back to an index in those lists and opens the matching URL in MyWebViewActivity.
 * Cards and headlines can therefore only react to taps once a response has arrived.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.UIHelper;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.Element;
import com.fennofen.moneybox.bean.New;
import com.fennofen.moneybox.ui.activity.InformationActivity;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;
import com.fennofen.moneybox.util.AccountManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFooterView extends LinearLayout implements
		View.OnClickListener {
	/**
	 * Headlines from the last news response, in display order. Position 0 feeds tv_new_one,
	 * position 1 feeds tv_new_two and position 2 feeds tv_new_three.
	 */
	private List<New> newList;
	/**
	 * Cards from the last non-empty element response. Index n backs card slot n+1, and onClick
	 * reads linkUrl from that same index.
	 */
	private List<Element> elementsList;
	/**
	 * Each card slot has a background image, an icon and a label image; the background is the view
	 * that takes the tap.
	 */
	private AsyncImageView aiv_bg_one, aiv_bg_two, aiv_bg_three, aiv_bg_four,
			aiv_one, aiv_two, aiv_three, aiv_four, aiv_hot_one, aiv_hot_two,
			aiv_hot_three, aiv_hot_four;
	private TextView tv_title_one, tv_title_two, tv_title_three, tv_title_four,
			tv_desc_one, tv_desc_two, tv_desc_three, tv_desc_four;
	private LinearLayout line_xinwen;
	private TextView tv_new_one, tv_new_two, tv_new_three;
	private LinearLayout line_zixun, line_kefu, line_meitibaodao;

	public HomeFooterView(final Context context) {
		this(context, null);
	}

	public HomeFooterView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	/**
	 * The layout is inflated with this view as root and attached, so the findViewById calls below
	 * search the footer's own children. Only the information and service entries get listeners
	 * here; cards and headlines are wired when their data arrives.
	 */
	public void initViews(Context context, AttributeSet attrs) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutInflater.inflate(R.layout.widget_home_footer, this, true);

		aiv_bg_one = ((AsyncImageView) findViewById(R.id.aiv_bg_one));
		aiv_bg_two = ((AsyncImageView) findViewById(R.id.aiv_bg_two));
		aiv_bg_three = ((AsyncImageView) findViewById(R.id.aiv_bg_three));
		aiv_bg_four = ((AsyncImageView) findViewById(R.id.aiv_bg_four));

		aiv_one = ((AsyncImageView) findViewById(R.id.aiv_one));
		aiv_two = ((AsyncImageView) findViewById(R.id.aiv_two));
		aiv_three = ((AsyncImageView) findViewById(R.id.aiv_three));
		aiv_four = ((AsyncImageView) findViewById(R.id.aiv_four));

		aiv_hot_one = ((AsyncImageView) findViewById(R.id.aiv_hot_one));
		aiv_hot_two = ((AsyncImageView) findViewById(R.id.aiv_hot_two));
		aiv_hot_three = ((AsyncImageView) findViewById(R.id.aiv_hot_three));
		aiv_hot_four = ((AsyncImageView) findViewById(R.id.aiv_hot_four));

		tv_title_one = ((TextView) findViewById(R.id.tv_title_one));
		tv_title_two = ((TextView) findViewById(R.id.tv_title_two));
		tv_title_three = ((TextView) findViewById(R.id.tv_title_three));
		tv_title_four = ((TextView) findViewById(R.id.tv_title_four));

		tv_desc_one = ((TextView) findViewById(R.id.tv_desc_one));
		tv_desc_two = ((TextView) findViewById(R.id.tv_desc_two));
		tv_desc_three = ((TextView) findViewById(R.id.tv_desc_three));
		tv_desc_four = ((TextView) findViewById(R.id.tv_desc_four));

		line_xinwen = ((LinearLayout) findViewById(R.id.line_xinwen));
		tv_new_one = ((TextView) findViewById(R.id.tv_new_one));
		tv_new_two = ((TextView) findViewById(R.id.tv_new_two));
		tv_new_three = ((TextView) findViewById(R.id.tv_new_three));
		line_zixun = ((LinearLayout) findViewById(R.id.line_zixun));
		line_kefu = ((LinearLayout) findViewById(R.id.line_kefu));
		line_zixun.setOnClickListener(this);
		line_kefu.setOnClickListener(this);
		line_meitibaodao = ((LinearLayout) findViewById(R.id.line_meitibaodao));

	}

	/**
	 * When logged in, the news section is hidden and no news request is sent. When logged out, it
	 * is shown and refetched. Cards are requested in both cases, and both results land later
	 * through the callbacks.
	 */
	public void refresh() {
		if (AccountManager.getAccountManager().isLogin) {
			line_meitibaodao.setVisibility(GONE);
		} else {
			line_meitibaodao.setVisibility(VISIBLE);
			getNews();
		}
		getElement();
	}

	@Override
	public void onClick(View v) {
		// A tap that UIHelper.isFastDoubleClick() reports as a quick repeat is dropped, so one tap
		// does not open two pages.
		if (!UIHelper.isFastDoubleClick()) {
			Intent intent = new Intent(getContext(), MyWebViewActivity.class);
			Bundle args = new Bundle();
			args.putBoolean("have_title", true);
			args.putBoolean("pullToRefresh", false);
			// Each card or headline case reads a fixed list position. A view carries this listener
			// only after a response set it for an index within that list. For example,
			// aiv_bg_three becomes clickable only after a response with at least three elements.
			switch (v.getId()) {
			case R.id.aiv_bg_one:
				args.putString("webUrl", elementsList.get(0).linkUrl);
				intent.putExtras(args);
				getContext().startActivity(intent);
				break;
			case R.id.aiv_bg_two:
				args.putString("webUrl", elementsList.get(1).linkUrl);
				intent.putExtras(args);
				getContext().startActivity(intent);
				break;
			case R.id.aiv_bg_three:
				args.putString("webUrl", elementsList.get(2).linkUrl);
				intent.putExtras(args);
				getContext().startActivity(intent);
				break;
			case R.id.aiv_bg_four:
				args.putString("webUrl", elementsList.get(3).linkUrl);
				intent.putExtras(args);
				getContext().startActivity(intent);
				break;
			case R.id.tv_new_one:
				args.putString("webUrl", newList.get(0).redirectUrl);
				intent.putExtras(args);
				getContext().startActivity(intent);
				break;
			case R.id.tv_new_two:
				args.putString("webUrl", newList.get(1).redirectUrl);
				intent.putExtras(args);
				getContext().startActivity(intent);
				break;
			case R.id.tv_new_three:
				args.putString("webUrl", newList.get(2).redirectUrl);
				intent.putExtras(args);
				getContext().startActivity(intent);
				break;
			// The information entry opens its own activity, and the prepared web-page extras are
			// not attached.
			case R.id.line_zixun:
				Intent intentOne = new Intent(getContext(),
						InformationActivity.class);
				getContext().startActivity(intentOne);
				break;
			// The service entry takes its URL from Server rather than from either list.
			case R.id.line_kefu:
				args.putString("webUrl", Server.kefuZhongxin());
				intent.putExtras(args);
				getContext().startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取数据
	 */
	private void getElement() {
		VolleyCallback callback = new VolleyCallback() {
			@Override
			public void onResponse(JSONObject data) {
				// A non-empty "list" field replaces elementsList. If it is null or empty, the
				// cards keep whatever they showed before.
				List<Element> list = JSON.parseArray(data.getString("list"),
						Element.class);
				if (list != null && !list.isEmpty()) {
					elementsList = list;
					// All card listeners are cleared first. If a two-element list follows a
					// four-element one, slots three and four stop opening links, but their images
					// and texts keep the old content.
					aiv_bg_one.setOnClickListener(null);
					aiv_bg_two.setOnClickListener(null);
					aiv_bg_three.setOnClickListener(null);
					aiv_bg_four.setOnClickListener(null);
					// Only indexes 0 to 3 have slots; further elements fall to the default case
					// and are not shown.
					for (int i = 0; i < elementsList.size(); i++) {
						Element element = elementsList.get(i);
						switch (i) {
						case 0:
							aiv_bg_one.displayImage(element.imgUrl);
							aiv_one.displayImage(element.iconUrl);
							aiv_hot_one.displayImage(element.labelUrl);
							tv_title_one.setText(element.title);
							tv_desc_one.setText(element.content);
							aiv_bg_one.setOnClickListener(HomeFooterView.this);
							break;
						case 1:
							aiv_bg_two.displayImage(element.imgUrl);
							aiv_two.displayImage(element.iconUrl);
							aiv_hot_two.displayImage(element.labelUrl);
							tv_title_two.setText(element.title);
							tv_desc_two.setText(element.content);
							aiv_bg_two.setOnClickListener(HomeFooterView.this);
							break;
						case 2:
							aiv_bg_three.displayImage(element.imgUrl);
							aiv_three.displayImage(element.iconUrl);
							aiv_hot_three.displayImage(element.labelUrl);
							tv_title_three.setText(element.title);
							tv_desc_three.setText(element.content);
							aiv_bg_three.setOnClickListener(HomeFooterView.this);
							break;
						case 3:
							aiv_bg_four.displayImage(element.imgUrl);
							aiv_four.displayImage(element.iconUrl);
							aiv_hot_four.displayImage(element.labelUrl);
							tv_title_four.setText(element.title);
							tv_desc_four.setText(element.content);
							aiv_bg_four.setOnClickListener(HomeFooterView.this);
							break;
						default:
							break;
						}
					}
				}
			}

			// Errors are ignored, so the cards keep whatever they showed before.
			@Override
			public void onError(int errorCode, String errorMessage) {

			}
		};
		// The request asks for the "dynamic_menu" location of the "homepage" page.
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "homepage");
		params.put("location", "dynamic_menu");
		VolleyHelper.getDefault().addRequestQueue(Server.getElement(), callback,
				params);
	}

	private void getNews() {
		VolleyCallback callback = new VolleyCallback() {
			@Override
			public void onResponse(JSONObject data) {
				// Unlike getElement, this overwrites newList with every response before the
				// emptiness check.
				newList = JSON.parseArray(data.getString("list"), New.class);
				if (newList != null && !newList.isEmpty()) {
					line_xinwen.setVisibility(VISIBLE);
					// Slots two and three are blanked and unhooked before the loop. A one-headline
					// response then shows a single line. Slot one is always rewritten, because
					// this branch needs at least one item.
					tv_new_two.setText(null);
					tv_new_two.setOnClickListener(null);
					tv_new_three.setText(null);
					tv_new_three.setOnClickListener(null);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					for (int i = 0; i < newList.size(); i++) {
						New news = newList.get(i);
						switch (i) {
						case 0:
							tv_new_one.setText(news.title);
							tv_new_one.setOnClickListener(HomeFooterView.this);
							break;
						case 1:
							tv_new_two.setText(news.title);
							tv_new_two.setOnClickListener(HomeFooterView.this);
							break;
						case 2:
							tv_new_three.setText(news.title);
							tv_new_three.setOnClickListener(HomeFooterView.this);
							break;
						default:
							break;
						}
					}
				} else {
					// A missing or empty list hides the whole news section.
					line_xinwen.setVisibility(GONE);
				}
			}

			@Override
			public void onError(int errorCode, String errorMessage) {

			}
		};
		Map<String, String> params = new HashMap<String, String>();
		// Requests the first page with three items, one for each headline slot.
		params.put("pageIndex", "1");
		params.put("pageSize", "3");
		VolleyHelper.getDefault().addRequestQueue(Server.getNews(), callback,
				params);
	}
}
