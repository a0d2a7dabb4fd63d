/*
 * Shows the detail screen for one product. The screen reads productId and productName from the
 * launching Intent, asks the server for that product through VolleyHelper, and fills every view
 * inside the response callback. The parsed ProductInfoEntity goes into the product field. The two
 * feature links go into featureRltC and featureRltA, and onClick reads all three later, so clicks
 * do nothing until a response has arrived. Transfer products also start a countdown timer under
 * the key "daojishi_four", which onDestroy stops. The buy button's state comes from the amounts,
 * the countdown and the start time.
 */
package com.fennofen.moneybox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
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
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.util.DateUtil;
import com.fennofen.moneybox.widget.HuoDongView;
import com.fennofen.moneybox.widget.JiaXiTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 产品详情
 **/
public class ProductActivity extends NetworkBaseActivity implements
		View.OnClickListener {

	private ImageButton shouxin_but;// 已售罄图标
	private String productId;
	private String productName;
	private TextView qixian;// 期限（天）
	private TextView shouyi;// 收益（%）
	private TextView shouyifangshi;// 收益方式
	private TextView qixiri;// 期息日
	private TextView huiyuan;// 会员加息
	private TextView tuzijinge;// 投资金额（元）
	private TextView shenyu;// 剩余金额(元)
	private TextView chanpingxiangqing;// 产品详情
	private TextView anquanbaozhang;// 安全保障
	private TextView goumaijilu; // 购买记录
	private Button buy; // 立即购买
	private LinearLayout lin_jiaxi;// 加息显示
	private TextView chanpingzonge;// 产品总额(元)
	private ProgressBar progreessBar;
	private TextView jilou;// 已购买人数
	private TextView kezhuan;// 可转
	private View driver2;
	private TextView edoubaifen;
	private TextView daojishi;
	private TextView product_name;// 倒计时名称
	private LinearLayout edouTwo;// 额度
	private LinearLayout huodongLine;// 活动
	private LinearLayout zhuanrang_line;
	private TextView zhuangrangqixian;// 转让期限
	private LinearLayout line_name;

	// 每秒刷新倒计时
	private Handler myHandler = new Handler() {
		// Each message takes 1000 off product.countdown, so the label keeps pace only if the timer
		// posts one message per second.
		public void handleMessage(Message msg) {
			product.countdown = product.countdown - 1000;
			// Once the countdown goes below zero it is held at 0 and the label is no longer
			// updated. The buy-button check for an ended transfer compares against 0, but only in
			// the response callback.
			if (product.countdown < 0) {
				product.countdown = 0;
			} else {
				daojishi.setText(DateUtil.formatTime(product.countdown,
						ProductActivity.this));
			}
		};
	};

	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_product;
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View currentView) {
		super.onContentCreate(savedInstanceState, currentView);
		// productName is read before initTitle and getBindinfo because both use it: one shows it
		// as a provisional title, the other chooses the request URL with it.
		productId = getIntent().getStringExtra("productId");
		productName = getIntent().getStringExtra("productName");
		initTitle();
		initView(currentView);
		loadRefresh();
	}

	/**
	 * 初始化View
	 */
	private void initView(View currentView) {
		qixian = (TextView) currentView.findViewById(R.id.qixian_tv);
		shouyi = (TextView) currentView.findViewById(R.id.shouyi_tv);
		huiyuan = (TextView) currentView.findViewById(R.id.huiyuan_tv);
		tuzijinge = (TextView) currentView.findViewById(R.id.tuzijinge);
		shouyifangshi = (TextView) currentView.findViewById(R.id.shouyifangshi);
		qixiri = (TextView) currentView.findViewById(R.id.qixiri);
		chanpingxiangqing = (TextView) currentView
				.findViewById(R.id.chanpingxiangqing);
		anquanbaozhang = (TextView) currentView
				.findViewById(R.id.anquanbaozhang);
		goumaijilu = (TextView) currentView.findViewById(R.id.goumaijilu);
		buy = (Button) currentView.findViewById(R.id.btn_buy);
		jilou = (TextView) currentView.findViewById(R.id.jilou);
		driver2 = currentView.findViewById(R.id.driver2);
		edoubaifen = (TextView) currentView.findViewById(R.id.edoubaifen);
		progreessBar = (ProgressBar) currentView.findViewById(R.id.ProgressBar);
		edouTwo = (LinearLayout) currentView.findViewById(R.id.eddou_linetwo);
		huodongLine = (LinearLayout) currentView.findViewById(R.id.huodong_line);
		shouxin_but = (ImageButton) currentView.findViewById(R.id.shouxin_but);
		shenyu = (TextView) currentView.findViewById(R.id.shenyu);
		chanpingzonge = (TextView) currentView.findViewById(R.id.chanpingzonge);
		product_name = (TextView) currentView
				.findViewById(R.id.product_name_tv);
		daojishi = (TextView) currentView.findViewById(R.id.daojishi_three);// 倒计时
		line_name = (LinearLayout) currentView.findViewById(R.id.line_name);
		kezhuan = (TextView) currentView.findViewById(R.id.kezhuan_tv);
		zhuanrang_line = (LinearLayout) currentView
				.findViewById(R.id.zhuanrang_line);
		zhuangrangqixian = (TextView) currentView
				.findViewById(R.id.zhuangrangqixian);

		// Only these four views send clicks to onClick. Any other id falls through the switch
		// there.
		chanpingxiangqing.setOnClickListener(this);
		anquanbaozhang.setOnClickListener(this);
		goumaijilu.setOnClickListener(this);
		buy.setOnClickListener(this);

		lin_jiaxi = (LinearLayout) currentView.findViewById(R.id.lin_jiaxi);
	}

	@Override
	protected void doReload() {
		// Every reload re-requests the product. The callback therefore clears the award and
		// activity containers before refilling them, so a repeat load does not stack duplicate
		// rows.
		super.doReload();
		getBindinfo();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleIcon(R.drawable.actionbar_back);
		// When no name was passed, the base title stays in place until the response sets
		// product.productName.
		if (!StringUtil.isEmpty(productName)) {
			setTitleText(productName);
		}
		enableBack();
	}

	/**
	 * Builds the callback first, then queues one request whose only parameter is productId. The
	 * response fills the views and sets product, featureRltC and featureRltA.
	 */
	public void getBindinfo() {
		VolleyCallback volleyCallback = new VolleyCallback() {
			@Override
			public void onResponse(JSONObject response) {

				showContent();

				// Only the "result" object of the response is mapped onto ProductInfoEntity.
				product = JSON.parseObject(response.getJSONObject("result")
						.toString(), ProductInfoEntity.class);// 得到对应的信息

				if (product != null) {
					if(product.parentProductType==1){//定期产品详情
						MobclickAgent.onEvent(ProductActivity.this, "fix_product_detail");
					}
					setTitleText(product.productName);
					// countdown is the gap between the server time and endTime as
					// DateUtil.dataCompare computes it. The handler then counts it down.
					product.countdown = DateUtil.dataCompare(product.endTime,
							VolleyHelper.getDefault().serverTime);

					// isFloatPeriod 2 shows a "min~max" period and 1 shows the fixed investPeriod.
					// Any other value leaves the previous text in place.
					if (product.isFloatPeriod == 2) {// 浮动期限
						qixian.setText(String.format(
								getString(R.string.qixiantian),
								product.minPeriod + "~" + product.maxPeriod));
					} else if (product.isFloatPeriod == 1) {// 固定期限
						qixian.setText(String.format(
								getString(R.string.qixiantian),
								product.investPeriod));
					}

					String number1 = qixian.getText().toString();
					SpannableString msp1 = new SpannableString(number1);
					// Shrinks only the last character to half size. For a three-character text the
					// span covers index 2 to 3.
					msp1.setSpan(new RelativeSizeSpan(0.5f),
							number1.length() - 1, number1.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					qixian.setText(msp1);

					// isFloat 1 gives "finalRate%" and 2 gives "minRate%~maxRate%". The span code
					// below looks for these percent signs.
					if (product.isFloat == 1) {// 固定收益率
						shouyi.setText(product.finalRate + "%");
					} else if (product.isFloat == 2) {// 浮动收益率
						shouyi.setText(product.minRate + "%" + "~"
								+ product.maxRate + "%");
					}

					String text = "";
					// For productType 1201 the amount line shows unitPrice through a separate
					// string resource; every other type shows minInvestLimit.
					if (product.productType == 1201)// 产品类型为1201时按单价显示
						text = String.format(
								getString(R.string.tuzijinge_xintuo),
								StringUtil
										.doubleFormat(product.unitPrice));
					else
						text = String
								.format(getString(R.string.tuzijinge),
										StringUtil
												.doubleFormat(product.minInvestLimit));
					tuzijinge.setText(text);

					jilou.setText(String.format(
							getString(R.string.yigoumai),
							product.ordersTotal));

					// isJiachen becomes true whenever any award has rateType 2, even with a zero
					// rate. Later it decides which activity entries are skipped.
					boolean isJiachen = false;
					if (product.awardList != null
							&& !product.awardList.isEmpty()) {
						float huiyuanjiaxi = 0;
						lin_jiaxi.removeAllViews();
						lin_jiaxi.setVisibility(View.VISIBLE);

						// Each award that is not type 2 gets its own JiaXiTextView in list order.
						// A type-2 award is only remembered, and the last one in the list wins.
						for (MemberAwardRate rate : product.awardList) {
							if (rate.rateType == 2) {
								huiyuanjiaxi = rate.awardRate;
								isJiachen = true;
								continue;
							}
							JiaXiTextView view = new JiaXiTextView(
									ProductActivity.this);
							view.setData(rate.awardRate);
							lin_jiaxi.addView(view);
						}
						// The remembered type-2 rate is appended after the other awards, and
						// huiyuan is shown only when that rate is above zero.
						if (huiyuanjiaxi > 0) {
							JiaXiTextView imageTextView = new JiaXiTextView(
									ProductActivity.this);
							imageTextView.setData(huiyuanjiaxi);
							lin_jiaxi.addView(imageTextView);
							huiyuan.setVisibility(View.VISIBLE);
						} else {
							huiyuan.setVisibility(View.GONE);
						}

					} else {
						huiyuan.setVisibility(View.GONE);
						lin_jiaxi.removeAllViews();
						lin_jiaxi.setVisibility(View.GONE);
					}

					String nu = shouyi.getText().toString();
					SpannableString msp2 = new SpannableString(nu);
					// Shrinks up to three percent signs, searching forward from the previous one.
					// For "5.5%~8%" one is 3; the length 7 is above 4, so two is 6; the length 7
					// is not above 7, so the search stops.
					int one = nu.indexOf("%");

					msp2.setSpan(new RelativeSizeSpan(0.5f), one, one + 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					if (nu.length() > one + 1) {
						int two = nu.indexOf("%", one + 1);
						msp2.setSpan(new RelativeSizeSpan(0.5f), two, two + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						if (nu.length() > two + 1) {
							int three = nu.indexOf("%", two + 1);

							msp2.setSpan(new RelativeSizeSpan(0.5f), three,
									three + 1,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}

					}

					shouyi.setText(msp2);

					HuoDongView huoDongview = null;
					huodongLine.removeAllViews();
					if (product.adList != null && !product.adList.isEmpty()) {
						huodongLine.setVisibility(View.VISIBLE);
						for (int i = 0; i < product.adList.size(); i++) {
							DetailUrl url = product.adList.get(i);
							// With a type-2 award present, adType 2 entries are left out. The
							// original index i is still passed to setData, so indices can skip
							// numbers.
							if (url.adType == 2 && isJiachen) {
								continue;
							}
							huoDongview = new HuoDongView(ProductActivity.this);
							huoDongview.setData(url, i);
							huodongLine.addView(huoDongview);
						}
					} else {
						huodongLine.setVisibility(View.GONE);
					}

					// huoDongview ends up pointing at the last view added, so
					// setVisible(View.GONE) applies only to that one.
					if (huoDongview != null) {
						huoDongview.setVisible(View.GONE);
					}

					// The divider mirrors the activity container: hidden when there are no
					// activity rows, visible otherwise.
					driver2.setVisibility(huodongLine.getVisibility());

					if (StringUtil.isEmpty(product.extension)) {
						progreessBar.setVisibility(View.GONE);
						edouTwo.setVisibility(View.GONE);
					} else {
						// extension is a JSON string inside the response. It supplies the
						// refund-way and profit-date descriptions and the show_progress flag.
						Extension et = JSON.parseObject(product.extension,
								Extension.class);

						String a1 = getString(R.string.shouyifangshi)
								+ et.refundWayDesc;
						shouyifangshi.setText(a1);
						String a2 = getString(R.string.qixiri)
								+ et.profitCalcDateDesc;

						qixiri.setText(a2);

						if (et.show_progress == 1) {
							progreessBar.setVisibility(View.VISIBLE);
							edouTwo.setVisibility(View.VISIBLE);
							// StringUtil.productEdu gives a whole percentage, and the bar's max is
							// set to 100 to match.
							int baifen = StringUtil.productEdu(
									product.amount,
									product.accuAmount,
									product.salesAmount,
									product.minInvestLimit);
							String b = String.format(
									getString(R.string.yishou), baifen + "%");
							progreessBar.setMax(100);// 百分比
							progreessBar.setProgress(baifen);// 当前进度
							edoubaifen.setText(b);

							// Remaining amount is accuAmount minus salesAmount. For example, 10000
							// − 7500 shows 2500.
							String c = String
									.format(getString(R.string.shenyuyuan),
											StringUtil
													.doubleFormat((Double) (product.accuAmount - product.salesAmount)));
							shenyu.setText(c);

						} else {
							progreessBar.setVisibility(View.GONE);
							edouTwo.setVisibility(View.GONE);
						}
					}
				}
				// 转让产品
				if (product.investType == 2) {
					// Transfer products show the name row and the countdown, then start the timer
					// that drives myHandler.
					zhuanrang_line.setVisibility(View.VISIBLE);
					line_name.setVisibility(View.VISIBLE);
					product_name.setText(product.productName);
					daojishi.setText(DateUtil.formatTime(product.countdown,
							ProductActivity.this));
					DateUtil.startTimer("daojishi_four", myHandler);
				} else {

					zhuanrang_line.setVisibility(View.GONE);
					line_name.setVisibility(View.GONE);
				}

				if (product.isTransfer == 2) {
					zhuangrangqixian.setVisibility(View.VISIBLE);

					// blockPeriod fills both placeholders of the transfer-period text.
					String a = String.format(
							getString(R.string.zhichizhuanrang),
							product.blockPeriod, product.blockPeriod);
					zhuangrangqixian.setText(a);// 转让期限
                    kezhuan.setVisibility(View.VISIBLE);
				} else {
					zhuangrangqixian.setVisibility(View.GONE);
                    kezhuan.setVisibility(View.GONE);
				}

				// With a zero total amount there is no sold-out check. The button is disabled only
				// for a transfer whose countdown is 0, and both the total and the sold-out icon
				// are hidden.
				if (product.amount == 0)// 产品总额为0时
				{
					if (product.investType == 2 && product.countdown == 0)// 转让已结束
					{
						buy.setEnabled(false);
						buy.setText(R.string.yijieshu);
					} else {
						buy.setEnabled(true);
						buy.setText(R.string.buy_now);
					}

					shouxin_but.setVisibility(View.GONE);
					chanpingzonge.setVisibility(View.GONE);

					// For newUserMark 2 this check runs last and overrides the state above. A
					// start date after the server date disables the button and shows the start
					// text; otherwise the button is re-enabled even for an ended transfer.
					if (product.newUserMark == 2) {

						if (DateUtil.dataOne(product.startTime) > DateUtil
								.dataOne(VolleyHelper.getDefault().serverTime)) {
							buy.setEnabled(false);
							buy.setText(DateUtil.dataContrast(product.startTime,
									VolleyHelper.getDefault().serverTime)
									+ "开售");

						} else {
							buy.setEnabled(true);
							buy.setText(R.string.buy_now);

						}
					}
				} else {
					// product.accuAmount:产品可售
					// product.salesAmount：已售额
					// product.minInvestLimit:最小购买额限制
					chanpingzonge.setVisibility(View.VISIBLE);
					chanpingzonge.setText(String.format(
							getString(R.string.chanpingzonge),
							StringUtil.doubleFormat(product.amount)));

					// Sold out when what is left cannot cover one minimum purchase. For example,
					// 10000 − 9950 = 50 is below a limit of 100, so the button is disabled and the
					// sold-out icon is shown.
					if (product.accuAmount - product.salesAmount < product.minInvestLimit)// 当前可售额小于最小购买额
					{
						buy.setEnabled(false);
						buy.setText(R.string.yishouxin);// 已售罄
						shouxin_but.setVisibility(View.VISIBLE);

						// In the sold-out branch, newUserMark 2 can only change the text to the
						// start date. The button stays disabled in both cases.
						if (product.newUserMark == 2) {

							if (DateUtil.dataOne(product.startTime) > DateUtil
									.dataOne(VolleyHelper.getDefault().serverTime)) {
								buy.setEnabled(false);
								buy.setText(DateUtil
										.dataContrast(
												product.startTime,
												VolleyHelper.getDefault().serverTime)
										+ "开售");

							} else {
								buy.setEnabled(false);
								buy.setText(R.string.yishouxin);

							}
						}
					} else {
						// When stock remains, the button is enabled unless this is a transfer
						// whose countdown has reached 0. newUserMark 2 then applies the same
						// start-date override as the zero-amount branch.
						if (product.investType == 2 && product.countdown == 0)// 转让已结束
						{
							buy.setEnabled(false);
							buy.setText(R.string.yijieshu);
						} else {
							buy.setEnabled(true);
							buy.setText(R.string.buy_now);
						}

						shouxin_but.setVisibility(View.GONE);

						if (product.newUserMark == 2) {

							if (DateUtil.dataOne(product.startTime) > DateUtil
									.dataOne(VolleyHelper.getDefault().serverTime)) {
								buy.setEnabled(false);
								buy.setText(DateUtil
										.dataContrast(
												product.startTime,
												VolleyHelper.getDefault().serverTime)
										+ "开售");

							} else {
								buy.setEnabled(true);
								buy.setText(R.string.buy_now);
							}
						}

					}
				}

				// featureType 1 supplies the product-details link and 2 the safety link; a later
				// entry of the same type replaces an earlier one. Both fields keep earlier values
				// when this response has no entry for a type.
				if (product.featureList != null
						&& !product.featureList.isEmpty()) {
					for (int i = 0; i < product.featureList.size(); i++) {
						FeatureRlt rlt = product.featureList.get(i);
						if (rlt.featureType == 1) {
							featureRltC = rlt;
						} else if (rlt.featureType == 2) {
							featureRltA = rlt;
						}
					}
				}
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				// The content view is shown after the error is reported, so the screen does not
				// stay in its loading state.
				haveError(errorCode, errorMessage);
				showContent();
			}
		};

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("productId", productId);
		String url = "";
		// The endpoint depends only on the name passed in the Intent. Exactly "可转产品" selects the
		// transfer query; any other name, or null, selects the normal one.
		if ("可转产品".equals(productName)) {
			url = Server.getTransferProductById();
		} else {
			url = Server.queryProductById();
		}
		VolleyHelper.getDefault().addRequestQueue(url, volleyCallback, params);

	}

	private FeatureRlt featureRltC;
	private FeatureRlt featureRltA;
	private ProductInfoEntity product;

	@Override
	public void onClick(View v) {

		// Clicks are ignored until the first successful response has set product.
		if (product != null) {

			Intent webIntent = new Intent(this, MyWebViewActivity.class);
			Bundle webBunlde = new Bundle();
			// The same bundle is shared by every branch, and each branch adds a "webUrl" before
			// starting the web page.
			webBunlde.putBoolean("have_title", true);
			webBunlde.putBoolean("pullToRefresh", false);

			switch (v.getId()) {

			case R.id.chanpingxiangqing:// 产品详情
				if (featureRltC != null) {
					webBunlde.putString("webUrl", featureRltC.featureValue);
					webIntent.putExtras(webBunlde);
					startActivity(webIntent);
				}
				break;

			case R.id.anquanbaozhang:// 安全保障
				if (featureRltA != null) {
					webBunlde.putString("webUrl", featureRltA.featureValue);
					webIntent.putExtras(webBunlde);
					startActivity(webIntent);
				}
				break;

			case R.id.goumaijilu:// 购买记录
				// The analytics event is sent before the login check, so it counts clicks by
				// logged-out users too.
				if(product.parentProductType==1){//定期购买记录
					MobclickAgent.onEvent(ProductActivity.this, "fix_product_buyer");
				}
				if (AccountManager.getAccountManager().isLogin) {
					Intent intent = new Intent(this, GoumaiNoteActivity.class);
					intent.putExtra("productId", product.fid);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, AccountActivity.class);
					startActivity(intent);
				}
				break;

			case R.id.btn_buy:
				if (AccountManager.getAccountManager().isLogin) {
					// The purchase page differs for transfer products (investType 2). Both URLs
					// end with "&fid=" plus the product's fid. Logged-out users go to
					// AccountActivity instead.
					if (product.investType == 2) {// 转让产品购买
						webBunlde.putString("webUrl",
								Server.zhuanRangGouMai() + "&fid="
										+ product.fid);
					} else {
						webBunlde.putString("webUrl", Server.productDetail()
								+ "&fid=" + product.fid);
					}
					webIntent.putExtras(webBunlde);
					startActivity(webIntent);
				} else {
					Intent loginIntent = new Intent(this, AccountActivity.class);
					startActivity(loginIntent);
				}
				break;
			}

		}
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown timer under the same key that startTimer used, before the activity
		// is destroyed.
		DateUtil.endTimer("daojishi_four");
		super.onDestroy();
	}

}
