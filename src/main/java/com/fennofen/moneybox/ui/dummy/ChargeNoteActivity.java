/*
 * Shows a paged list of balance-log records under a header that holds the account's investamt.
 * Pull-down reloads from page 1 and pull-up fetches the next page. requestListData is the only
 * fetch path: page 1 clears the list, each response appends its items, and pull mode widens to
 * BOTH only while records remain. In that case the shared pageInfo index advances, so the next
 * pull-up requests the following page.
 */
package com.fennofen.moneybox.ui.dummy;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.adapter.NotesAdatper;
import com.fennofen.moneybox.bean.Funds;
import com.fennofen.moneybox.bean.PageInfo;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;
import com.fennofen.moneybox.util.AccountManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChargeNoteActivity extends NetworkBaseActivity {

	/**
	 * Same instance handed to the adapter; requestListData clears it and appends to it in place.
	 */
	private List<Funds> list = new ArrayList<Funds>();

	private PageInfo pageInfo;
	private PullToRefreshListView listView;
	private NotesAdatper adapter;
	private TextView tv_charge_total;

	/**
	 * Paging starts at index 1, with 0 as the second PageInfo argument here and on each pull-down.
	 */
	public ChargeNoteActivity() {
		this.pageInfo = new PageInfo(1, 0);
	}

	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_charge_notes;
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View saveContent) {
		super.onContentCreate(savedInstanceState, saveContent);
		initTitle();
		initViews();
		loadRefresh();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleText(R.string.charge_note);
		setTitleIcon(R.drawable.actionbar_back);
		enableBack(true);
	}

	@Override
	protected void doReload() {
		super.doReload();
		// Reload requests whatever page pageInfo currently points to.
		requestListData(pageInfo);
	}

	public void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.zListView);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				setLastUpdateLabel(refreshView);

				// A fresh page 1 makes the response clear the list before adding items.
				pageInfo = new PageInfo(1, 0);
				requestListData(pageInfo);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				setLastUpdateLabel(refreshView);

				// Reuses pageInfo, whose index the previous response already advanced.
				requestListData(pageInfo);
			}

			private void setLastUpdateLabel(
					PullToRefreshBase<ListView> refreshView) {
				// 得到当前的系统时间并且初始化为字符串
				String label = DateUtils.formatDateTime(
						ChargeNoteActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						getString(R.string.latest_refresh_pretext) + label);
			}
		});
		adapter = new NotesAdatper(this.mActivity, list);
		// The header carries tv_charge_total, which every response fills.
		listView.getRefreshableView().addHeaderView(buildHeadView());
		listView.setAdapter(adapter);
	}

	private View buildHeadView() {
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		View headView = LayoutInflater.from(this).inflate(
				R.layout.fragment_charge_notes_title, listView, false);
		headView.setLayoutParams(params);
		tv_charge_total = (TextView) headView
				.findViewById(R.id.tv_charge_total);
		return headView;
	}

	private void requestListData(final PageInfo pageInfo) {
		VolleyCallback callback = new VolleyCallback() {
			@Override
			public void onResponse(JSONObject response) {
				showContent();
				// Only page 1 clears, so later pages accumulate.
				if (pageInfo.index == 1) {
					list.clear();
				}
				int pageIndex = response.getIntValue("pageIndex");
				int pageSize = response.getIntValue("pageSize");
				int totalCount = response.getIntValue("totalCount");
				// E.g. totalCount 25, pageIndex 2 and pageSize 10 give 25 - 20 = 5, so pull-up
				// stays on and the index moves to 3.
				int residueCount = totalCount - (pageIndex * pageSize);
				JSONArray array = response.getJSONArray("list");
				List<Funds> fundsList = JSON.parseObject(array.toString(),
						new TypeReference<ArrayList<Funds>>() {
						});
				// The total comes from the cached account investamt, not from this response.
				tv_charge_total.setText(StringUtil.doubleFormat(Double
						.valueOf(AccountManager.getAccountManager().investamt)));
				list.addAll(fundsList);
				adapter.notifyDataSetChanged();
				if (residueCount <= 0) {
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					listView.setMode(PullToRefreshBase.Mode.BOTH);
					// Advances the captured PageInfo, which is the activity's field, so the next
					// pull-up asks for the next page.
					pageInfo.index++;
				}
				listView.onRefreshComplete();
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				haveError(errorCode, errorMsg);
				showContent();
				// The refresh indicator is also stopped on error; the index is unchanged, so a
				// retry asks for the same page.
				listView.onRefreshComplete();
			}
		};
		HashMap<String, String> params = new HashMap<String, String>();
		// The log type is fixed at "13" for every request.
		params.put("transType", "13");
		params.put("pageIndex", pageInfo.index + "");
		VolleyHelper.getDefault().addRequestQueue(Server.getBalanceLogURL(),
				callback, params);
	}
}
