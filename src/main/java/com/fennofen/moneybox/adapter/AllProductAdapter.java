/*
 * Binds a list of product entries to rows that show rate, term, remaining amount, sale progress,
 * labels and a buy button, and routes taps on a row, its buy button or its "more" link to the
 * matching screen. getView first gets or recycles a row through getViewHolder, which stores the
 * row's holder in a shared field and tags the clickable views with the position. It then stores
 * the entry in another shared field and calls showInfo, which reads both. Rows with a countdown
 * add their position to a set that setData clears and getPositonSet exposes, and they start a
 * timer through DateUtil with the handler given to the constructor.
 */
package com.fennofen.moneybox.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.StringUtil;
import com.base.util.UIHelper;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.Extension;
import com.fennofen.moneybox.bean.ProductEntity;
import com.fennofen.moneybox.ui.activity.AllProductActivity;
import com.fennofen.moneybox.ui.activity.HqbInfoActivity;
import com.fennofen.moneybox.ui.activity.MJProductActivity;
import com.fennofen.moneybox.ui.activity.ProductActivity;
import com.fennofen.moneybox.ui.dummy.AccountActivity;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.util.DateUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The adapter itself is the one click listener for every row's buy button, row body and "more"
 * link; onClick tells them apart by view id.
 */
public class AllProductAdapter extends BaseAdapter implements
		View.OnClickListener {
	private Context context;
	private List<ProductEntity> dataList = null;
	private ProductEntity info;
	/**
	 * Passed to DateUtil.startTimer each time a bound row shows a countdown.
	 */
	private Handler handler;
	/**
	 * Positions of rows bound with a countdown, either investType 2 or isCollect 1. Being a set,
	 * rebinding the same row does not add it twice.
	 */
	private Set<Integer> positionSet = new HashSet<>();

	public AllProductAdapter(Context mContext, Handler handler) {
		this.context = mContext;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// A null list, before setData is first called, gives an empty list view.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public ProductEntity getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holder of the row that last went through getViewHolder. showInfo writes into whatever this
	 * points to, so it must be set for the same row just before showInfo runs.
	 */
	private ViewHolder viewHolder;

	/**
	 * Inflates item_product and looks up its views only when there is no recycled row; otherwise
	 * it reuses the holder stored as the row's tag. Listeners are attached once at inflation, but
	 * the position tags are rewritten on every call because a recycled row may now show a
	 * different entry.
	 */
	private View getViewHolder(View convertView, int position) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_product, null);
			viewHolder = new ViewHolder();
			viewHolder.lineOne = (RelativeLayout) convertView
					.findViewById(R.id.line_one);
			viewHolder.productType = (TextView) convertView
					.findViewById(R.id.product_type_tv);
			viewHolder.productName = (TextView) convertView
					.findViewById(R.id.product_name_tv);
			viewHolder.status = (TextView) convertView
					.findViewById(R.id.status_tv);
			viewHolder.kezhuan = (TextView) convertView
					.findViewById(R.id.kezhuan_tv);
			viewHolder.huodong_two = (TextView) convertView
					.findViewById(R.id.hongdong_two_tv);
			viewHolder.shouyi = (TextView) convertView
					.findViewById(R.id.shouyi_tv);
			viewHolder.byNow = (Button) convertView
					.findViewById(R.id.buy_now_but);
			viewHolder.rlItem = (RelativeLayout) convertView
					.findViewById(R.id.rl_item);
			viewHolder.byNow.setOnClickListener(this);
			viewHolder.rlItem.setOnClickListener(this);
			viewHolder.huiyuan = (TextView) convertView
					.findViewById(R.id.huiyuan_tv);
			viewHolder.jiacheng = (TextView) convertView
					.findViewById(R.id.jiacheng_tv);
			viewHolder.progressLine = (LinearLayout) convertView
					.findViewById(R.id.progressLine);

			//期限
			viewHolder.tuziqixianValue = (TextView) convertView.findViewById(R.id.tuziqixian_value_tv);

			//额度占比
			viewHolder.edouBaifen = (TextView) convertView
					.findViewById(R.id.edoubaifen);
			viewHolder.textLine = (LinearLayout) convertView.findViewById(R.id.textLine);
			viewHolder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.ProgressBar);
			viewHolder.shouxin = (ImageButton) convertView
					.findViewById(R.id.shouxin_but);
			viewHolder.shenyu = (TextView) convertView.findViewById(R.id.shenyu_tv);
			viewHolder.shouyizhang = (TextView) convertView.findViewById(R.id.shouyizhang);
			viewHolder.zhuangrang_line=(LinearLayout)convertView.findViewById(R.id.zhuangrang_line);
			viewHolder.product_more=(TextView)convertView.findViewById(R.id.product_more);
			viewHolder.product_more.setOnClickListener(this);
			viewHolder.daojishi = (TextView) convertView.findViewById(R.id.daojishi_two);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// onClick reads these Integer tags back to find which entry was tapped.
		viewHolder.byNow.setTag(Integer.valueOf(position));
		viewHolder.rlItem.setTag(Integer.valueOf(position));
		viewHolder.product_more.setTag(Integer.valueOf(position));
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Order matters: getViewHolder sets the viewHolder field, this line sets info, and
		// showInfo relies on both.
		View viewHolder = getViewHolder(convertView, position);
		info = dataList.get(position);
		showInfo(position);
		return viewHolder;
	}

	/**
	 * Fills the current row from info in a fixed order: term and rate text by product type, name
	 * and first label, extension flags, award suffix, smaller percent signs, countdown line,
	 * transferable mark, then button state and colors. Rows are recycled, so visibility and colors
	 * are set explicitly in each branch.
	 */
	private void showInfo(int position) {
		// Hidden by default; only investType 2 entries show it again below.
		viewHolder.lineOne.setVisibility(View.GONE);

		// Types 1 and 2 are filled the same way: a float flag of 2 shows a min~max range, 1 shows
		// a single value.
		if (info.parentProductType == 1) {
			if (info.isFloatPeriod == 2) {
				viewHolder.tuziqixianValue.setText(String.format(context.getString(R.string.qixiantian_str), info.minPeriod + "~" + info.maxPeriod));
			} else if (info.isFloatPeriod == 1) {
				viewHolder.tuziqixianValue.setText(info.investPeriod + "天");
			}
			if (info.isFloat == 2) {
				viewHolder.shouyi.setText(info.minRate + "%~" + info.maxRate + "%");
			} else if (info.isFloat == 1) {
				viewHolder.shouyi.setText(info.finalRate + "%");
			}
			viewHolder.textLine.setVisibility(View.GONE);

		}else if (info.parentProductType == 2) {
			if (info.isFloatPeriod == 2) {
				viewHolder.tuziqixianValue.setText(String.format(context.getString(R.string.qixiantian_str), info.minPeriod + "~" + info.maxPeriod));
			} else if (info.isFloatPeriod == 1) {
				viewHolder.tuziqixianValue.setText(info.investPeriod + "天");
			}
			if (info.isFloat == 2) {
				viewHolder.shouyi.setText(info.minRate + "%~" + info.maxRate + "%");
			} else if (info.isFloat == 1) {
				viewHolder.shouyi.setText(info.finalRate + "%");
			}
			viewHolder.textLine.setVisibility(View.GONE);

		}else {
			//活期

			viewHolder.productType.setText(R.string.huoqichanping);
			// Any other parent type gets a rate range, a fixed term text and the remaining-amount
			// line.
			viewHolder.shouyi.setText(info.minRate + "%~" + info.maxRate + "%");
			viewHolder.tuziqixianValue.setText(R.string.suicunsuiqu);

			viewHolder.textLine.setVisibility(View.VISIBLE);
			String shenyuStr;
			ForegroundColorSpan span = new ForegroundColorSpan(context
					.getResources().getColor(R.color.btn_bg_color));

			// Picks the unit for the remaining amount, accuAmount minus salesAmount. A remaining
			// 200000000 gives 20000 after dividing by 10000, which is above 10000, so 200000000 /
			// 100000000 = 2 is shown with shenyuwanyuan. A remaining 50000000 gives 5000 and is
			// shown with shenyuyuan. The value is cut to a whole number.
			if ((info.accuAmount - info.salesAmount) / 10000.000 > 10000) {
				shenyuStr = String
						.format(context.getString(R.string.shenyuwanyuan),
								(long) ((info.accuAmount - info.salesAmount) / 100000000.0));
			} else {

				shenyuStr = String.format(context
						.getString(R.string.shenyuyuan), (long) ((info.accuAmount - info.salesAmount) / 10000.000));
			}

			SpannableStringBuilder ssb = new SpannableStringBuilder(shenyuStr);

			// Colors the text from its third character to the end and leaves the first two in the
			// default color.
			ssb.setSpan(span, 2, shenyuStr.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			viewHolder.shenyu.setText(ssb);

			viewHolder.shouyizhang.setText(R.string.shouyizhang);

		}


		viewHolder.productName.setText(info.productName);
		// Only the first label is shown; a null or empty array hides the view.
		if (info.labelList == null || info.labelList.length == 0) {
			viewHolder.huodong_two.setVisibility(View.GONE);
		} else {
			viewHolder.huodong_two.setVisibility(View.VISIBLE);
			viewHolder.huodong_two.setText(info.labelList[0]);
		}

		//类型样式
		if (StringUtil.isEmpty(info.extension)) {
			viewHolder.progressLine.setVisibility(View.GONE);
			viewHolder.status.setVisibility(View.GONE);
			viewHolder.jiacheng.setVisibility(View.GONE);
		} else {
			// The JSON string is parsed into Extension on every bind, and it drives the progress
			// bar, the status text and the jiacheng view.
			Extension mExtension = JSON.parseObject(info.extension, Extension.class);
			if (mExtension.show_progress == 1) {
				viewHolder.progressLine.setVisibility(View.VISIBLE);

				//计算已售的百分比
				int baifen = StringUtil.productEdu(info.amount, info.accuAmount, info.salesAmount, info.minInvestLimit);
				// StringUtil.productEdu returns the sold percentage, so the bar's maximum is 100
				// and the same number fills the yishou text.
				viewHolder.progressBar.setMax(100);
				viewHolder.progressBar.setProgress(baifen);
				String shenyuStr = String.format(context.getString(R.string.yishou), baifen + "%");

				viewHolder.edouBaifen.setText(shenyuStr);

			} else {
				viewHolder.progressLine.setVisibility(View.GONE);
			}

			if (StringUtil.isEmpty(mExtension.hot_product)) {
				viewHolder.status.setVisibility(View.GONE);
			} else {
				viewHolder.status.setVisibility(View.VISIBLE);
				viewHolder.status.setText(mExtension.hot_product);
			}

			// Later steps can hide this again, when the entry has an award or its remaining amount
			// is below minInvestLimit.
			if (mExtension.vip_product) {
				viewHolder.jiacheng.setVisibility(View.VISIBLE);
			} else {
				viewHolder.jiacheng.setVisibility(View.GONE);
			}

		}

		//奖励
		if (info.awardList != null && !info.awardList.isEmpty()) {
			// Appends the first award's rate to the rate text, so "8%" with an award rate of 1
			// becomes "8%+1%". The huiyuan view then replaces the jiacheng view.
			viewHolder.shouyi.setText(viewHolder.shouyi.getText() + "+" + info.awardList.get(0).awardRate + "%");
			viewHolder.huiyuan.setVisibility(View.VISIBLE);
			viewHolder.jiacheng.setVisibility(View.GONE);
		} else {
			viewHolder.huiyuan.setVisibility(View.GONE);
		}

		// Shrinks up to three percent signs in the rate text to half size. For "8%~12%+1%" the
		// first '%' is at 1; the text is longer than 2, so the next is found at 5; it is longer
		// than 6, so the third is found at 8.
		String text = viewHolder.shouyi.getText().toString();
		SpannableString msp2 = new SpannableString(text);

		int one = text.indexOf("%");
		msp2.setSpan(new RelativeSizeSpan(0.5f), one, one + 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		if (text.length() > one + 1) {
			int two = text.indexOf("%", one + 1);
			msp2.setSpan(new RelativeSizeSpan(0.5f), two, two + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			if (text.length() > two + 1) {
				int three = text.indexOf("%", two + 1);
				msp2.setSpan(new RelativeSizeSpan(0.5f), three, three + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

		}

		viewHolder.shouyi.setText(msp2);


		//定期转让  转让倒计时
		if (info.investType == 2) {
			// investType 2 entries reuse the header line with a fixed type text and show a
			// countdown that DateUtil formats from countdown.
			viewHolder.lineOne.setVisibility(View.VISIBLE);
			viewHolder.productType.setText(R.string.zhuangrangzhuanqu);
			viewHolder.zhuangrang_line.setVisibility(View.VISIBLE);
			viewHolder.daojishi.setText(DateUtil.formatTime(Long.valueOf(info.countdown),context));

			// Records the position and starts the daojishi_five timer with the shared handler.
			positionSet.add(position);
			DateUtil.startTimer("daojishi_five",handler);
		}else
		{
			viewHolder.zhuangrang_line.setVisibility(View.GONE);
		}

        // Entries with isCollect 1 show the same countdown line and register the same way,
        // whatever their investType.
        if(info.isCollect==1)
        {
            viewHolder.zhuangrang_line.setVisibility(View.VISIBLE);
            viewHolder.daojishi.setText(DateUtil.formatTime(Long.valueOf(info.countdown),context));
			positionSet.add(position);
			DateUtil.startTimer("daojishi_five",handler);
        }

        //可转让
		if (info.isTransfer == 2) {
			// An isTransfer value of 2 shows the kezhuan mark.
			viewHolder.kezhuan.setVisibility(View.VISIBLE);

		} else {
			viewHolder.kezhuan.setVisibility(View.GONE);
		}
		// Three button states. An amount of 0 and the last branch both show the buy button in
		// normal colors. An entry whose remaining amount is below minInvestLimit shows the shouxin
		// image and text_color_product_hui colors instead.
		if (info.amount==0 ) {
			viewHolder.byNow.setVisibility(View.VISIBLE);
			viewHolder.shouxin.setVisibility(View.GONE);

			// A countdown entry whose countdown has reached 0 gets a disabled button with the
			// yijieshu text.
			if ((info.investType == 2||info.isCollect==1) && info.countdown == 0) {
				viewHolder.byNow.setEnabled(false);
				viewHolder.byNow.setText(R.string.yijieshu);
			} else {
				viewHolder.byNow.setEnabled(true);
				viewHolder.byNow.setText(R.string.qiang_gou);
			}

			viewHolder.shouyi.setTextColor(context.getResources().getColor(
					R.color.chart_color_sh));
			viewHolder.productName.setTextColor(context.getResources().getColor(
					R.color.text_color_productName));
			viewHolder.huiyuan.setBackgroundResource(R.drawable.huiyuan_bg_one);

			viewHolder.tuziqixianValue.setTextColor(context.getResources().getColor(
					R.color.text_color_product_time));
			viewHolder.shouyizhang.setTextColor(context.getResources().getColor(
					R.color.btn_bg_color));

			viewHolder.shenyu.setTextColor(context.getResources().getColor(
					R.color.text_color_product_baozhan));



			//新手活动标记处理
			if(info.newUserMark==2)
			{
				// For newUserMark 2 this overrides the state set above: the button stays disabled
				// and shows the start time as HH-mm while startTime is later than the server time
				// from VolleyHelper, and is enabled otherwise.
				if(DateUtil.dataOne(info.startTime)> DateUtil.dataOne(VolleyHelper.getDefault().serverTime))
				{
					viewHolder.byNow.setEnabled(false);
					viewHolder.byNow.setText(DateUtil.dataFormat("HH-mm",info.startTime)+"开抢");
				}else{
					viewHolder.byNow.setEnabled(true);
					viewHolder.byNow.setText(R.string.qiang_gou);
				}
			}

		} else if ((info.accuAmount - info.salesAmount) < info.minInvestLimit) {
			//售罄

			viewHolder.byNow.setVisibility(View.GONE);
			// This branch also hides the status, progress, kezhuan, label, jiacheng and countdown
			// views that earlier steps may have shown.
			viewHolder.shouxin.setVisibility(View.VISIBLE);
			viewHolder.shouxin.setImageResource(R.drawable.shouxin);

			viewHolder.status.setVisibility(View.GONE);
			viewHolder.progressLine.setVisibility(View.GONE);
			viewHolder.shouyi.setTextColor(context.getResources().getColor(
					R.color.text_color_product_hui));

			viewHolder.tuziqixianValue.setTextColor(context.getResources().getColor(
					R.color.text_color_product_hui));
			viewHolder.productName.setTextColor(context.getResources().getColor(
					R.color.text_color_product_hui));
			viewHolder.huiyuan.setBackgroundResource(R.drawable.huiyuan_bg_hui);
			viewHolder.kezhuan.setVisibility(View.GONE);
			viewHolder.huodong_two.setVisibility(View.GONE);
			viewHolder.jiacheng.setVisibility(View.GONE);

			viewHolder.shouyizhang.setTextColor(context.getResources().getColor(
					R.color.text_color_product_hui));
			viewHolder.shenyu.setTextColor(context.getResources().getColor(
					R.color.text_color_product_hui));
			// Setting the plain string drops the color span added above, so the whole
			// remaining-amount line takes the text_color_product_hui color.
			viewHolder.shenyu.setText(viewHolder.shenyu.getText().toString());
			viewHolder.zhuangrang_line.setVisibility(View.GONE);


		}else {
			// Same button logic and colors as the amount-0 branch.
			viewHolder.byNow.setVisibility(View.VISIBLE);
			viewHolder.shouxin.setVisibility(View.GONE);

			if ((info.investType == 2||info.isCollect==1) && info.countdown == 0) {
				viewHolder.byNow.setEnabled(false);
				viewHolder.byNow.setText(R.string.yijieshu);
			} else {
				viewHolder.byNow.setEnabled(true);
				viewHolder.byNow.setText(R.string.qiang_gou);
			}

			viewHolder.shouyi.setTextColor(context.getResources().getColor(
					R.color.chart_color_sh));
			viewHolder.productName.setTextColor(context.getResources().getColor(
					R.color.text_color_productName));
			viewHolder.huiyuan.setBackgroundResource(R.drawable.huiyuan_bg_one);

			viewHolder.tuziqixianValue.setTextColor(context.getResources().getColor(
					R.color.text_color_product_time));
			viewHolder.shouyizhang.setTextColor(context.getResources().getColor(
					R.color.btn_bg_color));

			viewHolder.shenyu.setTextColor(context.getResources().getColor(
					R.color.text_color_product_baozhan));

			//新手活动标记处理
			if(info.newUserMark==2)
			{
				if(DateUtil.dataOne(info.startTime)> DateUtil.dataOne(VolleyHelper.getDefault().serverTime))
				{
					viewHolder.byNow.setEnabled(false);
					viewHolder.byNow.setText(DateUtil.dataFormat("HH-mm",info.startTime)+"开抢");
				}else{
					viewHolder.byNow.setEnabled(true);
					viewHolder.byNow.setText(R.string.qiang_gou);
				}
			}

		}

	}

	/**
	 * Replaces the list and empties the position set, because positions from the previous list no
	 * longer match. It does not call notifyDataSetChanged itself.
	 */
	public void setData(List<ProductEntity> dataList) {
		positionSet.clear();//切换数据清除上一个列表的数据
		this.dataList = dataList;
	}


	@Override
	public void onClick(View v) {
		// Ignores a tap that UIHelper judges to come too soon after the previous one.
		if (UIHelper.isFastDoubleClick()) {
			return;
		}

		// The tag is the position getViewHolder wrote when the row was last bound.
		int positon = (Integer) v.getTag();
		ProductEntity entity = dataList.get(positon);
		// The web screen intent and arguments are built up front but used only by the buy button
		// and by the "more" link of investType 2 entries.
		Intent intent = new Intent(context, MyWebViewActivity.class);
		Bundle args = new Bundle();
		args.putBoolean("have_title", true);
		args.putBoolean("pullToRefresh", false);
		switch (v.getId()) {
			// Row taps open a native screen. Parent type 3 goes to HqbInfoActivity, isCollect 1
			// goes to MJProductActivity, and anything else goes to ProductActivity; the first
			// match wins.
			case R.id.rl_item:

				// 活期宝
				if (entity.parentProductType == 3) {
					Intent myintent = new Intent(context, HqbInfoActivity.class);
					myintent.putExtra("productId", entity.fid);
					myintent.putExtra("productName", entity.productName);
					context.startActivity(myintent);
					break;
				}
				if (entity.isCollect == 1) {
					Intent myintent = new Intent(context, MJProductActivity.class);
					myintent.putExtra("productId", entity.fid);
					myintent.putExtra("productName", entity.productName);
					context.startActivity(myintent);
					break;
				}

				// 其他标的
				Intent myintent = new Intent(context, ProductActivity.class);

				myintent.putExtra("productId", entity.fid);
				// investType 2 entries get the fixed kezhuanchanpin title instead of their own
				// name.
				if(entity.investType==2)
				{
					myintent.putExtra("productName", context.getString(R.string.kezhuanchanpin));
				}else{
					myintent.putExtra("productName", entity.productName);
				}
				context.startActivity(myintent);

				break;
			case R.id.buy_now_but:
				// Logged-in users get a web page with the entry's fid appended:
				// Server.zhuanRangGouMai for investType 2, Server.productDetail otherwise.
				// Everyone else is sent to AccountActivity. The analytics event is sent in both
				// cases.
				if (AccountManager.getAccountManager().isLogin) {
					if (entity.investType == 2) {
						args.putString("webUrl", Server.zhuanRangGouMai()+"&fid="+entity.fid);
					}else
					{
						args.putString("webUrl", Server.productDetail()+"&fid="+entity.fid);
					}
					intent.putExtras(args);
					context.startActivity(intent);
				} else {
					Intent intent1 = new Intent(context, AccountActivity.class);
					context.startActivity(intent1);
				}
				//友盟
				MobclickAgent.onEvent(context,"home_recommeded_product_buy");

				break;
			case R.id.product_more:
				// investType 2 entries open Server.transferList in the web screen, parent types 1
				// and 2 open AllProductActivity for that type, and any other entry does nothing.
				if (entity.investType == 2) {
					args.putString("webUrl", Server.transferList());
					intent.putExtras(args);
					context.startActivity(intent);
				}else if(entity.parentProductType==1||entity.parentProductType==2)
				{
					Intent myintents = new Intent(context, AllProductActivity.class);

					myintents.putExtra("parentProductType", entity.parentProductType);

					context.startActivity(myintents);
				}

				break;
			default:
				break;
		}

	}

	/**
	 * Views of one inflated row, stored as the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		RelativeLayout rlItem, lineOne;
		TextView productType, productName,product_more,
				status, kezhuan, huodong_two, shouyi, tuziqixianValue, huiyuan,
				jiacheng, edouBaifen, shouyizhang, shenyu,daojishi;
		ProgressBar progressBar;
		Button byNow;
		ImageButton shouxin;
		LinearLayout textLine, progressLine,zhuangrang_line;
	}


	/**
	 * Returns the live set, not a copy, so it changes as rows are bound and when setData runs.
	 */
	public Set  getPositonSet() {
		return positionSet;
	}

}
