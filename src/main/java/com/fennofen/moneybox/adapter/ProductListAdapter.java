/*
 * Binds a list of ProductEntity records into reusable list rows and sends row taps to detail
 * screens or web pages. getView first calls getViewHolder, which inflates or reuses a row and
 * stores the row position as the tag of its three clickable views. It then sets the shared fields
 * viewHolder and info, which showInfo reads to fill texts, colours and visibility. onClick reads
 * the position back from the tapped view's tag to choose a destination. Rows with a countdown add
 * their position to positionSet and start a timer on the handler; setData clears that set when a
 * new list arrives.
 */
package com.fennofen.moneybox.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
import com.fennofen.moneybox.ui.activity.LhbProductActivity;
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

public class ProductListAdapter extends BaseAdapter implements View.OnClickListener {
	private List<ProductEntity> dataList = null;
	/**
	 * Positions of rows that currently show a countdown; being a set, binding the same position
	 * again does not add a duplicate.
	 */
	private Set<Integer> positionSet = new HashSet<Integer>();
	private Context context;
	/**
	 * viewHolder and info are overwritten on every getView and are only meaningful during that
	 * call, so showInfo must run right after they are assigned.
	 */
	private ViewHolder viewHolder;
	private ProductEntity info;
	/**
	 * Passed to DateUtil.startTimer each time a countdown row is bound.
	 */
	private Handler handler;

	public ProductListAdapter(Context mContext, Handler handler) {
		this.context = mContext;
		this.handler = handler;
	}

	/*
	 * 返回记录的数量
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// Reports zero rows until setData supplies a list, so the list never asks for getItem or
		// getView while dataList is null.
		return null == dataList ? 0 : dataList.size();
	}

	/*
	 * 返回指定的数据
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public ProductEntity getItem(int position) {
		// Relies on getCount having returned a nonzero count, which only happens after setData
		// stored a non-null list.
		return dataList.get(position);
	}

	/*
	 * 以position作为条目的id
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable once setData replaces the list.
		return position;
	}

	/**
	 * holder模式：复用或创建列表项布局，并把位置记录到可点击控件的Tag中
	 * 
	 * @param cView
	 * @param position
	 */
	private View getViewHolder(View cView, int position) {
		// A null view means there is no recycled row, so a new one is inflated and its holder
		// filled once; reused rows take their holder from the tag.
		if (null == cView) {
			// 加载产品列表项布局
			cView = LayoutInflater.from(context).inflate(R.layout.item_product, null);
			viewHolder = new ViewHolder();
			viewHolder.lineOne = (RelativeLayout) cView.findViewById(R.id.line_one);
			viewHolder.productType = (TextView) cView.findViewById(R.id.product_type_tv);
			viewHolder.productName = (TextView) cView.findViewById(R.id.product_name_tv);
			viewHolder.status = (TextView) cView.findViewById(R.id.status_tv);
			viewHolder.kezhuan = (TextView) cView.findViewById(R.id.kezhuan_tv);
			viewHolder.huodong_two = (TextView) cView.findViewById(R.id.hongdong_two_tv);
			viewHolder.shouyi = (TextView) cView.findViewById(R.id.shouyi_tv);
			viewHolder.byNow = (Button) cView.findViewById(R.id.buy_now_but);
			viewHolder.rlItem = (RelativeLayout) cView.findViewById(R.id.rl_item);
			// The adapter itself listens on the buy button, the row and the more link; onClick
			// tells them apart by view id.
			viewHolder.byNow.setOnClickListener(this);
			viewHolder.rlItem.setOnClickListener(this);
			viewHolder.huiyuan = (TextView) cView.findViewById(R.id.huiyuan_tv);
			viewHolder.jiacheng = (TextView) cView.findViewById(R.id.jiacheng_tv);
			viewHolder.progressLine = (LinearLayout) cView.findViewById(R.id.progressLine);
			viewHolder.tuziqixianValue = (TextView) cView.findViewById(R.id.tuziqixian_value_tv);
			viewHolder.edouBaifen = (TextView) cView.findViewById(R.id.edoubaifen);
			viewHolder.textLine = (LinearLayout) cView.findViewById(R.id.textLine);
			viewHolder.progressBar = (ProgressBar) cView.findViewById(R.id.ProgressBar);
			viewHolder.shouxin = (ImageButton) cView.findViewById(R.id.shouxin_but);
			viewHolder.shenyu = (TextView) cView.findViewById(R.id.shenyu_tv);
			viewHolder.shouyizhang = (TextView) cView.findViewById(R.id.shouyizhang);
			viewHolder.zhuangrang_line = (LinearLayout) cView.findViewById(R.id.zhuangrang_line);
			viewHolder.product_more = (TextView) cView.findViewById(R.id.product_more);
			viewHolder.product_more.setOnClickListener(this);
			viewHolder.daojishi = (TextView) cView.findViewById(R.id.daojishi_two);
			// viewHolder放在convertView的Tag中，以便复用
			cView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) cView.getTag();
		}
		// Tags are reset on every bind, including reused rows, because a recycled row may still
		// carry the position of the row it showed before.
		viewHolder.byNow.setTag(position);
		viewHolder.rlItem.setTag(position);
		viewHolder.product_more.setTag(position);
		return cView;
	}

	/*
	 * 每加载一条记录调用一次。
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 * position 为第几条记录，convertView为可复用的布局。
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View tmpView = getViewHolder(convertView, position);
		// info must be set before showInfo, which reads it rather than taking the entity as a
		// parameter.
		info = dataList.get(position);
		showInfo(position);
		return tmpView;
	}

	/**
	 * 方法描述：给listview赋值.
	 * 
	 * @param position
	 */
	private void showInfo(final int position) {
		// 判断产品在这一种里的位置，每组第一个显示分组标题。
		if (position == 0 || info.parentProductType != dataList.get(position - 1).parentProductType || dataList.get(position - 1).investType == 2) {
			// The header shows for the first row, when the product type differs from the previous
			// row, or after a transfer row; for types 1,1,2 it shows at positions 0 and 2 only.
			viewHolder.lineOne.setVisibility(View.VISIBLE);
		} else {
			viewHolder.lineOne.setVisibility(View.GONE);
		}
		// 按产品大类设置类型、期限和收益。
		if (info.parentProductType == 1) {
			// Types 1 and 2 are filled the same way and differ only in the label.
			viewHolder.productType.setText(R.string.dingqichanping);
			// isFloatPeriod 2 shows a range, e.g. minPeriod 30 and maxPeriod 90 give "30~90"
			// inside the qixiantian_str format; other values than 1 or 2 leave whatever text the
			// recycled row had.
			if (info.isFloatPeriod == 2) {
				viewHolder.tuziqixianValue.setText(String.format(context.getString(R.string.qixiantian_str), info.minPeriod + "~" + info.maxPeriod));
			} else if (info.isFloatPeriod == 1) {
				viewHolder.tuziqixianValue.setText(info.investPeriod + "天");
			}
			// 浮动收益显示区间，固定收益显示最终利率。
			if (info.isFloat == 2) {
				// isFloat 2 yields text such as "5.0%~7.0%", whose two percent signs are shrunk
				// further down.
				viewHolder.shouyi.setText(info.minRate + "%~" + info.maxRate + "%");
			} else if (info.isFloat == 1) {
				viewHolder.shouyi.setText(info.finalRate + "%");
			}
			// 隐藏剩余额度这一行
			viewHolder.textLine.setVisibility(View.GONE);
			// 显示查看更多
			viewHolder.product_more.setVisibility(View.VISIBLE);
		} else if (info.parentProductType == 2) {
			viewHolder.productType.setText(R.string.fudongchanping);
			if (info.isFloatPeriod == 2) {
				viewHolder.tuziqixianValue.setText(String.format(context.getString(R.string.qixiantian_str), info.minPeriod + "~" + info.maxPeriod));
			} else if (info.isFloatPeriod == 1) {
				viewHolder.tuziqixianValue.setText(info.investPeriod + "天");
			}
			// 浮动收益
			if (info.isFloat == 2) {
				viewHolder.shouyi.setText(info.minRate + "%~" + info.maxRate + "%");
			} else if (info.isFloat == 1) {
				viewHolder.shouyi.setText(info.finalRate + "%");
			}
			viewHolder.textLine.setVisibility(View.GONE);
			viewHolder.product_more.setVisibility(View.VISIBLE);
		} else {
			// 活期产品
			viewHolder.productType.setText(R.string.huoqichanping);
			// Any parentProductType other than 1 or 2 takes this branch.
			if (info.isFloat == 2) {
				viewHolder.shouyi.setText(info.minRate + "%~" + info.maxRate + "%");
			} else if (info.isFloat == 1) {
				viewHolder.shouyi.setText(info.finalRate + "%");
			}
			viewHolder.tuziqixianValue.setText(R.string.suicunsuiqu);
			viewHolder.textLine.setVisibility(View.VISIBLE);
			viewHolder.product_more.setVisibility(View.GONE);
			ForegroundColorSpan sp = new ForegroundColorSpan(context.getResources().getColor(R.color.btn_bg_color));
			String shenyu;
			// 按剩余额度大小选择显示单位
			if (((info.accuAmount - info.salesAmount) / 10000.0) > 10000.0) {
				// The remaining amount is accuAmount minus salesAmount; if it exceeds 10000 after
				// dividing by 10000, it is divided by 100000000 instead, e.g. 2500000000 gives 25
				// in the shenyuwanyuan format, while 50000000 gives 5000 in the shenyuyuan format;
				// the long cast truncates.
				shenyu = String.format(context.getString(R.string.shenyuwanyuan), (long) ((info.accuAmount - info.salesAmount) / 100000000.0));
			} else {
				shenyu = String.format(context.getString(R.string.shenyuyuan), (long) ((info.accuAmount - info.salesAmount) / 10000.0));
			}
			// 剩余额度数值部分着色
			SpannableStringBuilder ss2 = new SpannableStringBuilder(shenyu);
			// Colouring starts at index 2, so the formatted text needs at least two characters
			// before the number.
			ss2.setSpan(sp, 2, shenyu.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.shenyu.setText(ss2);
			// Only productType 3201 gets text computed by StringUtil.shouye from finalRate; all
			// other types get a fixed string.
			if (3201 == info.productType) {
				viewHolder.shouyizhang.setText(String.format(context.getString(R.string.wanyuanshouye), StringUtil.shouye(info.finalRate)));
			} else {
				viewHolder.shouyizhang.setText(R.string.shouyizhang);
			}
		}
		viewHolder.productName.setText(info.productName);
		// 有标签时显示第一个标签，否则不显示。
		if (info.labelList == null || info.labelList.length == 0) {
			viewHolder.huodong_two.setVisibility(View.GONE);
		} else {
			viewHolder.huodong_two.setVisibility(View.VISIBLE);
			viewHolder.huodong_two.setText(info.labelList[0]);
		}
		// Without extension JSON the progress line, status and jiacheng are hidden; otherwise the
		// JSON is parsed into Extension with fastjson.
		if (StringUtil.isEmpty(info.extension)) {
			viewHolder.progressLine.setVisibility(View.GONE);
			viewHolder.status.setVisibility(View.GONE);
			viewHolder.jiacheng.setVisibility(View.GONE);
		} else {
			Extension extension = JSON.parseObject(info.extension, Extension.class);
			if (extension.show_progress == 1) {
				viewHolder.progressLine.setVisibility(View.VISIBLE);
				// StringUtil.productEdu turns the amounts into a percentage that is used directly
				// as progress against a maximum of 100.
				int productEdu = StringUtil.productEdu(info.amount, info.accuAmount, info.salesAmount, info.minInvestLimit);
				viewHolder.progressBar.setMax(100);
				viewHolder.progressBar.setProgress(productEdu);
				String shenyuStr = String.format(context.getString(R.string.yishou), productEdu + "%");
				viewHolder.edouBaifen.setText(shenyuStr);
			} else {
				viewHolder.progressLine.setVisibility(View.GONE);
			}
			if (StringUtil.isEmpty(extension.hot_product)) {
				viewHolder.status.setVisibility(View.GONE);
			} else {
				viewHolder.status.setVisibility(View.VISIBLE);
				viewHolder.status.setText(extension.hot_product);
			}
			// The award check below can still hide jiacheng after this shows it.
			if (extension.vip_product) {
				viewHolder.jiacheng.setVisibility(View.VISIBLE);
			} else {
				viewHolder.jiacheng.setVisibility(View.GONE);
			}
		}
		// 有奖励时在收益后追加奖励利率，此判断在extension之后。
		if (null != info.awardList && !info.awardList.isEmpty()) {
			// Appends to the rate text set above, e.g. "6.5%" with award rate 1.0 becomes
			// "6.5%+1.0%"; only the first award is used.
			viewHolder.shouyi.setText(viewHolder.shouyi.getText() + "+" + info.awardList.get(0).awardRate + "%");
			viewHolder.huiyuan.setVisibility(View.VISIBLE);
			viewHolder.jiacheng.setVisibility(View.GONE);
		} else {
			viewHolder.huiyuan.setVisibility(View.GONE);
		}
		// 收益文本中的百分号缩小显示
		String ss = viewHolder.shouyi.getText().toString();
		SpannableString msp2 = new SpannableString(ss);
		int one = ss.indexOf("%");
		// For "5.0%~7.0%", one is 3, two is 8, and since the length 9 is not greater than 9 no
		// third search happens.
		msp2.setSpan(new RelativeSizeSpan(0.5f), one, one + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (ss.length() > (one + 1)) {
			int two = ss.indexOf("%", one + 1);
			msp2.setSpan(new RelativeSizeSpan(0.5f), two, two + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (ss.length() > (two + 1)) {
				int three = ss.indexOf("%", two + 1);
				msp2.setSpan(new RelativeSizeSpan(0.5f), three, three + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		viewHolder.shouyi.setText(msp2);
		// 转让产品显示倒计时
		if (info.investType == 2) {
			// A transfer row forces its own header visible and retitles it, overriding the header
			// decision made at the top.
			viewHolder.lineOne.setVisibility(View.VISIBLE);
			viewHolder.productType.setText(R.string.zhuangrangzhuanqu);
			viewHolder.zhuangrang_line.setVisibility(View.VISIBLE);
			viewHolder.daojishi.setText(DateUtil.formatTime(info.countdown, context));
			// 记录需要倒计时的位置，并开启定时器
			positionSet.add(position);
			DateUtil.startTimer("daojishi_two", handler);
		} else {
			// The isCollect check below can show this line again for non-transfer rows.
			viewHolder.zhuangrang_line.setVisibility(View.GONE);
		}
		// isCollect为1时同样显示倒计时
		if (info.isCollect == 1) {
			// A row with both investType 2 and isCollect 1 passes through both blocks.
			viewHolder.zhuangrang_line.setVisibility(View.VISIBLE);
			viewHolder.daojishi.setText(DateUtil.formatTime(info.countdown, context));
			positionSet.add(position);
			DateUtil.startTimer("daojishi_two", handler);
		}
		// 是否可转标识
		if (info.isTransfer == 2) {
			viewHolder.kezhuan.setVisibility(View.VISIBLE);
		} else {
			viewHolder.kezhuan.setVisibility(View.GONE);
		}
		// This branch never shows the sold-out mark; the sold-out check on remaining amount runs
		// only when amount is nonzero.
		if (info.amount == 0) {
			viewHolder.byNow.setVisibility(View.VISIBLE);
			viewHolder.shouxin.setVisibility(View.GONE);
			// A countdown of zero on a transfer or isCollect row disables the button.
			if ((info.investType == 2 || info.isCollect == 1) && info.countdown == 0) {
				// 倒计时结束，显示已结束且不可点击。
				viewHolder.byNow.setEnabled(false);
				viewHolder.byNow.setText(R.string.yijieshu);
			} else {
				// 设置为可抢购。
				viewHolder.byNow.setEnabled(true);
				viewHolder.byNow.setText(R.string.qiang_gou);
			}
			// 设置文字颜色。
			viewHolder.shouyi.setTextColor(context.getResources().getColor(R.color.chart_color_sh));
			viewHolder.productName.setTextColor(context.getResources().getColor(R.color.text_color_productName));
			viewHolder.huiyuan.setBackgroundResource(R.drawable.huiyuan_bg_one);
			viewHolder.tuziqixianValue.setTextColor(context.getResources().getColor(R.color.text_color_product_time));
			viewHolder.shouyizhang.setTextColor(context.getResources().getColor(R.color.btn_bg_color));
			viewHolder.shenyu.setTextColor(context.getResources().getColor(R.color.text_color_product_baozhan));
			// For newUserMark 2 this check runs after the countdown check, so its result decides
			// the final button state; times are compared through DateUtil.dataOne against the
			// server time.
			if (info.newUserMark == 2) {
				// 未到开售时间时显示开售时间且不可点击
				if (DateUtil.dataOne(info.startTime) > DateUtil.dataOne(VolleyHelper.getDefault().serverTime)) {
					viewHolder.byNow.setEnabled(false);
					viewHolder.byNow.setText(DateUtil.dataFormat("HH-mm", info.startTime) + "开售");
				} else {
					viewHolder.byNow.setEnabled(true);
					viewHolder.byNow.setText(R.string.qiang_gou);
				}
			}
		} else {
			// Sold out when the remaining amount cannot cover one minimum investment, e.g.
			// accuAmount 1000000, salesAmount 999500 and minInvestLimit 1000 leave 500, below
			// 1000.
			if (info.accuAmount - info.salesAmount < info.minInvestLimit) {
				// 可销售量<起投金额，显示售罄。
				viewHolder.byNow.setVisibility(View.GONE);
				viewHolder.shouxin.setVisibility(View.VISIBLE);
				viewHolder.shouxin.setImageResource(R.drawable.shouxin);
				viewHolder.status.setVisibility(View.GONE);
				// 隐藏进度条
				viewHolder.progressLine.setVisibility(View.GONE);
				viewHolder.shouyi.setTextColor(context.getResources().getColor(R.color.text_color_product_hui));
				viewHolder.tuziqixianValue.setTextColor(context.getResources().getColor(R.color.text_color_product_hui));
				viewHolder.productName.setTextColor(context.getResources().getColor(R.color.text_color_product_hui));
				viewHolder.huiyuan.setBackgroundResource(R.drawable.huiyuan_bg_hui);
				viewHolder.kezhuan.setVisibility(View.GONE);
				viewHolder.huodong_two.setVisibility(View.GONE);
				viewHolder.jiacheng.setVisibility(View.GONE);
				viewHolder.shouyizhang.setTextColor(context.getResources().getColor(R.color.text_color_product_hui));
				viewHolder.shenyu.setTextColor(context.getResources().getColor(R.color.text_color_product_hui));
				// 去掉剩余额度上的着色
				viewHolder.shenyu.setText(viewHolder.shenyu.getText().toString());
				viewHolder.zhuangrang_line.setVisibility(View.GONE);
			} else {
				// Same button, countdown, colour and start-time handling as the amount-zero
				// branch.
				viewHolder.byNow.setVisibility(View.VISIBLE);
				viewHolder.shouxin.setVisibility(View.GONE);
				if ((info.investType == 2 || info.isCollect == 1) && info.countdown == 0) {
					// 设置文字为已经结束，且不可点击。
					viewHolder.byNow.setEnabled(false);
					viewHolder.byNow.setText(R.string.yijieshu);
				} else {
					viewHolder.byNow.setEnabled(true);
					viewHolder.byNow.setText(R.string.qiang_gou);
				}
				viewHolder.shouyi.setTextColor(context.getResources().getColor(R.color.chart_color_sh));
				viewHolder.productName.setTextColor(context.getResources().getColor(R.color.text_color_productName));
				viewHolder.huiyuan.setBackgroundResource(R.drawable.huiyuan_bg_one);
				viewHolder.tuziqixianValue.setTextColor(context.getResources().getColor(R.color.text_color_product_time));
				viewHolder.shouyizhang.setTextColor(context.getResources().getColor(R.color.btn_bg_color));
				viewHolder.shenyu.setTextColor(context.getResources().getColor(R.color.text_color_product_baozhan));
				if (info.newUserMark == 2) {
					if (DateUtil.dataOne(info.startTime) > DateUtil.dataOne(VolleyHelper.getDefault().serverTime)) {
						viewHolder.byNow.setEnabled(false);
						viewHolder.byNow.setText(DateUtil.dataFormat("HH-mm", info.startTime) + "开售");
					} else {
						viewHolder.byNow.setEnabled(true);
						viewHolder.byNow.setText(R.string.qiang_gou);
					}
				}
			}
		}
	}

	/**
	 * 方法描述:设置列表数据，并清空已记录的倒计时位置。
	 */
	public void setData(List<ProductEntity> dataList) {
		// Old positions refer to the previous list; this method does not call notifyDataSetChanged
		// itself.
		positionSet.clear();
		this.dataList = dataList;
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are ignored.
		if (UIHelper.isFastDoubleClick()) {
			return;
		}
		// Each view registered with this listener got an Integer position tag in getViewHolder.
		int positon = (Integer) v.getTag();
		ProductEntity entity = dataList.get(positon);
		// The intent and bundle are only launched in the web-page cases.
		Intent intent = new Intent(context, MyWebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("have_title", true);
		bundle.putBoolean("pullToRefresh", false);
		switch (v.getId()) {
		case R.id.product_more:
			// On a transfer row the more link opens the transfer list page; types 1 and 2 open
			// AllProductActivity with the type, and other types do nothing.
			if (entity.investType == 2) {
				bundle.putString("webUrl", Server.transferList());
				intent.putExtras(bundle);
				context.startActivity(intent);
			} else {
				if (entity.parentProductType == 1) {
					Intent myintent = new Intent(context, AllProductActivity.class);
					myintent.putExtra("parentProductType", entity.parentProductType);
					context.startActivity(myintent);
				} else if (entity.parentProductType == 2) {
					Intent myintent = new Intent(context, AllProductActivity.class);
					myintent.putExtra("parentProductType", entity.parentProductType);
					context.startActivity(myintent);
				}
			}
			break;
		case R.id.rl_item:
			// An analytics event is sent for types 1 and 2 before routing; type 3 routes by
			// productType, then isCollect 1 goes to MJProductActivity, and the rest to
			// ProductActivity.
			if (entity.parentProductType == 1) {
				MobclickAgent.onEvent(context, "list_fix_all");
			} else if (entity.parentProductType == 2) {
				MobclickAgent.onEvent(context, "list_float_all");
			}
			// 活期产品
			if (entity.parentProductType == 3) {
				MobclickAgent.onEvent(context, "left_info_new");
				if (3201 == entity.productType) {// 乐惠宝产品
					Intent myintent = new Intent(context, LhbProductActivity.class);
					myintent.putExtra("productId", entity.fid);
					myintent.putExtra("productName", entity.productName);
					context.startActivity(myintent);
				} else {
					Intent myintent = new Intent(context, HqbInfoActivity.class);
					myintent.putExtra("productId", entity.fid);
					myintent.putExtra("productName", entity.productName);
					context.startActivity(myintent);
				}
			} else if (entity.isCollect == 1) {
				Intent myintent = new Intent(context, MJProductActivity.class);
				myintent.putExtra("productId", entity.fid);
				myintent.putExtra("productName", entity.productName);
				context.startActivity(myintent);
			} else {
				Intent myintent = new Intent(context, ProductActivity.class);
				myintent.putExtra("productId", entity.fid);
				// Transfer rows get a fixed title instead of the product name.
				if (entity.investType == 2) {
					myintent.putExtra("productName", context.getString(R.string.kezhuanchanpin));
				} else {
					myintent.putExtra("productName", entity.productName);
				}
				context.startActivity(myintent);
			}
			break;
		case R.id.buy_now_but:
			// 由isLogin变量来判断用户是否登录
			if (AccountManager.getAccountManager().isLogin) {
				if (entity.investType == 2) {
					// The fid is appended with "&fid=", so the base URL must already contain a
					// query string.
					bundle.putString("webUrl", Server.zhuanRangGouMai() + "&fid=" + entity.fid);
				} else {
					bundle.putString("webUrl", Server.productDetail() + "&fid=" + entity.fid);
				}
				intent.putExtras(bundle);
				context.startActivity(intent);
			} else {
				Intent intent1 = new Intent(context, AccountActivity.class);
				context.startActivity(intent1);
			}
			MobclickAgent.onEvent(context, "home_recommeded_product_buy");
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the live set, not a copy, as a raw Set.
	 */
	public Set getPositonSet() {
		return positionSet;
	}

	/**
	 * Static, so it holds no reference to the adapter; one instance per inflated row, kept in the
	 * row tag.
	 */
	static class ViewHolder {
		RelativeLayout lineOne;// 分组标题行
		TextView productType;// 活期，浮动，定期
		TextView productName;// 产品名称；
		TextView status;// 热销标签
		TextView kezhuan;
		TextView huodong_two;// 活动标签
		TextView edouBaifen;// 存在进度条的情况下额度进度
		TextView huiyuan;
		TextView jiacheng;
		TextView shouyi;
		TextView tuziqixianValue;
		Button byNow;// 立即购买
		RelativeLayout rlItem;// 列表项
		LinearLayout progressLine;
		TextView shenyu;// 剩余额度
		ProgressBar progressBar;
		ImageButton shouxin;// 售罄标识
		LinearLayout textLine;
		TextView shouyizhang;// 只有活期产品显示
		LinearLayout zhuangrang_line;
		TextView product_more;// 查看更多
		TextView daojishi;
	}

}
