/*
 * Shows one investment record per row, copying name, purchase time, status, start and end time,
 * amount and profit from each InvestRecordDetail into text views, using the inflater and getItem
 * of BaseSimpleAdapter.
 */
package com.fennofen.moneybox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.InvestRecordDetail;

import java.util.List;

public class CustomerInvestRecordListAdapter extends  BaseSimpleAdapter<InvestRecordDetail>{
	
	public CustomerInvestRecordListAdapter(Context context,
			List<InvestRecordDetail> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		  // A new row is inflated against parent without being attached, and its views are cached
		  // in a ViewHolder tag. A recycled row reuses that tag, so each row looks up its views
		  // once.
		  ViewHolder viewHolder = null;
		  if (null == convertView) {
			    convertView = inflater.inflate(R.layout.customersinvestdetail_listitem, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.productNameTv = (TextView)convertView.findViewById(R.id.tv_product_name_list);
				viewHolder.buytimeTv = (TextView)convertView.findViewById(R.id.tv_time_list);
				viewHolder.statusTv = (TextView)convertView.findViewById(R.id.tv_status_list);
				viewHolder.statTimeTv = (TextView)convertView.findViewById(R.id.tv_start_list);
				viewHolder.endTimeTv = (TextView)convertView.findViewById(R.id.tv_end_list);
				viewHolder.moneyNumTv = (TextView)convertView.findViewById(R.id.tv_origin_list);
				viewHolder.profitTv = (TextView)convertView.findViewById(R.id.tv_profit_list);
				convertView.setTag(viewHolder);
		    }else{
		    	viewHolder = (ViewHolder) convertView.getTag();
		    }
		    // Every field is set on every bind, so no text from a recycled row stays visible.
		    InvestRecordDetail entity = getItem(position);
			viewHolder.productNameTv.setText(entity.getFName());
			viewHolder.buytimeTv.setText(entity.getFBizTime());
			viewHolder.statusTv.setText(entity.getFStatus());
			viewHolder.statTimeTv.setText(entity.getFStartTime());
			viewHolder.endTimeTv.setText(entity.getFEndTime());
			viewHolder.moneyNumTv.setText(entity.getFInvestAmt());
			viewHolder.profitTv.setText(entity.getFProfit());
			return convertView;
	}
	/**
	 * Cached views of one row, kept as the row's tag.
	 */
	class ViewHolder {

		private TextView buytimeTv;
		private TextView statusTv;
		private TextView productNameTv;
		 public TextView statTimeTv;
		 public TextView endTimeTv;
		 public TextView moneyNumTv;
		 public TextView profitTv;

	}

}
