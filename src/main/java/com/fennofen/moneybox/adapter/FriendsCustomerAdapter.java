/*
 * Binds each FriendsCustomer record into a reusable list row and makes the row open a detail web
 * page. The row shows the name, mobile, registration date, latest-investment date, three formatted
 * money totals and a set of status badges. Child views are looked up once per inflated row and
 * cached in a ViewHolder stored as the row's tag, so recycled rows skip findViewById. Every bind
 * rewrites text, colour and visibility for each field, because a recycled row still carries the
 * previous record's values. The click listener is replaced on each bind so it refers to the record
 * currently shown.
 */
package com.fennofen.moneybox.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.http.config.Server;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.FriendsCustomer;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;
import com.fennofen.moneybox.util.DateUtil;

import java.util.List;

public class FriendsCustomerAdapter extends BaseSimpleAdapter<FriendsCustomer> {

	private Context mcontext;

	public FriendsCustomerAdapter(Context context, List<FriendsCustomer> list) {
		super(context, list);
		mcontext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so the layout is inflated with
		// attachToRoot false (the ListView adds it itself) and its child views are cached once.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_friends_customer, parent, false);
			holder = new ViewHolder();
			holder.ll_customer = (LinearLayout) convertView.findViewById(R.id.ll_customer);
			holder.customerNameTV = (TextView) convertView.findViewById(R.id.tv_customer_name);
			holder.customerNewTV = (TextView) convertView.findViewById(R.id.tv_new_customer);
			holder.investNewTV = (TextView) convertView.findViewById(R.id.tv_new_invest);
			holder.sevenDaysFeedbackTV = (TextView) convertView.findViewById(R.id.tv_seven_days_new_feedback);
			holder.monthsNoInvestTV = (TextView) convertView.findViewById(R.id.tv_three_month_no_invest);
			holder.customerPhoneTV = (TextView) convertView.findViewById(R.id.tv_customer_mobile);
			holder.registerTimeTV = (TextView) convertView.findViewById(R.id.tv_register_time);
			holder.lastestInvestTV = (TextView) convertView.findViewById(R.id.tv_lastest_invest_time);
			holder.totalInvestTV = (TextView) convertView.findViewById(R.id.tv_total_invest_content);
			holder.currentInvestTV = (TextView) convertView.findViewById(R.id.tv_current_invest_content);
			holder.myRewardsTV = (TextView) convertView.findViewById(R.id.tv_my_rewards_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FriendsCustomer item = getItem(position);
		if (item != null) {
			// A blank name is replaced by a light-grey placeholder label. A present name is drawn
			// in darker grey, and both branches set the colour so a recycled row never keeps the
			// wrong one.
			if(!StringUtil.isEmpty(item.name)) {
				holder.customerNameTV.setText(item.name);
				holder.customerNameTV.setTextColor(Color.parseColor("#676767"));
			} else {
				holder.customerNameTV.setText("未实名认证");
				holder.customerNameTV.setTextColor(Color.parseColor("#BCBCBC"));
			}
			holder.customerPhoneTV.setText(item.mobile);
			// DateUtil reformats dates to year-month-day. An empty registration time clears the
			// field, while an empty latest-investment time shows a not-invested label instead.
			if(!StringUtil.isEmpty(item.registerTime)) {
				holder.registerTimeTV.setText("注册日期 " + DateUtil.dateFormat2YearMonthDay(item.registerTime));
			} else {
				holder.registerTimeTV.setText("");
			}
			if(!StringUtil.isEmpty(item.latestInvestTime)) {
				holder.lastestInvestTV.setText("最近投资 " + DateUtil.dateFormat2YearMonthDay(item.latestInvestTime));
			} else {
				holder.lastestInvestTV.setText("未投资");
			}
			
			// investTotal, dueInInvestment and commission each pass through Double.valueOf before
			// StringUtil.doubleFormat renders them; if a field is a String it must hold a
			// parseable number or the bind throws NumberFormatException.
			holder.totalInvestTV.setText(StringUtil.doubleFormat(Double.valueOf(item.investTotal)));
			holder.currentInvestTV.setText(StringUtil.doubleFormat(Double.valueOf(item.dueInInvestment)));
			holder.myRewardsTV.setText(StringUtil.doubleFormat(Double.valueOf(item.commission)));
			
			// Each badge is shown or hidden explicitly on every bind, since a recycled row may
			// have had it visible for a different customer.
			if(item.isNewBind) {//新客户
				holder.customerNewTV.setVisibility(View.VISIBLE);
			} else {
				holder.customerNewTV.setVisibility(View.GONE);
			}
			
			if(item.isNewInvest) {//新投资
				holder.investNewTV.setVisibility(View.VISIBLE);
			} else {
				holder.investNewTV.setVisibility(View.GONE);
			}
			
			if(item.isLatestRefund) {//7天反馈
				holder.sevenDaysFeedbackTV.setVisibility(View.VISIBLE);
			} else {
				holder.sevenDaysFeedbackTV.setVisibility(View.GONE);
			}
			
			// Zero hides the inactivity badge. The values 12, 6 and 3 map to the one-year,
			// six-month and three-month labels, and any other nonzero value leaves text null
			// before it is passed to setText.
			if(item.nonInvestMonth != 0) {//n月未投资
				String text = null;
				switch (item.nonInvestMonth) {
				case 12:
					text = "近一年未投资";
					break;
				case 6:
					text = "近六月未投资";
					break;
				case 3:
					text = "近三月未投资";
					break;
				}
				
				holder.monthsNoInvestTV.setText(text);
				holder.monthsNoInvestTV.setVisibility(View.VISIBLE);
			} else {
				holder.monthsNoInvestTV.setVisibility(View.GONE);
			}
			
		}
		
		// The URL is Server.customerDetail() with the customer's fid appended. It opens in
		// MyWebViewActivity with a title bar and with pull-to-refresh turned off.
		holder.ll_customer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MyWebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("have_title", true);
				bundle.putBoolean("pullToRefresh", false);
				bundle.putString("webUrl", Server.customerDetail()+item.fid);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's child views; one instance lives in each inflated row's tag.
	 */
	class ViewHolder {
		private LinearLayout ll_customer;
		private TextView customerNameTV;
		private TextView customerNewTV;
		private TextView investNewTV;
		private TextView sevenDaysFeedbackTV;
		private TextView monthsNoInvestTV;
		private TextView customerPhoneTV;
		private TextView registerTimeTV;
		private TextView lastestInvestTV;
		private TextView totalInvestTV;
		private TextView currentInvestTV;
		private TextView myRewardsTV;
	}

}
