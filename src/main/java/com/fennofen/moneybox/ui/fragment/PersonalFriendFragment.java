/*
 * Builds the friend and referral page from three separate Volley requests: one for the profile and
 * commission summary, one for a rotating ad banner and one for a row of menu elements. Each
 * request's callback stores its parsed result in a field (pa, advertiseList or elementsList) and
 * rebuilds its part of the screen. All three run on reload and on pull-to-refresh. The banner
 * advances when a Timer posts MSG_BANNER to a Handler that moves the ViewPager, and the page
 * listener moves the indicator dots and pauses the Timer while the user drags. Click handlers read
 * pa.saleman.type to choose which web page or activity to open.
 */
package com.fennofen.moneybox.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.base.util.AndroidUtil;
import com.base.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.adapter.HeaderPageAdapter;
import com.fennofen.moneybox.bean.Advertise;
import com.fennofen.moneybox.bean.Element;
import com.fennofen.moneybox.bean.Friend;
import com.fennofen.moneybox.ui.activity.FriendsCustomerListActivity;
import com.fennofen.moneybox.ui.activity.InviteFriendActivity;
import com.fennofen.moneybox.ui.activity.MenuWebViewActivity;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;
import com.fennofen.moneybox.ui.fragment.base.NetworkBaseFragment;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.widget.AsyncImageView;
import com.fennofen.moneybox.widget.ImageTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PersonalFriendFragment extends NetworkBaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private static final String TAG = "PersonalFriendFragment";

    private PullToRefreshScrollView ptrScrollView;

    private AsyncImageView aiv_daren;

    private TextView tv_friend_shangjin_name;
    private TextView tv_friend_shangjin_value;
    private TextView tv_friend_yaoqing_name;
    private RelativeLayout rl_shangjinguize;
    //本日赏金和累计赏金
    private TextView tv_friend_shangjin_benri;
    private TextView tv_friend_shangjin_leiji;
    private RelativeLayout rl_friend_tuijian;
    private LinearLayout today_profit_rl;
    private LinearLayout total_profit_rl;

    //头部广告
    private ViewPager viewpager_friend;
    private LinearLayout dotLayout;
    private Timer timer;
    private List<View> dotViewsList;
    /**
     * Index of the highlighted dot, kept in the range 0 to advertiseList.size() - 1 by the modulo
     * in onPageSelected.
     */
    private int currentItem;
    private HeaderPageAdapter headerPageAdapter;
    //轮播条
    private List<Advertise> advertiseList;

    private TextView tv_friend_value;

    /**
     * Latest profile from loadData; starts as an empty Friend so click handlers never see null
     * before the first response.
     */
    private Friend pa;

    private ForegroundColorSpan redSpan;

    private ImageView iv_friend_hongdian;

    //广告模块
    private List<Element> elementsList;
    private LinearLayout line_menu;

    /**
     * 发送的Message标志.
     */
    private static final int MSG_BANNER = 1;
    /*** 自动轮播时间 */
    private static final int BANNER_TIME = 3000;


    @Override
    protected int getSubContentLayout() {
        return R.layout.fragment_personal_friend;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These fields are created before any network callback can run, because the callbacks
        // clear, fill or read them.
        pa = new Friend();
        dotViewsList = new ArrayList<View>();
        advertiseList = new ArrayList<Advertise>();
        // One span object is reused for every text rebuild in showView.
        redSpan = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.btn_bg_color));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void findViewByIds(View parentView) {
        super.findViewByIds(parentView);
        initViews(parentView);
        // Views must be bound by initViews before the refresh starts, because the callbacks write
        // into them.
        loadRefresh();
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart(getString(R.string.friend_title));
        super.onResume();
        // Updates the red dot on every resume, since AccountManager state may have changed while
        // another screen was shown.
        refreshView();
    }

    @Override
    protected void doReload() {
        super.doReload();
        // A full reload fires all three requests, while refresh() skips the banner.
        loadData();
        getAdvertise();
        getElement();
    }

    public void initViews(View parentView) {
        ptrScrollView = (PullToRefreshScrollView) parentView.findViewById(R.id.ptrSV);
        aiv_daren = (AsyncImageView) parentView.findViewById(R.id.aiv_daren);
        tv_friend_shangjin_name = (TextView) parentView.findViewById(R.id.tv_friend_shangjin_name);
        tv_friend_shangjin_name.setOnClickListener(this);
        tv_friend_shangjin_value = (TextView) parentView.findViewById(R.id.tv_friend_shangjin_value);
        tv_friend_shangjin_value.setOnClickListener(this);
        tv_friend_shangjin_benri = (TextView) parentView.findViewById(R.id.tv_friend_shangjin_benri);
        tv_friend_shangjin_leiji = (TextView) parentView.findViewById(R.id.tv_friend_shangjin_leiji);
        //3个可点击板块
        rl_friend_tuijian = (RelativeLayout) parentView.findViewById(R.id.rl_friend_tuijian);
        today_profit_rl = (LinearLayout) parentView.findViewById(R.id.today_profit_rl);
        total_profit_rl = (LinearLayout) parentView.findViewById(R.id.total_profit_rl);
        //头部广告
        viewpager_friend = (ViewPager) parentView.findViewById(R.id.viewpager_friend);
        //红点所在控件
        iv_friend_hongdian = (ImageView) parentView.findViewById(R.id.iv_friend_hongdian);
        tv_friend_value = (TextView) parentView.findViewById(R.id.tv_friend_value);
        tv_friend_yaoqing_name = (TextView) parentView.findViewById(R.id.tv_friend_yaoqing_name);
        headerPageAdapter = new HeaderPageAdapter(getActivity());
        viewpager_friend.setAdapter(headerPageAdapter);
        dotLayout = (LinearLayout) parentView.findViewById(R.id.dotLayout);
        // Cleared so no dots are left over until getAdvertise adds one per banner page.
        dotLayout.removeAllViews();

        rl_friend_tuijian.setOnClickListener(this);
        today_profit_rl.setOnClickListener(this);
        total_profit_rl.setOnClickListener(this);
        aiv_daren.setOnClickListener(this);
        tv_friend_yaoqing_name.setOnClickListener(this);
        // Only pulling down from the top triggers a refresh.
        ptrScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ptrScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The label is set before the requests go out, so it records when the refresh
                // started, not when it ended.
                setLastUpdateLabel(refreshView);
                loadData();
                getAdvertise();
                getElement();
            }

            private void setLastUpdateLabel(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        getActivity().getString(R.string.latest_refresh_pretext) + label);
            }
        });
        //广告模块
        line_menu = (LinearLayout) parentView.findViewById(R.id.line_menu);
        //专属赏金规则
        rl_shangjinguize = (RelativeLayout) parentView.findViewById(R.id.rl_shangjinguize);
        rl_shangjinguize.setOnClickListener(this);
    }

    /*** 展示个人信息 */
    private void showView() {
        // Runs only after loadData has replaced pa with a parsed response; it reads pa.saleman and
        // pa.commissionSummary directly.
        aiv_daren.displayImage(pa.saleman.levelIcon);
        if (AccountManager.getAccountManager().userDataInfo != null) {
            // Copies the salesman type into the shared account data so other screens can read it,
            // when user data exists.
            AccountManager.getAccountManager().userDataInfo.cfpType = pa.saleman.type;
        }

        // The commission values pass through Double.valueOf before StringUtil.doubleFormat, so
        // each must hold a valid number.
        tv_friend_shangjin_value.setText(StringUtil.doubleFormat(Double.valueOf(pa.commissionSummary.monthCommission)));
        //自动转换格式
        tv_friend_shangjin_benri.setText(StringUtil.doubleFormat(Double.valueOf(pa.commissionSummary.dayCommission)));
        tv_friend_shangjin_leiji.setText(StringUtil.doubleFormat(Double.valueOf(pa.commissionSummary.totalCommission)));
        String strValue = String.format(getString(R.string.yigouren), Integer.valueOf(pa.recommendCustomers));
        SpannableStringBuilder style = new SpannableStringBuilder(strValue);
        // The colour span ends at length - 1, so every character except the last is coloured; for
        // a 4-character string, characters 0 to 2 turn red.
        style.setSpan(redSpan, 0, strValue.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_friend_value.setText(style);
        // Called here as well as in onResume so the red dot reflects account state as soon as the
        // profile arrives.
        refreshView();
    }

    /**
     * 处理界面红点显示
     */

    public void refreshView() {
        // The null check lets outside callers use this public method before initViews has bound
        // the view. The dot shows only when the user is logged in, userDiscovery exists and
        // newFriends is above zero; every other case hides it.
        if (iv_friend_hongdian != null) {
            if (AccountManager.getAccountManager().isLogin) {
                if (AccountManager.getAccountManager().userDiscovery == null) {
                    iv_friend_hongdian.setVisibility(View.GONE);
                } else {
                    if (AccountManager.getAccountManager().userDiscovery.newFriends > 0) {
                        iv_friend_hongdian.setVisibility(View.VISIBLE);
                    } else {
                        iv_friend_hongdian.setVisibility(View.GONE);
                    }
                }
            } else {
                iv_friend_hongdian.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取广告版块
     */
    private void getElement() {
        VolleyCallback callBack = new VolleyCallback() {

            @Override
            public void onResponse(JSONObject response) {

                // The element list is stored as a field but is read again only in this callback.
                elementsList = JSON.parseArray(response.getString("list"), Element.class);

                if (null == elementsList || elementsList.isEmpty()) {
                    // An empty or missing list returns before removeAllViews, so the previous menu
                    // row stays on screen.
                    return;
                }

                line_menu.removeAllViews();

                // Width 0 with weight 1 splits the row evenly, so four elements each take a
                // quarter. One params object is shared by all the children.
                LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT);
                llLp.weight = 1;

                for (int i = 0; i < elementsList.size(); i++) {
                    Element element = elementsList.get(i);
                    final ImageTextView iv = new ImageTextView(getActivity());
                    iv.setLayoutParams(llLp);
                    iv.setData(element);
                    line_menu.addView(iv);
                }


            }

            @Override
            public void onError(int status, String message) {
            }
        };
        Map<String, String> params2 = new HashMap<String, String>();
        params2.put("page", "discovery");
        params2.put("location", " activity_menu ");
        VolleyHelper.getDefault().addRequestQueue(Server.getElement(), callBack, params2);
    }

    /**
     * 获取Friend界面个人信息
     */
    private void loadData() {
        // The callback replaces pa as a whole, then shows the content, fills the views and stops
        // the pull-to-refresh spinner, in that order.
        VolleyCallback callBack = new VolleyCallback() {

            @Override
            public void onResponse(JSONObject response) {
                pa = JSON.parseObject(response.getJSONObject("result").toString(),
                        Friend.class);
                showContent();
                showView();
                // Must run on both success and error, or the pull-to-refresh header stays in its
                // loading state.
                ptrScrollView.onRefreshComplete();
            }

            @Override
            public void onError(int status, String message) {
                showContent();
                ptrScrollView.onRefreshComplete();
                // The spinner is stopped and the content restored before the base class handles
                // the error.
                haveError(status, message);
            }
        };
        VolleyHelper.getDefault().addRequestQueue(Server.getFriend(), callBack);
    }

    /**
     * Reloads the profile and menu elements but leaves the banner and its timer as they are.
     */
    public void refresh() {
        loadData();
        getElement();
    }

    @Override
    public void onClick(View v) {
        // Each branch opens a web page or an activity. Most branches need pa.saleman, and they do
        // nothing unless saleman.type is 1 (the Low URL) or 2 (the Pro URL).
        switch (v.getId()) {
            case R.id.total_profit_rl:
                if (pa != null && pa.saleman != null) {
                    if (pa.saleman.type == 1) {
                        startMenuWebView(Server.myTotalRewardLow());
                    } else if (pa.saleman.type == 2) {
                        startMenuWebView(Server.myTotalRewardPro());
                    }
                }

                break;
            // The name, value and today panels all open the same current-reward page.
            case R.id.tv_friend_shangjin_name:
                if (pa != null && pa.saleman != null) {
                    if (pa.saleman.type == 1) {
                        startMenuWebView(Server.myCurrentRewardLow());
                    } else if (pa.saleman.type == 2) {
                        startMenuWebView(Server.myCurrentRewardPro());
                    }
                }
                break;
            case R.id.tv_friend_shangjin_value:
                if (pa != null && pa.saleman != null) {
                    if (pa.saleman.type == 1) {
                        startMenuWebView(Server.myCurrentRewardLow());
                    } else if (pa.saleman.type == 2) {
                        startMenuWebView(Server.myCurrentRewardPro());
                    }
                }
                break;
            case R.id.aiv_daren:
                // Opens without checking the salesman type, using the plain web view rather than
                // the menu web view.
                startWebView(Server.myRewardLevel());
                break;
            case R.id.today_profit_rl:
                if (pa != null && pa.saleman != null) {
                    if (pa.saleman.type == 1) {
                        startMenuWebView(Server.myCurrentRewardLow());
                    } else if (pa.saleman.type == 2) {
                        startMenuWebView(Server.myCurrentRewardPro());
                    }
                }
                break;
            case R.id.tv_friend_yaoqing_name:
                Intent intent1 = new Intent(getActivity(), InviteFriendActivity.class);
                startActivity(intent1);
                break;
            // Type 1 opens a web page of recommendations, and type 2 opens a native customer list
            // activity.
            case R.id.rl_friend_tuijian:
                if (pa != null && pa.saleman != null) {
                    if (pa.saleman.type == 1) {
                        startWebView(Server.myRecommends());
                    } else if (pa.saleman.type == 2) {
                        Intent intent = new Intent(getActivity(), FriendsCustomerListActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.rl_shangjinguize:
                if (AccountManager.getAccountManager().userDataInfo != null) {
                    // The user's level is appended to the URL as a level parameter; nothing opens
                    // while userDataInfo is null.
                    startMenuWebView(Server.inviteFriend() + "&level=" + AccountManager.getAccountManager().userDataInfo.cfpLevel);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the URL in MyWebViewActivity with a title bar and pull-to-refresh turned off; the
     * bundle keys must match what that activity reads.
     */
    private void startWebView(String url) {
        Intent intent = new Intent(getActivity(), MyWebViewActivity.class);
        Bundle b = new Bundle();
        b.putString("webUrl", url);
        b.putBoolean("have_title", true);
        b.putBoolean("pullToRefresh", false);
        intent.putExtras(b);
        getActivity().startActivity(intent);
    }

    /**
     * Same extras as startWebView, but it opens MenuWebViewActivity.
     */
    private void startMenuWebView(String url) {
        Intent intent = new Intent(getActivity(), MenuWebViewActivity.class);
        Bundle b = new Bundle();
        b.putString("webUrl", url);
        b.putBoolean("have_title", true);
        b.putBoolean("pullToRefresh", false);
        intent.putExtras(b);
        getActivity().startActivity(intent);
    }

    /**
     * 获取广告
     */
    public void getAdvertise() {
        // Parses the array under result.app_cfp_home_page. The same key is sent as the
        // pageIndexList request parameter.
        VolleyCallback callBack = new VolleyCallback() {

            @Override
            public void onResponse(JSONObject response) {
                advertiseList = JSON.parseArray(response.getJSONObject("result")
                        .getString("app_cfp_home_page"), Advertise.class);
                if (advertiseList == null || advertiseList.isEmpty()) {
                    // An empty response returns before anything is cleared, so the old banner,
                    // dots and timer keep running.
                    return;
                }

                // Dots and their list are cleared together, so dot indexes keep matching banner
                // positions.
                dotLayout.removeAllViews();
                dotViewsList.clear();
                headerPageAdapter.setData(advertiseList);
                headerPageAdapter.notifyDataSetChanged();
                // With more than one ad, the page listener is attached, one 8dp dot with 4dp side
                // margins is added per ad and auto-play starts. With a single ad, the timer stops
                // and the listener is removed, so onPageSelected never reads the empty dot list.
                if (advertiseList.size() > 1) {
                    viewpager_friend.setOnPageChangeListener(PersonalFriendFragment.this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            AndroidUtil.dip2px(getActivity(), 8), AndroidUtil.dip2px(getActivity(), 8));
                    params.leftMargin = AndroidUtil.dip2px(getActivity(), 4);
                    params.rightMargin = AndroidUtil.dip2px(getActivity(), 4);

                    for (int i = 0; i < advertiseList.size(); i++) {
                        ImageView dotView = new ImageView(getActivity());
                        dotView.setBackgroundResource(R.drawable.yuandian_bantou);
                        dotLayout.addView(dotView, params);
                        dotViewsList.add(dotView);
                    }
                    // startTimer does nothing if a timer already runs, so repeated refreshes do
                    // not stack timers.
                    startTimer();
                    // The immediate message advances the banner once at once; the timer's first
                    // tick comes BANNER_TIME later.
                    mHandler.sendEmptyMessage(MSG_BANNER);
                } else {
                    endTimer();
                    viewpager_friend.setOnPageChangeListener(null);
                }
            }

            @Override
            public void onError(int status, String message) {
            }
        };

        HashMap<String, String> pramas = new HashMap<String, String>();
        pramas.put("pageIndexList", "app_cfp_home_page");
        VolleyHelper.getDefault().addRequestQueue(Server.getAdvertise(), callBack, pramas);
    }

    /*****
     * 开始计时
     */
    private void startTimer() {
        // The timer is created only when none exists. It is a daemon Timer that first fires after
        // BANNER_TIME (3000 ms) and then every 3000 ms on its own thread. It posts to mHandler
        // instead of touching the ViewPager directly, because views must change on the handler's
        // thread.
        if (timer == null) {
            timer = new Timer(true);
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    mHandler.sendEmptyMessage(MSG_BANNER);
                }
            }, BANNER_TIME, BANNER_TIME);
        }
    }

    /**
     * Cancelling and nulling the timer lets a later startTimer create a fresh one, since a
     * cancelled Timer cannot be scheduled again.
     */
    private void endTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 当页面被选中时滑动tips.
     */
    @Override
    public void onPageSelected(int position) {
        // The guard skips the reset when currentItem is outside the current dot list, for example
        // after a refresh returns fewer ads.
        if (currentItem < dotViewsList.size()) {
            // 恢复上一个圆点的背景
            dotViewsList.get(currentItem).setBackgroundResource(R.drawable.yuandian_bantou);
        }
        // Maps the pager position back to a dot. With 3 ads, position 10002 gives 10002 % 3 = 0,
        // so the first dot turns white and currentItem becomes 0.
        dotViewsList.get(position % advertiseList.size()).setBackgroundResource(R.drawable.yuandian_whit);
        currentItem = (position % advertiseList.size());
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * 当页面被拖动或自动切换时,控制是否关闭自动滚动.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {
        // Dragging stops auto-play and idle restarts it. The settling state is ignored, so a swipe
        // resumes the timer only once the page has come to rest.
        switch (arg0) {
            case ViewPager.SCROLL_STATE_IDLE:
                startTimer();
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                endTimer();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        // Ends the analytics page started in onResume with the same title string.
        MobclickAgent.onPageEnd(getString(R.string.friend_title));
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops the timer so it no longer posts banner messages after the fragment is destroyed.
        endTimer();
        super.onDestroy();
    }

    /**
     * 自动轮播.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is created without a Looper argument, so it runs on the thread that
            // constructs the fragment. From item 0 it jumps to item 10000, and otherwise it moves
            // one item forward; onPageSelected maps either position to a dot with a modulo.
            switch (msg.what) {
                case MSG_BANNER:
                    if (viewpager_friend.getCurrentItem() == 0)
                        viewpager_friend.setCurrentItem(10000);
                    else
                        viewpager_friend.setCurrentItem(viewpager_friend.getCurrentItem() + 1);
                    break;
            }
        }
    };
}
