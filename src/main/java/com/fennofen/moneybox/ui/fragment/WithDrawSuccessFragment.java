/*
 * Shows the result screen after a withdrawal: the amount, the remaining balance, the card, an
 * estimated arrival day and the bank's icon. onCreate posts an AssetEvent, reads the amount, card
 * and bank code from the arguments, and logs an analytics event chosen by the stored withDrawFrom
 * value. onCreateView then fills the views from those fields.
 */
package com.fennofen.moneybox.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.util.AndroidUtil;
import com.base.util.SharedPreferenceUtil;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.event.AssetEvent;
import com.fennofen.moneybox.ui.dummy.WithdrawNoteActivity;
import com.fennofen.moneybox.ui.fragment.base.BaseFragment;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.util.DateUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class WithDrawSuccessFragment extends BaseFragment {
	private String fBankCode;
	private TextView tv_day_arrival;
	private Long mAmount;
	private String mBankCard;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This is posted as soon as the fragment is created, before any view exists, so
		// subscribers receive it even if the screen is never drawn.
		EventBus.getDefault().post(new AssetEvent());
		
		Bundle bundle = getArguments();
		// Bundle.getLong returns 0 when no amount was passed, so the screen shows a zero amount
		// rather than failing.
		mAmount = bundle.getLong("amount");
		mBankCard = bundle.getString("bankcard");
		fBankCode = bundle.getString("fBankCode");
		String withDrawFrom = SharedPreferenceUtil.readString(getActivity(), "withDrawFrom");
		// Only the stored values "first" and "second" log an event; any other value, or no value,
		// logs nothing.
		if("first".equals(withDrawFrom)){
			MobclickAgent.onEvent(getActivity(), "ti_xian_success_select_branch");
			
		}else if("second".equals(withDrawFrom)){
			MobclickAgent.onEvent(getActivity(), "ti_xian_success");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_withdraw_success, container, false);
		initViews(rootView);
		return rootView;
	}

	public void initViews(View rootView) {
		AndroidUtil.closeKeyBoard(getActivity());
		rootView.findViewById(R.id.btn_withdraw_notes).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WithdrawNoteActivity.class);
				startActivity(intent);

			}
		});
		TextView amount = ((TextView) rootView.findViewById(R.id.tv_amount));
		//用户设置的提现金额
		amount.setText(StringUtil.doubleFormat(Double.valueOf(mAmount.longValue())));
		TextView withdraw_balance = ((TextView) rootView.findViewById(R.id.withdraw_balance));
		//设置提现后的余额
		withdraw_balance.setText(StringUtil.doubleFormat(Double.valueOf(AccountManager.getAccountManager().investamt)) + "元");
		TextView bankCard = ((TextView) rootView.findViewById(R.id.tv_bankcard));
		bankCard.setText(mBankCard);
		ImageView iv_bank_name = (ImageView) rootView.findViewById(R.id.iv_bank_name);
		
		//设置预计到帐时间
		tv_day_arrival = (TextView) rootView.findViewById(R.id.tv_day_arrival);
		tv_day_arrival.setText("预计" + DateUtil.getWeekOfDate() + "到账");
		
		// getBankIcon returns -1 when it has no icon, and in that case the image view keeps its
		// layout default.
		int rid = StringUtil.getBankIcon(fBankCode);
		if(rid != -1){
			iv_bank_name.setBackgroundResource(rid);
		}
		
	}

}
