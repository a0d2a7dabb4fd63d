/*
 * Renders each Funds transaction as a list row with a signed, coloured amount, a timestamp, a
 * remark and a type description. Rows are recycled through a ViewHolder kept in the view tag, and
 * every field is rewritten on each bind.
 */
package com.fennofen.moneybox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.Funds;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class FundsAdatper extends BaseSimpleAdapter<Funds> {
	
	private Context mcontext;

	public FundsAdatper(Context context, List<Funds> list) {
		super(context, list);
		mcontext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_funds, parent, false);
			holder = new ViewHolder();
			holder.tv_trans_amount = (TextView) convertView.findViewById(R.id.tv_trans_amount);
			holder.tv_trans_time = (TextView) convertView.findViewById(R.id.tv_trans_time);
			holder.tv_trans_remark = (TextView) convertView.findViewById(R.id.tv_trans_remark);
			holder.tv_trans_title = (TextView) convertView.findViewById(R.id.tv_trans_title);
			holder.ll_funds = (LinearLayout) convertView.findViewById(R.id.ll_funds);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Funds item = getItem(position);
		if (item != null) {
			double transAmount = item.transAmount;
			// Only an exact "+" in toInvestOp gives the green colour and "+" prefix. Anything
			// else, null included, is shown in orange with a "-" prefix, so the sign comes from
			// toInvestOp rather than from transAmount.
			if("+".equals(item.toInvestOp)){
				holder.tv_trans_amount.setTextColor(mcontext.getResources().getColor(R.color.text_color_greed));
				holder.tv_trans_amount.setText("+" + StringUtil.doubleFormat(transAmount));
			}else{
				holder.tv_trans_amount.setTextColor(mcontext.getResources().getColor(R.color.text_color_orange));
				holder.tv_trans_amount.setText("-" + StringUtil.doubleFormat(transAmount));
			}
			// Parsing and reformatting with the same pattern normalises the text into that
			// pattern. If parsing fails, the ParseException is swallowed and the original string
			// is shown unchanged.
			String transDate = item.transDate.toString();
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				transDate = sf.format(sf.parse(transDate));
			} catch (ParseException e) {
			}
			holder.tv_trans_time.setText(transDate);
			holder.tv_trans_remark.setText(item.remark);
			holder.tv_trans_title.setText(item.transTypeDesc);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView tv_trans_amount;
		private TextView tv_trans_time;
		private TextView tv_trans_remark;
		private TextView tv_trans_title;
		private LinearLayout ll_funds;
	}

}
