/*
 * Binds AddressEntity items into the bank-list row layout, showing one place name per cell.
 */
package com.fennofen.moneybox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.AddressEntity;

import java.util.List;

/**
 * 热门城市格子：显示城市名，直辖市没有城市名时显示省名
 */
public class AddressAdatper extends BaseSimpleAdapter<AddressEntity> {

	public AddressAdatper(Context context, List<AddressEntity> hotCitys) {
		super(context, hotCitys);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Reuses the bank-list row layout; only its bankname text view is filled.
			view = inflater.inflate(R.layout.banklistitem, parent, false);
		}
		AddressEntity item = getItem(position);
		((TextView) view.findViewById(R.id.bankname)).setText(StringUtil.isEmpty(item.cityName) ? item.provinceName : item.cityName);
		return view;
	}
}
