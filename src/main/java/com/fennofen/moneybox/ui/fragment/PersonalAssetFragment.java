/*
 * Shows the signed-in user's asset summary and acts as a hub that opens the detail, top-up,
 * withdrawal, web and WeChat screens. Each load sends two independent requests: one fills pa and
 * one fills huikuan. Each response calls refreshView, which draws nothing until pa is set, so the
 * two can arrive in either order. The wodeyingse flag masks every amount and is stored in shared
 * preferences so it survives restarts. EventBus events for assets, messages and user data update
 * parts of the screen without a pull-to-refresh.
 */
package com.fennofen.moneybox.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.SharedPreferenceUtil;
import com.base.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.PersonalAsset;
import com.fennofen.moneybox.event.AssetEvent;
import com.fennofen.moneybox.event.MessageEvent;
import com.fennofen.moneybox.event.UserDataEvent;
import com.fennofen.moneybox.ui.activity.FundsActivity;
import com.fennofen.moneybox.ui.activity.HqbActivity;
import com.fennofen.moneybox.ui.activity.MyInvestActivity;
import com.fennofen.moneybox.ui.activity.SettingTransPasswordActivity;
import com.fennofen.moneybox.ui.activity.UserDataActivity;
import com.fennofen.moneybox.ui.dummy.ChargeActivity;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;
import com.fennofen.moneybox.ui.dummy.WithdrawActivity;
import com.fennofen.moneybox.ui.fragment.base.NetworkBaseFragment;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.util.Tipc;
import com.fennofen.moneybox.util.UpdateManager;
import com.fennofen.moneybox.widget.AsyncImageView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * Info: 个人中心界面
 */

public class PersonalAssetFragment extends NetworkBaseFragment implements View.OnClickListener {
    private static final String TAG = "PersonalAssetFragment";
    private AsyncImageView levelIcon;
    private TextView total_profit_tv;//总收益
    private TextView totalAsset;//总资产
    private TextView totalRevenue;//总收入
    private TextView myInvest;//今日收益
    private TextView investYe;//待收收益
    private TextView hongbao;//红包卡券
    private TextView my_huiyuan_tv;//会员特权

    private Button btn_chongzhi;//充值
    private Button btn_tixian;//提现

    private LinearLayout totalAssetLl;//总资产
    private LinearLayout totalRevenueLl;//总收入
    private RelativeLayout myInvestRl;//活期文字
    private RelativeLayout accountBalanceRl;//定期文字
    private RelativeLayout huiyuantequanRl;//会员特权
    private RelativeLayout myHongbaoRl;//当前红包
    private TextView jinrishouyi_value_tv;//今日收益
    private TextView tv_xiacihuikuan;//下次回款
    private RelativeLayout rl_jiaoyimingxi;//交易明细
    private RelativeLayout rl_huikuanrili;//回款日历
    private RelativeLayout rl_kefuzhongxin;//客服中心
    private RelativeLayout rl_guanfangweixin;//官方微信公众号
    private LinearLayout line_jinrishouyi;
    private ImageView hongbao_iv;
    private LinearLayout total_profit_rl;
    //下拉刷新
    private PullToRefreshScrollView ptrScrollView;

    private ImageView iv_wode;//设置
    private IWXAPI wxApi;//微信
    private ImageView iv_guanbi;//隐藏页面上的数字
    /**
     * When true, refreshView shows "****" instead of the amounts; it is read from and written to
     * the preference key "wode_ying_se".
     */
    private boolean wodeyingse;//我的页面数字


    @Override
    protected int getSubContentLayout() {
        return R.layout.fragment_personal_asset;
    }

    /**
     * The last parsed asset response; while it is null, refreshView does nothing, so the numbers
     * stay as the layout left them.
     */
    private PersonalAsset pa;
    /**
     * The value from the second request, kept separately from pa; it is 0.0 until that request
     * first succeeds.
     */
    private double huikuan;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Guarded because the same fragment instance can create its view again without onDestroy
        // running; greenrobot EventBus throws if a subscriber registers twice, and unregistering
        // happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Clears data left from an earlier view so refreshView cannot write old values into
        // freshly inflated widgets before the new response arrives.
        pa = null;
        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void findViewByIds(View view) {
        super.findViewByIds(view);
        // Must be read before any refreshView call so the first render already honours the saved
        // hide setting.
        wodeyingse = SharedPreferenceUtil.readBoolean(getActivity(), "wode" + "_ying_se");
        initViews(view);
        loadRefresh();
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart(getString(R.string.wode));
        super.onResume();

    }

    @Override
    protected void doReload() {
        // Lets the base class run its own reload handling first, then fetches both values again.
        super.doReload();
        loadData();
    }

    public void initViews(View v) {
        levelIcon = (AsyncImageView) v.findViewById(R.id.iv_level_icon);
        total_profit_tv = (TextView) v.findViewById(R.id.total_profit_tv);
        total_profit_rl = (LinearLayout) v.findViewById(R.id.total_profit_rl);
        totalAsset = (TextView) v.findViewById(R.id.total_asset_tv);
        totalRevenue = (TextView) v.findViewById(R.id.total_revenue_tv);
        myInvest = (TextView) v.findViewById(R.id.my_invested_tv);
        investYe = (TextView) v.findViewById(R.id.invest_ye_tv);
        hongbao = (TextView) v.findViewById(R.id.hongbao_value_tv);
        hongbao_iv = (ImageView) v.findViewById(R.id.hongbao_iv);
        my_huiyuan_tv = (TextView) v.findViewById(R.id.my_huiyuan_tv);
        totalAssetLl = (LinearLayout) v.findViewById(R.id.total_asset_ll);
        totalAssetLl.setOnClickListener(this);
        totalRevenueLl = (LinearLayout) v.findViewById(R.id.total_revenue_ll);
        totalRevenueLl.setOnClickListener(this);
        myInvestRl = (RelativeLayout) v.findViewById(R.id.my_invest_rl);
        accountBalanceRl = (RelativeLayout) v.findViewById(R.id.account_balance_rl);
        huiyuantequanRl = (RelativeLayout) v.findViewById(R.id.huiyuantequan_rl);
        myHongbaoRl = (RelativeLayout) v.findViewById(R.id.my_hongbao_rl);
        btn_chongzhi = (Button) v.findViewById(R.id.btn_chongzhi);
        btn_tixian = (Button) v.findViewById(R.id.btn_tixian);

        btn_chongzhi.setOnClickListener(this);
        btn_tixian.setOnClickListener(this);
        levelIcon.setOnClickListener(this);
        total_profit_rl.setOnClickListener(this);
        myInvestRl.setOnClickListener(this);
        accountBalanceRl.setOnClickListener(this);
        huiyuantequanRl.setOnClickListener(this);
        myHongbaoRl.setOnClickListener(this);

        jinrishouyi_value_tv = (TextView) v.findViewById(R.id.jinrishouyi_value_tv);
        tv_xiacihuikuan = (TextView) v.findViewById(R.id.tv_xiacihuikuan);
        rl_jiaoyimingxi = (RelativeLayout) v.findViewById(R.id.rl_jiaoyimingxi);
        rl_huikuanrili = (RelativeLayout) v.findViewById(R.id.rl_huikuanrili);
        rl_guanfangweixin = (RelativeLayout) v.findViewById(R.id.rl_guanfangweixin);
        rl_kefuzhongxin = (RelativeLayout) v.findViewById(R.id.rl_kefuzhongxin);
        line_jinrishouyi = (LinearLayout) v.findViewById(R.id.line_jinrishouyi);

        iv_wode = (ImageView) v.findViewById(R.id.iv_wode);
        iv_guanbi = (ImageView) v.findViewById(R.id.iv_guanbi);//个人资产隐藏

        rl_jiaoyimingxi.setOnClickListener(this);
        rl_huikuanrili.setOnClickListener(this);
        rl_kefuzhongxin.setOnClickListener(this);
        rl_guanfangweixin.setOnClickListener(this);
        line_jinrishouyi.setOnClickListener(this);
        iv_wode.setOnClickListener(this);
        iv_guanbi.setOnClickListener(this);

        ptrScrollView = (PullToRefreshScrollView) v.findViewById(R.id.ptrSV);
        // Only pulling down from the top triggers a refresh; there is no load-more at the bottom.
        ptrScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ptrScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The label is stamped with the time the pull started, before the requests go out,
                // not with the time they finish.
                setLastUpdateLabel(refreshView);
                loadData();
            }

            private void setLastUpdateLabel(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL
                );
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        getActivity().getString(R.string.latest_refresh_pretext) + label);
            }
        });
    }

    private void refreshView() {
        if (pa != null) {
            // This colour is used only for the span applied to tv_xiacihuikuan below.
            ForegroundColorSpan mRedSpan = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.btn_bg_color));

            // In masked mode every numeric field, including the prefixed today and pending lines
            // and the formatted tv_xiacihuikuan text, gets "****", and the toggle icon switches to
            // the closed image.
            if (wodeyingse) {
                iv_guanbi.setImageResource(R.drawable.wode_guanbi);
                totalAsset.setText("****");
                totalRevenue.setText("****");
                total_profit_tv.setText("****");
                myInvest.setText(getString(R.string.jingrishouyi) + "****");
                investYe.setText(getString(R.string.daishou_profit) + "****");
                jinrishouyi_value_tv.setText("****");
                tv_xiacihuikuan.setText(String.format(getResources().getString(R.string.xiacihuikuan), "****"));
            } else {
                iv_guanbi.setImageResource(R.drawable.wode_dakai);
                // Every amount goes through Double.valueOf and StringUtil.doubleFormat, so each
                // display uses the same number format.
                totalAsset.setText(String.valueOf(StringUtil.doubleFormat(Double.valueOf(pa.totalAmount))));
                totalRevenue.setText(String.valueOf(StringUtil.doubleFormat(Double.valueOf(pa.ableBalance))));
                total_profit_tv.setText(String.valueOf(StringUtil.doubleFormat(Double.valueOf(pa.sumInvestAmount))));
                myInvest.setText(getString(R.string.jingrishouyi) + StringUtil.doubleFormat(Double.valueOf(pa.cProDayProfit)));
                investYe.setText(getString(R.string.daishou_profit) + StringUtil.doubleFormat(Double.valueOf(pa.fixProDueProfit)));
                jinrishouyi_value_tv.setText(StringUtil.doubleFormat(Double.valueOf(pa.currentDayProfit)));
                // Uses whatever huikuan holds now; if the asset response lands first this shows
                // the formatted 0.0, and it is redrawn when the second response arrives.
                tv_xiacihuikuan.setText(String.format(getResources().getString(R.string.xiacihuikuan), StringUtil.doubleFormat(Double.valueOf(huikuan))));
            }


            // The text is read back after formatting, so the span covers either the real amount or
            // the "****" mask.
            String shenyuStr = tv_xiacihuikuan.getText().toString();
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(shenyuStr);
            // Colours the characters from index 3 up to, but not including, the last one; for a
            // 10-character text, indexes 3 to 8 are coloured and the first three and the final
            // character keep the default colour.
            spanBuilder.setSpan(mRedSpan, 3, shenyuStr.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_xiacihuikuan.setText(spanBuilder);


            // Copies the available balance into the AccountManager object returned by
            // getAccountManager(); this happens on every render, in masked mode too.
            AccountManager.getAccountManager().investamt = pa.ableBalance;

            hongbao.setText(StringUtil.replace(R.string.hongbaoNum, String.valueOf(pa.redPacketCount), getActivity()));
            // The badge is shown if any one of the three unread marks is set.
            if (AccountManager.getAccountManager().unreadMsgNumInfo.experienceMark || AccountManager.getAccountManager().unreadMsgNumInfo.redPackMark || AccountManager.getAccountManager().unreadMsgNumInfo.rateCouponMark) {
                hongbao_iv.setVisibility(View.VISIBLE);
            } else {
                hongbao_iv.setVisibility(View.GONE);
            }

            //level
            if (AccountManager.getAccountManager().userDataInfo != null) {
                // The level text comes from AccountManager's user data, not from pa, so it stays
                // blank until user data has been loaded.
                my_huiyuan_tv.setText(AccountManager.getAccountManager().userDataInfo.memberLevelDesc);
            }
            // The icon comes from pa; the UserDataEvent handler can later set it again from the
            // user data's icon map.
            if (pa.memberLevelIconMap != null) {
                levelIcon.displayImage(pa.memberLevelIconMap.bigIcon);
            }
        }
    }

    private void loadData() {
        VolleyCallback vc = new VolleyCallback() {
            @Override
            public void onResponse(JSONObject response) {
                // Only the "result" object is parsed; showContent runs before refreshView so the
                // content view is in place when the widgets are filled.
                pa = JSON.parseObject(response.getJSONObject("result").toString(), PersonalAsset.class);
                showContent();
                refreshView();
                // Ends the pull-to-refresh spinner; both branches of this callback do this, so the
                // spinner ends whether the request succeeds or fails.
                ptrScrollView.onRefreshComplete();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // On failure pa keeps its previous value, so any numbers already on screen remain.
                showContent();
                ptrScrollView.onRefreshComplete();
                haveError(errorCode, errorMsg);
            }
        };
        VolleyHelper.getDefault().addRequestQueue(Server.getPersonalAsset(), vc);
        // Sent straight away, not after the asset response, so the two requests run in parallel
        // and finish in any order.
        huikuan();

    }

    private void huikuan() {
        VolleyCallback callback = new VolleyCallback() {

            @Override
            public void onResponse(JSONObject response) {
                // Stores the value first, then redraws; if pa is still null the redraw does
                // nothing and the value waits for the asset response's own refreshView.
                huikuan = response.getDouble("result");
                refreshView();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        };
        VolleyHelper.getDefault().addRequestQueue(Server.huiKuan(), callback);
    }

    /**
     * Public entry point; the AssetEvent handler uses it to reload both values.
     */
    public void refresh() {
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the guarded register in onCreateView, so the subscription lasts for the whole
        // fragment instance and not just one view.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_wode:
                Intent intentiv = new Intent(getActivity(), UserDataActivity.class);
                startActivity(intentiv);
                break;
            case R.id.iv_guanbi:
                // The flag is flipped, saved under the same key that findViewByIds reads, then
                // applied; before pa is loaded the redraw does nothing, so the icon and text
                // change only when data arrives.
                wodeyingse = !wodeyingse;
                SharedPreferenceUtil.saveBoolean(getActivity(), "wode" + "_ying_se", wodeyingse);
                refreshView();
                break;
            case R.id.iv_level_icon:
                Intent intentLevel = new Intent(getActivity(), MyWebViewActivity.class);
                Bundle bundle = new Bundle();
                // Uses the same VIP address and the same extras as the huiyuantequan_rl case,
                // which goes through startWebView.
                bundle.putString("webUrl", Server.vip());
                bundle.putBoolean("have_title", true);
                bundle.putBoolean("pullToRefresh", false);
                intentLevel.putExtras(bundle);
                startActivity(intentLevel);
                break;
            case R.id.total_asset_ll://资产详情
                MobclickAgent.onEvent(getActivity(), "my_assets");
                getActivity().startActivity(new Intent(getActivity(), MyInvestActivity.class));
                break;
            case R.id.line_jinrishouyi://今日收益
                startWebView(Server.todayProfit());
                break;
            case R.id.total_profit_rl: //总收益
                MobclickAgent.onEvent(getActivity(), "my_total_earning");
                startWebView(Server.totalProfit());
                break;
            case R.id.total_revenue_ll://总收入
                getActivity().startActivity(new Intent(getActivity(), FundsActivity.class));
                break;
            case R.id.btn_tixian:
                // The checks run in order: without a trade password the user is sent to set one;
                // with a password but no bound card a toast appears; only with both does the
                // withdrawal screen open.
                if (AccountManager.getAccountManager().userInfo.setPayPwd) { // 判断是否已经设置交易密码
                    if (AccountManager.getAccountManager().userInfo.bindCard) {
                        Intent intent = new Intent(getActivity(), WithdrawActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        showToast(R.string.bangka_toast);
                    }
                } else {
                    Intent dialog = new Intent(getActivity(), SettingTransPasswordActivity.class);
                    startActivity(dialog);
                }
                break;
            case R.id.btn_chongzhi://充值
                getActivity().startActivity(new Intent(getActivity(), ChargeActivity.class));
                MobclickAgent.onEvent(getActivity(), "my_treasure_recharge");
                break;

            case R.id.my_invest_rl:
                MobclickAgent.onEvent(getActivity(), "my_invest_current");
                // Opens HqbActivity instead of the generic web view, but passes the same three
                // extras as startWebView.
                String huoqibao = Server.myHuoqibao();
                Intent investIntent = new Intent(getActivity(), HqbActivity.class);
                Bundle bundlCreatess = new Bundle();
                bundlCreatess.putString("webUrl", huoqibao);
                bundlCreatess.putBoolean("have_title", true);
                bundlCreatess.putBoolean("pullToRefresh", false);
                investIntent.putExtras(bundlCreatess);
                startActivity(investIntent);
                break;
            case R.id.account_balance_rl:   //定期
                MobclickAgent.onEvent(getActivity(), "my_inverst_fix");
                startWebView(Server.dueProfit());
                break;

            case R.id.rl_jiaoyimingxi:   //交易明细
                Intent intent = new Intent(getActivity(), FundsActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_huikuanrili:   //回款日历
                startWebView(Server.huiKuanRiLi());
                break;

            case R.id.my_hongbao_rl:   //当前红包
                MobclickAgent.onEvent(getActivity(), "my_coupons");
                startWebView(Server.myCoupon());
                break;

            case R.id.huiyuantequan_rl:
                startWebView(Server.vip());
                MobclickAgent.onEvent(getActivity(), "my_treasure_vip");
                break;


            case R.id.rl_guanfangweixin:

                // The installed-app check uses wxApi, which is created in onCreateView; the Tipc
                // is only built when the check passes.
                if (!wxApi.isWXAppInstalled()) {
                    showToast(getString(R.string.msg_toast_guanzhu_success_weichat_no_install));
                } else {
                    new Tipc(getActivity(), UpdateManager.getUpdateManager().getWechat()).show();
                }
                break;

            case R.id.rl_kefuzhongxin:

                startWebView(Server.kefuZhongxin());
                break;
        }

    }

    /**
     * Subscriber methods named onEventMainThread run on the UI thread under greenrobot EventBus,
     * so they can touch views directly; this one decides the badge from experienceMark and
     * redPackMark only.
     */
    public void onEventMainThread(MessageEvent event) {
        if (AccountManager.getAccountManager().unreadMsgNumInfo.experienceMark || AccountManager.getAccountManager().unreadMsgNumInfo.redPackMark) {
            hongbao_iv.setVisibility(View.VISIBLE);
        } else {
            hongbao_iv.setVisibility(View.GONE);
        }
    }

    /**
     * An asset change reloads both the asset summary and the huikuan value.
     */
    public void onEventMainThread(AssetEvent event) {
        refresh();
    }

    /**
     * Every web entry point shares these extras: the page has a title and pull-to-refresh is off.
     */
    private void startWebView(String url) {
        Intent intent = new Intent(getActivity(), MyWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("webUrl", url);
        bundle.putBoolean("have_title", true);
        bundle.putBoolean("pullToRefresh", false);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    public void onEventMainThread(UserDataEvent event) {
        // Changes only the level text and icon, and only when the event reports success and user
        // data exists; the amounts are left as they are.
        if (event.isSuccess && AccountManager.getAccountManager().userDataInfo != null) {
            my_huiyuan_tv.setText(AccountManager.getAccountManager().userDataInfo.memberLevelDesc);
            if (AccountManager.getAccountManager().userDataInfo.memberLevelIconMap != null) {
                levelIcon.displayImage(AccountManager.getAccountManager().userDataInfo.memberLevelIconMap.bigIcon);
            }
        }
    }

    @Override
    public void onPause() {
        // Closes the page timing that onResume started; both use the same page name from
        // R.string.wode, which the Umeng page calls need to pair up.
        MobclickAgent.onPageEnd(getString(R.string.wode));
        super.onPause();
    }
}
