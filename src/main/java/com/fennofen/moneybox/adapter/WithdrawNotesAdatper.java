/*
 * Shows a list of withdrawal records, each with the amount formatted by StringUtil.doubleFormat,
 * the time and a coloured status label. Status strings "0", "1", "2" and "8" show "提现中" in the
 * tixianzhong colour. Status strings "3", "4", "6" and "7" show "失败" in btn_bg_color, and "5"
 * shows "成功" in the greed colour. Any other status is shown as its raw text in btn_bg_color. Rows
 * are recycled through a ViewHolder kept in the row view's tag.
 */
package com.fennofen.moneybox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.WithdrawNotes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class WithdrawNotesAdatper extends BaseSimpleAdapter<WithdrawNotes>{
	/**
	 * The context is kept to look up status colours on each bind.
	 */
	private Context mcontext;
	public WithdrawNotesAdatper(Context context, List<WithdrawNotes> list) {
		super(context, list);
		this.mcontext=context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_withdraw_notes, parent, false);
			holder = new ViewHolder();
			holder.tv_withdraw_amount = (TextView) convertView.findViewById(R.id.tv_withdraw_amount);
			holder.tv_withdraw_time = (TextView) convertView.findViewById(R.id.tv_withdraw_time);
			holder.tv_withdraw_type = (TextView) convertView.findViewById(R.id.tv_withdraw_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final WithdrawNotes bean = getItem(position);
		// A null record leaves the recycled row's views as they were.
		if (bean!=null) {
			double amount=bean.amount;
			holder.tv_withdraw_amount.setText(StringUtil.doubleFormat(Double.valueOf(amount)));
			// The time is parsed and formatted again with the same pattern. Parsing reads from the
			// start and ignores trailing text, so anything after the seconds is dropped. If
			// parsing fails, the original string is shown unchanged.
			String time=bean.bisTime.toString();
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
			try {
				time=sf.format(sf.parse(time));
			} catch (ParseException e) {
			}
			holder.tv_withdraw_time.setText(time);
			// The constant is the receiver of equals, so a null status does not throw; it reaches
			// the final branch, and setText(null) shows empty text.
			if ("0".equals(bean.status)) {
				holder.tv_withdraw_type.setTextColor(mcontext.getResources().getColor(R.color.text_color_tixianzhong));
				holder.tv_withdraw_type.setText("提现中");
			}else if ("1".equals(bean.status)) {
				holder.tv_withdraw_type.setTextColor(mcontext.getResources().getColor(R.color.text_color_tixianzhong));
				holder.tv_withdraw_type.setText("提现中");
			}else if ("2".equals(bean.status)) {
				holder.tv_withdraw_type.setTextColor(mcontext.getResources().getColor(R.color.text_color_tixianzhong));
				holder.tv_withdraw_type.setText("提现中");
			}else if ("3".equals(bean.status)) {
				holder.tv_withdraw_type.setTextColor(mcontext.getResources().getColor(R.color.btn_bg_color));
				holder.tv_withdraw_type.setText("失败");
			}else if ("4".equals(bean.status)) {
				holder.tv_withdraw_type.setTextColor(mcontext.getResources().getColor(R.color.btn_bg_color));
				holder.tv_withdraw_type.setText("失败");
			}else if ("5".equals(bean.status)) {
				holder.tv_withdraw_type.setTextColor(mcontext.getResources().getColor(R.color.text_color_greed));
				holder.tv_withdraw_type.setText("成功");
			}else if ("6".equals(bean.status)) {
				holder.tv_withdraw_type.setTextColor(mcontext.getResources().getColor(R.color.btn_bg_color));
				holder.tv_withdraw_type.setText("失败");
			}else if ("7".equals(bean.status)) {
				holder.tv_withdraw_type.setTextColor(mcontext.getResources().getColor(R.color.btn_bg_color));
				holder.tv_withdraw_type.setText("失败");
			}else if ("8".equals(bean.status)) {
				holder.tv_withdraw_type.setTextColor(mcontext.getResources().getColor(R.color.text_color_tixianzhong));
				holder.tv_withdraw_type.setText("提现中");
			}else {
				holder.tv_withdraw_type.setTextColor(mcontext.getResources().getColor(R.color.btn_bg_color));
				holder.tv_withdraw_type.setText(bean.status);
			}
		}
		return convertView;
	}
	
	/**
	 * Holds the amount, time and status views of one row.
	 */
	class ViewHolder {
		//提现金额、提现时间、提现状态
		private TextView tv_withdraw_amount,tv_withdraw_time,tv_withdraw_type;
	}
}
