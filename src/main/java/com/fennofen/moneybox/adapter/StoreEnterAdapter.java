/*
 * Binds a list of FlowProduct entries to rows showing the title, price per share, term in days, a
 * rate range and the remaining time. Rows are recycled through a ViewHolder in the row view's tag.
 * getCount reports 0 while the list is null, and getItemId is just the position. reclcy drops both
 * the context and the list reference, after which getCount reports 0.
 */
package com.fennofen.moneybox.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.FlowProduct;

import java.text.DecimalFormat;
import java.util.List;

public class StoreEnterAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Holds the caller's list itself, since the constructor assigns it without copying.
	 */
	private List<FlowProduct> mStoreList; // 定义集合变量
	class ViewHolder {
		private TextView flow_title;
		private TextView flow_price;
		private TextView flow_days;
		private TextView flow_axrate;
		private TextView flow_time;
	}

	public StoreEnterAdapter(Context context, List<FlowProduct> mFeatures) {
		this.mContext = context;
		this.mStoreList = mFeatures;
	}

	@Override
	public int getCount() {
		if (mStoreList != null) {
			return mStoreList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {

		return mStoreList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FlowProduct flowProduct = mStoreList.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_story_list, null);
		} else {
			// The tag is checked with instanceof; any other tag leaves viewHolder null, so a fresh
			// holder is built and stored below.
			Object holderObj = convertView.getTag();
			if (holderObj instanceof ViewHolder) {
				viewHolder = (ViewHolder) holderObj;
			}
		}
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			viewHolder.flow_title = (TextView) convertView
					.findViewById(R.id.flow_title);
			viewHolder.flow_price = (TextView) convertView
					.findViewById(R.id.flow_price);
			viewHolder.flow_days = (TextView) convertView
					.findViewById(R.id.flow_days);
			viewHolder.flow_axrate = (TextView) convertView
					.findViewById(R.id.flow_axrate);
			viewHolder.flow_time = (TextView) convertView
					.findViewById(R.id.flow_time);
			convertView.setTag(viewHolder);
		}
		if (flowProduct != null) {
			viewHolder.flow_title.setText(flowProduct.getFname());

			// The price is cast to int, so any fractional part is dropped before the unit suffix
			// is appended.
			String proce = String.valueOf((int) flowProduct.getPrice())
					+ "元/份";
			SpannableString ss = new SpannableString(proce);
			int len = proce.length();
			// The grey span covers the last two characters, "/份". For example "100元/份" has length
			// 6, so the span runs from 4 to 6.
			ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.gray_white1)), len - 2,
					len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.flow_price.setText(ss);

			viewHolder.flow_days.setText(String.valueOf(flowProduct.getFdays())
					+ "天");
			// The pattern gives exactly two decimals and at least one integer digit, so rates 5.5
			// and 12 show as "5.50%-12.00%".
			DecimalFormat decf = new DecimalFormat("##0.00");
			viewHolder.flow_axrate.setText(decf.format(flowProduct.getFrate())
					+ "%-" + decf.format(flowProduct.getFmaxrate()) + "%");
			viewHolder.flow_time.setText("剩余时间:"+flowProduct.getFlowTime());
		}
		return convertView;
	}

	/**
	 * Clears the context and the list; a later getView or getItem would dereference the null list.
	 */
	public void reclcy() {
		mContext = null;
		mStoreList = null;

	}
}
