/*
 * Collects the province, city and sub-branch where a bound bank card was opened, then hands the
 * card on to the next withdrawal step. Each choice comes back from a picker activity through
 * onActivityResult and builds up in the shared bankBranch, and the province must be picked before
 * the city, and the city before the branch. afterTextChanged re-checks the filled fields after
 * every text change to enable or disable submit. On submit the choices are copied into
 * mUserBankCard, which is passed to WithdrawSecondFragment.
 */
package com.fennofen.moneybox.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.BankBranch;
import com.fennofen.moneybox.bean.BranchBank;
import com.fennofen.moneybox.bean.Province;
import com.fennofen.moneybox.bean.UserBindCardEntity;
import com.fennofen.moneybox.ui.activity.BankActivity;
import com.fennofen.moneybox.ui.activity.CityActivity;
import com.fennofen.moneybox.ui.activity.ProvinceActivity;
import com.fennofen.moneybox.ui.dummy.WithdrawActivity;
import com.fennofen.moneybox.ui.fragment.base.NetworkBaseFragment;
import com.fennofen.moneybox.widget.ClearEditText;

public class WithdrawFirstFragment extends NetworkBaseFragment implements View.OnClickListener,
		TextWatcher {

	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult; the three must
	 * stay distinct.
	 */
	private final int provinceResult = 1;
	private final int cityResult = 2;
	private final int bankResult = 3;
	private TextView provinceTv;
	private TextView cityTv;
	private Button submit;
	private ImageView iv_bank_icon;
	private LinearLayout line_input_zhihang;
	private RelativeLayout rl_chose_zhihang;// 支行选择框
	/**
	 * Null until the first province result creates it; the city and branch click handlers check it
	 * for null before opening their pickers.
	 */
	private BankBranch bankBranch;
	/**
	 * Set when the chosen province name is found in zhixiaCity; the city is then filled from the
	 * province, and clicking the city field opens nothing.
	 */
	private boolean zhixia = false;
	private UserBindCardEntity mUserBankCard;
	private TextView tv_bankcarnum;
	private ClearEditText edit_bankcard_withdraw;
	/**
	 * Matched with indexOf, so a province counts if its whole name appears anywhere in this
	 * concatenated text.
	 */
	private String zhixiaCity = "北京市上海市重庆市天津市";

	@Override
	protected int getSubContentLayout() {
		return R.layout.fragment_withdraw_first;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read before delegating view creation so initViews can use it; a missing argument leaves
		// it null and skips the card setup below.
		mUserBankCard = (UserBindCardEntity) getArguments().get("UserBindCardEntity");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void findViewByIds(View parent) {
		super.findViewByIds(parent);
		initViews(parent);
	}

	public void initViews(View rootView) {
		tv_bankcarnum = (TextView) rootView.findViewById(R.id.tv_bankcarnum);
		provinceTv = (TextView) rootView.findViewById(R.id.tv_bank_province);
		provinceTv.setOnClickListener(this);
		// Every watched field feeds afterTextChanged, so programmatic setText calls in
		// onActivityResult also refresh the submit button.
		provinceTv.addTextChangedListener(this);
		cityTv = (TextView) rootView.findViewById(R.id.tv_bank_city);
		cityTv.setOnClickListener(this);
		cityTv.addTextChangedListener(this);
		line_input_zhihang = (LinearLayout) rootView
				.findViewById(R.id.line_input_zhihang);
		edit_bankcard_withdraw = (ClearEditText) rootView
				.findViewById(R.id.edit_bankcard_withdraw);
		edit_bankcard_withdraw.addTextChangedListener(this);
		rootView.findViewById(R.id.tv_bankcard_account).setOnClickListener(this);
		submit = (Button) rootView.findViewById(R.id.btn_submit);
		submit.setOnClickListener(this);
		iv_bank_icon = (ImageView) rootView.findViewById(R.id.iv_bank_icon);

		if (mUserBankCard != null) {
			// needSubBank both shows the branch input and makes afterTextChanged require branch
			// text.
			if (mUserBankCard.userSettleInfo.needSubBank) {
				line_input_zhihang.setVisibility(View.VISIBLE);
			} else {
				line_input_zhihang.setVisibility(View.GONE);
			}

			// -1 means no icon was found, and the default background is left as is.
			int rid = StringUtil.getBankIcon(mUserBankCard.bankCardData.bankCode);
			if (rid != -1) {
				iv_bank_icon.setBackgroundResource(rid);
			}
			// Shows the last four digits: a card number of length 10 gives substring(6, 10), and
			// that is inserted into ka_wei_hao.
			tv_bankcarnum.setText(StringUtil.replace(R.string.ka_wei_hao,
					mUserBankCard.bankCardData.userCardNo.substring(
							mUserBankCard.bankCardData.userCardNo.length() - 4,
							mUserBankCard.bankCardData.userCardNo.length()), getActivity()));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			WithdrawSecondFragment secondFragemnt = new WithdrawSecondFragment();
			Bundle bundle = new Bundle();
			// The typed branch text is used, not bankBranch.branchName, so a hand-edited branch is
			// what gets passed on.
			mUserBankCard.userSettleInfo.province = bankBranch.provinceName;
			mUserBankCard.userSettleInfo.city = bankBranch.cityName;
			mUserBankCard.userSettleInfo.subBank = edit_bankcard_withdraw.getText()
					.toString();
			bundle.putSerializable("UserBindCardEntity", mUserBankCard);
			secondFragemnt.setArguments(bundle);
			// The cast requires the host activity to be WithdrawActivity.
			WithdrawActivity widrawActivity = (WithdrawActivity)getActivity();
			widrawActivity.getSupportFragmentManager().beginTransaction()
					.replace(R.id.container_activity, secondFragemnt).commitAllowingStateLoss();
			
			// After swapping in the second step, the host is notified through widrawSuccess with
			// the withdraw title and 0.
			widrawActivity.widrawSuccess(R.string.withdraw_title, 0);
			break;
		case R.id.tv_bank_province:
			startActivityForResult(new Intent(getActivity(),
					ProvinceActivity.class), provinceResult);
			break;
		case R.id.tv_bank_city:
			// A province must be chosen first, and the CityActivity request carries its id and
			// code.
			if (bankBranch != null && !StringUtil.isEmpty(bankBranch.provinceName)) {
				if (!zhixia) {
					// 不能为空
					Intent intent = new Intent(getActivity(),
							CityActivity.class);
					intent.putExtra("provinceId", bankBranch.provinceId);
					intent.putExtra("provinceCode", bankBranch.provinceCode);
					startActivityForResult(intent, cityResult);
				}

			} else {
				showToast("请先选择到开户省份");
			}

			break;
		case R.id.tv_bankcard_account:

			// The branch picker needs a city, and it also receives the card number.
			if (bankBranch != null && !StringUtil.isEmpty(bankBranch.cityName)) {

				// 不能为空
				Intent intent = new Intent(getActivity(), BankActivity.class);
				intent.putExtra("cityCode", bankBranch.cityCode);
				intent.putExtra("cityId", bankBranch.cityId);
				intent.putExtra("mUserBankCard",
						mUserBankCard.bankCardData.userCardNo);
				startActivityForResult(intent, bankResult);

			} else {
				showToast("请先选择到开户城市");
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == provinceResult
				&& resultCode == getActivity().RESULT_OK) {// 选择省份
			Province province = (Province) data.getSerializableExtra("province");
			// An existing bankBranch is kept and reused; the city and branch names and the branch
			// text below are cleared because a new province invalidates them.
			if (bankBranch == null) {
				bankBranch = new BankBranch();
			}
			bankBranch.provinceCode = province.getCode();
			bankBranch.provinceId = province.getId();
			bankBranch.provinceName = province.getName();
			provinceTv.setText(province.getName());

			cityTv.setHint("请选择开户城市");
			cityTv.setText("");
			bankBranch.cityName = null;
			bankBranch.branchName = null;
			edit_bankcard_withdraw.setText("");
			// For example, a province name found in zhixiaCity copies its code, id and name into
			// the city fields, so the city step is already done.
			if (zhixiaCity.indexOf(province.getName()) >= 0) {
				zhixia = true;
				cityTv.setText(province.getName());

				bankBranch.cityCode = province.getCode();
				bankBranch.cityId = province.getId();
				bankBranch.cityName = province.getName();
			} else {
				zhixia = false;
			}
		}
		if (requestCode == cityResult && resultCode == getActivity().RESULT_OK) {// 选择市
			// The city picker returns its choice under the "province" key as a Province object.
			Province city = (Province) data.getSerializableExtra("province");
			cityTv.setText(city.getName());

			bankBranch.cityCode = city.getCode();
			bankBranch.cityId = city.getId();
			bankBranch.cityName = city.getName();
		}
		if (requestCode == bankResult && resultCode == getActivity().RESULT_OK) {// 选择支行
			// The chosen branch name is written into the editable field, which afterTextChanged
			// then counts as filled.
			BranchBank branch = (BranchBank) data.getSerializableExtra("BranchBank");
			bankBranch.branchId = branch.branchId;
			bankBranch.branchName = branch.branchName;
			edit_bankcard_withdraw.setText(branch.branchName);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// With needSubBank, submit needs province, city and branch text; otherwise province and
		// city are enough.
		if (mUserBankCard != null && mUserBankCard.userSettleInfo.needSubBank) {
			if (provinceTv.getText().length() == 0
					|| cityTv.getText().length() == 0
					|| edit_bankcard_withdraw.getText().length() == 0) {
				submit.setEnabled(false);
			} else {
				submit.setEnabled(true);
			}
		} else {
			if (provinceTv.getText().length() == 0
					|| cityTv.getText().length() == 0) {
				submit.setEnabled(false);
			} else {
				submit.setEnabled(true);
			}
		}
	}
}
