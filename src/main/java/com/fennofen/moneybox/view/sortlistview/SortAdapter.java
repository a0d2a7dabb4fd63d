/*
 * Backs a grouped, pinyin-sorted contact list and keeps a set of picked mobile numbers. Each row
 * shows its letter header when it is the first row of its section, found by getSectionForPosition
 * and getPositionForSection. With buttonListener null, rows show a checkbox that toggles its
 * number in select, and each change sends select.size() to the handler as the message what;
 * otherwise rows show a status button tagged with the row position.
 */
package com.fennofen.moneybox.view.sortlistview;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.AddressBookEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 按首字母分组的通讯录。每行可勾选，勾选的手机号放在 getSetlect() 中，
 * 每次变化把已选数量发给 handler。设置了 buttonListener 时（AddressBookAdapter）改为每行一个按钮。
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
	protected List<AddressBookEntity> list;
	protected View.OnClickListener buttonListener;
	private Context mContext;
	private Handler handler;
	/**
	 * Keyed by mobile number, so two contacts with the same number share one check state.
	 */
	private Set<String> select = new HashSet<String>();

	public SortAdapter(Context context, List<AddressBookEntity> list, Handler handler) {
		this.mContext = context;
		this.list = list;
		this.handler = handler;
	}

	/**
	 * 替换整个列表并刷新，列表不复制
	 */
	public void updateListView(List<AddressBookEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * 预先选中一个手机号
	 */
	public void addChecked(String friendMobile) {
		select.add(friendMobile);
		// Adding a number that is already present leaves the size unchanged, but the count is
		// still sent.
		handler.sendEmptyMessage(select.size());
		notifyDataSetChanged();
	}

	/**
	 * Returns the live set; changes made by the caller show in the check marks on the next
	 * refresh.
	 */
	public Set<String> getSetlect() {
		return select;
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			// Views are recycled, so every branch below sets visibility, text and listeners again
			// rather than relying on the inflated defaults.
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_sort, parent, false);
		}
		final AddressBookEntity item = list.get(position);
		TextView catalog = (TextView) view.findViewById(R.id.catalog);
		// 分组的第一行显示字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(item.sortLetters);
		} else {
			catalog.setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.tv_sort_name)).setText(item.friendName);
		((TextView) view.findViewById(R.id.tv_sort_mobile)).setText(item.friendMobile);

		CheckBox check = (CheckBox) view.findViewById(R.id.cb_sort);
		TextView button = (TextView) view.findViewById(R.id.btn_friend);
		if (buttonListener == null) {
			button.setVisibility(View.GONE);
			check.setVisibility(View.VISIBLE);
			// The checked state is read from select on each bind, since a recycled CheckBox may
			// still carry another row's state.
			check.setChecked(select.contains(item.friendMobile));
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// remove returns false when the number was absent, which makes this a toggle:
					// an absent number is added and a present one removed.
					if (!select.remove(item.friendMobile)) {
						select.add(item.friendMobile);
					}
					// The handler receives the selected count as the message what, for example 3
					// after a third number is ticked.
					handler.sendEmptyMessage(select.size());
				}
			});
		} else {
			check.setVisibility(View.GONE);
			// 1 邀请（发短信），2 加好友，3 已发送请求
			button.setVisibility(item.friendStatus >= 1 && item.friendStatus <= 3 ? View.VISIBLE : View.GONE);
			// The text is set even when the button is hidden; a status outside 1 to 3 gets "已发送"
			// but stays invisible.
			button.setText(item.friendStatus == 1 ? "邀请" : item.friendStatus == 2 ? "添加" : "已发送");
			button.setEnabled(item.friendStatus != 3);
			// The shared buttonListener finds the tapped row from this tag.
			button.setTag(position);
			button.setOnClickListener(buttonListener);
		}
		return view;
	}

	/**
	 * 第一个首字母等于 section 的行，没有则 -1
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			// Compares the upper-cased first letter with section as a char code, so section 65
			// matches sortLetters starting with "A" or "a".
			if (list.get(i).sortLetters.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	public int getSectionForPosition(int position) {
		// The section is the first character's code, for example 66 for "B".
		return list.get(position).sortLetters.charAt(0);
	}

	public Object[] getSections() {
		// Returns null, so there is no section array; getView relies on the two lookups above.
		return null;
	}
}
