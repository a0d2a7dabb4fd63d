/*
 * Lists MyFriend entries grouped under letter headers, using each entry's sortLetters for
 * sectioning through the SectionIndexer methods. A section is the character code of the first
 * character of sortLetters. A row shows its header letter only when it is the first row in that
 * section, so grouping reads correctly only if the list is sorted by sortLetters. updateListView
 * swaps the whole list and redraws it. Avatars are requested at a fixed 45dp-derived size.
 */
package com.fennofen.moneybox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.base.util.AndroidUtil;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.MyFriend;
import com.fennofen.moneybox.widget.AsyncImageView;

import java.util.List;

public class MyFriendAdapter extends BaseAdapter implements SectionIndexer {
	private List<MyFriend> list = null;
	private Context mContext;
	/**
	 * Device pixels for 45dp, passed as both width and height when building the avatar URL.
	 */
	private int scaledImageWidth;
	
	public MyFriendAdapter(Context mContext, List<MyFriend> list) {
		this.mContext = mContext;
		this.list = list;
		scaledImageWidth = AndroidUtil.dip2px(mContext, 45);
	}

	/**
	 * Keeps the caller's list reference and calls notifyDataSetChanged so the ListView rebinds
	 * visible rows.
	 */
	public void updateListView(List<MyFriend> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		final MyFriend mContent = list.get(position);
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so layout_ attributes on the root of the row layout are
			// not applied.
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_my_friend, null);
			viewHolder.tv_user_nickname = (TextView) view.findViewById(R.id.tv_user_nickname);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.iv_user_icon = (AsyncImageView) view.findViewById(R.id.iv_user_icon);
			viewHolder.iv_friend_xinbie = (ImageView) view.findViewById(R.id.iv_friend_xinbie);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// For example, with sortLetters A, A, B, row 1 is in section 'A', whose first row is 0, so
		// its header is hidden. Row 2 is the first 'B' and shows "B".
		if (position == getPositionForSection(getSectionForPosition(position))) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.sortLetters);
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}

		
		viewHolder.iv_user_icon.displayImage(StringUtil.pictureUrlFormat(mContent.headPortrait, scaledImageWidth, scaledImageWidth));
		if(StringUtil.isEmpty(mContent.nickname)){
			viewHolder.tv_user_nickname.setText(mContent.memberNo);
		}else{
			viewHolder.tv_user_nickname.setText(mContent.nickname);
		}
		
		// Gender 1 and 2 pick the two icons. Any other value clears the image so a recycled row
		// does not keep the previous icon.
		if(mContent.gender == 1){
			viewHolder.iv_friend_xinbie.setImageResource(R.drawable.icon_men);
		}else if(mContent.gender == 2){
			viewHolder.iv_friend_xinbie.setImageResource(R.drawable.icon_wmen);
		}else{
			viewHolder.iv_friend_xinbie.setImageDrawable(null);
		}

		return view;

	}

	final static class ViewHolder {
		TextView tv_user_nickname;
		TextView tvLetter;
		AsyncImageView iv_user_icon;
		ImageView iv_friend_xinbie;

	}


	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).sortLetters;
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the first character of sortLetters as its int code; sortLetters must be
		// non-empty.
		return list.get(position).sortLetters.charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}
	/**
	 * Trims the string, then takes its first character in upper case. A letter A to Z is returned
	 * as is and anything else becomes "#", so " bob" gives "B" and "1x" gives "#".
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}
}
