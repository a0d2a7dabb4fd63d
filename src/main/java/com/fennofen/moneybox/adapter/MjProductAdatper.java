/*
 * Binds each ProductEntity to a product list row showing the name, the final rate as a percentage,
 * a start-time line, the buyer count and the raised amount. Row views are cached in a ViewHolder
 * stored as the view tag.
 */
package com.fennofen.moneybox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.ProductEntity;

import java.util.List;

public class MjProductAdatper extends BaseSimpleAdapter<ProductEntity> {

	public MjProductAdatper(Context context, List<ProductEntity> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.list_item_mj_product, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.productName = (TextView) view.findViewById(R.id.tv_product_name_list);
			viewHolder.shouyi = (TextView) view.findViewById(R.id.tv_yuqinaianhua);
			viewHolder.startTime = (TextView) view.findViewById(R.id.tv_time_list);
			viewHolder.yigourenshu = (TextView) view.findViewById(R.id.tv_yigourenshu);
			viewHolder.zenge = (TextView) view.findViewById(R.id.tv_fashouzenge);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		ProductEntity info = getItem(position);
		viewHolder.productName.setText(info.productName);
		viewHolder.shouyi.setText(info.finalRate+"%");
		// Only the first ten characters of startTime are inserted into the kaishou format string,
		// so startTime must be at least ten characters long or substring throws.
		viewHolder.startTime.setText(String.format(context.getString(R.string.kaishou), info.startTime.substring(0, 10)));
		viewHolder.yigourenshu.setText(String.valueOf(info.ordersTotal));
		// Amounts below 10000 × 10000 (one hundred million) are formatted whole with 元 appended.
		// Larger amounts are first divided by 10000 and shown with 万元, so 300000000 is formatted
		// as 30000 before the suffix.
		if(info.amount/10000 < 10000){
			viewHolder.zenge.setText(StringUtil.doubleFormat(info.amount, "0")+"元");
		}else{
			viewHolder.zenge.setText(StringUtil.doubleFormat(info.amount/10000, "0")+"万元");
		}
		
		return view;
	}

	class ViewHolder {
		TextView productName;
		TextView shouyi;
		TextView startTime;
		TextView yigourenshu;//已购人数
		TextView zenge;//已收增额
	}

}
