/*
 * Lists products of one parent type (1 or 2, read from the intent) in a list with pull-to-refresh
 * turned off, and counts each item's remaining time down on screen. getProduct loads the list and
 * sets each product's countdown from its end time and the server time; myHandler then lowers the
 * countdown of the positions the adapter tracks and rewrites their visible timer text. onDestroy
 * stops the DateUtil timer keyed "daojishi_five".
 */
package com.fennofen.moneybox.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.adapter.AllProductAdapter;
import com.fennofen.moneybox.bean.ProductEntity;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;
import com.fennofen.moneybox.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AllProductActivity extends NetworkBaseActivity {
	/**
	 * -1 when the intent has no type; only 1 and 2 get a title text.
	 */
	private int parentProductType;
	private List<ProductEntity> productList;
	private AllProductAdapter productAdapter;
	private PullToRefreshListView listView = null;

	@Override
	protected int getSubContentLayout() {
		return R.layout.fragment_product_list;
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View rootView) {
		super.onContentCreate(savedInstanceState, rootView);
		parentProductType = getIntent().getIntExtra("parentProductType", -1);
		productList = new ArrayList<ProductEntity>();
		initTitle();
		initView(rootView);
		loadRefresh();
	}

	private void initView(View rootView) {
		listView = (PullToRefreshListView) rootView.findViewById(R.id.activity_googlecards_listview);
		// Pulling is disabled, but onRefreshComplete is still called in both callbacks to end any
		// refresh state.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		productAdapter = new AllProductAdapter(AllProductActivity.this, myHandler);
		listView.setAdapter(productAdapter);
	}
	
	@Override
	protected void doReload() {
		super.doReload();
		getProduct();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleIcon(R.drawable.actionbar_back);
		if (parentProductType == 1) {
			setTitleText(R.string.dingqichanping);
		} else if (parentProductType == 2) {
			setTitleText(R.string.fudongchanping);
		}
		enableBack();
	}

	public void getProduct() {
		VolleyCallback callback = new VolleyCallback() {

			@Override
			public void onResponse(JSONObject data) {
				showContent();
				listView.onRefreshComplete();
				// The field is replaced by the new list, which myHandler indexes by adapter
				// position; an empty or missing list returns early and leaves the adapter showing
				// its old data.
				productList = JSON.parseArray(data.getJSONArray("list").toString(),
						ProductEntity.class);
				if (productList == null || productList.isEmpty()) {
					return;
				}
				int i = 0;
				for (ProductEntity p : productList) {
					// countdown is what DateUtil.dataCompare returns for the end time against the
					// server time; myHandler later lowers it by 1000 per message.
					productList.get(i).countdown = DateUtil.dataCompare(p.endTime,
							VolleyHelper.getDefault().serverTime);
					i++;
				}
				productAdapter.setData(productList);
				productAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int errorCode, String msg) {
				showContent();
				listView.onRefreshComplete();
				haveError(errorCode, msg);
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		// One request fetches the first page of up to 100 products, so later pages are never asked
		// for.
		params.put("pageIndex", "1");
		params.put("pageSize", "100");
		params.put("clientSide", "app");
		params.put("showPosition", "3");
		params.put("parentProductType", String.valueOf(parentProductType));
		VolleyHelper.getDefault().addRequestQueue(Server.getProductList(), callback, params);
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (productAdapter == null) {
				return;
			}
			Set<Integer> positionSet = productAdapter.getPositonSet();
			if (positionSet == null || positionSet.isEmpty()) {
				return;
			}

			// Adapter positions are turned into child indexes by subtracting the first visible
			// position; for example, position 7 with position 5 at the top is child 2. Negative
			// offsets and null children are rows off screen and are skipped.
			int tempPos = ((ListView) listView.getRefreshableView()).getFirstVisiblePosition();
			for (Integer position : positionSet) {
				productList.get(position).countdown = productList.get(position).countdown - 1000;
				if (productList.get(position).countdown < 0) {
					// A countdown that drops below zero is held at 0 and its row text is not
					// updated on that tick.
					productList.get(position).countdown = 0;
				} else {
					if (position - tempPos >= 0) {
						View v = ((ListView) listView.getRefreshableView()).getChildAt(position - tempPos);
						if (v != null) {
							TextView daojishi_two = (TextView) v.findViewById(R.id.daojishi_two);
							if (daojishi_two != null) {
								daojishi_two.setText(DateUtil.formatTime(productList.get(position).countdown,
										AllProductActivity.this));
							}
						}
					}
				}
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		DateUtil.endTimer("daojishi_five");
		super.onDestroy();
	}
}
