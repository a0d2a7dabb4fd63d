/*
 * Reuses SortAdapter for the contacts list and adds a per-row button handler supplied by the
 * caller.
 */
package com.fennofen.moneybox.adapter;

import android.content.Context;
import android.view.View;

import com.fennofen.moneybox.bean.AddressBookEntity;
import com.fennofen.moneybox.view.sortlistview.SortAdapter;

import java.util.List;

/**
 * 通讯录好友列表：同 SortAdapter，每行一个按钮（tag 为行号）交给 buttonListener
 */
public class AddressBookAdapter extends SortAdapter {

	public AddressBookAdapter(Context context, View.OnClickListener buttonListener) {
		// Starts with no data; the list arrives later through updateListView.
		super(context, null, null);
		// Set after the super constructor, so SortAdapter must not bind rows during construction.
		this.buttonListener = buttonListener;
	}

	/**
	 * 第一次 updateListView 之前为 null
	 */
	public List<AddressBookEntity> getDataList() {
		return list;
	}
}
