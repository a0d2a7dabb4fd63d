/*
 * Shows the cities of the province picked on the previous screen, so the user can narrow down
 * where the receiving bank is. The arguments read in onCreateView (bank name, province id and
 * code, bank card) feed both the request built in listCityReponse and the bundle passed on when a
 * city is tapped. Each server response replaces cityList, and a new CityAdapter is then set, so
 * the adapter and the click handler read the list from the latest response. Tapping a city opens
 * SomeBranchBankFragment with the city code, the province code as pcode, and the card number.
 */
package com.fennofen.moneybox.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.City;
import com.fennofen.moneybox.ui.fragment.base.NetworkBaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 到账银行的市级列表
 * 
 */
public class SomeBankForListCityFragment extends NetworkBaseFragment {
	private ListView listView;
	private TextView bankNameView;
	private String bankName;
	private String id;
	private String code;
	private List<City> cityList = new ArrayList<City>();
	private String bankcard;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getSubContentLayout() {
		return R.layout.fragment_somebankforlistcity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getArguments() must have been set by whoever created this fragment, or this line throws;
		// the keys match the bundle that SomeBankForListProvinceFragment builds on its city path.
		Bundle bundle = getArguments();
		bankName = bundle.getString("name");
		id = bundle.getString("id");
		code = bundle.getString("code");
		bankcard = bundle.getString("bankcard");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void findViewByIds(View parent) {
		super.findViewByIds(parent);
		initViews(parent);
		// initViews runs before loadRefresh so that listView already exists when the response
		// callback sets its adapter.
		loadRefresh();
	}

	@Override
	protected void doReload() {
		super.doReload();
		// Each reload sends a fresh city request, and its result replaces the list rather than
		// adding to it.
		listCityReponse();
	}

	private void initViews(View rootView) {
		((TextView) rootView.findViewById(com.fennofen.moneybox.R.id.tv_title_actionbar)).setText("到账银行");
		rootView.findViewById(R.id.left_actionbar).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Popping the back stack returns to the province list, which stays underneath
				// because it added this fragment instead of replacing itself.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		bankNameView = (TextView) rootView.findViewById(R.id.specailbankname);
		listView = (ListView) rootView.findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes cityList directly, which matches the adapter because the
				// adapter serves the same list in the same order.
				City city = cityList.get(position);
				SomeBranchBankFragment fragment = new SomeBranchBankFragment();
				Bundle bundle = new Bundle();
				bundle.putString("code", city.getCode());
				// The province code travels as pcode and no type key is set, so
				// SomeBranchBankFragment takes its non-"1" branch and reads pcode from here.
				bundle.putString("pcode", code);
				bundle.putString("bankcard", bankcard);
				fragment.setArguments(bundle);
				// Using add with addToBackStack keeps this list beneath the branch screen, so back
				// from there lands here again.
				getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.container_activity, fragment).commitAllowingStateLoss();
			}
		});
		bankNameView.setText(bankName);
	}
	
	private class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cityList.size();
		}

		@Override
		public Object getItem(int position) {
			return cityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (null == viewHolder) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.banklistitem, null);
				viewHolder.provinceNameView = (TextView) convertView.findViewById(R.id.bankname);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			City city = (City) this.getItem(position);
			viewHolder.provinceNameView.setText(city.getName());
			return convertView;
		}

	}

	final class ViewHolder {
		TextView provinceNameView;
	}
	
	private void listCityReponse(){
		VolleyCallback callback = new VolleyCallback() {
			@Override
			public void onResponse(JSONObject response) {
				// showContent runs first in both callbacks, so the loading state ends whether the
				// request succeeds or fails.
				showContent();
				// The parsed array replaces cityList, and setting a new CityAdapter on the next
				// line makes the ListView re-query its count and rows from it.
				cityList = JSON.parseArray(response.getJSONArray("list").toString(), City.class);
				listView.setAdapter(new CityAdapter());
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				showContent();
				haveError(errorCode, errorMsg);
			}
		};
		// 传入省份时返回该省的城市
		HashMap<String, String> params = new HashMap<String, String>();
		// The province id and code go to the same endpoint that SomeBankForListProvinceFragment
		// calls with no parameters at all.
		params.put("provinceId", id);
		params.put("provinceCode", code);
		VolleyHelper.getDefault().addRequestQueue(Server.getProvince(), callback, params);
	}
	
}
