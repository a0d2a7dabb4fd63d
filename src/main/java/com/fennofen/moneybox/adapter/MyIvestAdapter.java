/*
 * Shows a list of Invest records as list rows. setData stores the list, getCount sizes the list
 * from it, and getView reuses or inflates a row, then showInfo fills it from the item at that
 * position. Rows are reused, so each call rewrites the text, icon and visibility for the current
 * item.
 */
package com.fennofen.moneybox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.Invest;

import java.util.List;

public class MyIvestAdapter extends BaseAdapter implements View.OnClickListener
{
	private List<Invest> dataList = null;
	private ViewHolder viewHolder = null;
	private Invest info;
	private Context context = null;

	public MyIvestAdapter(Context mContext)
	{
		this.context = mContext;
	}

	@Override
	public int getCount()
	{
		// A null list gives zero rows, so no rows appear until setData is called.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Invest getItem(int position)
	{
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row position also serves as the item id.
		return position;
	}

	private View getViewHolder(View view, int position)
	{
		// A null view means there is no row to reuse, so a new row is inflated and tagged with a
		// fresh holder; otherwise the holder is read back from the tag.
		if (view == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.list_item_my_invest, null);
			viewHolder = new ViewHolder();
			view.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) view.getTag();
		}

		return view;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		view = getViewHolder(view, position);
		info = (Invest) dataList.get(position);
		showInfo(view, info);
		return view;
	}

	/**
	 * 页面赋值
	 * 
	 * @param view
	 * @param info
	 */
	private void showInfo(View view, Invest info)
	{
		ImageView assetIv = (ImageView) view.findViewById(R.id.total_asset_iv);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView tv_notice = (TextView) view.findViewById(R.id.tv_notice);
		TextView tv_profit = (TextView) view.findViewById(R.id.tv_profit);
		TextView amount = (TextView) view.findViewById(R.id.amount);
		TextView profit = (TextView) view.findViewById(R.id.profit);
		// 填充金额
		amount.setText("null".equals(String.valueOf(info.balance)) ? "0.00" : String.valueOf(info.balance));
		// 填充收益
		profit.setText("null".equals(String.valueOf(info.earnings)) ? "0.00" : String.valueOf(info.earnings));
		// 填充图标以及标题
		switch (info.type)
		{
		case 0:
			assetIv.setImageResource(R.drawable.balance_icon);
			// 账户余额
			title.setText("账户余额");
			tv_notice.setText("余额(元)");
			// Balance rows hide the profit views, and cases 1 and 2 show them again because a
			// reused row may have hidden them.
			profit.setVisibility(View.GONE);
			tv_profit.setVisibility(View.GONE);
			break;
		case 1:
			assetIv.setImageResource(R.drawable.yue_icon);
			// 活期投资
			title.setText("活期投资");
			tv_notice.setText("活期宝余额(元)");
			tv_profit.setText("累计收益(元)");
			profit.setVisibility(View.VISIBLE);
			tv_profit.setVisibility(View.VISIBLE);
			break;
		case 2:
			assetIv.setImageResource(R.drawable.touzi_icon);
			// 定期投资
			title.setText("定期投资");
			tv_notice.setText("投资中本金(元)");
			tv_profit.setText("累计收益(元)");
			profit.setVisibility(View.VISIBLE);
			tv_profit.setVisibility(View.VISIBLE);
			break;
		// Other type values change no icon, title or visibility, so a reused row keeps what its
		// earlier item set.
		default:
			break;
		}
	}

	public void setData(List<Invest> dataList)
	{
		// Stores the reference without notifying observers, so the caller decides when rows
		// refresh.
		this.dataList = dataList;
	}

	@Override
	public void onClick(View v)
	{
		int position = (Integer) v.getTag();

	}

	static class ViewHolder
	{

	}
}
