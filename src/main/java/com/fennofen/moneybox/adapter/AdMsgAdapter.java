/*
 * Adapts AdMsg items into the system-message row layout. Each row shows the title, or the content
 * when the title is empty, plus a date and a check box. The shared checkableVisibility decides
 * whether rows show check boxes or unread dots, and changing it redraws the whole list.
 */
package com.fennofen.moneybox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.AdMsg;
import com.fennofen.moneybox.widget.CheckableImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 活动消息列表，行布局与系统消息相同。编辑模式显示勾选框；status 不为 2（已读）时显示未读圆点。
 * 点击由 MessageFragment 处理。
 */
public class AdMsgAdapter extends BaseSimpleAdapter<AdMsg> {
	/**
	 * Shared across all rows without synchronisation, so these formats must only be used on the UI
	 * thread.
	 */
	private static final SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private int checkableVisibility = View.GONE;

	public AdMsgAdapter(Context context, List<AdMsg> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.list_system_msg, parent, false);
			// The secondary unread marker is hidden once, when the row is created, and recycled
			// rows keep that state.
			view.findViewById(R.id.unread_icon_more).setVisibility(View.GONE);
		}
		AdMsg item = getItem(position);
		((TextView) view.findViewById(R.id.tv_content)).setText(StringUtil.isEmpty(item.title) ? item.content : item.title);
		TextView date = (TextView) view.findViewById(R.id.tv_date);
		// 今天的消息显示时分，之前的显示日期
		try {
			// createTime must look like "2-digit-month-style" text matching yyyy-MM-dd HH:mm:ss;
			// anything else falls to the catch and is shown raw.
			Date time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.createTime);
			String day = dataFormat.format(time);
			// Compares day strings, so a message from earlier today shows "HH:mm" and one from any
			// other day shows "yyyy-MM-dd".
			date.setText(day.equals(dataFormat.format(new Date())) ? timeFormat.format(time) : day);
		} catch (ParseException e) {
			date.setText(item.createTime);
		}
		CheckableImageView checked = (CheckableImageView) view.findViewById(R.id.check_field);
		checked.setVisibility(checkableVisibility);
		// The check state lives on the item, so it survives row recycling and scrolling.
		checked.setChecked(item.isChecked);
		view.findViewById(R.id.unread_icon).setVisibility(
				checkableVisibility != View.VISIBLE && item.status != 2 ? View.VISIBLE : View.INVISIBLE);
		return view;
	}

	public int getCheckableViewVisibility() {
		return checkableVisibility;
	}

	public void setCheckableViewVisibility(int visibility) {
		this.checkableVisibility = visibility;
		// Rebinds every visible row so check boxes and dots switch together.
		notifyDataSetChanged();
	}
}
