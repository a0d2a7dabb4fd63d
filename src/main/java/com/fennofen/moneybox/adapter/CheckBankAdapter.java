/*
 * Shows one text row per BranchBank, filled from its branchName and reusing recycled rows.
 */
package com.fennofen.moneybox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.BranchBank;

import java.util.List;

/**
 * 开户支行名称列表
 */
public class CheckBankAdapter extends BaseSimpleAdapter<BranchBank> {

	public CheckBankAdapter(Context context, List<BranchBank> branches) {
		super(context, branches);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Passing the parent with false gives the row the parent's layout params without
			// attaching it, which ListView requires.
			view = inflater.inflate(R.layout.banklistitem, parent, false);
		}
		((TextView) view.findViewById(R.id.bankname)).setText(getItem(position).branchName);
		return view;
	}
}
