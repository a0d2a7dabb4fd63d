/*
 * Fills a list row for each InvestCustomersRecord with the name, registration time, latest
 * investment amount and time, investment count and total invested. Child views are cached in a
 * ViewHolder kept as the row tag, so a recycled row skips the lookups and only has its text
 * replaced. Values go into the TextViews as the getters return them, with no formatting here apart
 * from the count suffix.
 */
package com.fennofen.moneybox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.InvestCustomersRecord;

import java.util.List;

public class InvestCustomersRecordAdapter extends BaseSimpleAdapter<InvestCustomersRecord> {
	
	public InvestCustomersRecordAdapter(Context context, List<InvestCustomersRecord> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.investcustomerslist_item, parent, false);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.name);
			holder.phoneTv = (TextView) convertView.findViewById(R.id.phonenum);
			holder.rigisterTimeTv = (TextView) convertView.findViewById(R.id.rigitertime);
			holder.recentlyMoneyTv = (TextView) convertView.findViewById(R.id.investmoney);
			holder.investNumTv = (TextView) convertView.findViewById(R.id.invest_num);
			holder.allinvestMoneyTv = (TextView) convertView.findViewById(R.id.all_investmoney);
			holder.investTimeTv = (TextView) convertView.findViewById(R.id.allinvestmoney_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The record is used without a null check, so getItem must return a non-null entry for
		// every position below the count.
		final InvestCustomersRecord item = getItem(position);
		holder.nameTv.setText(item.getName());
		holder.rigisterTimeTv.setText(item.getRegistertime());
		holder.recentlyMoneyTv.setText(item.getLastir());
		// The count is shown with the Chinese measure word for transactions appended, so a count
		// of 3 shows as "3" followed by that character.
		holder.investNumTv.setText(item.getIrcount() + "笔");
		holder.allinvestMoneyTv.setText(item.getCountir());
		holder.investTimeTv.setText(item.getLasttime());
		return convertView;
	}

	class ViewHolder {
		public TextView nameTv;
		public TextView phoneTv;
		public TextView rigisterTimeTv;
		public TextView recentlyMoneyTv;
		public TextView investNumTv;
		public TextView allinvestMoneyTv;
		public TextView investTimeTv;

	}

}
