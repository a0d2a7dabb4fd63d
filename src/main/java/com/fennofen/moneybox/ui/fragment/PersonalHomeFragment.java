/*
 * Builds a home screen: a pull-to-refresh product list whose header holds an advertisement
 * carousel with dot indicators, a profit or statistics panel and one featured product, under a
 * title bar that fades in as the list scrolls. Four requests (advertisements, statistics,
 * products, sign-in status) are fired together from doReload, the pull-to-refresh listener and
 * refresh(), and each callback writes straight into the views built by initView and buildHeadView.
 * One Handler serializes UI work: a Timer posts REFRESH_ANIMATION to advance the carousel and
 * pulse the sign-in icon, and message 5 ticks the product countdowns. The timer starts once
 * advertisements arrive, pauses while the carousel is dragged and ends in onDestroy; refreshView
 * switches the logged-in and logged-out layouts on every resume.
 */
package com.fennofen.moneybox.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.AndroidUtil;
import com.base.util.StringUtil;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.adapter.HeaderPageAdapter;
import com.fennofen.moneybox.adapter.ProductAdapter;
import com.fennofen.moneybox.bean.Advertise;
import com.fennofen.moneybox.bean.ProductEntity;
import com.fennofen.moneybox.ui.activity.MyMessageActivity;
import com.fennofen.moneybox.ui.dummy.AccountActivity;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;
import com.fennofen.moneybox.ui.fragment.base.NetworkBaseFragment;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.util.DateUtil;
import com.fennofen.moneybox.widget.AsyncImageView;
import com.fennofen.moneybox.widget.HomeFooterView;
import com.fennofen.moneybox.widget.ProductView;
import com.fennofen.moneybox.widget.QianDaoDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class PersonalHomeFragment extends NetworkBaseFragment implements View.OnClickListener,
        AbsListView.OnScrollListener {
    /**
     * Message code for the carousel tick; getAdvertise also sends the literal 1, which lands in
     * the same case.
     */
    private static final int REFRESH_ANIMATION = 1;
    private QianDaoDialog qianDaoDialog;
    private RelativeLayout title_home;
    private RelativeLayout total_profit_rl;
    private RelativeLayout today_profit_rl;
    private ProductAdapter productAdapter;
    private ViewPager headerViewPager;
    private HeaderPageAdapter headerPageAdapter;
    private LinearLayout dotLayout;
    private PullToRefreshListView listView;
    private Timer timer;
    private List<View> dotViewsList;
    private List<Advertise> advertiseList;
    private List<Advertise> hongbaoList;
    /**
     * Index of the dot currently drawn as selected, kept in 0..advertiseList.size()-1 by
     * onPageSelected so the old dot can be reset before the new one is lit.
     */
    private int currentItem;
    private View headView;
    private Animation cycleAnim;
    private SwingBottomInAnimationAdapter swingBottomInAnimationAdapter;

    private ImageView iv_qiandao;


    /**
     * Sign-in state for today as last reported by the server; while false, every carousel tick
     * replays the sign-in icon animation.
     */
    private boolean isQianDao;
    private HomeFooterView footerView;
    /**
     * Image and link of the first entry of the second advertisement group; both are reset to empty
     * strings when that group is absent, and refreshView and onClick treat empty as "show
     * nothing".
     */
    private String xuanfuImageUrl;
    private String xuanfuLinkUrl;

    private ImageView iv_msg_more;
    private TextView tv_msg_num;
    /**
     * Carousel height read on each scroll callback; it is the distance over which the title bar
     * goes from fully clear to fully opaque.
     */
    private int headerHeight;
    private TextView today_profit_tv;
    private TextView total_profit_tv;

    private AsyncImageView xinshouhongbao;
    private LinearLayout shouyi;

    private LinearLayout line_shuju;

    private TextView tv_zhucerenshu_value;
    private TextView tv_chenjiaoe_value;
    private View view_xian;

    private ProductView product_view;

    /**
     * After a product response this holds every product except the first, which goes to
     * product_view, so its indexes match the adapter's data positions used by message 5.
     */
    private List<ProductEntity> productList;
    /**
     * Runs on the thread that created the fragment, so TimerTask ticks posted from the timer
     * thread touch views only here.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_ANIMATION:
                    // At page 0 the pager jumps to item 10000, otherwise it advances one page;
                    // onPageSelected reduces any page number modulo the advertisement count, so
                    // with 3 ads page 10000 lights dot 1.
                    if (headerViewPager.getCurrentItem() == 0) {
                        headerViewPager.setCurrentItem(10000);
                    } else {
                        headerViewPager.setCurrentItem(headerViewPager
                                .getCurrentItem() + 1);
                    }
                    if (!isQianDao) {//判断是否已经签到 没有执行闪动动画
                        iv_qiandao.startAnimation(cycleAnim); //闪动动画
                    }
                    break;
                // The handler is passed to ProductAdapter; on each message 5 every position in the
                // adapter's set loses 1000 from its countdown, so one message per second counts
                // down in real time.
                case 5:
                    if (productAdapter != null) {
                        Set<Integer> positionSet = productAdapter.getPositonSet();
                        // Returning here ends handling for this message; nothing is ticked when no
                        // position is tracked.
                        if (null == positionSet || positionSet.isEmpty()) {
                            return;
                        }
                        int visiblePosition = listView.getRefreshableView().getFirstVisiblePosition();
                        for (Integer position : positionSet) {
                            // Positions beyond the current list are skipped, since the list can be
                            // replaced by a new response between ticks.
                            if (productList.size() > position) {
                                productList.get(position).countdown = productList.get(position).countdown - 1000;
                                // A countdown is clamped at 0 and that row's text is then left as
                                // it was; for example 600 becomes -400, is stored as 0 and is not
                                // redrawn.
                                if (productList.get(position).countdown < 0) {
                                    productList.get(position).countdown = 0;
                                    continue;
                                }

                                // getChildAt counts only on-screen rows, so the data position is
                                // made relative to the first visible position and shifted by one;
                                // with position 3 and first visible 2 this reads child 2, and rows
                                // scrolled off screen give null and are skipped.
                                View view = listView.getRefreshableView().getChildAt(position - visiblePosition + 1);
                                if (null != view) {
                                    TextView daojishi_two = (TextView) view.findViewById(R.id.daojishi);
                                    // A recycled row may lack the countdown view, and formatting
                                    // needs a context, so a detached fragment skips the update.
                                    if (daojishi_two == null || getActivity() == null) {
                                        continue;
                                    }
                                    daojishi_two.setText(DateUtil.formatTime(Long.valueOf(productList.get(position).countdown), getActivity()));
                                }

                            }
                        }
                    }
                    break;
            }
        }

    };

    @Override
    protected int getSubContentLayout() {
        return R.layout.fragment_personal_home;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        dotViewsList = new ArrayList<>();
        advertiseList = new ArrayList<>();
        productList = new ArrayList<>();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void findViewByIds(View parent) {
        super.findViewByIds(parent);
        initView(parent);
        loadRefresh();
    }


    @Override
    public void onResume() {
        refreshView();
        MobclickAgent.onPageStart(getString(R.string.shouye));
        super.onResume();

    }

    @Override
    protected void doReload() {
        super.doReload();
        getAdvertise();
        getShuju();
        getProduct();
        footerView.refresh();
        isQianDao();
    }

    /**
     * buildHeadView must run before the pager adapter is set and before the header is added to the
     * list, because both use views it creates.
     */
    private void initView(View rootView) {

        title_home = (RelativeLayout) rootView.findViewById(R.id.title_home);
        tv_msg_num = (TextView) rootView.findViewById(R.id.tv_msg_num);
        view_xian = rootView.findViewById(R.id.view_xian);

        iv_qiandao = (ImageView) rootView.findViewById(R.id.iv_qiandao);
        iv_msg_more = (ImageView) rootView.findViewById(R.id.iv_msg_more);

        iv_qiandao.setOnClickListener(this);
        iv_msg_more.setOnClickListener(this);
        // mutate() gives this view its own copy of the background drawable, so the alpha changes
        // made here and in onScroll do not leak to other views sharing the resource; the bar
        // starts fully transparent over the carousel.
        title_home.getBackground().mutate().setAlpha(0);
        buildHeadView();
        headerPageAdapter = new HeaderPageAdapter(getActivity());
        headerViewPager.setAdapter(headerPageAdapter);


        listView = (PullToRefreshListView) rootView.findViewById(R.id.activity_googlecards_listview);
        // Only pull-down refresh is enabled; there is no loading of further pages at the bottom.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                setLastUpdateLabel(refreshView);
                getAdvertise();
                getShuju();
                getProduct();
                isQianDao();
                footerView.refresh();
            }

            private void setLastUpdateLabel(PullToRefreshBase<ListView> refreshView) {

                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        getActivity().getString(R.string.latest_refresh_pretext) + label);
            }
        });
        // The adapter receives mHandler and the tag "daojishi_one", the same tag later passed to
        // DateUtil.endTimer when the list is emptied or the fragment is destroyed.
        productAdapter = new ProductAdapter(getActivity(), mHandler, "daojishi_one");

        // The list shows products through this animation wrapper, which takes two 200 ms timing
        // values and must be bound to the inner ListView before use.
        swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
                productAdapter, 200L, 200L);
        swingBottomInAnimationAdapter.setAbsListView(listView
                .getRefreshableView());


        // The header is added before the adapter is set, then the footer after; rows therefore
        // start after the header in list positions.
        listView.getRefreshableView().addHeaderView(headView);

        listView.setAdapter(swingBottomInAnimationAdapter);

        xinshouhongbao = (AsyncImageView) rootView.findViewById(R.id.qiu);

        footerView = new HomeFooterView(getActivity());

        listView.getRefreshableView().addFooterView(footerView);
        listView.getRefreshableView().setOnScrollListener(this);

        cycleAnim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.qian_dao);

    }

    private void buildHeadView() {

        // Inflated with a null parent, so the root's layout params come from the ListView when it
        // is added as a header.
        headView = LayoutInflater.from(getActivity()).inflate(
                R.layout.list_header, null);

        shouyi = (LinearLayout) headView.findViewById(R.id.line_shouyi);

        today_profit_tv = (TextView) headView.findViewById(R.id.today_profit_tv);
        total_profit_tv = (TextView) headView.findViewById(R.id.total_profit_tv);
        total_profit_rl = (RelativeLayout) headView.findViewById(R.id.total_profit_rl);
        today_profit_rl = (RelativeLayout) headView.findViewById(R.id.today_profit_rl);

        line_shuju = (LinearLayout) headView.findViewById(R.id.line_shuju);
        tv_zhucerenshu_value = (TextView) headView.findViewById(R.id.tv_zhucerenshu_value);
        tv_chenjiaoe_value = (TextView) headView.findViewById(R.id.tv_chenjiaoe_value);
        total_profit_rl.setOnClickListener(this);
        today_profit_rl.setOnClickListener(this);
        line_shuju.setOnClickListener(this);


        dotLayout = (LinearLayout) headView.findViewById(R.id.dotLayout);
        // Dots are built only from advertisement data in getAdvertise; clearing here prevents any
        // dots from the layout file from showing.
        dotLayout.removeAllViews();
        headerViewPager = (ViewPager) headView.findViewById(R.id.viewpager);

        headerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Without advertisements the modulo below would divide by zero, so the listener
                // ignores page changes until data has arrived.
                if (advertiseList == null || advertiseList.isEmpty()) {
                    return;
                }
                // The bound check protects against a stale index after dotViewsList was rebuilt
                // with fewer dots.
                if (currentItem < dotViewsList.size()) {
                    dotViewsList.get(currentItem).setBackgroundResource(R.drawable.yuandian_bantou);
                }

                dotViewsList.get(position % advertiseList.size()).setBackgroundResource(R.drawable.yuandian_whit);
                currentItem = position % advertiseList.size();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging stops the automatic advance so it does not fight the user; returning to
                // idle restarts it, and startTimer ignores the call if a timer already exists.
                switch (state) {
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
        });

        product_view = (ProductView) headView.findViewById(R.id.product_view);


    }

    public void getAdvertise() {

        VolleyCallback callback = new VolleyCallback() {
            @Override
            public void onResponse(JSONObject data) {
                // The response carries two advertisement groups under result: app_home_page feeds
                // the carousel, and only the first entry of app_novice_redpacket is kept for the
                // floating image.
                advertiseList = JSON.parseArray(data.getJSONObject("result").getString("app_home_page"), Advertise.class);

                JSONArray strjson = data.getJSONObject("result").getJSONArray("app_novice_redpacket");
                if (strjson != null && !strjson.isEmpty()) {
                    hongbaoList = JSON.parseArray(strjson.toString(), Advertise.class);
                    if (!(hongbaoList == null || hongbaoList.isEmpty())) {
                        xuanfuImageUrl = hongbaoList.get(0).imgUrl;
                        xuanfuLinkUrl = hongbaoList.get(0).linkUrl;
                    } else {
                        xuanfuImageUrl = "";
                        xuanfuLinkUrl = "";
                    }
                } else {
                    xuanfuImageUrl = "";
                    xuanfuLinkUrl = "";
                }
                // An empty carousel returns before startTimer, so the timer is never started and
                // the first tick is never sent for that response.
                if (advertiseList == null || advertiseList.isEmpty()) {

                    return;
                } else {
                    // Dots and the list are rebuilt from scratch on every response, one 8dp dot
                    // with 4dp side margins per advertisement, so their count always matches the
                    // adapter data.
                    dotLayout.removeAllViews();
                    dotViewsList.clear();

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            AndroidUtil.dip2px(getActivity(), 8f),
                            AndroidUtil.dip2px(getActivity(), 8f)
                    );
                    params.leftMargin = AndroidUtil.dip2px(getActivity(), 4);
                    params.rightMargin = AndroidUtil.dip2px(getActivity(), 4);
                    for (int i = 0; i < advertiseList.size(); i++) {
                        ImageView dotView = new ImageView(getActivity());
                        dotView.setBackgroundResource(R.drawable.yuandian_bantou);
                        dotLayout.addView(dotView, params);
                        dotViewsList.add(dotView);
                    }
                    headerPageAdapter.setData(advertiseList);
                    headerPageAdapter.notifyDataSetChanged();


                }

                // The first tick is sent at once rather than waiting 3 seconds, which moves the
                // pager off page 0 to 10000 immediately.
                startTimer();
                mHandler.sendEmptyMessage(1);

            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("pageIndexList", "app_home_page,app_novice_redpacket");
        VolleyHelper.getDefault().addRequestQueue(Server.getAdvertise(), callback, params);

    }

    public void getShuju() {

        VolleyCallback callback = new VolleyCallback() {
            @Override
            public void onResponse(JSONObject data) {

                // Values are read as doubles and formatted with grouping and no decimals; the
                // invest amount is divided by 10000 first, so 25,000,000 is shown as 2,500.
                JSONObject result = data.getJSONObject("result");
                double renshu = result.getDouble("registerCount");
                double jine = result.getDouble("totalInvestAmount");
                tv_zhucerenshu_value.setText(StringUtil.formatNum(renshu, "###,##0"));
                tv_chenjiaoe_value.setText(StringUtil.formatNum(jine / 10000, "###,##0"));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        };
        VolleyHelper.getDefault().addRequestQueue(Server.getShuju(), callback);
    }

    /**
     * The progress view shown here is cleared by showContent in both the success and error
     * callbacks.
     */
    public void qianDao() {
        showProgress();
        VolleyCallback callback = new VolleyCallback() {
            @Override
            public void onResponse(JSONObject data) {
                showContent();
                JSONObject result = data.getJSONObject("result");
                int points = result.getInteger("points");
                int signDays = result.getInteger("signDays");
                boolean isSign = result.getBoolean("isSign");

                qianDaoDialog = QianDaoDialog.createDialog(getActivity());
                qianDaoDialog.show();
                // The dialog is given the sign-in flag held before this response, and the flag
                // from the response is stored only afterwards.
                qianDaoDialog.setData(signDays, points, isQianDao);
                isQianDao = isSign;

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                showContent();
                // Error code 999 from the sign-in request opens the account screen.
                if (errorCode == 999) {
                    getActivity().startActivity(new Intent(getActivity(), AccountActivity.class));
                }
            }
        };
        VolleyHelper.getDefault().addRequestQueue(Server.qianDao(), callback);
    }

    /**
     * Only updates the flag used by the carousel tick; no view changes on success.
     */
    public void isQianDao() {
        VolleyCallback callback = new VolleyCallback() {
            @Override
            public void onResponse(JSONObject data) {
                JSONObject result = data.getJSONObject("result");
                isQianDao = result.getBoolean("isSign");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                showContent();
            }
        };
        VolleyHelper.getDefault().addRequestQueue(Server.isQianDao(), callback);
    }

    public void getProduct() {

        VolleyCallback callback = new VolleyCallback() {
            private int containsNewer = -1;

            @Override
            public void onResponse(JSONObject data) {
                showContent();
                listView.onRefreshComplete();
                // The whole list is replaced by the parsed response; a missing list leaves
                // productList null, which the else branch hands to the adapter as is.
                productList = JSON.parseArray(data.getString("list"), ProductEntity.class);
                if (null != productList && !productList.isEmpty()) {
                    int i = 0;
                    // Each product's countdown is derived from its endTime and the server time
                    // held by VolleyHelper, so ticking starts from server time rather than the
                    // device clock.
                    for (ProductEntity productEntity : productList) {
                        productList.get(i).countdown = DateUtil.dataCompare(productEntity.endTime, VolleyHelper.getDefault().serverTime);
                        i++;
                    }

                    product_view.setVisibility(View.VISIBLE);
                    // the first product is shown in the header, the rest in the list
                    product_view.setData(productList.get(0), productList.size());
                    // The header product receives the full count before removal; with 4 products
                    // it gets the first and a count of 4, and the list keeps the other 3.
                    productList.remove(0);
                    // If only one product came back, nothing remains to tick, so the countdown
                    // timer for this tag is ended.
                    if (productList.isEmpty()) {
                        DateUtil.endTimer("daojishi_one");
                    }
                    // The wrapper is set again before new data is passed in, on both branches.
                    listView.setAdapter(swingBottomInAnimationAdapter);
                    productAdapter.setData(productList);
                    productAdapter.notifyDataSetChanged();

                } else {
                    listView.setAdapter(swingBottomInAnimationAdapter);
                    productAdapter.setData(productList);
                    productAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                showContent();
                listView.onRefreshComplete();
                haveError(errorCode, errorMessage);
            }
        };
        VolleyHelper.getDefault().addRequestQueue(Server.getHomeProduct(), callback);

    }

    public void refreshView() {
        // onResume can run before initView has created these views; in that case nothing is
        // changed.
        if (shouyi == null || xinshouhongbao == null || footerView == null) {
            return;
        }
        // Logged in shows the profit panel and hides the statistics panel; logged out does the
        // opposite and always shows the built-in floating image with a click handler.
        if (AccountManager.getAccountManager().isLogin) {
            shouyi.setVisibility(View.VISIBLE);
            line_shuju.setVisibility(View.GONE);
            if (AccountManager.getAccountManager().unreadMsgNumInfo != null) {
                today_profit_tv.setText("+" + StringUtil.doubleFormat(AccountManager.getAccountManager().unreadMsgNumInfo.currentDayProfit));
                total_profit_tv.setText(StringUtil.doubleFormat(AccountManager.getAccountManager().unreadMsgNumInfo.sumProfit));
            }
            // For a logged-in user the built-in image wins when userInvestTipStatus is true;
            // otherwise the server image is shown, and with no server image the icon is cleared
            // and made unclickable. When userHongBao is null the icon keeps whatever it showed
            // before.
            if (AccountManager.getAccountManager().userHongBao != null) {
                if (AccountManager.getAccountManager().userHongBao.userInvestTipStatus) {
                    xinshouhongbao.setOnClickListener(this);
                    xinshouhongbao.setImageResource(R.drawable.xianshouhongbao);
                } else {
                    if (StringUtil.isEmpty(xuanfuImageUrl)) {
                        xinshouhongbao.setImageDrawable(null);
                        xinshouhongbao.setOnClickListener(null);
                    } else {
                        xinshouhongbao.setOnClickListener(this);
                        xinshouhongbao.displayImage(xuanfuImageUrl);
                    }

                }
            }

            // The unread badge shows only when a message total above zero is known.
            if (AccountManager.getAccountManager().unreadMsgNumInfo != null && AccountManager.getAccountManager().unreadMsgNumInfo.total > 0) {
                tv_msg_num.setVisibility(View.VISIBLE);
            } else {
                tv_msg_num.setVisibility(View.INVISIBLE);
            }

        } else {
            shouyi.setVisibility(View.GONE);
            xinshouhongbao.setOnClickListener(this);
            xinshouhongbao.setImageResource(R.drawable.xianshouhongbao);
            line_shuju.setVisibility(View.VISIBLE);
            tv_msg_num.setVisibility(View.INVISIBLE);
        }

        footerView.refresh();

    }

    private void startTimer() {
        // At most one timer exists; it is a daemon timer whose task first fires after 3 s and then
        // every 3 s, and it only posts a message so the page change happens on the handler's
        // thread.
        if (timer == null) {
            timer = new Timer(true);
            timer.schedule(new TimerTask() {

                @Override
                public void run() {

                    mHandler.sendEmptyMessage(REFRESH_ANIMATION);
                }
            }, 3000, 3000);
        }
    }

    private void endTimer() {
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and the next
            // startTimer builds a new one.
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Same requests as doReload and the pull listener, without touching the footer.
     */
    public void refresh() {
        getAdvertise();
        getShuju();
        getProduct();
        isQianDao();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(getString(R.string.shouye));
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        endTimer();
        DateUtil.endTimer("daojishi_one");
    }

    @Override
    public void onClick(View v) {
        // Every web-view destination shares one intent and bundle with a title shown and
        // pull-to-refresh disabled; each case only adds webUrl.
        Intent intent = new Intent(getActivity(), MyWebViewActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("have_title", true);
        b.putBoolean("pullToRefresh", false);
        switch (v.getId()) {
            case R.id.total_profit_rl: {
                MobclickAgent.onEvent(getActivity(), "home_total_earning");
                b.putString("webUrl", Server.totalProfit());
                intent.putExtras(b);
                startActivity(intent);
            }
            break;
            case R.id.today_profit_rl: {
                MobclickAgent.onEvent(getActivity(), "home_today_earning");
                b.putString("webUrl", Server.todayProfit());
                intent.putExtras(b);
                startActivity(intent);
            }
            break;
            case R.id.iv_qiandao: {
                // Signing in requires a login; otherwise the account screen opens instead of
                // sending the request.
                if (AccountManager.getAccountManager().isLogin) {
                    qianDao();
                } else {
                    Intent intent1 = new Intent(getActivity(), AccountActivity.class);
                    startActivity(intent1);
                }
            }
            break;
            case R.id.iv_msg_more:
                if (AccountManager.getAccountManager().isLogin) {
                    Intent intent1 = new Intent(getActivity(), MyMessageActivity.class);
                    startActivity(intent1);

                } else {
                    Intent intent1 = new Intent(getActivity(), AccountActivity.class);
                    startActivity(intent1);

                }

                break;
            case R.id.qiu: {
                // URL choice: logged out, or logged in with userInvestTipStatus true, opens the
                // Server.XinShou page; any other logged-in state uses the server link, and an
                // empty link leaves url null so nothing opens.
                String url = null;
                if (AccountManager.getAccountManager().isLogin) {
                    if (AccountManager.getAccountManager().userHongBao != null && AccountManager.getAccountManager().userHongBao.userInvestTipStatus) {
                        url = Server.XinShou();
                    } else {
                        if (!StringUtil.isEmpty(xuanfuLinkUrl)) {
                            url = xuanfuLinkUrl;
                        }
                    }
                } else {
                    url = Server.XinShou();
                }

                if (!StringUtil.isEmpty(url)) {
                    MobclickAgent.onEvent(getActivity(), "home_new_icon");
                    b.putString("webUrl", url);
                    b.putBoolean("have_title", true);
                    b.putBoolean("pullToRefresh", false);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }
            break;
            case R.id.line_shuju: {
                b.putString("webUrl", Server.shuJU());
                intent.putExtras(b);
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The fade is computed only while the header is the first visible item; once it scrolls
        // away the bar is held opaque, and the else branch handles negative values.
        if (firstVisibleItem == 0) {
            if (headerViewPager != null) {
                //headView 渐变要注意的事情很多 自己算要把每个参数算清楚才可以
                int top = -headView.getTop();
                headerHeight = headerViewPager.getHeight();

                // Distances outside 0..headerHeight are ignored, so the bar keeps its last alpha
                // during overscroll or before the header fully leaves.
                if (top > headerHeight || !(top >= 0)) {
                    return;
                }
                // Alpha scales linearly with the distance: with a 400 px carousel, 240 px gives
                // 0.6 and alpha 153 with the normal icons, while 300 px gives 0.75, alpha 191, the
                // white icons and the divider line.
                float slideDistance = (float) top / headerHeight;

                title_home.getBackground().mutate()
                        .setAlpha((int) (255 * slideDistance));
                if (slideDistance > 0.6) {
                    view_xian.setVisibility(View.VISIBLE);
                    iv_qiandao.setImageResource(R.drawable.icon_qiandao_bai);
                    iv_msg_more.setImageResource(R.drawable.message_icon_bai);

                } else {
                    view_xian.setVisibility(View.GONE);
                    iv_msg_more.setImageResource(R.drawable.message_icon_no);
                    iv_qiandao.setImageResource(R.drawable.icon_qiandao);
                }
                title_home.invalidate();
            }
        } else if (firstVisibleItem > 0) {
            title_home.getBackground().mutate().setAlpha(255);
        } else {
            title_home.getBackground().mutate().setAlpha(0);
        }
    }

}
