/*
 * Lets the user search a city's bank branches by keyword for a given bank card, and reports the
 * chosen branch through an EventBus SendBankNameEvent before finishing. The bankcard, code and
 * pcode intent extras are read in onContentCreate, then used both as request parameters and in the
 * posted event. One button serves as both cancel and search: a text watcher switches its label,
 * and the click handler picks its action from that label. Search results replace the contents of
 * branchList, which BranchAdapter reads directly.
 */
package com.fennofen.moneybox.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchBankListAddrssActivity extends NetworkBaseActivity {

	private ListView listView;
	/**
	 * Starts empty so the adapter reports zero rows before the first search; it is refilled in
	 * place rather than replaced, so the adapter keeps seeing the same list.
	 */
	private List<BranchBank> branchList = new ArrayList<BranchBank>();
	private ImageButton clearBtn;
	private Button searchButton;
	private EditText inputEditText;
	private String bankcard, pcode, code;
	private BranchAdapter adapter;

	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_somebanklistaddress;
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View content) {
		super.onContentCreate(savedInstanceState, content);
		bankcard = getIntent().getStringExtra("bankcard");
		code = getIntent().getStringExtra("code");
		pcode = getIntent().getStringExtra("pcode");
		initViews();

	}

	private void initViews() {
		((TextView) findViewById(R.id.tv_title_actionbar)).setText("到账银行");
		findViewById(R.id.left_actionbar).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Pops the fragment back stack and then closes the activity without
						// posting any event.
						mActivity.getSupportFragmentManager().popBackStack();
						finish();
					}
				});
		listView = (ListView) findViewById(R.id.listview);
		adapter = new BranchAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions map one-to-one onto branchList because getCount returns its size.
				BranchBank one = branchList.get(position);
				// Subscribers receive the branch name and id together with the city code and pcode
				// from the intent.
				EventBus.getDefault().post(
						new SendBankNameEvent(one.branchName, code,
								one.branchId, pcode));
				finish();
			}
		});
		clearBtn = (ImageButton) findViewById(R.id.clear_btn);
		searchButton = (Button) findViewById(R.id.searchbtn);
		searchButton.setText("取消");
		inputEditText = (EditText) findViewById(R.id.input_edit);
		inputEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only input counts as empty, so typing "  " keeps the label as cancel.
				if ("".equals(s.toString().trim())) {
					clearBtn.setVisibility(View.GONE);
					searchButton.setText("取消");
				} else {
					clearBtn.setVisibility(View.VISIBLE);
					searchButton.setText("搜索");
				}
			}

		});

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label set in afterTextChanged is the only state here; changing the label
				// text in one place but not the other breaks the cancel path.
				if ("取消".equals(searchButton.getText().toString())) {
					// Cancel still posts an event, built with no arguments, so a subscriber is
					// told the search ended without a choice.
					EventBus.getDefault().post(new SendBankNameEvent());
					finish();
				} else if ("".equals(inputEditText.getText().toString().trim())) {
					// Reached only if the label reads search while the trimmed input is empty.
					showToast("请输入搜索关键字");
				} else {
					listBranchReponse(inputEditText.getText().toString().trim());
				}
			}

		});

		clearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputEditText.setText("");
			}
		});
	}

	private void listBranchReponse(String keword) {
		showProgress();
		VolleyCallback callback = new VolleyCallback() {
			@Override
			public void onResponse(JSONObject response) {
				showContent();
				// Clears before adding, so each search shows only its own results;
				// notifyDataSetChanged makes the list re-read the new size.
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
		// The city code comes from the code extra and the card number from bankcard; pcode is not
		// sent.
		params.put("cityCode", code);
		params.put("bankCardNo", bankcard);
		params.put("keyword", keword);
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
			ViewHolder holder = null;
			if (holder == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(SearchBankListAddrssActivity.this).inflate(R.layout.banklistitem, null);
				holder.provinceNameView = (TextView) convertView.findViewById(R.id.bankname);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Each row shows only the branch name.
			BranchBank one = (BranchBank) getItem(position);
			holder.provinceNameView.setText(one.branchName);
			return convertView;
		}
	}

	/**
	 * Keeps a row's TextView; despite its name, provinceNameView shows the branch name.
	 */
	final class ViewHolder {
		TextView provinceNameView;
	}

}
