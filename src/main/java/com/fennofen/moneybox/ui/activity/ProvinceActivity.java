/*
 * Fetches a list of provinces from the server, shows it, and returns the one the user taps to the
 * calling activity. onContentCreate wires the list and title and then calls loadRefresh; doReload,
 * the base-class reload hook, issues the request. The response's "list" array is parsed into
 * dataList and wrapped in a MyAdapter. Tapping a row puts that item in the result under "province"
 * and finishes with RESULT_OK.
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
import com.fennofen.moneybox.adapter.MyAdapter;
import com.fennofen.moneybox.bean.Province;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ProvinceActivity extends NetworkBaseActivity {

	private ListView listview;
	private MyAdapter adapter;
	private List<Province> dataList;

	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_province;
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View content) {
		super.onContentCreate(savedInstanceState, content);
		init();
		initTitle();
		loadRefresh();

	}

	protected void initTitle() {
		super.initTitle();
		setTitleIcon(R.drawable.actionbar_back);
		setTitleText(R.string.province_select);
		enableBack();

	}

	@Override
	protected void doReload() {
		super.doReload();
		requestProvinceInfo();
	};

	private void init() {
		listview = (ListView) findViewById(R.id.listview);
		listview.setTextFilterEnabled(true);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The tapped item is cast to Serializable so it can travel as an intent extra; the
				// caller reads it back under the key "province".
				intent.putExtra("province", (Serializable) adapter.getData()
						.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}

		});
	}

	public void requestProvinceInfo() {
		VolleyCallback callback = new VolleyCallback() {

			@Override
			public void onResponse(JSONObject response) {
				showContent();
				JSONArray parseArray = response.getJSONArray("list");

				dataList = JSON.parseObject(parseArray.toString(),
						new TypeReference<List<Province>>() {
						});

				// On an empty result no adapter is set, so the list keeps whatever it showed
				// before.
				if (dataList.size() == 0 || dataList == null) {
					showContent();
				} else {
					showContent();
					adapter = new MyAdapter(ProvinceActivity.this, dataList);
					listview.setAdapter(adapter);
				}
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				showContent();
				haveError(errorCode, errorMsg);
			}

		};

		// CityActivity 传入省份时，返回的是该省的城市
		HashMap<String, String> params = new HashMap<String, String>();
		// Without a provinceId extra the request goes out with an empty parameter map; with it,
		// both provinceId and provinceCode are sent.
		if (getIntent().hasExtra("provinceId")) {
			params.put("provinceId", getIntent().getStringExtra("provinceId"));
			params.put("provinceCode", getIntent().getStringExtra("provinceCode"));
		}
		VolleyHelper.getDefault().addRequestQueue(Server.getProvince(), callback, params);
	}

}
