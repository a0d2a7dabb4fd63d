/*
 * Shows a product's past issues in a pull-to-refresh list backed by one shared list. loadRefresh
 * starts the first request; pulling down resets to page 1 and pulling up asks for the page stored
 * in pageInfo. Each response replaces or extends the list. It then uses the server's counts to
 * enable or disable pull-up, and moves the page index forward when more remain.
 */
package com.fennofen.moneybox.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.adapter.MjProductAdatper;
import com.fennofen.moneybox.bean.PageInfo;
import com.fennofen.moneybox.bean.ProductEntity;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发售记录：同一产品往期发售的列表，分页加载
 */
public class FaShouNoteActivity extends NetworkBaseActivity {

	private PullToRefreshListView listView;
	private MjProductAdatper adapter;
	/**
	 * The adapter holds this same list, so clearing or appending here followed by
	 * notifyDataSetChanged updates the view.
	 */
	private List<ProductEntity> list = new ArrayList<ProductEntity>();
	private String productId;
	private int productType;
	/**
	 * Next page to request; its index only moves forward after a response shows more data remain.
	 */
	private PageInfo pageInfo = new PageInfo();

	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_goumai_notes;
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View content) {
		super.onContentCreate(savedInstanceState, content);
		productId = getIntent().getStringExtra("productId");
		productType = getIntent().getIntExtra("productType", 0);
		initTitle();
		listView = (PullToRefreshListView) findViewById(R.id.zListView);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A fresh object, rather than resetting index, lets a still-pending older request
				// advance its own PageInfo instead of this one.
				pageInfo = new PageInfo();
				requestListData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestListData();
			}
		});
		adapter = new MjProductAdatper(this, list);
		listView.setAdapter(adapter);
		loadRefresh();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleText("发售记录");
		setTitleIcon(R.drawable.actionbar_back);
		enableBack(true);
	}

	@Override
	protected void doReload() {
		super.doReload();
		requestListData();
	}

	private void requestListData() {
		// The callback works on the PageInfo that was current when this request was made.
		final PageInfo page = pageInfo;
		VolleyCallback callback = new VolleyCallback() {

			@Override
			public void onResponse(JSONObject json) {
				showContent();
				// 第一页替换列表，之后的页追加
				if (page.index == 1) {
					list.clear();
				}
				list.addAll(JSON.parseArray(json.getJSONArray("list").toString(), ProductEntity.class));
				adapter.notifyDataSetChanged();
				// 服务器还有数据时允许上拉加载下一页
				if (json.getIntValue("totalCount") - json.getIntValue("pageIndex") * json.getIntValue("pageSize") <= 0) {
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					listView.setMode(PullToRefreshBase.Mode.BOTH);
					page.index += 1;
				}
				listView.onRefreshComplete();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				showContent();
				// The index is left unchanged, so a retry requests the same page again.
				haveError(errorCode, errorMessage);
				listView.onRefreshComplete();
			}
		};

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("productId", productId);
		params.put("productType", String.valueOf(productType));
		params.put("pageIndex", String.valueOf(page.index));
		params.put("pageSize", "20");
		VolleyHelper.getDefault().addRequestQueue(Server.pastProducts(), callback, params);
	}
}
