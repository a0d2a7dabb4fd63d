/*
 * Binds a list of product entries to rows inflated from list_item_newer and turns row and button
 * taps into screen launches. getView reuses or builds a ViewHolder, tags the clickable views with
 * the row position, then stores the holder and the entry in fields that setData reads to fill in
 * rate, period, sale time, limit and remaining amount. The adapter is itself the click listener
 * for every row: onClick reads the position tag back to find the entry. setDataList must supply
 * the list before rows are bound.
 */
package com.fennofen.moneybox.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.SharedPreferenceUtil;
import com.base.util.UIHelper;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.ProductEntity;
import com.fennofen.moneybox.ui.activity.ProductActivity;
import com.fennofen.moneybox.ui.dummy.AccountActivity;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.util.DateUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ProductAdapterNewer extends BaseAdapter implements View.OnClickListener
{

    private List<ProductEntity> dataList =  null;
    private Context              context     = null;
    
    /**
     * The row currently being bound; getView sets both fields right before calling setData, which
     * reads nothing else.
     */
    private ViewHolder viewHolder;
    private ProductEntity info;
    /**
     * 初始化
     */
    public ProductAdapterNewer(Context mContext)
    {
    	context = mContext;
    }

    public int getCount()
    {
        // A null list counts as empty, so the list shows no rows before setDataList is called.
        return dataList == null ? 0 : dataList.size();
    }

    public Object getItem(int position)
    {
        return dataList.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {

        if (convertView == null)
        {
            // Views are found and listeners attached only for newly inflated rows; recycled rows
            // take the holder stored with setTag.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_newer, null);

            viewHolder = new ViewHolder();
            
            viewHolder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            viewHolder.rlItem.setOnClickListener(this);
            viewHolder.investPeriodTv = (TextView) convertView.findViewById(R.id.invest_period_tv);
            viewHolder.buyTimeTextView = (TextView) convertView.findViewById(R.id.buy_time_tv);
            viewHolder.buyLimitTextView = (TextView) convertView.findViewById(R.id.buy_limit_tv);
            viewHolder.buyTimeTv = (TextView) convertView.findViewById(R.id.buy_now_ll_tv);
            
            viewHolder.descTv = (TextView) convertView.findViewById(R.id.desc_tv);
            viewHolder.productName = (TextView) convertView.findViewById(R.id.product_name_tv);
            viewHolder.shouyi = (TextView) convertView.findViewById(R.id.shouyi_tv);
            viewHolder.restAmountTv = (TextView) convertView.findViewById(R.id.rest_amount_tv);
            viewHolder.descSubLl = (LinearLayout) convertView.findViewById(R.id.desc_sub_ll);
            
            // 添加后时间显示为TextView，按钮变灰
            viewHolder.buyNowBtn =  (Button) convertView.findViewById(R.id.buy_now_btn);
            viewHolder.buyNowLl =  (LinearLayout) convertView.findViewById(R.id.buy_now_ll);
            viewHolder.buyNowLl.setClickable(true);
            viewHolder.buyNowLl.setOnClickListener(this);
            viewHolder.buyNowBtn.setOnClickListener(this);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Positions are tagged again on every bind because a recycled view may have belonged to
        // another row; onClick relies on these Integer tags.
        viewHolder.rlItem.setTag(position);
        viewHolder.buyNowBtn.setTag(position);
        viewHolder.buyNowLl.setTag(position);
        info = dataList.get(position);
        
        setData();
        return convertView;
    }
    
    private void setData () {
    	
    	viewHolder.productName.setText(info.productName);
		viewHolder.descTv.setText(info.productDesc);
			
		// An isFloat other than 1 or 2 leaves the text from whatever row last used this view.
		if (info.isFloat == 2) {// 浮动收益
			viewHolder.shouyi.setText(info.minRate + "%~" + info.maxRate + "%");
		} else if (info.isFloat == 1) {
			viewHolder.shouyi.setText(info.finalRate + "%");
		}
		
		// 抢购时间与抢完按钮间层处理
		if ((DateUtil.dataOne(info.startTime)) > (DateUtil.dataOne(VolleyHelper.getDefault().serverTime))) {
			// 在开售时间之前
			viewHolder.buyNowBtn.setVisibility(View.GONE);
			// Reached when the start time converted by DateUtil.dataOne exceeds the converted
			// server time: the buy button is hidden and a disabled strip showing the sale time
			// appears instead.
			viewHolder.buyNowLl.setVisibility(View.VISIBLE);
			viewHolder.buyNowLl.setEnabled(false);
			viewHolder.restAmountTv.setVisibility(View.VISIBLE);
			viewHolder.descSubLl.setVisibility(View.GONE);

		} else {
			// 消除标识，待下次再用
			SharedPreferenceUtil.saveBoolean(context, "isNotificationServiceStarted", false);

			// On-sale branch, entered after the isNotificationServiceStarted preference is reset
			// to false, which happens on each bind of such a row.
			viewHolder.buyNowBtn.setVisibility(View.VISIBLE);
			viewHolder.buyNowLl.setVisibility(View.GONE);

			// An amount of 0 enables buying without checking the remaining quantity.
			if (info.amount == 0) {
				viewHolder.buyNowBtn.setEnabled(true);
				viewHolder.buyNowBtn.setText("立即购买");
				viewHolder.restAmountTv.setVisibility(View.VISIBLE);
				viewHolder.descSubLl.setVisibility(View.GONE);
			} else if ((info.accuAmount - info.salesAmount) >= info.minInvestLimit) {
				viewHolder.buyNowBtn.setEnabled(true);
				viewHolder.buyNowBtn.setText("立即购买");
				viewHolder.restAmountTv.setVisibility(View.VISIBLE);
				viewHolder.descSubLl.setVisibility(View.GONE);
			} else {
				// Less left than the minimum investment marks the row as sold out and swaps the
				// remaining amount for the sub-description.
				viewHolder.buyNowBtn.setEnabled(false);
				viewHolder.buyNowBtn.setText("已售罄");
				viewHolder.restAmountTv.setVisibility(View.GONE);
				viewHolder.descSubLl.setVisibility(View.VISIBLE);
			}
		}

		// 理财期限
		if (info.isFloatPeriod == 2) {// 浮动期限
			// A floating period fills the format with a "min~max" string; a fixed one passes
			// investPeriod directly.
			viewHolder.investPeriodTv.setText(String.format(context.getString(R.string.qixiantian_str), info.minPeriod + "~" + info.maxPeriod));
		} else if (info.isFloatPeriod == 1) {
			viewHolder.investPeriodTv.setText(String.format(context.getString(R.string.qixiantian_list), info.investPeriod));
		}

		// The same text goes to both the time label and the strip shown before the sale.
		String dateStr = DateUtil.dataContrast(info.startTime, VolleyHelper.getDefault().serverTime) + "开售";
		viewHolder.buyTimeTextView.setText(dateStr);

		// 抢购限额
		viewHolder.buyLimitTextView.setText(String.format(context.getString(R.string.xiane), (long) (info.amount / 10000)));

		// 剩余金额
		String shenyuStr = String.format(context.getString(R.string.shenyuyuan), (long) ((info.accuAmount - info.salesAmount) / 10000));
		// Amounts are divided by 10000 and truncated, so the 50000 left above shows as 5.
		viewHolder.restAmountTv.setText(shenyuStr);
		viewHolder.buyTimeTv.setText(dateStr);
    }

    public void setDataList(List<ProductEntity> dataList)
    {
        // Only replaces the reference; no refresh is triggered here.
        this.dataList = dataList;
    }

    static class ViewHolder
    {
        RelativeLayout rlItem;
        TextView investPeriodTv;
        TextView buyTimeTextView;
        TextView buyLimitTextView;
        
        TextView shouyi;
        TextView productName;
    	TextView descTv;
    	TextView buyTimeTv;
    	TextView restAmountTv;
    	LinearLayout descSubLl;
    	Button buyNowBtn;
    	LinearLayout buyNowLl;
    }

	@Override
	public void onClick(View v) {
		// Taps that UIHelper reports as a fast repeat are ignored entirely.
		if (!UIHelper.isFastDoubleClick()) {//防快速点击
			int positon = (Integer) v.getTag();
			ProductEntity entity = dataList.get(positon);
			// The web intent and its arguments are built for every tap, but only the buy button
			// case sends them.
			Intent intent = new Intent(context, MyWebViewActivity.class);
			Bundle args = new Bundle();
			args.putBoolean("have_title", true);
			args.putBoolean("pullToRefresh", false);
			
			switch (v.getId()) {
				// Tapping the row body opens ProductActivity with the product id and name, then
				// records an analytics event.
				case R.id.rl_item:
					Intent myintent = new Intent(context, ProductActivity.class);
					myintent.putExtra("productId", entity.fid);
					myintent.putExtra("productName", entity.productName);
					context.startActivity(myintent);
					// 自定义事件
					MobclickAgent.onEvent(context, "home_recommeded_product_row");

					break;
				case R.id.buy_now_btn:
					// Logged-in users get the product detail page with fid appended to the server
					// URL; others are sent to AccountActivity, and the buy event is recorded
					// either way.
					if (AccountManager.getAccountManager().isLogin) {// 登录
						args.putString("webUrl", Server.productDetail()
								+ "&fid=" + entity.fid);
						intent.putExtras(args);
						context.startActivity(intent);
		
					} else {
						Intent intent1 = new Intent(context, AccountActivity.class);
						context.startActivity(intent1);
					}
					// 自定义事件
					MobclickAgent.onEvent(context, "home_recommeded_product_buy");
					break;
				
				// Views with any other id, such as buy_now_ll, end here and nothing opens.
				default:
					break;
			
			}
		}

	}
}
