/*
 * Shows products of one type in a pull-to-refresh list, fetched 20 at a time, and keeps a live
 * countdown on each row. productType comes from the fragment arguments. It filters the request
 * when non-zero and also names the timer key that the adapter and onDestroy share. getProduct
 * appends pages to productList: a pull-down resets to page 1, and pull-up is enabled only while
 * the server reports items left. myHandler is given to the adapter. Each message it handles
 * subtracts 1000 from the countdown of every position in the adapter's set and redraws the rows
 * that are on screen.
 */
package com.fennofen.moneybox.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.adapter.ProductAdapter;
import com.fennofen.moneybox.bean.PageInfo;
import com.fennofen.moneybox.bean.ProductEntity;
import com.fennofen.moneybox.ui.fragment.base.NetworkBaseFragment;
import com.fennofen.moneybox.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProductListFragment extends NetworkBaseFragment {
    private PullToRefreshListView listView = null;
    private ProductAdapter productAdapter;
    private List<ProductEntity> productList;
    /**
     * The type comes from the arguments. A value of 0 sends no parentProductType filter.
     */
    private int productType;
    /**
     * index holds the next page to fetch. It starts at 1 and is advanced only when more items
     * remain.
     */
    private PageInfo pageInfo;

    @Override
    protected int getSubContentLayout() {
        return R.layout.fragment_product_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment needs an arguments bundle. If the key is missing, getInt returns 0, which
        // means no filter.
        productType = getArguments().getInt("productType");
        productList = new ArrayList<ProductEntity>();
        // These are reset each time the view is created, so a rebuilt view starts again from page
        // 1 with an empty list.
        pageInfo = new PageInfo(1, 0);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void findViewByIds(View m_v) {
        super.findViewByIds(m_v);
        initView(m_v);
        loadRefresh();
    }

    @Override
    protected void doReload() {
        super.doReload();
        getProduct();
    }

    private void initView(View rootView) {
        listView = (PullToRefreshListView) rootView
                .findViewById(R.id.activity_googlecards_listview);
        // Only pull-down is enabled until a response shows that more items exist.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                setLastUpdateLabel(refreshView);
                // Resetting to 1 makes the response clear the old list before adding the new page.
                pageInfo.index = 1;
                getProduct();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                setLastUpdateLabel(refreshView);
                // Pull-up reuses the index that the previous response already advanced.
                getProduct();
            }

            private void setLastUpdateLabel(
                    PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        getActivity().getString(
                                R.string.latest_refresh_pretext)
                                + label);
            }
        });

        // The same key is passed to DateUtil.endTimer in onDestroy, so each product type's timer
        // is stopped separately.
        productAdapter = new ProductAdapter(getActivity(), myHandler, "daojishi_two" + productType);

        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
                productAdapter, 200, 200);
        swingBottomInAnimationAdapter.setAbsListView(listView
                .getRefreshableView());
        listView.setAdapter(swingBottomInAnimationAdapter);
    }


    public void getProduct() {
        VolleyCallback mCallback = new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                showContent();
                int pageNo = obj.getIntValue("pageIndex");
                int pageNum = obj.getIntValue("pageSize");
                int total = obj.getIntValue("totalCount");
                // This is the number of items left, not pages. For example, pageIndex 2, pageSize
                // 20 and totalCount 45 give 5, which enables pull-up and moves index to 3; with
                // totalCount 40 the result is 0, so only pull-down stays.
                int totalPage = total - pageNo * pageNum;
                if (pageInfo.index == 1) {
                    productList.clear();
                    productAdapter.notifyDataSetChanged();
                }
                if (totalPage <= 0) {   //   没有剩余数据时只允许下拉刷新
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                    pageInfo.index++;//自动加一
                }
                // This is called on both the success and the error path so the refresh indicator
                // always ends.
                listView.onRefreshComplete();
                List<ProductEntity> products = JSON.parseArray(obj.getString("list"), ProductEntity.class);
                // A null or empty page adds nothing to the adapter data.
                if (products != null && !products.isEmpty()) {
                    for (ProductEntity product : products) {
                        // The countdown starts from DateUtil's comparison of endTime with the
                        // server time held by VolleyHelper, not the device clock. myHandler then
                        // lowers it by 1000 per message.
                        product.countdown = DateUtil.dataCompare(product.endTime,
                                VolleyHelper.getDefault().serverTime);
                        productList.add(product);
                    }
                    productAdapter.setData(productList);
                    productAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                showContent();
                listView.onRefreshComplete();
                haveError(errorCode, message);
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageIndex", pageInfo.index + "");   //   下拉刷新从1开始，上拉从下一页开始
        params.put("pageSize", "20");
        // Type 0 leaves out the filter.
        if (productType != 0) {
            params.put("parentProductType", productType + "");
        }
        VolleyHelper.getDefault().addRequestQueue(Server.getProductListNew(),
                mCallback, params);
    }

    /**
     * Positions in the adapter's set are used as indexes into productList, so the set must match
     * the current list contents.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (productAdapter != null) {
                Set<Integer> set = productAdapter.getPositonSet();
                if (set != null && !set.isEmpty()) {
                    final int visiblePos = listView.getRefreshableView()
                            .getFirstVisiblePosition();
                    for (Integer position : set) {
                        productList.get(position).countdown -= 1000;
                        // A countdown is clamped at 0, and its row is not redrawn in that pass.
                        if (productList.get(position).countdown < 0) {
                            productList.get(position).countdown = 0;
                            continue;
                        }
                        // 计算出当前可见的item
                        if (position - visiblePos >= 0) {
                            View v = listView.getRefreshableView().getChildAt(
                                    position - visiblePos);
                            // getChildAt returns null for positions past the last row on screen,
                            // and those are skipped.
                            if (v == null) {
                                continue;
                            }

                            TextView daojishi_two = (TextView) v
                                    .findViewById(R.id.daojishi);
                            // The check on getActivity avoids formatting once the fragment is
                            // detached, since formatTime needs a Context.
                            if (daojishi_two != null && getActivity() != null) {
                                daojishi_two.setText(DateUtil.formatTime(
                                        productList.get(position).countdown, getActivity()));
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // This stops the countdown timer registered under the key given to the adapter.
        DateUtil.endTimer("daojishi_two" + productType);
        super.onDestroy();
    }
}
