/*
 * Implements BaseAdapter's count, item and id over one list reference shared with the caller.
 * Subclasses supply only getView, and setData swaps the whole list.
 */
package com.fennofen.moneybox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：持有调用方传入的 list（不复制，调用方改动后 notifyDataSetChanged 即可）
 */
public abstract class BaseSimpleAdapter<T> extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> list;

	public BaseSimpleAdapter(Context context, List<T> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view asks for no items.
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when items are inserted or removed.
		return position;
	}

	public List<T> getData() {
		return list;
	}

	public void setData(List<T> list) {
		// This replaces the reference, not the contents, so later edits to the old list no longer
		// reach the adapter.
		this.list = list;
		notifyDataSetChanged();
	}
}
