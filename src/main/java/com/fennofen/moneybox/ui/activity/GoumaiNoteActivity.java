/*
 * Shows the purchase records of one product as a paged pull-to-refresh list, with a header holding
 * the top three investors. The product id comes from the "productId" intent extra and is sent as
 * "fid" with both requests. A reload or a pull down fetches the top three together with the first
 * page. A pull up fetches the next page. The shared pageInfo is reset to page 1 on a pull down and
 * moved forward by each list response while more records remain.
 */
package com.fennofen.moneybox.ui.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.adapter.GouMaiNotesAdatper;
import com.fennofen.moneybox.bean.GouMaiNotesEntity;
import com.fennofen.moneybox.bean.PageInfo;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoumaiNoteActivity extends NetworkBaseActivity {

	private PullToRefreshListView listView;
	private GouMaiNotesAdatper adapter;
	private List<GouMaiNotesEntity> list;
	private String productId;
	/**
	 * Page to request next; index starts at 1.
	 */
	private PageInfo pageInfo = new PageInfo(1, 0);
	private TextView top1NameTv;
	private TextView top1MemberTv;
	private TextView top1AmountTv;
	private TextView top2NameTv;
	private TextView top2MemberTv;
	private TextView top2AmountTv;
	private TextView top3NameTv;
	private TextView top3MemberTv;
	private TextView top3AmountTv;

	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_goumai_notes;
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View content) {
		super.onContentCreate(savedInstanceState, content);
		productId = getIntent().getStringExtra("productId");
		initTitle();
		initViews();
		loadRefresh();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleText(R.string.goumaijilu);
		setTitleIcon(R.drawable.actionbar_back);
		enableBack(true);
	}

	@Override
	protected void doReload() {
		super.doReload();
		// Refreshes the header's top three along with the current list page.
		requestTop3Data();
		requestListData(pageInfo);
	}

	public void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.zListView);
		// Pull down only until a response shows more records remain.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				setLastUpdateLabel(refreshView);
				// A pull down restarts paging and also refreshes the top three.
				pageInfo = new PageInfo(1, 0);
				requestListData(pageInfo);
				requestTop3Data();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				setLastUpdateLabel(refreshView);
				// Uses the index the previous response already advanced, so this fetches the next
				// page.
				requestListData(pageInfo);

			}

			private void setLastUpdateLabel(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						GoumaiNoteActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView
						.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								getString(R.string.latest_refresh_pretext)
										+ label);
			}

		});

		list = new ArrayList<GouMaiNotesEntity>();
		adapter = new GouMaiNotesAdatper(mActivity, list);

		View header = LayoutInflater.from(this).inflate(
				R.layout.goumai_jilou_header, null);
		// Header fields are set here, before any request runs, so requestTop3Data's callback can
		// write to them.
		initHeaderViews(header);
		listView.getRefreshableView().addHeaderView(header);
		listView.setAdapter(adapter);
	}

	private void initHeaderViews(View header) {
		top1NameTv = (TextView) header.findViewById(R.id.top1_name_tv);
		top1MemberTv = (TextView) header.findViewById(R.id.top1_member_tv);
		top1AmountTv = (TextView) header.findViewById(R.id.top1_amount_tv);
		top2NameTv = (TextView) header.findViewById(R.id.top2_name_tv);
		top2MemberTv = (TextView) header.findViewById(R.id.top2_member_tv);
		top2AmountTv = (TextView) header.findViewById(R.id.top2_amount_tv);
		top3NameTv = (TextView) header.findViewById(R.id.top3_name_tv);
		top3MemberTv = (TextView) header.findViewById(R.id.top3_member_tv);
		top3AmountTv = (TextView) header.findViewById(R.id.top3_amount_tv);
	}

	private void requestTop3Data() {
		VolleyCallback callback = new VolleyCallback() {

			@Override
			public void onResponse(JSONObject json) {
				JSONArray records = json.getJSONArray("list");
				List<GouMaiNotesEntity> tList = JSON.parseArray(records.toString(),
						GouMaiNotesEntity.class);
				// Fills as many of the three slots as records arrive. With two records, slots 1
				// and 2 are set and slot 3 keeps its earlier text; with none, all three stay
				// unchanged.
				if (tList == null || tList.isEmpty()) {
					return;
				}
				top1NameTv.setText("" + tList.get(0).investUserName);
				top1MemberTv.setText(tList.get(0).memberLevelInfo.memberLevelDesc);
				top1AmountTv.setText(""
						+ StringUtil.doubleFormat(Double.valueOf(tList.get(0).investAmt)));

				if(tList.size()<2){
					return;
				}
				top2NameTv.setText("" + tList.get(1).investUserName);
				top2MemberTv.setText(tList.get(1).memberLevelInfo.memberLevelDesc);
				top2AmountTv.setText(""
						+ StringUtil.doubleFormat(Double.valueOf(tList.get(1).investAmt)));
				
				if(tList.size()<3){
					return;
				}
				top3NameTv.setText("" + tList.get(2).investUserName);
				top3MemberTv.setText(tList.get(2).memberLevelInfo.memberLevelDesc);
				top3AmountTv.setText(""
						+ StringUtil.doubleFormat(Double.valueOf(tList.get(2).investAmt)));

			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				haveError(errorCode, errorMessage);
			}

		};

		HashMap<String, String> params = new HashMap<String, String>();
		// getStringExtra returns null when the extra is absent.
		params.put("fid", productId);
		VolleyHelper.getDefault().addRequestQueue(
				Server.queryProductInvestTop3(), callback, params);

	}

	/**
	 * The callback updates the PageInfo object passed in, which is the field's object at the time
	 * of the call.
	 */
	private void requestListData(final PageInfo pageInfo) {
		VolleyCallback callback = new VolleyCallback() {

			@Override
			public void onResponse(JSONObject json) {
				showContent();
				// Page 1 replaces the list; later pages are appended.
				if (pageInfo.index == 1) {
					list.clear();
				}
				int pageNo = json.getIntValue("pageIndex");
				int pageSize = json.getIntValue("pageSize");
				int totalCount = json.getIntValue("totalCount");
				// Records left after this page; for example, totalCount 12, pageIndex 1 and
				// pageSize 10 give 2, so pull-up is enabled and index becomes 2.
				int dataSize = totalCount - pageNo * pageSize;
				JSONArray records = json.getJSONArray("list");
				List<GouMaiNotesEntity> tList = JSON.parseArray(records.toString(),
						GouMaiNotesEntity.class);
				list.addAll(tList);
				adapter.notifyDataSetChanged();

				if (dataSize <= 0) {
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					listView.setMode(PullToRefreshBase.Mode.BOTH);
					// 页数+1
					pageInfo.index += 1;
				}
				listView.onRefreshComplete();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				showContent();
				haveError(errorCode, errorMessage);
				listView.onRefreshComplete();
			}

		};

		HashMap<String, String> params = new HashMap<String, String>();
		// The page index and product id together select which page of this product's records comes
		// back.
		params.put("pageIndex", "" + pageInfo.index);
		params.put("fid", productId);
		VolleyHelper.getDefault().addRequestQueue(Server.queryProductInvest(),
				callback, params);
	}

}
