/*
 * Lists the user's withdrawal records in a pull-to-refresh list under a header showing the
 * "outingAmount" total. Pull-down fetches the summary and restarts paging at page 1, pull-up
 * fetches the next page, and reloads fetch the summary and the current page. Each page response
 * adds its records and uses the server's counts to decide whether pull-up stays enabled. The
 * pageInfo object is shared state: requests read its index, and successful responses advance it.
 */
package com.fennofen.moneybox.ui.dummy;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.adapter.WithdrawNotesAdatper;
import com.fennofen.moneybox.bean.PageInfo;
import com.fennofen.moneybox.bean.WithdrawNotes;
import com.fennofen.moneybox.event.BindEvent;
import com.fennofen.moneybox.ui.activity.MainActivity;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WithdrawNoteActivity extends NetworkBaseActivity {

    /**
     * When non-empty, back navigation returns to MainActivity instead of just closing this screen.
     */
    private String customUrlKey;
    private TextView tv_withrdraw_total;
    private WithdrawNotesAdatper adapter;
    private List<WithdrawNotes> list;
    private PullToRefreshListView listView;
    /**
     * Paging cursor whose index is the next page to request, starting at 1. Pull-down replaces it,
     * and requestListData's success callback advances it.
     */
    private PageInfo pageInfo = new PageInfo(1, 0);

    @Override
    protected int getSubContentLayout() {
        return R.layout.activity_withdraw_notes;
    }

    @Override
    public void onContentCreate(Bundle savedInstanceState, View contentView) {
        super.onContentCreate(savedInstanceState, contentView);
        customUrlKey = getIntent().getStringExtra("customUrlKey");
        initTitle();
        initViews();
        loadRefresh();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleText(R.string.withdraw_note);
        setTitleIcon(R.drawable.actionbar_back);
        if (!StringUtil.isEmpty(customUrlKey)) {
            setBackToMain();
        } else {
            enableBack(true);
        }
    }

    /**
     * @说明 重新加载
     */
    @Override
    protected void doReload() {
        super.doReload();
        getWithdrawSummary();
        // Unlike pull-down, this reuses the current pageInfo instead of resetting it to page 1.
        requestListData(pageInfo);
    }

    /**
     * @说明 初始化UI
     */
    public void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.zListView);
        // The list starts with pull-down only, and pull-up is switched on once a response shows
        // more records remain.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新操作
                setLastUpdateLabel(refreshView);
                getWithdrawSummary();
                // A fresh PageInfo restarts paging at page 1, and that page's response clears the
                // list before adding records.
                pageInfo = new PageInfo(1, 0);
                requestListData(pageInfo);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载到底部
                setLastUpdateLabel(refreshView);
                // Reuses pageInfo, whose index the last successful response already moved to the
                // next page.
                requestListData(pageInfo);
            }

            private void setLastUpdateLabel(PullToRefreshBase<ListView> refreshView) {
                // 更新刷新提示信息
                String label = DateUtils.formatDateTime(WithdrawNoteActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(WithdrawNoteActivity.this.getString(R.string.latest_refresh_pretext) + label);
            }
        });
        list = new ArrayList<WithdrawNotes>();
        adapter = new WithdrawNotesAdatper(mActivity, list);
        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView once an adapter is set. It sits at position 0 of the inner ListView, ahead
        // of the adapter's rows.
        listView.getRefreshableView().addHeaderView(buildHeadView());
        listView.setAdapter(adapter);
    }

    private View buildHeadView() {
        // The header is inflated against listView without being attached, then given
        // AbsListView.LayoutParams, which a ListView child must carry.
        AbsListView.LayoutParams mParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View mView = LayoutInflater.from(this).inflate(R.layout.fragment_withdraw_notes_title, listView, false);
        mView.setLayoutParams(mParams);
        tv_withrdraw_total = (TextView) mView.findViewById(R.id.tv_withrdraw_total);
        return mView;
    }

    /**
     * @说明 获取 当前提现记录信息
     */
    private void getWithdrawSummary() {
        VolleyCallback ack = new VolleyCallback() {
            @Override
            public void onResponse(JSONObject response) {
                // Reads "outingAmount" from the response's "result" object and shows it formatted
                // by StringUtil.doubleFormat.
                JSONObject result = response.getJSONObject("result");
                double total_withraw = result.getDouble("outingAmount");
                tv_withrdraw_total.setText(StringUtil.doubleFormat(total_withraw));
            }

            @Override
            public void onError(int errorNo, String strMsg) {
                haveError(errorNo, strMsg);
            }
        };
        VolleyHelper.getDefault().addRequestQueue(Server.getWithdrawSummary(), ack);
    }
    /**
     * @说明 获取 当前提现记录
     */
    private void requestListData(final PageInfo pageInfo) {
        VolleyCallback ack = new VolleyCallback() {
            @Override
            public void onResponse(JSONObject response) {
                showContent();
                // A page 1 response replaces the list, and later pages are appended to it.
                if (pageInfo.index == 1){
                    list.clear();
                }
                int pageNo = response.getIntValue("pageIndex");
                int pageSize = response.getIntValue("pageSize");
                int totalCount = response.getIntValue("totalCount");
                // This counts the records left after this page. For example, totalCount 25,
                // pageIndex 2 and pageSize 10 give 25 - 20 = 5, so pull-up stays on and the index
                // moves to 3. A totalCount of 20 gives 0, which turns pull-up off.
                int size = totalCount - pageNo * pageSize;
                JSONArray array = response.getJSONArray("list");
                // TypeReference keeps the generic List<WithdrawNotes> type, so fastjson builds
                // WithdrawNotes elements and not plain JSON objects.
                List<WithdrawNotes> tList = JSON.parseObject(array.toString(), new TypeReference<List<WithdrawNotes>>() {});
                list.addAll(tList);
                adapter.notifyDataSetChanged();
                if (size<=0){
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }else{
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                    // The index advances only on success, so a failed page is requested again on
                    // the next pull-up.
                    pageInfo.index ++;
                }
                // onRefreshComplete runs on both success and error, so the pull indicator stops
                // either way.
                listView.onRefreshComplete();
            }

            @Override
            public void onError(int errorNo, String strMsg) {
                showContent();
                haveError(errorNo, strMsg);
                listView.onRefreshComplete();
            }
        };
        HashMap<String , String> mHashMap = new HashMap<>();
        // Only the page index is sent. The server reports the page size back in its response.
        mHashMap.put("pageIndex", pageInfo.index + "");
        VolleyHelper.getDefault().addRequestQueue(Server.getWithDrawLog(), ack, mHashMap);
    }
    /**
     * @说明 监听更新银行卡之后的通知
     */
    public void onEvent(BindEvent loginEvent) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean needReturn = false;
        // Returns true only when MainActivity is started. In the other back case the screen
        // finishes and false lets default key handling continue.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!StringUtil.isEmpty(customUrlKey)) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
                needReturn = true;
            }else {
                finish();
            }
        }
        return needReturn;
    }
}
