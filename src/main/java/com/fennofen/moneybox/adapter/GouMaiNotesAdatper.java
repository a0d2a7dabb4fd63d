/*
 * Fills a four-column purchase row for each GouMaiNotesEntity, using a ViewHolder kept in the
 * row's tag so recycled rows skip the findViewById lookups.
 */
package com.fennofen.moneybox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.GouMaiNotesEntity;

import java.util.List;

/**
 * 购买记录：投资人、会员等级、金额、时间
 */
public class GouMaiNotesAdatper extends BaseSimpleAdapter<GouMaiNotesEntity> {

	public GouMaiNotesAdatper(Context context, List<GouMaiNotesEntity> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.list_item_goumai_notes, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.tv_goumai_name);
			holder.member = (TextView) view.findViewById(R.id.tv_goumai_member);
			holder.amount = (TextView) view.findViewById(R.id.tv_goumai_amount);
			holder.time = (TextView) view.findViewById(R.id.tv_goumai_time);
			// The holder is stored on the row so the else branch can recover it when ListView
			// hands the row back.
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		GouMaiNotesEntity item = getItem(position);
		holder.name.setText(item.investUserName);
		// A missing member level writes an empty string, so a recycled row never keeps the
		// previous item's level.
		holder.member.setText(item.memberLevelInfo == null ? "" : item.memberLevelInfo.memberLevelDesc);
		// The amount goes through StringUtil.doubleFormat rather than the raw value.
		holder.amount.setText(StringUtil.doubleFormat(item.investAmt));
		holder.time.setText(item.bizTime);
		return view;
	}

	/**
	 * Holds the four TextViews found once per inflated row.
	 */
	class ViewHolder {
		TextView name;
		TextView member;
		TextView amount;
		TextView time;
	}
}
