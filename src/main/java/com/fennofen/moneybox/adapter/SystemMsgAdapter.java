/*
 * Lists system messages, each with content that can be folded, a date or time stamp and an unread
 * marker, plus an edit mode that shows checkboxes. The field checkableVisibility is shared by all
 * rows; setCheckableViewVisibility switches modes and rebinds every row. In normal mode a tap
 * expands or collapses the message, and the first expansion of an unread message flags it read
 * locally and reports it through markReadItem. In edit mode a tap flips the item's checked flag
 * and posts MsgEditClickEvent on the default EventBus.
 */
package com.fennofen.moneybox.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.SystemMsg;
import com.fennofen.moneybox.event.MsgEditClickEvent;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.widget.CheckableImageView;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SystemMsgAdapter extends BaseSimpleAdapter<SystemMsg> {
	/**
	 * The formatters are static and shared by every instance; dataFormat also produces the day
	 * string kept in now.
	 */
	private static final SimpleDateFormat dataFormat  = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private int checkableVisibility = View.GONE;
	/**
	 * Today's date is captured once in the constructor, and each createTime's day is compared with
	 * it to choose between a time and a date.
	 */
	private String now;
	
	public SystemMsgAdapter(Context context, List<SystemMsg> list) {
		super(context, list);
		now = dataFormat.format(new Date());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_system_msg, parent, false);
			holder = new ViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.checked = (CheckableImageView) convertView.findViewById(R.id.check_field);
			holder.unread_icon = (ImageView)convertView.findViewById(R.id.unread_icon);
			holder.unread_icon_more = (ImageView)convertView.findViewById(R.id.unread_icon_more);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.check_view = convertView.findViewById(R.id.check_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final SystemMsg item = getItem(position);
		holder.content.setText(item.content);
		
		// Value 0 collapses to two lines with an ellipsis and shows the more icon; value 1 allows
		// up to 100 lines and hides that icon.
		if(item.isOpen == 0){   // 0:未展开   1:已展开
			holder.content.setMaxLines(2);
			holder.content.setEllipsize(TextUtils.TruncateAt.END);
			holder.unread_icon_more.setVisibility(View.VISIBLE);
		}else if(1 == item.isOpen){
			holder.content.setMaxLines(100);
			holder.unread_icon_more.setVisibility(View.INVISIBLE);
		}
		try {
			// createTime must match "yyyy-MM-dd HH:mm:ss". Messages from today show only HH:mm and
			// older ones show yyyy-MM-dd. If parsing fails, the date text is cleared.
			SimpleDateFormat lFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date lParse = lFormat.parse(item.createTime);
			String monthDate = dataFormat.format(lParse);
			if(now.equals(monthDate)){
				String timeString = timeFormat.format(lParse);
				holder.date.setText(timeString);
			}else{
				holder.date.setText(monthDate);
			}
		} catch (ParseException e) {
			holder.date.setText("");
			e.printStackTrace();
		}
		// Edit mode hides both unread markers so the checkbox stands alone; normal mode leaves the
		// more icon as set above.
		holder.checked.setVisibility(checkableVisibility);
		if(checkableVisibility == View.VISIBLE){
			holder.checked.setChecked(item.isChecked);
			holder.unread_icon.setVisibility(View.GONE);
			holder.unread_icon_more.setVisibility(View.INVISIBLE);
		}else{
			// isRead == 1 marks an unread message
			if(1 == item.isRead){
				holder.unread_icon.setVisibility(View.VISIBLE);
			}else{
				holder.unread_icon.setVisibility(View.INVISIBLE);
			}
		}
		
		// A new listener is made on each bind so it captures this row's item, holder and position.
		holder.check_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(checkableVisibility == View.VISIBLE){
					// The checkbox is looked up inside the tapped view, so check_field must be a
					// descendant of check_view.
					CheckableImageView checked = (CheckableImageView) v.findViewById(R.id.check_field);
					boolean c = checked.isChecked();
					checked.setChecked(c?false:true);
					// The model is updated along with the view so the checked state survives a
					// rebind.
					item.isChecked = c?false:true;
					MsgEditClickEvent event = new MsgEditClickEvent();
					EventBus.getDefault().post(event);
				}else{
					// The more icon's visibility serves as the collapsed flag: visible means
					// collapsed, so the tap expands.
					if(holder.unread_icon_more.getVisibility() == View.VISIBLE){
						
						holder.content.setMaxLines(100);
						holder.unread_icon.setVisibility(View.INVISIBLE);
						holder.unread_icon_more.setVisibility(View.INVISIBLE);
						
						// isOpen is stored on the item so a later bind restores the same expanded
						// state.
						getData().get(position).isOpen = 1;
						// isRead changes from 1 to 2 before the request is sent, so another expand
						// does not send it again.
						if(item.isRead == 1){
							item.isRead = 2;
							markReadItem(item.systemMessageId);
						}
					}else{
						getData().get(position).isOpen = 0;
						holder.content.setMaxLines(2);
						holder.content.setEllipsize(TextUtils.TruncateAt.END);
						
						holder.unread_icon_more.setVisibility(View.VISIBLE);
					}
					
				}
				
			}
		});
		
		return convertView;
	}

	public void setCheckableViewVisibility(int visibility) {
		this.checkableVisibility = visibility;
		notifyDataSetChanged();
	}
	
	/**
	 * Sends the id as systemMessageIds with type "0" to Server.updateSystemMessage(). On success
	 * it refreshes the message count through AccountManager and rebinds the list; errors are
	 * ignored.
	 */
	public void markReadItem(String systemMessageId) {

		VolleyCallback callback = new VolleyCallback() {

			@Override
			public void onResponse(JSONObject json) {
				AccountManager.getAccountManager().getMessageCount();
				notifyDataSetChanged();
			}

			@Override
			public void onError(int code, String message) {
			}
		};

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("systemMessageIds", systemMessageId);
		params.put("type", "0");
		VolleyHelper.getDefault().addRequestQueue(Server.updateSystemMessage(), callback, params);
	}
	
	class ViewHolder {
		public TextView content;
		public CheckableImageView checked;
		public ImageView unread_icon;
		public ImageView unread_icon_more;
		public TextView date;
		public View check_view;
	}
}
