/*
 * Shows one product's detail screen for the productId and productName sent in the launching
 * intent. doReload calls getBindinfo, which posts productId to Server.queryProductById(). Its
 * callback parses "result" into a ProductInfoEntity and fills the rate range, purchase count,
 * activity rows and remaining amount. It also sets the buy button's state and keeps the feature
 * entries of types 1 and 2. onClick reads the saved product and feature entries to open web pages,
 * the purchase-record screen, or the account screen when the user is not logged in.
 */
package com.fennofen.moneybox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.DetailUrl;
import com.fennofen.moneybox.bean.FeatureRlt;
import com.fennofen.moneybox.bean.ProductInfoEntity;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;
import com.fennofen.moneybox.ui.dummy.AccountActivity;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.widget.HuoDongView;

import java.util.HashMap;

public class HqbInfoActivity extends NetworkBaseActivity implements  View.OnClickListener {
	private String productId;
	private String productName;

	private TextView shouyi;

	private TextView chanpingxiangqing;
	private TextView anquanbaozhang;
	private TextView goumaijilu;
	private Button buy;
	private TextView jilou;
	private TextView shenyuedou;

	private LinearLayout huodongLine;
    private View  driver2;
	/**
	 * Filled by the query callback; onClick does nothing while it is still null.
	 */
	private ProductInfoEntity product;
    private FeatureRlt featureRltC;
    private FeatureRlt featureRltA;
	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_hqbinfo;
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View contentView) {
		super.onContentCreate(savedInstanceState, contentView);
		 // productName is used only as a provisional title; the response replaces it with the
		 // server's product name.
		 productId = getIntent().getStringExtra("productId");
		 productName = getIntent().getStringExtra("productName");
		initTitle();
		initView(contentView);
		loadRefresh();
	}

	private void initView(View view) {
		shouyi= (TextView) view.findViewById(R.id.shouyi_tv);
		chanpingxiangqing= (TextView) view.findViewById(R.id.chanpingxiangqing);
		anquanbaozhang= (TextView) view.findViewById(R.id.anquanbaozhang);
		goumaijilu= (TextView) view.findViewById(R.id.goumaijilu);
        buy= (Button) view.findViewById(R.id.btn_buy);
        jilou = (TextView) view.findViewById(R.id.jilou);
        driver2= view.findViewById(R.id.driver2);
        shenyuedou= (TextView) view.findViewById(R.id.shenyuedou);
		huodongLine = (LinearLayout) view.findViewById(R.id.huodong_line);
		chanpingxiangqing.setOnClickListener(this);
		anquanbaozhang.setOnClickListener(this);
		goumaijilu.setOnClickListener(this);
		buy.setOnClickListener(this);

	}

	@Override
	protected void doReload() {
		super.doReload();
		getBindinfo();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleIcon(R.drawable.actionbar_back);

		// With no name in the intent, the title stays unset until the product response arrives.
		if(!StringUtil.isEmpty(productName)){
			setTitleText(productName);
		}
		enableBack();
	}

				
	public void getBindinfo() {
		VolleyCallback bindinfoCallBack = new VolleyCallback() {

			@Override
			public void onError(int code, String message) {
                    haveError(code, message);
					// showContent is called on both paths, so the content view appears whether or
					// not the request succeeded.
					showContent();
			}

			@Override
			public void onResponse(JSONObject msg) {
				showContent();
				product = JSON.parseObject(msg.getJSONObject("result").toString(), ProductInfoEntity.class);
				if(product!=null){
					setTitleText(product.productName);
					// For example, minRate 5 and maxRate 8 give "5%~8%".
					shouyi.setText(product.minRate +"%~" + product.maxRate + "%");
					jilou.setText(String.format(getString(R.string.yigoumai), Long.valueOf(product.ordersTotal)));
					String text = shouyi.getText().toString();
					SpannableString msp2 = new SpannableString(text);
					// Shrinks each percent sign to half size. Tracing "5%~8%": one = 1; the length
					// 5 > 2, so two = indexOf("%", 2) = 4; the length 5 is not > 5, so no third
					// sign is searched.
					int one=text.indexOf("%");
					msp2.setSpan(new RelativeSizeSpan(0.5f), one,one + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					if(text.length()>one+1){
						int two=  text.indexOf("%",one+1);
						msp2.setSpan(new RelativeSizeSpan(0.5f), two,two + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						if(text.length()>two+1){
							int three=  text.indexOf("%",two+1);
							msp2.setSpan(new RelativeSizeSpan(0.5f), three,three + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
					shouyi.setText(msp2);
					// After the loop, view holds the last row added, so only that row gets
					// setVisible(View.GONE).
					HuoDongView view=null;
					if(product.adList!=null&&!product.adList.isEmpty()){
						huodongLine.setVisibility(View.VISIBLE);
						for(int i=0;i<product.adList.size();i++){
							DetailUrl type= product.adList.get(i);
							view= new HuoDongView(HqbInfoActivity.this);
							view.setData(type,i);
							huodongLine.addView(view);
						}
					}else{
						huodongLine.setVisibility(View.GONE);
					}
					if(view!=null){
						view.setVisible(View.GONE);
					}
					// The divider follows the activity block: visible only when at least one
					// activity row was added.
					if(huodongLine.getVisibility()==View.VISIBLE){
						driver2.setVisibility(View.VISIBLE);
					}else{
						driver2.setVisibility(View.GONE);
					}
					String sAgeFormat = getResources().getString(R.string.shenyuedu);
					// The remaining amount is divided by 10000 in floating point, then truncated
					// by the long cast. For example, 1,250,000 - 300,000 = 950,000, which becomes
					// 95.0 and then 95.
					String sFinalAge = String.format(sAgeFormat,(long)((product.accuAmount - product.salesAmount)/10000.00));
					SpannableStringBuilder matcher = new SpannableStringBuilder(sFinalAge);
					ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.btn_bg_color));
					// Colours from index 5 up to, but not including, the final character. A
					// formatted string shorter than six characters would make the end fall before
					// the start, and setSpan would throw.
					matcher.setSpan(redSpan, 5, sFinalAge.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					shenyuedou.setText(matcher);
				}
				// The product counts as sold out when the remaining amount cannot cover one
				// minimum investment. For example, 500 remaining against a limit of 1000 disables
				// the button and shows R.string.yishouwan.
				if( product.accuAmount -  product.salesAmount < product.minInvestLimit){
					buy.setEnabled(false);
					buy.setText(R.string.yishouwan);
				}else{
					buy.setEnabled(true);
					buy.setText(R.string.buy_now);
				}
				// Type 1 goes to featureRltC (opened by the product-detail tab) and type 2 to
				// featureRltA (opened by the safety tab). Other types are ignored, and a later
				// entry of the same type overwrites an earlier one.
				if(product.featureList!=null&&!product.featureList.isEmpty()){
					for(int i=0;i<product.featureList.size();i++){
						FeatureRlt  featureRlt = product.featureList.get(i);
						if(featureRlt.featureType==1){
							featureRltC=featureRlt;
						}else if (featureRlt.featureType==2){
							featureRltA=featureRlt;
						}
					}
				}
			}
		};
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("productId", productId);
		// productId comes straight from the intent and is sent as-is, even if the caller did not
		// supply it.
		VolleyHelper.getDefault().addRequestQueue(Server.queryProductById(), bindinfoCallBack, params);
	}

	@Override
	public void onClick(View v) {
		// Every button depends on the loaded product, so clicks before the first successful
		// response are ignored.
		if(product!=null){
			Intent intent = new Intent(this, MyWebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("have_title", true);
			bundle.putBoolean("pullToRefresh", false);
			switch (v.getId()) {
				case R.id.chanpingxiangqing:
					// The detail and safety tabs open MyWebViewActivity with the feature value as
					// webUrl, and only when the server sent that feature type.
					if(featureRltC!=null){
						bundle.putString("webUrl",featureRltC.featureValue);
						intent.putExtras(bundle);
						startActivity(intent);
					}
					break;
				case R.id.anquanbaozhang:
					if(featureRltA!=null){
						bundle.putString("webUrl", featureRltA.featureValue);
						intent.putExtras(bundle);
						startActivity(intent);
					}
					break;
				case R.id.goumaijilu:
					// Purchase records need a login; otherwise the user is sent to
					// AccountActivity, and the prepared web bundle is discarded.
					if(AccountManager.getAccountManager().isLogin){
						Intent myIntent = new Intent(this, GoumaiNoteActivity.class);
						myIntent.putExtra("productId", product.fid);
						startActivity(myIntent);
					}else{
						intent = new Intent(this,  AccountActivity.class);
						startActivity(intent);
					}
					break;
				case R.id.btn_buy:
					if(AccountManager.getAccountManager().isLogin){
						// The buy page URL is Server.productDetail() with the product's fid
						// appended as an "&fid=" parameter.
						bundle.putString("webUrl", Server.productDetail()+"&fid="+product.fid);
						intent.putExtras(bundle);
						startActivity(intent);
					}else{
						Intent	myintent = new Intent(this,  AccountActivity.class);
						startActivity(myintent);
					}
					break;
			}
		}
	}
}
