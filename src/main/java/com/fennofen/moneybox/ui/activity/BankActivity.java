/*
 * Lets the user pick a bank branch for a city and card number passed in by the intent, returning
 * the choice to the caller. getBankBranch posts the three values, builds a CheckBankAdapter over
 * the returned list, and a row tap puts the chosen BranchBank into the result intent with
 * RESULT_OK and finishes.
 */
package com.fennofen.moneybox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.adapter.CheckBankAdapter;
import com.fennofen.moneybox.bean.BranchBank;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class BankActivity extends NetworkBaseActivity {
	private CheckBankAdapter adapter;
	private List<BranchBank> dataList;
	private ListView listview;
	/**
	 * All three come from intent extras and are sent as the cityCode, cityId and bankCardNo
	 * request parameters.
	 */
	private String cityCode, cityId,mUserBankCard;

	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_province;
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View currentView) {
		super.onContentCreate(savedInstanceState, currentView);
		init();
		loadRefresh();
	}

	@Override
	protected void doReload() {
		super.doReload();
		getBankBranch();
	}

	private void init() {
		cityCode = getIntent().getStringExtra("cityCode");
		cityId = getIntent().getStringExtra("cityId");
		mUserBankCard = getIntent().getStringExtra("mUserBankCard");
		listview = (ListView) findViewById(R.id.listview);
		// Text filtering is switched on, but this class never sets a filter text itself.
		listview.setTextFilterEnabled(true);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The position indexes the adapter's data directly, so the caller receives the
				// tapped BranchBank under the "BranchBank" key.
				intent.putExtra("BranchBank", (Serializable) adapter.getData().get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	public void getBankBranch() {
		// The progress view stays up until one of the callbacks calls showContent.
		showProgress();
		VolleyCallback callback = new VolleyCallback() {
			@Override
			public void onResponse(JSONObject data) {
				JSONArray provinceArray = data.getJSONArray("list");
				dataList = JSON.parseObject(provinceArray.toString(), new TypeReference<List<BranchBank>>() {
				});
				if (dataList.size() == 0 || dataList == null) {
					// With an empty list, no adapter is set, so the list stays blank.
					showContent();

				} else {
					adapter = new CheckBankAdapter(BankActivity.this, dataList);
					listview.setAdapter(adapter);
					showContent();
				}
			}

			@Override
			public void onError(int errorCode, String msg) {
				showContent();
				haveError(errorCode, msg);
			}
		};
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cityCode", cityCode);
		params.put("cityId", cityId);
		params.put("bankCardNo", mUserBankCard);
		VolleyHelper.getDefault().addRequestQueue(Server.getBankBranchList(), callback, params);
	}
}
