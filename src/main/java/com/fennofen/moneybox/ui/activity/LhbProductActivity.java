/*
 * Shows one product's detail screen as two snap pages: an upper page with rates, remaining amount,
 * activity entries and three comparison figures, and a lower page with three tabs over a WebView.
 * onContentCreate reads the product id and name from the Intent, builds both pages, binds their
 * views and then starts loading. getBindinfo queries the product by id; its callback fills the
 * upper page and loads the info HTML into the WebView. The fields product and isTop are shared by
 * the response handler, the click handler, the WebView client and the scroll listener, and clicks
 * do nothing until product has been set.
 */
package com.fennofen.moneybox.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.NLog;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.DetailUrl;
import com.fennofen.moneybox.bean.FeatureRlt;
import com.fennofen.moneybox.bean.ProductInfoEntity;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;
import com.fennofen.moneybox.ui.dummy.AccountActivity;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;
import com.fennofen.moneybox.ui.view.MyWebView;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.view.snapscroll.McoyProductContentPage;
import com.fennofen.moneybox.view.snapscroll.McoyProductDetailInfoPage;
import com.fennofen.moneybox.view.snapscroll.McoySnapPageLayout;
import com.fennofen.moneybox.widget.HuoDongView;

import java.util.HashMap;

/** 理活宝详情 */
public class LhbProductActivity extends NetworkBaseActivity
	implements View.OnClickListener {
	private static final String TAG = "LhbProductActivity";

	private TextView shouyi, shenyuedou, tv_wanyuanshouyi;
	private View driver2;
	private LinearLayout huodongLine;

	private TextView tv_linhuobao, tv_linhuobao_value;
	private TextView tv_yuxbao, tv_yuxbao_value;
	private TextView tv_yinghanghuoqi, tv_yinghanghuoqi_value;
	private Button buy;

	private MyWebView webView;

	private View vi_chanpingxinxi, vi_jiekuanren, vi_changjianwenti;
	private RelativeLayout rl_chanpingxinxi, rl_jiekuanren, rl_changjianwenti;

	private McoySnapPageLayout mcoySnapPageLayout = null;

	/** 翻页时下面的内容页面 */
	private McoyProductContentPage bottomPage = null;
	/** 翻页时上面的内容页面 */
	private McoyProductDetailInfoPage topPage = null;
	/**
	 * True only after the WebView finishes loading a page and false again while a tab switch
	 * reloads it, so reaching the top of the web content pulls the layout back to the upper page
	 * only once a page is fully shown.
	 */
	private boolean isTop;

	private String productId;
	private String productName;
	/**
	 * First feature whose featureType is 4. It is kept across reloads, so a later response without
	 * such a feature still shows the earlier values.
	 */
	private FeatureRlt featureRlt;

	private ProductInfoEntity product;

	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_mj_product;
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View content) {
		super.onContentCreate(savedInstanceState, content);

		productId = getIntent().getStringExtra("productId");
		productName = getIntent().getStringExtra("productName");
		mcoySnapPageLayout = content.findViewById(R.id.flipLayout);
		// Both pages must exist before initView and initButtonView run, because those look up
		// every view field from the pages' root views.
		topPage = new McoyProductDetailInfoPage(this, getLayoutInflater().inflate(R.layout.layout_lhbinfo, null));
		bottomPage = new McoyProductContentPage(this,
				getLayoutInflater().inflate(R.layout.mcoy_product_content_page, null));
		mcoySnapPageLayout.setSnapPages(topPage, bottomPage);

		initTitle();
		initView(topPage.getRootView());
		initButtonView();

		// The buy button is found in the activity content, not in either snap page.
		buy = content.findViewById(R.id.btn_buy);
		buy.setOnClickListener(this);

		// Called last so that any load it starts finds every view field already bound.
		loadRefresh();
	}

	private void initView(View rootView) {
		shouyi = rootView.findViewById(R.id.shouyi_tv);
		driver2 = rootView.findViewById(R.id.driver2);
		shenyuedou = rootView.findViewById(R.id.shenyuedou);
		huodongLine = rootView.findViewById(R.id.huodong_line);
		tv_wanyuanshouyi = rootView.findViewById(R.id.tv_wanyuanshouyi);

		tv_linhuobao = rootView.findViewById(R.id.tv_linhuobao);
		tv_linhuobao_value = rootView.findViewById(R.id.tv_linhuobao_value);
		tv_yuxbao = rootView.findViewById(R.id.tv_yuxbao);
		tv_yuxbao_value = rootView.findViewById(R.id.tv_yuxbao_value);
		tv_yinghanghuoqi = rootView.findViewById(R.id.tv_yinghanghuoqi);
		tv_yinghanghuoqi_value = rootView.findViewById(R.id.tv_yinghanghuoqi_value);
	}

	private void initButtonView() {
		vi_chanpingxinxi = bottomPage.getRootView().findViewById(R.id.vi_chanpingxinxi);
		vi_jiekuanren = bottomPage.getRootView().findViewById(R.id.vi_jiekuanren);
		vi_changjianwenti = bottomPage.getRootView().findViewById(R.id.vi_changjianwenti);
		rl_chanpingxinxi = bottomPage.getRootView().findViewById(R.id.rl_chanpingxinxi);
		rl_jiekuanren = bottomPage.getRootView().findViewById(R.id.rl_jiekuanren);
		rl_changjianwenti = bottomPage.getRootView().findViewById(R.id.rl_changjianwenti);
		rl_chanpingxinxi.setOnClickListener(this);
		rl_changjianwenti.setOnClickListener(this);
		rl_jiekuanren.setOnClickListener(this);

		webView = bottomPage.getRootView().findViewById(R.id.webview);
		// Only onPageTop reacts; reaching the end of the page does nothing.
		webView.setOnScrollChangeListener(new MyWebView.OnScrollChangeListener() {
			@Override
			public void onPageEnd() {
			}

			@Override
			public void onPageTop() {
				if (isTop) {
					mcoySnapPageLayout.snapToPrev();
				}
			}
		});
		webView.setVerticalScrollBarEnabled(false);
		webView.setVerticalScrollbarOverlay(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				NLog.i(TAG, "shouldOverrideUrlLoading:" + url);
				// Every link navigation is intercepted and true is returned, so the embedded
				// WebView never leaves the product page. Links with this scheme open
				// FaShouNoteActivity for the current product, and any other URL opens in
				// MyWebViewActivity with a title bar and no pull to refresh. product is non-null
				// here because the WebView only loads after the response has set it.
				if (url.startsWith("xiaoniuapp://pastProducts")) {
					Intent in = new Intent(LhbProductActivity.this, FaShouNoteActivity.class);
					in.putExtra("productId", product.fid);
					in.putExtra("productType", product.productType);
					startActivity(in);
				} else {
					Intent in = new Intent(LhbProductActivity.this, MyWebViewActivity.class);
					Bundle b = new Bundle();
					b.putString("webUrl", url);
					b.putBoolean("have_title", true);
					b.putBoolean("pullToRefresh", false);
					in.putExtras(b);
					startActivity(in);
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
				isTop = true;
			}
		});

	}

	@Override
	protected void doReload() {
		super.doReload();
		// A reload repeats the product query, so the response handler runs again on the same
		// views.
		getBindinfo();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleIcon(R.drawable.actionbar_back);
		// The Intent's name is shown at once if given; the response later replaces it with the
		// server's productName.
		if (!StringUtil.isEmpty(productName)) {
			setTitleText(productName);
		}
		enableBack();
	}

	/** 说明：产品详情查询 */
	public void getBindinfo() {
		VolleyCallback callback = new VolleyCallback() {

			@Override
			public void onResponse(JSONObject data) {
				showContent();
				// The JSON under "result" is mapped onto ProductInfoEntity; everything below runs
				// only if that mapping yields an object.
				product = JSON.parseObject(data.getJSONObject("result").toString(), ProductInfoEntity.class);
				if (null != product) {
					setTitleText(product.productName);
					// isFloat 2 shows a range built from minRate and maxRate, 1 shows finalRate
					// alone; for any other value the text already in the view is used.
					if (product.isFloat == 2) {
						shouyi.setText(product.minRate + "%~" + product.maxRate + "%");
					} else if (product.isFloat == 1) {
						shouyi.setText(product.finalRate + "%");
					}
					// 收益率中的 % 缩小显示
					String text = shouyi.getText().toString();
					SpannableString msp2 = new SpannableString(text);
					// Each '%' is shrunk to half size, up to three of them. For "3.5%~6.0%"
					// (length 9) one is 3, the length exceeds 4, two is 8, and since 9 is not
					// greater than 9 no third search is made. For "4.2%" only the first span is
					// set.
					int one = text.indexOf("%");
					msp2.setSpan(new RelativeSizeSpan(0.5f), one, one + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					if (text.length() > one + 1) {
						int two = text.indexOf("%", one + 1);
						msp2.setSpan(new RelativeSizeSpan(0.5f), two, two + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						if (text.length() > two + 1) {
							int three = text.indexOf("%", two + 1);
							msp2.setSpan(new RelativeSizeSpan(0.5f), three, three + 1,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
					shouyi.setText(msp2);

					// view ends up holding the last HuoDongView added, and only that one gets
					// setVisible(View.GONE) below.
					HuoDongView view = null;
					if (null != product.adList && !product.adList.isEmpty()) {
						huodongLine.setVisibility(View.VISIBLE);
						for (int i = 0; i < product.adList.size(); i++) {
							DetailUrl type = product.adList.get(i);
							view = new HuoDongView(LhbProductActivity.this);
							view.setData(type, i);
							huodongLine.addView(view);
						}
					} else {
						huodongLine.setVisibility(View.GONE);
					}
					if (null != view) {
						view.setVisible(View.GONE);
					}

					// The divider follows the activity row: shown when the row is visible, hidden
					// when it is gone.
					if (huodongLine.getVisibility() == View.VISIBLE) {
						driver2.setVisibility(View.VISIBLE);
					} else {
						driver2.setVisibility(View.GONE);
					}

					String sAgeFormat = getResources().getString(R.string.shenyuedu);
					// The remaining amount is accuAmount minus salesAmount divided by 10000; e.g.
					// 500000 - 200000 gives 30 before StringUtil.formatNum formats it.
					String sFinalAge = String.format(sAgeFormat,
							StringUtil.formatNum((product.accuAmount - product.salesAmount) / 10000d));
					SpannableStringBuilder builder = new SpannableStringBuilder(sFinalAge);
					ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.btn_bg_color));
					// Colors from character index 5 up to, but not including, the last character
					// of the formatted text, so that text must be at least six characters long.
					builder.setSpan(redSpan, 5, sFinalAge.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					shenyuedou.setText(builder);

					String wanyuanshouyi = String.format(getString(R.string.wanyuanshouye),
							StringUtil.shouye(product.finalRate));
					SpannableStringBuilder builderShouyi = new SpannableStringBuilder(wanyuanshouyi);

					// The same span object is attached again to this second builder.
					builderShouyi.setSpan(redSpan, 5, wanyuanshouyi.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_wanyuanshouyi.setText(builderShouyi);

					// Buying is disabled once the remaining amount drops below the minimum
					// investment; e.g. remaining 50 with minInvestLimit 100 disables the button
					// and shows the sold-out text.
					if (product.accuAmount - product.salesAmount < product.minInvestLimit) {
						buy.setEnabled(false);
						buy.setText(R.string.yishouwan);
					} else {
						buy.setEnabled(true);
						buy.setText(R.string.buy_now);
					}

					// 特色信息
					if (null != product.featureList && !product.featureList.isEmpty()) {
						for (int i = 0; i < product.featureList.size(); i++) {
							FeatureRlt feature = product.featureList.get(i);
							if (feature.featureType == 4) {
								featureRlt = feature;
								break;
							}
						}
					}
					if (null != featureRlt) {
						// featureValue is parsed as a JSON array whose first three objects fill
						// the three name/value rows, each value suffixed with '%'; entries beyond
						// the third are ignored.
						JSONArray myFeatureArray = JSON.parseArray(featureRlt.featureValue);
						for (int i = 0; i < myFeatureArray.size(); i++) {
							JSONObject myFeatureObj = myFeatureArray.getJSONObject(i);
							if (i == 0) {
								tv_linhuobao.setText(myFeatureObj.getString("name"));
								tv_linhuobao_value.setText(myFeatureObj.getString("value") + "%");
							} else if (i == 1) {
								tv_yuxbao.setText(myFeatureObj.getString("name"));
								tv_yuxbao_value.setText(myFeatureObj.getString("value") + "%");
							} else if (i == 2) {
								tv_yinghanghuoqi.setText(myFeatureObj.getString("name"));
								tv_yinghanghuoqi_value.setText(myFeatureObj.getString("value") + "%");
							}
						}
					}
					// The info tab's page is loaded first, matching the tab the rl_chanpingxinxi
					// click handler also loads.
					webView.loadUrl(Server.productServer + "product/info/" + product.fid + ".html");
				}

			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				// The error is passed to haveError and the content view is still shown, so the
				// screen keeps whatever it held before.
				haveError(errorCode, errorMessage);
				showContent();
			}
		};
		HashMap<String, String> pramas = new HashMap<String, String>();
		// productId comes from the Intent; the server's reply drives everything in onResponse.
		pramas.put("productId", productId);
		VolleyHelper.getDefault().addRequestQueue(Server.queryProductById(), callback, pramas);
	}

	@Override
	public void onClick(View v) {
		// Until a response has set product, every click is ignored.
		if (null != product) {
			Intent in;
			Bundle b;
			switch (v.getId()) {
			case R.id.btn_buy: // 立即购买
				// Logged-in users open the purchase page in MyWebViewActivity with the product's
				// fid appended as a query parameter; others are sent to AccountActivity.
				if (AccountManager.getAccountManager().isLogin) {
					in = new Intent(this, MyWebViewActivity.class);
					b = new Bundle();
					b.putString("webUrl", Server.productDetail() + "&fid=" + product.fid);
					b.putBoolean("have_title", true);
					b.putBoolean("pullToRefresh", false);
					in.putExtras(b);
					startActivity(in);
				} else {
					in = new Intent(this, AccountActivity.class);
					startActivity(in);
				}
				break;
			case R.id.rl_chanpingxinxi: // 切换到产品信息
				// Each tab shows its own indicator and hides the other two, clears isTop so a load
				// in progress cannot snap the layout back, scrolls to the top and loads that tab's
				// HTML page for the product.
				vi_chanpingxinxi.setVisibility(View.VISIBLE);
				vi_jiekuanren.setVisibility(View.GONE);
				vi_changjianwenti.setVisibility(View.GONE);
				isTop = false;
				webView.scrollTo(0, 0);
				webView.loadUrl(Server.productServer + "product/info/" + product.fid + ".html");
				break;
			case R.id.rl_jiekuanren: // 借款人信息
				vi_chanpingxinxi.setVisibility(View.GONE);
				vi_jiekuanren.setVisibility(View.VISIBLE);
				vi_changjianwenti.setVisibility(View.GONE);
				isTop = false;
				webView.scrollTo(0, 0);
				webView.loadUrl(Server.productServer + "product/item/" + product.fid + ".html");
				break;
			case R.id.rl_changjianwenti: // 常见问题
				vi_chanpingxinxi.setVisibility(View.GONE);
				vi_jiekuanren.setVisibility(View.GONE);
				vi_changjianwenti.setVisibility(View.VISIBLE);
				isTop = false;
				webView.scrollTo(0, 0);
				webView.loadUrl(Server.productServer + "product/question/" + product.fid + ".html");
				break;
			case R.id.re_goumaijilou: // 购买记录
				if (AccountManager.getAccountManager().isLogin) {
					in = new Intent(this, GoumaiNoteActivity.class);
					in.putExtra("productId", product.fid);
					startActivity(in);
				} else {
					in = new Intent(this, AccountActivity.class);
					startActivity(in);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
