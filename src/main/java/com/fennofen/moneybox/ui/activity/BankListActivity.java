/*
 * Shows the list of banks returned by the server, under a back-enabled title bar. doReload calls
 * getBankList, which parses the response's "list" array into BankCodeBean items and sets a new
 * BankAdatper on the list view.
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
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.adapter.BankAdatper;
import com.fennofen.moneybox.bean.BankCodeBean;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;

import java.util.List;

public class BankListActivity extends NetworkBaseActivity {
	private List<BankCodeBean> bankList;
	private BankAdatper adapter;
	private ListView listview;

	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_banklist;
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View content) {
		super.onContentCreate(savedInstanceState, content);
		initTitle();
		init();
		// The initial load runs through loadRefresh and the overridden doReload.
		loadRefresh();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleIcon(R.drawable.actionbar_back);
		setTitleText(R.string.zhichiyinghang);
		enableBack();
	}

	@Override
	protected void doReload() {
		super.doReload();
		getBankList();
	}

	private void init() {
		listview = (ListView) findViewById(R.id.listview);
	}

	private void getBankList() {
		VolleyCallback callback = new VolleyCallback() {

			@Override
			public void onResponse(JSONObject data) {
				showContent();
				bankList = JSON.parseArray(data.getJSONArray("list").toString(),
						BankCodeBean.class);
				// A null parse result leaves the list view as it was; an empty list still gets a
				// new, empty adapter.
				if (bankList != null) {
					adapter = new BankAdatper(BankListActivity.this, bankList);
					listview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(int errorCode, String msg) {
				haveError(errorCode, msg);
				showContent();
			}
		};
		// The bank list request sends no parameters.
		VolleyHelper.getDefault().addRequestQueue(Server.queryBankList(), callback);

	}
}
