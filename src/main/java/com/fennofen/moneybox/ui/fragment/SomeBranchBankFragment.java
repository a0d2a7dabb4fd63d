/*
 * Final step of the receiving-bank selection: lists the branches of the chosen area and reports
 * the one picked. onCreate fixes code and pcode from the arguments, and listBranchReponse queries
 * branches by code and card number. The response refills branchList, which BranchAdapter reads, so
 * one adapter serves every reload. Tapping a branch posts a SendBankNameEvent and finishes the
 * hosting activity; the search button instead hands the same code, pcode and card to
 * SearchBankListAddrssActivity.
 */
package com.fennofen.moneybox.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.BranchBank;
import com.fennofen.moneybox.event.SendBankNameEvent;
import com.fennofen.moneybox.ui.activity.SearchBankListAddrssActivity;
import com.fennofen.moneybox.ui.fragment.base.NetworkBaseFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择支行
 * 
 */
public class SomeBranchBankFragment extends NetworkBaseFragment implements AdapterView.OnItemClickListener {
	//省级编码（直辖市时与code相同）
	private String pcode;
	//所选地区的编码
	private String code;
	private ListView listView;
	private List<BranchBank> branchList = new ArrayList<BranchBank>();
	private BranchAdapter adapter;
	private String bankcard;
	private Button tempsearchbutton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// The province screen sends type "1" when the tapped area needs no city step, so code
		// doubles as pcode. The city screen sends no type and supplies pcode itself. Both paths
		// read code and bankcard.
		if ("1".equals(bundle.getString("type"))) {
			code = bundle.getString("code");
			pcode = code;
			bankcard = bundle.getString("bankcard");
		} else {
			code = bundle.getString("code");
			bankcard = bundle.getString("bankcard");
			pcode = bundle.getString("pcode");
		}
	}

	@Override
	protected int getSubContentLayout() {
		return R.layout.fragment_franchbank;
	}
	
	@Override
	protected void findViewByIds(View parent) {
		super.findViewByIds(parent);
		initViews(parent);
		// initViews must run before loadRefresh, because the response callback calls
		// notifyDataSetChanged on adapter, and initViews is where adapter is created.
		loadRefresh();
	}
	
	@Override
	protected void doReload() {
		super.doReload();
		listBranchReponse();
	}

	private void initViews(View rootView) {
		((TextView) rootView.findViewById(com.fennofen.moneybox.R.id.tv_title_actionbar)).setText("到账银行");
		tempsearchbutton = (Button) rootView.findViewById(com.fennofen.moneybox.R.id.tempsearchbutton);
		listView = (ListView) rootView.findViewById(com.fennofen.moneybox.R.id.listview);
		// The adapter is attached once while the list is empty; later responses fill branchList in
		// place rather than replacing it.
		adapter = new BranchAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		rootView.findViewById(R.id.left_actionbar).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Popping the back stack returns to whichever list screen added this fragment.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		tempsearchbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchBankListAddrssActivity.class);
				intent.putExtra("code", code);
				intent.putExtra("pcode", pcode);
				intent.putExtra("bankcard", bankcard);
				startActivity(intent);
			}
		});
	}
	

	private void listBranchReponse(){
		VolleyCallback callback = new VolleyCallback() {
			@Override
			public void onResponse(JSONObject response) {
				showContent();
				// Calling clear and then addAll keeps the same list instance the adapter reads, so
				// repeated reloads do not duplicate rows and notifyDataSetChanged is enough to
				// redraw.
				branchList.clear();
				branchList.addAll(JSON.parseArray(response.getJSONArray("list").toString(), BranchBank.class));
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				showContent();
				haveError(errorCode, errorMsg);
			}
		};
		HashMap<String, String> params = new HashMap<String, String>();
		// Branches are looked up by the selected area code; pcode is not sent here, only passed on
		// to the search screen and the event.
		params.put("cityCode", code);
		params.put("bankCardNo", bankcard);
		VolleyHelper.getDefault().addRequestQueue(Server.getBankBranchList(), callback, params);
	}
	
	private class BranchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return branchList.size();
		}

		@Override
		public Object getItem(int position) {
			return branchList.get(position);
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

			BranchBank branchBank = (BranchBank) this.getItem(position);
			viewHolder.provinceNameView.setText(branchBank.branchName);
			return convertView;
		}
	}

	final class ViewHolder {
		TextView provinceNameView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BranchBank branchBank = branchList.get(position);
		String branchId = branchList.get(position).branchId;
		// The event carries the branch name, area code, branch id and province code to subscribers
		// on the default bus; finish then closes the whole activity, ending the flow rather than
		// popping back a screen.
		EventBus.getDefault().post(new SendBankNameEvent(branchList.get(position).branchName, code, branchId, pcode));
		getActivity().finish();
	
	
	}

	@Override
	public void haveError(int what, String error) {
		super.haveError(what, error);
		switch (what) {
		case 4369:
			showContent();
			break;

		default:
			break;
		}
	}
	
}
