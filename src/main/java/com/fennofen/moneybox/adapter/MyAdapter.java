/*
 * Lists Province items by getName, reusing the same row layout and text id as CheckBankAdapter.
 */
package com.fennofen.moneybox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.Province;

import java.util.List;

/**
 * 省份（或城市）名称列表
 */
public class MyAdapter extends BaseSimpleAdapter<Province> {

	public MyAdapter(Context context, List<Province> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.banklistitem, parent, false);
		}
		((TextView) view.findViewById(R.id.bankname)).setText(getItem(position).getName());
		return view;
	}
}
