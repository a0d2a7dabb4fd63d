/*
 * Lists provinces for the receiving bank and routes the user according to the one chosen.
 * listProvincesReponse calls the same endpoint as the city screen but sends no parameters; the
 * response replaces provincesList, and a fresh ProvinceAdapter is set. onItemClick compares the
 * tapped name with the zhixiaCity names. A match skips the city step and opens
 * SomeBranchBankFragment with type "1"; any other name opens SomeBankForListCityFragment with type
 * "2". Both paths pass the bank name, the province id and code, and the card number, and stack the
 * new screen over this one.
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
import com.fennofen.moneybox.bean.Province;
import com.fennofen.moneybox.ui.fragment.base.NetworkBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 到账银行的省级列表
 *
 */
public class SomeBankForListProvinceFragment extends NetworkBaseFragment implements AdapterView.OnItemClickListener {


	private ListView listview;
	private TextView bankNameView;
	private String bankName;
	private List<Province> provincesList = new ArrayList<Province>();
	private String bankcard;
	/**
	 * Names are matched with exact String.equals against Province.getName(), so any spelling or
	 * suffix difference in the server data sends that entry down the city path instead.
	 */
	private String[] zhixiaCity = new String[]{"北京市", "上海市", "重庆市", "天津市"};

	@Override
	protected int getSubContentLayout() {
		return R.layout.fragment_somebankforlistprovince;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the name and bankcard arguments are read here; getArguments() must be set, or this
		// line throws.
		Bundle bundle = getArguments();
		bankName = bundle.getString("name");
		bankcard = bundle.getString("bankcard");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void findViewByIds(View parent) {
		super.findViewByIds(parent);
		initViews(parent);
		// initViews runs before loadRefresh so that listview exists when the response callback
		// sets its adapter.
		loadRefresh();
	}

	@Override
	protected void doReload() {
		super.doReload();
		listProvincesReponse();
	}
	
	private void initViews(View rootView) {
		((TextView) rootView.findViewById(R.id.tv_title_actionbar)).setText("到账银行");
		rootView.findViewById(R.id.left_actionbar).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This is the first screen of the flow, so back finishes the hosting activity,
				// whereas the deeper screens pop the back stack.
				getActivity().finish();
			}
		});
		bankNameView = (TextView) rootView.findViewById(R.id.specailbankname);
		listview = (ListView) rootView.findViewById(R.id.provincelistview);
		// Taps are handled by this fragment's own onItemClick.
		listview.setOnItemClickListener(this);
		bankNameView.setText(bankName);
	}
	
	private void listProvincesReponse(){
		VolleyCallback callback = new VolleyCallback() {
			@Override
			public void onResponse(JSONObject response) {
				showContent();
				// The parsed array replaces provincesList, and the new adapter set next makes the
				// ListView reload its rows from it.
				provincesList = JSON.parseArray(response.getJSONArray("list").toString(), Province.class);
				listview.setAdapter(new ProvinceAdapter());
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				showContent();
				haveError(errorCode, errorMsg);
			}
		};
		// No parameters are sent here; the city screen calls the same Server.getProvince() with a
		// province id and code to get cities back.
		VolleyHelper.getDefault().addRequestQueue(Server.getProvince(), callback);
	}

	private class ProvinceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return provincesList.size();
		}

		@Override
		public Object getItem(int position) {
			return provincesList.get(position);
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

			Province province = (Province) this.getItem(position);
			viewHolder.provinceNameView.setText(province.getName());
			return convertView;
		}

	}

	final class ViewHolder {
		TextView provinceNameView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		//逐个检测是否是直辖市
		for(int i=0;i<zhixiaCity.length;i++){
			// Each pass re-reads provincesList.get(position); with four names the loop makes at
			// most four comparisons before falling through to the city path.
			if(provincesList.get(position).getName().equals(zhixiaCity[i])){
				// 如果是直辖市则进入选择支行的界面
				SomeBranchBankFragment fragment = new SomeBranchBankFragment();
				Bundle bundle = new Bundle();
				// Type "1" makes SomeBranchBankFragment use this province code as both code and
				// pcode, since no separate city step happens.
				bundle.putString("type", "1");
				bundle.putString("name", bankName);
				bundle.putString("id", provincesList.get(position).getId());
				bundle.putString("bankcard", bankcard);
				bundle.putString("code", provincesList.get(position).getCode());
				fragment.setArguments(bundle);
				// Using add with addToBackStack keeps this list beneath, so back from the branch
				// screen pops straight to it.
				getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container_activity, fragment).addToBackStack(null).commitAllowingStateLoss();
				return;
			}
		}
		//不是直辖市则进入选择市级的界面
		SomeBankForListCityFragment fragment = new SomeBankForListCityFragment();
		Bundle bundle = new Bundle();
		// The city fragment never reads type; it uses only name, id, code and bankcard from this
		// bundle.
		bundle.putString("type", "2");
		bundle.putString("name", bankName);
		bundle.putString("id", provincesList.get(position).getId());
		bundle.putString("bankcard", bankcard);
		bundle.putString("code", provincesList.get(position).getCode());
		fragment.setArguments(bundle);
		getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container_activity, fragment).addToBackStack(null).commitAllowingStateLoss();
	
	
	}
	
}
