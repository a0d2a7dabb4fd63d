/*
 * Displays one product as a card and opens the matching screen when the card or its buy button is
 * tapped. The constructors inflate the card layout into this view and keep references to its
 * children. setData then fills them from a ProductEntity: rate text, remaining amount, progress
 * ring, award rates, tags, descriptions and the buy button's state. It also stores the entity,
 * which onClick reads to choose the target activity. onClick does nothing until setData has been
 * called.
 */
package com.fennofen.moneybox.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.AndroidUtil;
import com.base.util.StringUtil;
import com.base.util.UIHelper;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.Extension;
import com.fennofen.moneybox.bean.MemberAwardRate;
import com.fennofen.moneybox.bean.ProductEntity;
import com.fennofen.moneybox.ui.activity.HqbInfoActivity;
import com.fennofen.moneybox.ui.activity.LhbProductActivity;
import com.fennofen.moneybox.ui.activity.MJProductActivity;
import com.fennofen.moneybox.ui.activity.ProductActivity;
import com.fennofen.moneybox.ui.dummy.AccountActivity;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.util.DateUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 产品
 */
public class ProductView extends LinearLayout implements View.OnClickListener {
	/**
	 * Set by setData; onClick does nothing while it is null.
	 */
	private ProductEntity info;
	private LinearLayout rl_productItem;
	private TextView tv_product_name;
	/** 近期收益 **/
	private TextView shouyi_tv;
	/**加息**/
	private TextView jiaxi_tv;
	/**剩余元**/
	private TextView tv_shenyuedou;
	private HomeArcView jindou;
	private Button buy_now_btn;
	private LinearLayout buy_now_ll;
	private TextView buy_now_ll_tv;
	/**活动**/
	private TextView tv_bianqian;
	/**三行描述**/
	private TextView tv_desc_one,tv_desc_two,tv_desc_three;
	// 活动
	private LinearLayout line_huodong;
	/**
	 * Hidden when setData is told the list holds a single product, shown otherwise.
	 */
	private View view_huisekuan;

	public ProductView(Context context) {
		this(context, null);
	}

	public ProductView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	/**
	 * Inflating with attachToRoot true makes the layout's children children of this view, so the
	 * findViewById calls below search this view itself; only the row and the buy button get click
	 * listeners.
	 */
	public void initViews(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_ui_product, this, true);
		
		rl_productItem = (LinearLayout) findViewById(R.id.rl_productItem);
		rl_productItem.setOnClickListener(this);
		tv_product_name = (TextView) findViewById(R.id.tv_product_name);

		shouyi_tv = (TextView)findViewById(R.id.shouyi_tv);
		jiaxi_tv = (TextView)findViewById(R.id.jiaxi_tv);
		tv_shenyuedou = (TextView) findViewById(R.id.tv_shenyuedou);
		tv_bianqian = (TextView) findViewById(R.id.tv_bianqian);
		line_huodong = (LinearLayout) findViewById(R.id.line_huodong);
		jindou = (HomeArcView) findViewById(R.id.jindou);

		buy_now_btn = (Button) findViewById(R.id.buy_now_btn);
		buy_now_btn.setOnClickListener(this);
		buy_now_ll = (LinearLayout) findViewById(R.id.buy_now_ll);
		buy_now_ll_tv = (TextView) findViewById(R.id.buy_now_ll_tv);
		tv_desc_one = (TextView) findViewById(R.id.tv_desc_one);
		tv_desc_two = (TextView) findViewById(R.id.tv_desc_two);
		tv_desc_three = (TextView) findViewById(R.id.tv_desc_three);
		view_huisekuan = findViewById(R.id.view_huisekuan);
	}

	public void setData(final ProductEntity info, int size) {
		if(size == 1){
			view_huisekuan.setVisibility(View.GONE);
		}else{
			view_huisekuan.setVisibility(View.VISIBLE);
		}
		this.info = info;
		tv_product_name.setText(info.productName);

		// isFloat 2 shows a range such as "5%~8%", and 1 shows a single rate; any other value
		// leaves whatever text the view already had.
		if (info.isFloat == 2) {
			shouyi_tv.setText(info.minRate + "%~" + info.maxRate+"%");
		} else if (info.isFloat == 1) {
			shouyi_tv.setText(info.finalRate+"%");
		}

		//剩余豆
		SpannableStringBuilder builder = null;
		ForegroundColorSpan redSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.btn_bg_color));
		// The remaining amount is divided by 10000 and truncated: accuAmount 2,000,000 minus
		// salesAmount 765,433 gives 1,234,567, which shows as 123. The red span covers the
		// formatted text from index 2 up to its last character.
		String shenyu = String.format(getResources().getString(R.string.shenyuyuan), (long)((info.accuAmount-info.salesAmount)/10000.0));
		builder = new SpannableStringBuilder(shenyu);
		builder.setSpan(redSpan, 2, shenyu.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_shenyuedou.setText(builder);

		// 圆环已筹集进度
		double progress = 30+ (StringUtil.productEdu(info.amount, info.accuAmount, info.salesAmount,info.minInvestLimit))*0.7;
		jindou.startAnim((int)progress);
		

		if(info.awardList != null && !info.awardList.isEmpty()){
			this.jiaxi_tv.setVisibility(View.VISIBLE);
			String jiaxi = "";
			// Each award is appended in list order, so rates 1.5 and 0.5 produce "+1.5%+0.5%".
			for(MemberAwardRate rate : info.awardList){
				jiaxi += "+"+rate.awardRate+"%";
			}
			this.jiaxi_tv.setText(jiaxi);
		}else{
			this.jiaxi_tv.setVisibility(View.GONE);
		}
		String text = shouyi_tv.getText().toString();
		SpannableString msp2 = new SpannableString(text);
		int one = text.indexOf("%");
		// Only the first "%" is shrunk to half size, so in a range like "5%~8%" the second sign
		// keeps full size.
		msp2.setSpan(new RelativeSizeSpan(0.5f),one,one+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体大小
		this.shouyi_tv.setText(msp2);

		// 设置活动
		if (StringUtil.isEmpty(info.extension)) {
			tv_bianqian.setVisibility(View.GONE);
		}else{
			// The extension string is parsed as JSON, and the tag is shown only when its
			// hot_product value is non-empty.
			Extension extension = JSON.parseObject(info.extension,Extension.class);
			if (StringUtil.isEmpty(extension.hot_product)) {
				tv_bianqian.setVisibility(View.GONE);
			} else {
				tv_bianqian.setVisibility(View.VISIBLE);
				tv_bianqian.setText(extension.hot_product);
			}
		}

		if (info.labelList == null || info.labelList.length == 0) {
			line_huodong.setVisibility(View.GONE);
		} else {
			// One LayoutParams object is shared by every label, giving each a 5dp right margin.
			LayoutParams llLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			llLp.rightMargin = AndroidUtil.dip2px(getContext(), 5);

			line_huodong.setVisibility(View.VISIBLE);
			// Old labels are removed first so that calling setData again on a reused view does not
			// pile up duplicates.
			line_huodong.removeAllViews();
			for (int i = 0; i < info.labelList.length; i++) {
				TextView huodong = new TextView(getContext());
				huodong.setTextColor(getContext().getResources().getColor(R.color.btn_bg_color));
				huodong.setLayoutParams(llLp);
				huodong.setTextSize(9);
				huodong.setText(info.labelList[i]);
				huodong.setPadding(AndroidUtil.dip2px(getContext(), 4),
						AndroidUtil.dip2px(getContext(), 1),
						AndroidUtil.dip2px(getContext(), 4),
						AndroidUtil.dip2px(getContext(), 1));
				huodong.setBackgroundResource(R.drawable.biankuang_yellow);
				huodong.setSingleLine(true);
				line_huodong.addView(huodong);
			}
		}

		if(!StringUtil.isEmpty(info.productDesc)){
			// The description is split on a literal "|", escaped because split takes a regex. Only
			// exactly three parts are applied; any other count leaves all three lines unchanged.
			String[] strDes = info.productDesc.split("\\|");
			if(strDes.length == 3){
				for(int i = 0; i < strDes.length;i++){
					if(i == 0){
						this.tv_desc_one.setText(strDes[0]);
					}else if(i == 1){
						this.tv_desc_two.setText(strDes[1]);
					}else if(i == 2){
						this.tv_desc_three.setText(strDes[2]);
					}
				}
			}
		}
		
		
		//开售时间
		if (info.newUserMark == 2) {
			//如果开售日期大于当前日期
			if (DateUtil.dataOne(info.startTime)>DateUtil.dataOne(VolleyHelper.getDefault().serverTime)) {
				buy_now_btn.setVisibility(View.GONE);
				buy_now_ll.setVisibility(View.VISIBLE);
				buy_now_ll.setEnabled(false);
			} else {
				buy_now_btn.setVisibility(View.VISIBLE);
				buy_now_ll.setVisibility(View.GONE);
				if (info.amount==0) {
					buy_now_btn.setEnabled(true);
					buy_now_btn.setText("立即购买");
				} else {
					if ((info.accuAmount-info.salesAmount)>=info.minInvestLimit) {
						buy_now_btn.setEnabled(true);
						buy_now_btn.setText("立即购买");
					} else {
						buy_now_btn.setEnabled(false);
						buy_now_btn.setText("已售罄");
					}
				}
			}
			// The countdown text is built whether or not the sale has started, though it is only
			// visible in the not-started case.
			String dateStr = DateUtil.dataContrast(info.startTime, VolleyHelper.getDefault().serverTime)+"开售";
			buy_now_ll_tv.setText(dateStr);
		} else {
			buy_now_ll.setVisibility(View.GONE);
			buy_now_btn.setVisibility(View.VISIBLE);
			
			// Any other product counts as sold out below 100 in units of 10000: remaining 999,999
			// gives 99.9999 and disables the button, and 1,000,000 enables it.
			if ((info.accuAmount-info.salesAmount)/10000.0<100) {
				buy_now_btn.setEnabled(false);
				buy_now_btn.setText("已售罄");
			} else {
				buy_now_btn.setEnabled(true);
				buy_now_btn.setText("立即购买");
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Taps arriving too soon after the previous one are dropped, so a double tap cannot open
		// two screens.
		if (UIHelper.isFastDoubleClick())return;
		if (info == null) {
			return;
		}
		
		// The web view intent is prepared on every click but is only used by the buy button
		// branch.
		Intent intent = new Intent(getContext(), MyWebViewActivity.class);
		Bundle args = new Bundle();
		args.putBoolean("have_title", true);
		args.putBoolean("pullToRefresh", false);
		switch (v.getId()) {
		case R.id.buy_now_btn:
			// A logged-out user is sent to AccountActivity instead of the product page; the
			// analytics event is logged in both cases.
			if (AccountManager.getAccountManager().isLogin) {
				args.putString("webUrl", Server.productDetail()+"&fid="+info.fid);
				intent.putExtras(args);
				getContext().startActivity(intent);
			} else {
				Intent intent1 = new Intent(getContext(), AccountActivity.class);
				getContext().startActivity(intent1);
			}
			MobclickAgent.onEvent(getContext(),"home_recommeded_product_buy");
			break;
		case R.id.rl_productItem:
			// parentProductType 3 goes to LhbProductActivity for productType 3201 and to
			// HqbInfoActivity otherwise. Other products go to MJProductActivity when isCollect is
			// 1, and to ProductActivity otherwise.
			if (info.parentProductType == 3) {
				if(3201 == info.productType){
					Intent myintent = new Intent(getContext(),LhbProductActivity.class);
					myintent.putExtra("productId",info.fid);
					myintent.putExtra("productName", info.productName);
					getContext().startActivity(myintent);
				}else{
					Intent myintent = new Intent(getContext(),HqbInfoActivity.class);
					myintent.putExtra("productId",info.fid);
					myintent.putExtra("productName", info.productName);
					getContext().startActivity(myintent);
				}
			} else {
				if (info.isCollect == 1) {
					Intent myintent = new Intent(getContext(), MJProductActivity.class);
					myintent.putExtra("productId",info.fid);
					myintent.putExtra("productName", info.productName);
					getContext().startActivity(myintent);
				}else{
					Intent myintent = new Intent(getContext(), ProductActivity.class);
					myintent.putExtra("productId",info.fid);
					// For investType 2 the screen title comes from a string resource instead of
					// the product name.
					if (info.investType == 2) {
						myintent.putExtra("productName", getContext().getString(R.string.kezhuanchanpin));
					} else {
						myintent.putExtra("productName", info.productName);
					}
					getContext().startActivity(myintent);
				}
			}
			MobclickAgent.onEvent(getContext(),"home_recommeded_product_row");
			break;
		default:
			break;
		}
	}
}
