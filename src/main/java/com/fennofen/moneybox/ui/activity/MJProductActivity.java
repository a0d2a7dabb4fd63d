/*
 * Shows one product's detail screen as two snap pages: a top page filled from a server response,
 * and a bottom page whose WebView shows per-product HTML pages. onContentCreate reads the intent
 * extras, builds both pages and binds their views. doReload calls getBindinfo, which requests the
 * product by productId; its callback parses the result into product, fills the top page, starts
 * the countdown timer and loads the first HTML tab. Clicks are ignored until product is set. The
 * timer ticks arrive in myHandler, and onDestroy stops the timer. isTop is shared between the
 * WebView scroll listener and the tab clicks.
 */
package com.fennofen.moneybox.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.NLog;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.DetailUrl;
import com.fennofen.moneybox.bean.Extension;
import com.fennofen.moneybox.bean.FeatureRlt;
import com.fennofen.moneybox.bean.MemberAwardRate;
import com.fennofen.moneybox.bean.ProductInfoEntity;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;
import com.fennofen.moneybox.ui.dummy.AccountActivity;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;
import com.fennofen.moneybox.ui.view.MyWebView;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.util.DateUtil;
import com.fennofen.moneybox.view.snapscroll.McoyProductContentPage;
import com.fennofen.moneybox.view.snapscroll.McoyProductDetailInfoPage;
import com.fennofen.moneybox.view.snapscroll.McoySnapPageLayout;
import com.fennofen.moneybox.widget.HuoDongView;
import com.fennofen.moneybox.widget.JiaXiTextView;
import com.fennofen.moneybox.widget.NumberTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 产品详情页面
 */
public class MJProductActivity extends NetworkBaseActivity implements View.OnClickListener {
	
	/**
	 * Tag for the log line written for every URL the bottom WebView intercepts.
	 */
	private final static String TAG = "MJProductActivity";
	/**
	 * Sent only as the request parameter; every link built after loading uses product.fid instead.
	 */
	private String productId;
	private String productName;
	private TextView qixian;
	private NumberTextView shouyi;
	private TextView huiyuan;
	private TextView shouyifangshi;
	private TextView shenyu;
	private TextView jilou;
	private TextView edoubaifen;
	private TextView goumaijilu;
	private RelativeLayout re_goumaijilou;
	
	private LinearLayout huodongLine;
	private ProgressBar progreessBar;
	private View driver2;
	private LinearLayout edouTwo;
	private ImageButton shouxin_but;
	
	private LinearLayout zhuanrang_line;
	private TextView tv_daaojishi_day;
	private TextView tv_daaojishi_hour;
	private TextView tv_daaojishi_minute;
	private TextView tv_daaojishi_second;
	private LinearLayout lin_jiaxi;
	
	/**
	 * Null until the first successful response. onClick checks it, but myHandler dereferences it,
	 * so that handler must only run after the timer has been started in the callback.
	 */
	private ProductInfoEntity product;
    
	/**
	 * These four fields are filled from featureList by featureType 1, 2, 6 and 7 respectively.
	 */
	private FeatureRlt featureRltC;
	private FeatureRlt featureRltA;
	private FeatureRlt featureRltShouYi;
	private FeatureRlt deatureRltXq;
	private McoySnapPageLayout mcoySnapPageLayout = null;
	private McoyProductContentPage bottomPage = null;
	private McoyProductDetailInfoPage topPage = null;
	private Button buy;
	private RelativeLayout rl_jiekuanren, rl_chanpingxinxi, rl_changjianwenti;
	private View vi_jiekuanren, vi_chanpingxinxi, vi_changjianwenti;
	private MyWebView webView;
	/**
	 * Decides whether a scroll-to-top inside the WebView may snap back to the top page. It is set
	 * true when a page finishes loading and false while a tab switch reloads the WebView.
	 */
	private boolean isTop;
	
	private TextView tv_qixiri;
	private TextView tv_daoqiri;
	private TextView tv_mujiqishouyi;
	private TextView tv_tuziqixian;
	private TextView tv_shouyilv;
	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_mj_product;
	}
	
	@Override
	public void onContentCreate(Bundle savedInstanceState, View content) {
		super.onContentCreate(savedInstanceState, content);
		productId = getIntent().getStringExtra("productId");
		productName = getIntent().getStringExtra("productName");
		mcoySnapPageLayout = (McoySnapPageLayout) content.findViewById(R.id.flipLayout);
		topPage = new McoyProductDetailInfoPage(this,getLayoutInflater().inflate(R.layout.mcoy_produt_detail_layout, null));
		bottomPage = new McoyProductContentPage(this, getLayoutInflater().inflate(R.layout.mcoy_product_content_page, null));
		mcoySnapPageLayout.setSnapPages(topPage, bottomPage);
		initTitle();
		initView(topPage.getRootView());
		initButtonView();
		buy = (Button) content.findViewById(R.id.btn_buy);
		buy.setOnClickListener(this);
		loadRefresh();
	}
	
	/**
	 * Every lookup here searches the top page's root. Of these views, only re_goumaijilou gets a
	 * click listener here.
	 */
	private void initView(View rootView) {
		qixian = (TextView) rootView.findViewById(R.id.qixian_tv);
		shouyi = (NumberTextView) rootView.findViewById(R.id.shouyi_tv);
		huiyuan = (TextView) rootView.findViewById(R.id.huiyuan_tv);
		shouyifangshi = (TextView) rootView.findViewById(R.id.shouyifangshi);
		goumaijilu = (TextView) rootView.findViewById(R.id.goumaijilu);
		re_goumaijilou = (RelativeLayout) rootView.findViewById(R.id.re_goumaijilou);
		jilou = (TextView) rootView.findViewById(R.id.jilou);
		driver2 = rootView.findViewById(R.id.driver2);
		edoubaifen = (TextView) rootView.findViewById(R.id.edoubaifen);
		progreessBar = (ProgressBar) rootView.findViewById(R.id.ProgressBar);
		edouTwo = (LinearLayout) rootView.findViewById(R.id.eddou_linetwo);
		huodongLine = (LinearLayout) rootView.findViewById(R.id.huodong_line);
		shouxin_but = (ImageButton) rootView.findViewById(R.id.shouxin_but);
		shenyu = (TextView) rootView.findViewById(R.id.shenyu);
		zhuanrang_line = (LinearLayout) rootView.findViewById(R.id.zhuanrang_line);
		tv_daaojishi_day = (TextView) rootView.findViewById(R.id.tv_daaojishi_day);
		tv_daaojishi_hour = (TextView) rootView.findViewById(R.id.tv_daaojishi_hour);
		tv_daaojishi_minute = (TextView) rootView.findViewById(R.id.tv_daaojishi_minute);
		tv_daaojishi_second = (TextView) rootView.findViewById(R.id.tv_daaojishi_second);
		tv_qixiri = (TextView) rootView.findViewById(R.id.tv_qixiri);
		tv_daoqiri = (TextView) rootView.findViewById(R.id.tv_daoqiri);
		tv_mujiqishouyi = (TextView) rootView.findViewById(R.id.tv_mujiqishouyi);
		tv_tuziqixian = (TextView) rootView.findViewById(R.id.tv_tuziqixian);
		tv_shouyilv = (TextView) rootView.findViewById(R.id.tv_shouyilv);
		re_goumaijilou.setOnClickListener(this);
		lin_jiaxi = (LinearLayout) rootView.findViewById(R.id.lin_jiaxi);
	}
	
	/**
	 * Binds the bottom page: the three tab rows, their indicator views and the WebView.
	 */
	private void initButtonView() {
		vi_chanpingxinxi = bottomPage.getRootView().findViewById(R.id.vi_chanpingxinxi);
		vi_jiekuanren = bottomPage.getRootView().findViewById(R.id.vi_jiekuanren);
		vi_changjianwenti = bottomPage.getRootView().findViewById(R.id.vi_changjianwenti);
		rl_chanpingxinxi = (RelativeLayout) bottomPage.getRootView().findViewById(R.id.rl_chanpingxinxi);
		rl_jiekuanren = (RelativeLayout) bottomPage.getRootView().findViewById(R.id.rl_jiekuanren);
		rl_changjianwenti = (RelativeLayout) bottomPage.getRootView().findViewById(R.id.rl_changjianwenti);
		rl_chanpingxinxi.setOnClickListener(this);
		rl_changjianwenti.setOnClickListener(this);
		rl_jiekuanren.setOnClickListener(this);
		webView = (MyWebView) bottomPage.getRootView().findViewById(R.id.webview);
		webView.setOnScrollChangeListener(new MyWebView.OnScrollChangeListener() {
			
			@Override
			public void onPageTop() {
				if (isTop) {
					mcoySnapPageLayout.snapToPrev();
				}
			}
			
			@Override
			public void onPageEnd() {
			}
		});
		webView.setVerticalScrollBarEnabled(false);
		webView.setVerticalScrollbarOverlay(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// shouldOverrideUrlLoading returns true for every link, so the embedded WebView never
		// navigates by itself. Each link opens a separate screen instead.
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				NLog.i(TAG, "shouldOverrideUrlLoading:" + url);
				// The pastProducts scheme opens FaShouNoteActivity with this product's fid and
				// productType. Any other URL opens MyWebViewActivity with a title and with
				// pull-to-refresh off.
				if(url.startsWith("xiaoniuapp://pastProducts")){
					Intent intent = new Intent(MJProductActivity.this, FaShouNoteActivity.class);
					// product is non-null here, because the WebView is only loaded after the
					// response has been parsed.
					intent.putExtra("productId", product.fid);
					intent.putExtra("productType", product.productType);
					startActivity(intent);
				} else{
					Intent intent=new Intent(MJProductActivity.this,MyWebViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("webUrl", url);
					bundle.putBoolean("have_title", true);
					bundle.putBoolean("pullToRefresh", false);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Re-arms snapping once the new page is fully loaded.
				isTop = true;
			}
		});
	}

	@Override
	protected void doReload() {
		super.doReload();
		// Reloading refetches the product, so every view below is rebuilt from the new response.
		getBindinfo();
	}
	
	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleIcon(R.drawable.actionbar_back);
		// The extra only gives an early title; the response replaces it with product.productName.
		if(!StringUtil.isEmpty(productName)){
			setTitleText(productName);
		}
		enableBack();
	}
	
    /**
     * Posts productId to the product query. All view updates happen in onResponse, on the
     * callback's thread of delivery.
     */
    public void getBindinfo(){
		VolleyCallback callback = new VolleyCallback(){
			@Override
			public void onResponse(JSONObject hm) {
				// Content is shown before parsing, so the screen leaves its loading state even
				// when product parses to null and nothing is filled.
				showContent();
                product = JSON.parseObject(hm.getJSONObject("result").toString(), ProductInfoEntity.class);
                //展示界面
                if(product!=null){
                    if (product.parentProductType == 1) {
                    	//定期理财列表-产品详情
                    	MobclickAgent.onEvent(MJProductActivity.this,"fix_product_detail");
                    }
                    setTitleText(product.productName);
                    // Remaining time, computed by DateUtil.dataCompare from endTime and the last
                    // recorded server time. myHandler and showTime treat it as milliseconds.
                    product.countdown = DateUtil.dataCompare(product.endTime, VolleyHelper.getDefault().serverTime);
                    jilou.setText(String.format(getString(R.string.yigouren),product.ordersTotal));
					// Becomes true when awardList has a rateType 2 entry. It later suppresses
					// adType 2 entries in the activity list.
					boolean isJiachen= false;
					if (product.awardList != null && !product.awardList.isEmpty()) {
						float huiyuanjiaxi = 0;

						lin_jiaxi.removeAllViews();
						lin_jiaxi.setVisibility(View.VISIBLE);

						// Other rate types get an inline view in list order. The rateType 2 rate
						// is held back and appended last; with several such entries, the last one
						// wins. Example: rates 0.5 (type 1), 1.0 (type 2) and 0.3 (type 3) give
						// views 0.5, 0.3, then 1.0.
						for (MemberAwardRate rate:product.awardList) {
							if (rate.rateType==2) {
								huiyuanjiaxi=rate.awardRate;
								isJiachen=true;
							}else {
								JiaXiTextView jiaxiView	=	new JiaXiTextView(MJProductActivity.this);
								jiaxiView.setData(rate.awardRate);
								lin_jiaxi.addView(jiaxiView);

							}
						}

						// A rateType 2 entry with rate 0 still sets isJiachen, but it adds no view
						// and hides huiyuan.
						if (huiyuanjiaxi > 0 ) {
							JiaXiTextView jiaxiView	=	new JiaXiTextView(MJProductActivity.this);
							jiaxiView.setData(huiyuanjiaxi);
							lin_jiaxi.addView(jiaxiView);
							huiyuan.setVisibility(View.VISIBLE);
						}else {
							huiyuan.setVisibility(View.GONE);
						}


					}else {
						huiyuan.setVisibility(View.GONE);
						lin_jiaxi.removeAllViews();
						lin_jiaxi.setVisibility(View.GONE);
					}

					// Tracks the last HuoDongView added. It stays null when no ad was added, for
					// example when every ad has adType 2 and isJiachen is true, so the null check
					// below guards that case.
					HuoDongView view = null;
					// Clearing first keeps a reload from duplicating the activity views.
					huodongLine.removeAllViews();
					if (product.adList != null && !product.adList.isEmpty()) {
						huodongLine.setVisibility(View.VISIBLE);
						for (int index = 0; index < product.adList.size(); index++) {
							DetailUrl detailUrl = product.adList.get(index);

							if (detailUrl.adType==2 && isJiachen) {
								//如果是会员加息 隐藏会员加息
							}else {
								view = new HuoDongView(MJProductActivity.this);
								view.setData(detailUrl, index);
								huodongLine.addView(view);
							}
							
						}
					} else {
						huodongLine.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisible(View.GONE);
					}
					// The divider follows the activity list's visibility.
					driver2.setVisibility(huodongLine.getVisibility());
	                progreessBar.setVisibility(View.VISIBLE);
	                edouTwo.setVisibility(View.VISIBLE);
	                // baifen is used directly as progress against a maximum of 100, and also as
	                // the percent label.
	                int baifen= StringUtil.productEdu(product.amount, product.accuAmount, product.salesAmount, product.minInvestLimit);
	                String yishou = String.format(getString(R.string.yismuji),baifen + "%");
	                progreessBar.setMax(100);
	                progreessBar.setProgress(baifen);
	                edoubaifen.setText(yishou);
	                // Remaining amount, accuAmount minus salesAmount, formatted with pattern
	                // "0.00".
	                shenyu.setText(StringUtil.doubleFormat(Double.valueOf(product.accuAmount-product.salesAmount),MJProductActivity.this,"0.00"));
		            zhuanrang_line.setVisibility(View.VISIBLE);
		            // Shows the countdown at once; later ticks come from the timer keyed
		            // "daojishi_three". onDestroy must use the same key.
		            showTime(product.countdown);
	                DateUtil.startTimer("daojishi_three", myHandler);
	                // The button state is decided only here; timer ticks change the countdown text
	                // but never the button. With amount 0, it ends only when isCollect is 1 and
	                // countdown is 0; otherwise buying stays open.
	                if (product.amount == 0) {
						if (product.isCollect == 1 && product.countdown == 0) {
							buy.setEnabled(false);
				            buy.setText(R.string.yijieshu);
				            shouxin_but.setVisibility(View.VISIBLE);
				            shouxin_but.setImageResource(R.drawable.yijieshu);
						}else {
							buy.setEnabled(true);
				            buy.setText(R.string.buy_now);
				            shouxin_but.setVisibility(View.GONE);
						}
					}else {
						// The remaining-amount check comes before the ended check, so a sold-out
						// product shows yishouxin even after it has ended. Example: accuAmount
						// 1000, salesAmount 950, minInvestLimit 100 gives 50 < 100, so the button
						// is disabled.
						if (product.accuAmount - product.salesAmount < product.minInvestLimit) {
							buy.setEnabled(false);
				            buy.setText(R.string.yishouxin);
				            shouxin_but.setVisibility(View.VISIBLE);
				            shouxin_but.setImageResource(R.drawable.shouxin_big);
						}else if (product.isCollect == 1 && product.countdown == 0) {
							buy.setEnabled(false);
				            buy.setText(R.string.yijieshu);
				            shouxin_but.setVisibility(View.VISIBLE);
				            shouxin_but.setImageResource(R.drawable.yijieshu);
						}else {
							buy.setEnabled(true);
				            buy.setText(R.string.buy_now);
				            shouxin_but.setVisibility(View.GONE);
						}
					}

					// 保存产品特性
					if (product.featureList != null && !product.featureList.isEmpty()) {
						// Later entries of the same featureType overwrite earlier ones, and other
						// types are ignored.
						for (int i = 0; i < product.featureList.size(); i++) {
							FeatureRlt featureRlt = product.featureList.get(i);
							if (featureRlt.featureType == 1) {
								featureRltC = featureRlt;
							} else if (featureRlt.featureType == 2) {
								featureRltA = featureRlt;
							} else if (featureRlt.featureType == 6) {
								featureRltShouYi = featureRlt;
							} else if (featureRlt.featureType == 7) {
								deatureRltXq = featureRlt;
							}

						}
					}
					// isFloat 2 shows a range and halves the size of the first '%'. Example:
					// minRate 6 and maxRate 8 give "6%~8" with index 1 shrunk. isFloat 1 animates
					// finalRate; any other value leaves shouyi unchanged.
					if (product.isFloat == 2) {
    					shouyi.setText(product.minRate + "%~" + product.maxRate);
    					String text5 = shouyi.getText().toString();
						SpannableString msp2 = new SpannableString(text5);
						int one = text5.indexOf("%");
						msp2.setSpan(new RelativeSizeSpan(0.5f), one, one + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体大小
						shouyi.setText(msp2);
					} else if (product.isFloat == 1) {
						shouyi.withNumber(product.finalRate);
						shouyi.start();
					}

    				if (product.isFloatPeriod == 2) {
    					qixian.setText(String.format(getString(R.string.qixiantian_str),product.minPeriod + "~" + product.maxPeriod));
    				} else if (product.isFloatPeriod == 1) {
						qixian.setText(String.format(getString(R.string.qixiantian),product.investPeriod));
					}
    				// Whatever text qixian now holds gets its last character drawn at half size.
    				String str = qixian.getText().toString();
					SpannableString msp1 = new SpannableString(str);
					msp1.setSpan(new RelativeSizeSpan(0.5f), str.length() - 1, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体大小
					qixian.setText(msp1);
					// extension is a JSON string nested inside the result, so it is parsed
					// separately into Extension.
					if (!StringUtil.isEmpty(product.extension)) {
						Extension extension = JSON.parseObject(product.extension, Extension.class);
						tv_qixiri.setText(extension.profitCalcDateDesc);
						tv_daoqiri.setText(extension.refundDateDesc);
						tv_mujiqishouyi.setText(extension.collectingInterestDesc);
						tv_tuziqixian.setText(extension.investPeriodDesc);
						tv_shouyilv.setText(extension.rateDesc);
						shouyifangshi.setText(extension.refundWayDesc);
					}
		          //加载H5页面
                    webView.loadUrl(Server.productServer+"product/info/"+product.fid+".html");
                }
            }
            @Override
            public void onError(int errorCode, String message) {
                // product is left as it was, so views filled by an earlier response stay in place.
                haveError(errorCode, message);
                showContent();
            }
        };
        HashMap<String, String> pramas = new HashMap<>();
        pramas.put("productId",productId);
        VolleyHelper.getDefault().addRequestQueue(Server.queryProductById(), callback, pramas);
    }

	@Override
	public void onClick(View v) {
		if(product!=null){
			Intent intent=new Intent(this,MyWebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("have_title", true);
			bundle.putBoolean("pullToRefresh", false);
			switch (v.getId()) {
			case R.id.btn_buy:
	            // A user who is not logged in goes to AccountActivity. A logged-in user gets a
	            // purchase URL that depends on investType, with investType 2 using the transfer
	            // purchase page; product.fid is appended in both cases.
	            if (AccountManager.getAccountManager().isLogin) {
	            	if (product.investType == 2) {
	            		// 债权转让产品购买
	            		bundle.putString("webUrl", Server.zhuanRangGouMai() +"&fid="+product.fid);
	            	}else{
	            		// 普通产品购买
	            		bundle.putString("webUrl", Server.productDetail() +"&fid="+product.fid);
	            	}
					intent.putExtras(bundle);
					startActivity(intent);
	            } else {
	                Intent intent1 = new Intent(this, AccountActivity.class);
	                startActivity(intent1);
	            }
				break;
			case R.id.anquanbaozhang:
				// Opens the featureType 2 link only when the response contained one.
				if(featureRltA!=null){
					bundle.putString("webUrl", featureRltA.featureValue);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
				break;
			case R.id.rl_chanpingxinxi:
                // The three indicator views mark the selected tab. isTop is cleared before
                // scrolling and loading so the reset scroll cannot snap the pages; onPageFinished
                // sets it true again.
                vi_chanpingxinxi.setVisibility(View.VISIBLE);
                vi_jiekuanren.setVisibility(View.GONE);
                vi_changjianwenti.setVisibility(View.GONE);
                isTop = false;
                webView.scrollTo(0, 0);
                webView.loadUrl(Server.productServer + "product/info/" + product.fid + ".html");
                break;
            case R.id.rl_jiekuanren:
                vi_chanpingxinxi.setVisibility(View.GONE);
                vi_jiekuanren.setVisibility(View.VISIBLE);
                vi_changjianwenti.setVisibility(View.GONE);
                isTop = false;
                webView.scrollTo(0, 0);
                webView.loadUrl(Server.productServer + "product/item/" + product.fid + ".html");
                break;
            case R.id.rl_changjianwenti:
                vi_chanpingxinxi.setVisibility(View.GONE);
                vi_jiekuanren.setVisibility(View.GONE);
                vi_changjianwenti.setVisibility(View.VISIBLE);
                isTop = false;
                webView.scrollTo(0, 0);
                webView.loadUrl(Server.productServer + "product/question/" + product.fid + ".html");
                break;
			case R.id.re_goumaijilou:
				// The analytics event fires for parentProductType 1 whether or not the user is
				// logged in.
				if (product.parentProductType == 1) {
                	//定期理财产品-购买记录
                	MobclickAgent.onEvent(MJProductActivity.this,"fix_product_buyer");
                }
				if (AccountManager.getAccountManager().isLogin) {
					Intent intent1 = new Intent(this, GoumaiNoteActivity.class);
					intent1.putExtra("productId", product.fid);
					startActivity(intent1);
				} else {
	                Intent intent1 = new Intent(this, AccountActivity.class);
	                startActivity(intent1);
	            }
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The timer is stopped before super.onDestroy so no ticks reach myHandler after the screen
		// is gone.
		DateUtil.endTimer("daojishi_three");
		super.onDestroy();
	};
	
	// 倒计时每次触发减少一秒
	private Handler myHandler = new Handler() {
		// Each message subtracts 1000 ms. Once the value drops below zero it is clamped to 0 and
		// the display is not refreshed. Example: 500 ms left is shown; the next tick gives -500,
		// which is stored as 0, and the digits keep their last shown value.
		@Override
		public void handleMessage(Message msg) {
			product.countdown = product.countdown - 1000;
			if (product.countdown < 0) {
				product.countdown = 0L;
			} else
				showTime(product.countdown);
		};
	};
	
	private void showTime(Long time) {
		// The code expects an array of at least four strings, in the order day, hour, minute,
		// second.
		String[] strings = DateUtil.formatTimeToStr(time);
		tv_daaojishi_day.setText(strings[0]);
		tv_daaojishi_hour.setText(strings[1]);
		tv_daaojishi_minute.setText(strings[2]);
		tv_daaojishi_second.setText(strings[3]);
	}
}
