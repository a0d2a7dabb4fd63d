/*
 * Shows provinces or cities grouped by first letter. The sections are character codes taken from
 * sortLetters, and getView shows a letter header on the first row of each group by mapping a row
 * to its section and back. updateListView swaps both the list and the province or city mode
 * together.
 */
package com.fennofen.moneybox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.AddressEntity;

import java.util.List;

/**
 * 按首字母分组的省份或城市列表：isCity 为 true 时显示城市名，否则显示省名
 */
public class AddressFilterAdapter extends BaseSimpleAdapter<AddressEntity> implements SectionIndexer {
	/**
	 * Chooses which name field each row shows.
	 */
	private boolean isCity;

	public AddressFilterAdapter(Context context, List<AddressEntity> list, boolean isCity) {
		super(context, list);
		this.isCity = isCity;
	}

	public void updateListView(List<AddressEntity> list, boolean isCity) {
		this.isCity = isCity;
		// Sets the mode before the new list is bound, so the refresh uses the matching name field.
		setData(list);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.list_item_sort, parent, false);
			// Hidden once on creation; recycled rows keep it hidden.
			view.findViewById(R.id.tv_sort_mobile).setVisibility(View.GONE);
		}
		AddressEntity item = getItem(position);
		TextView catalog = (TextView) view.findViewById(R.id.catalog);
		// 分组的第一行显示字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(item.sortLetters);
		} else {
			catalog.setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.tv_sort_name)).setText(isCity ? item.cityName : item.provinceName);
		return view;
	}

	/**
	 * 第一个首字母等于 section 的行，没有则 -1
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			// A linear scan per call, so each header check in getView costs up to one pass over
			// the list.
			if (list.get(i).sortLetters.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section is the first character's code, so 'A' is 65; an empty sortLetters throws
		// here.
		return list.get(position).sortLetters.charAt(0);
	}

	@Override
	public Object[] getSections() {
		// With no section objects, a fast-scroll index has no labels to show.
		return null;
	}
}
