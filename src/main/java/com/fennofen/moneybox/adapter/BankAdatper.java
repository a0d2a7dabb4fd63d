/*
 * Renders each BankCodeBean as a list row with an icon, a name and a limits line. Rows come from
 * the recycled view when one is given. The limits text is built from two raw amounts by limit().
 */
package com.fennofen.moneybox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.BankCodeBean;

import java.util.List;

/**
 * 银行列表：图标、银行名和单笔/单日限额（选择银行的对话框和支持银行页共用）
 */
public class BankAdatper extends BaseSimpleAdapter<BankCodeBean> {

	public BankAdatper(Context context, List<BankCodeBean> banks) {
		super(context, banks);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.list_item_bank, parent, false);
		}
		BankCodeBean bank = getItem(position);
		ImageView icon = (ImageView) view.findViewById(R.id.iv_bank_icon);
		// A result of -1 means no icon matches this bank code.
		int rid = StringUtil.getBankIcon(bank.bank_code);
		if (rid != -1) {
			icon.setImageResource(rid);
			icon.setVisibility(View.VISIBLE);
		} else {
			// The branch sets visibility both ways because a recycled row may still show the
			// previous bank's icon. INVISIBLE rather than GONE keeps the name column aligned.
			icon.setVisibility(View.INVISIBLE);
		}
		((TextView) view.findViewById(R.id.tv_bank_name)).setText(bank.bank_name);
		((TextView) view.findViewById(R.id.tv_bank_limit)).setText("单笔限额" + limit(bank.record_limit_amount)
				+ "，单日限额" + limit(bank.day_limit_amount));
		return view;
	}

	/**
	 * 金额单位为万分之一元，与充值页相同：满 1 亿显示为“万”，否则为“元”
	 */
	private static String limit(long amount) {
		// Integer division truncates. For example, 500000000 gives "5万", 150000000 gives "1万", and
		// 20000000 gives 0 on the first test, so it falls through to 20000000/10000 = "2000元".
		return amount / 100000000 > 0 ? amount / 100000000 + "万" : amount / 10000 + "元";
	}
}
