/*
 * Shows the user's asset summary. After the title and views are set up, the reload hook sends a
 * request to the my-invest endpoint, and the response's "result" object is parsed into an Invest
 * whose amounts fill six text views. The parsed Invest is kept in a field so the detail button can
 * hand it to a ZiChanDialog. The other three rows open the funds screen, the HqbActivity screen or
 * a web page.
 */
package com.fennofen.moneybox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.Invest;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;
import com.fennofen.moneybox.widget.ZiChanDialog;

/**
 * Description : 我的投资
 *
 */
public class MyInvestActivity extends NetworkBaseActivity implements View.OnClickListener {
	 // 帐号明细
	private LinearLayout accountBalance;
	// 活期投资
	private LinearLayout huoqiInvest;
	// 定期投资
	private LinearLayout dingqiInvest;
	// 可用余额
	private TextView amount;
	
	// 活期余额
	private TextView huoqiBalance;
	// 定期本金
	private TextView dingqiBenjin;
	//提现中的值
	private TextView tv_tixianzhong_value;
	//赎回金额的值
	private TextView tv_shuhuijine_value;
	// 总资产
	private TextView tv_zongzichan;
	private ImageButton ib_zichanminxi;
    private ZiChanDialog errorDialog;
    /**
     * Holds the last parsed response. It stays null until the first successful request, and it is
     * what the asset-detail dialog receives.
     */
    private Invest invest;
    
	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_my_invest;
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View content) {
		// super runs first so the base layout exists. Views are then looked up before loadRefresh,
		// so anything it starts can write to them.
		super.onContentCreate(savedInstanceState, content);
		initTitle();
		findviews();
		loadRefresh();
	}
	@Override
	protected void doReload() {
		super.doReload();
		// Each reload sends a fresh request, so the text views and the invest field follow the
		// latest response.
		getMyInvestData();
	}	
	/**
	 * 获取我的投资data
	 */
	private void getMyInvestData() {
		VolleyCallback callback = new VolleyCallback() {

			@Override
			public void onResponse(JSONObject json) {
				// Content is shown on both success and error so the screen does not stay in its
				// loading state.
				showContent();
				// Only the nested "result" object is mapped onto Invest; the outer JSON wrapper is
				// not kept.
				invest = JSON.parseObject(json.getJSONObject("result").
						toString(), Invest.class);
				// Every amount goes through StringUtil.doubleFormat, so all six values share one
				// display format.
				tv_zongzichan.setText(StringUtil.doubleFormat(invest.totalAmount));
				amount.setText(StringUtil.doubleFormat(invest.ableBalance));
				huoqiBalance.setText(StringUtil.doubleFormat(invest.currentProductAmount));
				dingqiBenjin.setText(StringUtil.doubleFormat(invest.fixedProductAmount));
				tv_tixianzhong_value.setText(StringUtil.doubleFormat(invest.withdrawAmount));
				tv_shuhuijine_value.setText(StringUtil.doubleFormat(invest.redeemProcessMoney));
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				showContent();
				// The error code and message are passed on to the base class for handling.
				haveError(errorCode, errorMessage);
			}
		};
		VolleyHelper.getDefault().addRequestQueue(Server.getMyInvestURL(),
				callback);
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleText(R.string.totalasset);
		setTitleIcon(R.drawable.actionbar_back);
		enableBack(true);		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void findviews() {
		tv_zongzichan = (TextView) findViewById(R.id.tv_zongzichan);
		ib_zichanminxi = (ImageButton) findViewById(R.id.ib_zichanminxi);
		ib_zichanminxi.setOnClickListener(this);
		accountBalance = (LinearLayout) findViewById(R.id.account_balance);
		huoqiInvest = (LinearLayout) findViewById(R.id.huoqi_invest);
		dingqiInvest = (LinearLayout) findViewById(R.id.dingqi_invest);
		amount = (TextView) findViewById(R.id.amount);
		huoqiBalance = (TextView) findViewById(R.id.huoqi_balance);
		dingqiBenjin = (TextView) findViewById(R.id.dingqi_benjin);
		tv_tixianzhong_value = (TextView) findViewById(R.id.tv_tixianzhong_value);
		tv_shuhuijine_value = (TextView) findViewById(R.id.tv_shuhuijine_value);

		accountBalance.setOnClickListener(this);
		huoqiInvest.setOnClickListener(this);
		dingqiInvest.setOnClickListener(this);
	}

	/**
	 * Opens MyWebViewActivity with the URL under "webUrl", with the title bar shown and
	 * pull-to-refresh turned off.
	 */
	private void startWebView(String url) {
		Intent intent = new Intent(this, MyWebViewActivity.class);
		Bundle data = new Bundle();
		data.putString("webUrl", url);
		data.putBoolean("have_title", true);
		data.putBoolean("pullToRefresh", false);
		intent.putExtras(data);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_zichanminxi:
			// A new dialog is built on every tap and given whatever invest holds at that moment.
			errorDialog = ZiChanDialog.createDialog(this);
			errorDialog.setData(invest);
			errorDialog.show();
			break;
			// 账户资金
		case R.id.account_balance:

			Intent intent = new Intent(this, FundsActivity.class);
			startActivity(intent);

			break;

		// 活期宝投资
		case R.id.huoqi_invest:
			String url = Server.myHuoqibao();
			// Uses the same extras as startWebView, but the target is HqbActivity instead of the
			// generic web view.
			Intent intent3 = new Intent(this, HqbActivity.class);
			Bundle data = new Bundle();
			data.putString("webUrl", url);
			data.putBoolean("have_title", true);
			data.putBoolean("pullToRefresh", false);
			intent3.putExtras(data);
			startActivity(intent3);

			break;

		// 定期宝投资
		case R.id.dingqi_invest:
			startWebView(Server.dueProfit());
			break;
		}

	}

}
