/*
 * Binds each search result to a row showing an avatar, a display name, a gender icon and one
 * action label picked by the result's friend status. Rows are recycled through a ViewHolder kept
 * in the row view's tag. The add and agree labels both use the single click listener passed to the
 * constructor and carry the row position as their tag, so that listener finds the tapped item with
 * getTag and getItem.
 */
package com.fennofen.moneybox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.util.AndroidUtil;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.SearchFriend;
import com.fennofen.moneybox.widget.AsyncImageView;

import java.util.List;

public class SearchFriendAdapter extends BaseSimpleAdapter<SearchFriend> {

	private Context mcontext;
	private View.OnClickListener onClickListener;
	/**
	 * Avatar edge in pixels, converted once from 45dp with AndroidUtil.dip2px and used as both
	 * width and height when building the picture URL.
	 */
	private int scaledImageWidth;

	public SearchFriendAdapter(Context context, List<SearchFriend> list, View.OnClickListener onClickListener) {
		super(context, list);
		this.mcontext = context;
		this.onClickListener = onClickListener;
		scaledImageWidth = AndroidUtil.dip2px(mcontext, 45.0F);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SearchFriend mContent = getItem(position);
		ViewHolder viewHolder;
		// Lookups run only when a row is first inflated; reused rows take their views from the
		// cached holder instead.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_search_friend, null);
			viewHolder.tv_user_nickname = (TextView) convertView.findViewById(R.id.tv_user_nickname);
			viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			viewHolder.iv_user_icon = (AsyncImageView) convertView.findViewById(R.id.iv_user_icon);
			viewHolder.iv_friend_xinbie = (ImageView) convertView.findViewById(R.id.iv_friend_xinbie);
			viewHolder.agreeTV = (TextView) convertView.findViewById(R.id.tv_agree);
			viewHolder.addTV = (TextView) convertView.findViewById(R.id.tv_add);
			viewHolder.alreadyAddTV = (TextView) convertView.findViewById(R.id.tv_already_add);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.iv_user_icon.displayImage(StringUtil.pictureUrlFormat(mContent.headPortrait, scaledImageWidth, scaledImageWidth));
		// An empty nickname falls back to memberNo, so the name line is not left blank.
		if (StringUtil.isEmpty(mContent.nickname)) {
			viewHolder.tv_user_nickname.setText((mContent.memberNo));
		} else {
			viewHolder.tv_user_nickname.setText((mContent.nickname));
		}
		// Gender 1 and 2 choose an icon; any other value clears it so a recycled row does not keep
		// the previous person's icon.
		if (mContent.gender==1) {
			viewHolder.iv_friend_xinbie.setImageResource(R.drawable.icon_men);
		}else if (mContent.gender==2) {
			viewHolder.iv_friend_xinbie.setImageResource(R.drawable.icon_wmen);
		} else {
			viewHolder.iv_friend_xinbie.setImageDrawable(null);
		}
		// Status 2 shows only add, 3 shows the done label reading "已申请", 4 shows only agree, 5
		// shows the done label reading "已添加", and any other value hides all three. Every branch
		// sets all three labels because a recycled row may have any of them visible.
		if (mContent.friendStatus == 2) {
			viewHolder.addTV.setVisibility(View.VISIBLE);
			viewHolder.agreeTV.setVisibility(View.GONE);
			viewHolder.alreadyAddTV.setVisibility(View.GONE);
		} else if (mContent.friendStatus == 3) {
			viewHolder.addTV.setVisibility(View.GONE);
			viewHolder.agreeTV.setVisibility(View.GONE);
			viewHolder.alreadyAddTV.setVisibility(View.VISIBLE);
			viewHolder.alreadyAddTV.setText("已申请");
		} else if (mContent.friendStatus == 4) {
			viewHolder.addTV.setVisibility(View.GONE);
			viewHolder.agreeTV.setVisibility(View.VISIBLE);
			viewHolder.alreadyAddTV.setVisibility(View.GONE);
		} else if (mContent.friendStatus == 5) {
			viewHolder.addTV.setVisibility(View.GONE);
			viewHolder.agreeTV.setVisibility(View.GONE);
			viewHolder.alreadyAddTV.setVisibility(View.VISIBLE);
			viewHolder.alreadyAddTV.setText("已添加");
		} else {
			viewHolder.addTV.setVisibility(View.GONE);
			viewHolder.agreeTV.setVisibility(View.GONE);
			viewHolder.alreadyAddTV.setVisibility(View.GONE);
		}

		// The position is written again on every bind because a recycled label still holds the
		// position of the row it showed before.
		viewHolder.addTV.setTag(position);
		viewHolder.agreeTV.setTag(position);
		viewHolder.addTV.setOnClickListener(onClickListener);
		viewHolder.agreeTV.setOnClickListener(onClickListener);

		return convertView;
	}

	static final class ViewHolder {
		ImageView iv_friend_xinbie;
		TextView tvLetter;//sortkey;
		AsyncImageView iv_user_icon;
		TextView tv_user_nickname;
		TextView agreeTV;// 同意
		TextView addTV;// 添加
		TextView alreadyAddTV;// 已操作
	}
}
