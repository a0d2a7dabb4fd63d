/*
 * Shows NewFriend entries with an avatar, a display name, the request message and an action area
 * chosen by friendStatus. The add and agree views share one click listener supplied by the caller.
 * Each of those views carries its row position as a tag so the listener can find the entry. Child
 * views are cached in a ViewHolder kept as the row tag.
 */
package com.fennofen.moneybox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.util.AndroidUtil;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.NewFriend;
import com.fennofen.moneybox.widget.AsyncImageView;

import java.util.List;

public class NewFriendAdapter extends BaseSimpleAdapter<NewFriend> {

	private Context mcontext;
	/**
	 * Caller-supplied handler for both the add and agree views; it tells rows apart by the Integer
	 * position tag set in getView.
	 */
	private View.OnClickListener onClickListener;
	/**
	 * 45dp in device pixels, used for both avatar dimensions in the image URL.
	 */
	private int scaledImageWidth;

	public NewFriendAdapter(Context context, List<NewFriend> list, View.OnClickListener itemsOnClick) {
		super(context, list);
		mcontext = context;
		this.onClickListener = itemsOnClick;
		scaledImageWidth = AndroidUtil.dip2px(mcontext, 45);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_new_friend, parent, false);
			holder = new ViewHolder();
			holder.userIconIV = (AsyncImageView) convertView.findViewById(R.id.iv_user_icon);
			holder.newFriendNameTV = (TextView) convertView.findViewById(R.id.tv_new_friend_name);
			holder.newFriendTipTV = (TextView) convertView.findViewById(R.id.tv_new_friend_tip);
			holder.agreeTV = (TextView) convertView.findViewById(R.id.tv_agree);
			holder.addTV = (TextView) convertView.findViewById(R.id.tv_add);
			holder.alreadyAddTV = (TextView) convertView.findViewById(R.id.tv_already_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NewFriend item = getItem(position);
		if (item != null) {
			holder.userIconIV.displayImage(StringUtil.pictureUrlFormat(item.headPortrait, scaledImageWidth, scaledImageWidth));
			// Falls back to memberNo when the nickname is empty.
			if (StringUtil.isEmpty(item.nickname)) {
				holder.newFriendNameTV.setText(item.memberNo);
			} else {
				holder.newFriendNameTV.setText(item.nickname);
			}
			holder.newFriendTipTV.setText(item.friendRequest);
			
			//添加(status=2),同意(status=4),已申请(status=3),已添加(status=5)
			if(item.friendStatus == 2){
				holder.addTV.setVisibility(View.VISIBLE);
				holder.agreeTV.setVisibility(View.GONE);
				holder.alreadyAddTV.setVisibility(View.GONE);
			}else if(item.friendStatus == 3){
				holder.addTV.setVisibility(View.GONE);
				holder.agreeTV.setVisibility(View.GONE);
				holder.alreadyAddTV.setVisibility(View.VISIBLE);
				holder.alreadyAddTV.setText("已申请");
			}else if(item.friendStatus == 4){
				holder.addTV.setVisibility(View.GONE);
				holder.agreeTV.setVisibility(View.VISIBLE);
				holder.alreadyAddTV.setVisibility(View.GONE);
			}else if(item.friendStatus == 5){
				holder.addTV.setVisibility(View.GONE);
				holder.agreeTV.setVisibility(View.GONE);
				holder.alreadyAddTV.setVisibility(View.VISIBLE);
				holder.alreadyAddTV.setText("已添加");
			}
		}
		// Tags and listeners are set on every bind, outside the null check, because a recycled
		// row's views still hold the position of the row they showed before.
		holder.addTV.setTag(position);
		holder.agreeTV.setTag(position);
		holder.addTV.setOnClickListener(onClickListener);
		holder.agreeTV.setOnClickListener(onClickListener);
		return convertView;
	}

	class ViewHolder {
		private AsyncImageView userIconIV;
		private TextView newFriendNameTV;
		private TextView newFriendTipTV;
		private TextView agreeTV;
		private TextView addTV;
		private TextView alreadyAddTV;
	}

}
