/*
 * Shows the signed-in user's referred friends as a paged, pull-to-refresh list, and lets the user
 * filter it by card-binding status, search it by keyword, sort it by three columns, and share an
 * invite through several channels. The filter and sort state lives in sortParams, and paging lives
 * in pageInfo. Each user action updates these and then calls requestListData, whose callback
 * clears or appends to list and advances the page index. The invite text is fetched by getBindinfo
 * when the screen opens, and again when a share is tapped before it has arrived. In that case the
 * tap is replayed once the text is loaded.
 */
package com.fennofen.moneybox.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.AndroidUtil;
import com.base.util.NLog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.adapter.FriendsCustomerAdapter;
import com.fennofen.moneybox.bean.FriendsCustomer;
import com.fennofen.moneybox.bean.Funds_data;
import com.fennofen.moneybox.bean.PageInfo;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.util.JsObject;
import com.fennofen.moneybox.util.MyQQShare;
import com.fennofen.moneybox.util.WeiXin;
import com.fennofen.moneybox.widget.CustomerListInvitePopupWindow;
import com.fennofen.moneybox.widget.InviteFriendDialog;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.way.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendsCustomerListActivity extends NetworkBaseActivity implements
        IWeiboHandler.Response, OnClickListener
{

    private static final String tag = "FriendsCustomerListActivity";

    @Override
    protected int getSubContentLayout()
    {
        return R.layout.activity_customer_list;
    }

    @Override
    public void onContentCreate(Bundle savedInstanceState, View content)
    {
        super.onContentCreate(savedInstanceState, content);
        // The map is created before any request path runs, because requestListData and doReload
        // read it with containsKey and would fail on a null map.
        sortParams = new HashMap<String, String>();
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                getApplicationContext());
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // The app is registered once here so that weiBoShare can send requests and onNewIntent can
        // hand Weibo's reply back to onResponse.
        mWeiboShareAPI.registerApp();
        // This is the share payload map that InvitePopupListener fills before each share;
        // getWebpageObj reads its "link" entry.
        params = new HashMap<String, String>();
        // With a null view, the invite text is prefetched without a progress indicator and without
        // replaying any click.
        getBindinfo(null);
        pageInfo = new PageInfo(1, 0);
        initTitle();
        // initViews must run before the first load, because the request callbacks touch list,
        // fadapter and customerList, which it creates.
        initViews();
        loadRefresh();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据；执行成功，返回 true，并调用
        // {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    /**
     * 接收微博客户端返回的分享结果，并记录日志。
     * 
     * @param baseResp
     *            微博分享结果对象
     */
    @Override
    public void onResponse(BaseResponse baseResp)
    {
        // Each result code is only logged; any code other than the three listed is ignored.
        switch (baseResp.errCode)
        {
        case WBConstants.ErrorCode.ERR_OK:
            NLog.i(tag, " WeiBoShare : ERR_OK");
            break;
        case WBConstants.ErrorCode.ERR_CANCEL:
            NLog.i(tag, " WeiBoShare : ERR_CANCEL");
            break;
        case WBConstants.ErrorCode.ERR_FAIL:
            NLog.i(tag, " WeiBoShare : ERR_FAIL");
            break;

        default:
            break;
        }
    }

    @Override
    protected int getRightLayout()
    {
        return R.layout.menu_charge;
    }

    @Override
    protected void onRightContentCreated(View rightView)
    {
        super.onRightContentCreated(rightView);

        // The header's right-hand text view is reused as the invite button: its text is cleared
        // and an icon is placed on its left.
        chargeNote = (TextView) rightView
                .findViewById(R.id.tv_charge_right_munu);
        chargeNote.setText("");
        Drawable drawable = getResources().getDrawable(
                R.drawable.icon_haoyouliebiao);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set here
        // to its intrinsic size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        chargeNote.setCompoundDrawables(drawable, null, null, null);

        chargeNote.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // A new listener and popup are built on every tap. The listener is kept in a field
                // because getBindinfo's callback replays the click through it.
                invitePopupListener = new InvitePopupListener();
                invitePopupWindow = new CustomerListInvitePopupWindow(FriendsCustomerListActivity.this,
                        invitePopupListener);
                if (v == null || invitePopupWindow == null)
                {
                } else
                {
                    invitePopupWindow.showAsDropDown(v);
                }
            }
        });
    }

    @Override
    protected void initTitle()
    {
        super.initTitle();

        setTitleText(R.string.tuijianliebiao);
        setTitleIcon(R.drawable.actionbar_back);
        enableBack(true);
    }

    @Override
    protected void doReload()
    {
        super.doReload();
        // This requests whatever page pageInfo points at now. After a successful load that was not
        // the last page, that is the next page, because the callback has already advanced the
        // index.
        requestListData(pageInfo, sortParams);
    }

    private PullToRefreshListView customerList;
    private FriendsCustomerAdapter fadapter;
    private List<FriendsCustomer> list; // 好友列表的数据
    private TextView tv_invest_date, tv_invest_amount, tv_back_money_date;
    private LinearLayout ll_sort_all, ll_invest_date, ll_invest_amount,
            ll_back_money_date;
    private EditText filter_edit;
    private ImageButton ib_close;
    private Button button_search;

    public void initViews()
    {
        ll_sort_all = (LinearLayout) findViewById(R.id.ll_sort_all);
        tv_sort_all = (TextView) findViewById(R.id.tv_sort_all);
        ll_invest_date = (LinearLayout) findViewById(R.id.ll_invest_date);
        tv_invest_date = (TextView) findViewById(R.id.tv_invest_date);
        ll_invest_amount = (LinearLayout) findViewById(R.id.ll_invest_amount);
        tv_invest_amount = (TextView) findViewById(R.id.tv_invest_amount);
        ll_back_money_date = (LinearLayout) findViewById(R.id.ll_back_money_date);
        tv_back_money_date = (TextView) findViewById(R.id.tv_back_money_date);
        button_search = (Button) findViewById(R.id.button_search);
        filter_edit = (EditText) findViewById(R.id.filter_edit);
        ib_close = (ImageButton) findViewById(R.id.ib_close);

        // These are the three filter rows shown by PopupAdapter. PopupAdapter maps id "1" to
        // isBindCard=true and id "2" to isBindCard=false, and id "0" removes the filter.
        allListdatas = new ArrayList<Funds_data>();
        allListdatas.add(new Funds_data("全部", "0"));
        allListdatas.add(new Funds_data("已绑卡", "1"));
        allListdatas.add(new Funds_data("未绑卡", "2"));

        ll_sort_all.setOnClickListener(this);
        ll_invest_date.setOnClickListener(this);
        ll_invest_amount.setOnClickListener(this);
        ll_back_money_date.setOnClickListener(this);
        button_search.setOnClickListener(this);
        ib_close.setOnClickListener(this);

        filter_edit.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                // The clear button shows only while the search box holds text.
                if (StringUtil.isEmpty(s.toString()))
                {
                    ib_close.setVisibility(View.INVISIBLE);
                } else
                {
                    ib_close.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        customerList = (PullToRefreshListView) findViewById(R.id.lv_friends_customer);

        // BOTH allows pull-down to reload and pull-up to fetch the next page. The response
        // callback narrows this to PULL_FROM_START once the last page has been loaded.
        customerList.setMode(Mode.BOTH);
        customerList.setOnRefreshListener(new OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView)
            {
                setLastUpdateLabel(refreshView);
                // Resetting to page 1 makes the callback clear the list before adding rows, so the
                // whole list is replaced.
                pageInfo = new PageInfo(1, 0);
                requestListData(pageInfo, sortParams);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView)
            {
                setLastUpdateLabel(refreshView);
                // The existing pageInfo is reused here, and the previous response has already
                // moved its index to the next page.
                requestListData(pageInfo, sortParams);
            }

            private void setLastUpdateLabel(
                    PullToRefreshBase<ListView> refreshView)
            {
                // The label is built from the current date and time with abbreviated month and
                // weekday names.
                String label = DateUtils
                        .formatDateTime(
                                FriendsCustomerListActivity.this,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_ABBREV_ALL);
                refreshView
                        .getLoadingLayoutProxy()
                        .setLastUpdatedLabel(
                                getString(R.string.latest_refresh_pretext)
                                        + label);
            }
        });

        // The adapter holds this same list object. The callbacks change it in place and then call
        // notifyDataSetChanged, so the field must not be reassigned.
        list = new ArrayList<FriendsCustomer>();
        fadapter = new FriendsCustomerAdapter(mActivity, list);
        customerList.setAdapter(fadapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every activity result is passed to the Tencent SDK with a logging listener, so a QQ
        // share can report back through BaseUiListener.
        IUiListener listener = new BaseUiListener();
        if (mTencent != null)
        {
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    listener);
        }
    }

    private void weiBoShare()
    {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.mediaObject = getWebpageObj();

        // 2. 初始化分享请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds gives each share request its own transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(this, request);
    }

    private WebpageObject getWebpageObj()
    {
        WebpageObject mediaObject = new WebpageObject();
        // The link comes from params, which InvitePopupListener fills just before it calls
        // weiBoShare. The description is the invite text held in content.
        mediaObject.actionUrl = (String) params.get("link");
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = getResources().getString(R.string.app_name);
        mediaObject.description = content;

        // The app icon is decoded on each share and attached as the thumbnail.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon120);
        mediaObject.setThumbImage(bmp);
        return mediaObject;
    }

    /**
     * This holds the invite text from the message-template request. It stays empty until
     * getBindinfo succeeds, and InvitePopupListener checks it before sharing.
     */
    private String content;
    private InviteFriendDialog errorDialog;
    private Tencent mTencent; // qq分享
    private IWeiboShareAPI mWeiboShareAPI; // 微博分享
    private Map<String, String> params;
    private InvitePopupListener invitePopupListener;
    private CustomerListInvitePopupWindow invitePopupWindow; // 邀请朋友的菜单窗口

    private class InvitePopupListener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            NLog.d(tag, "InvitePopupListener");
            // Before the text exists, the share is deferred: getBindinfo fetches the text and then
            // calls this listener again with the same view.
            if (StringUtil.isEmpty(content))
            {
                // 分享文案尚未获取，先请求后再处理本次点击
                getBindinfo(v);
            } else
            {
                params.put("type", "0");
                // The share link is the server's QR-code URL with the user's login name appended
                // as the referrer parameter.
                params.put("link", Server.shareMyQRCode() + "&referrer=" + AccountManager.getAccountManager().userInfo.loginName);
                params.put("title",
                        FriendsCustomerListActivity.this
                                .getString(R.string.app_name));
                params.put("desc", content);
                // The switch dispatches on the tapped popup button. Any id not listed falls
                // through to the dismiss step only.
                switch (v.getId())
                {
                case R.id.btn_weixin: // 微信
                    JsObject.getJsObject().setCallBack(null, null);
                    // The popup is closed before the external share screen opens. The dismiss
                    // after the switch covers the branches that do not close it themselves.
                    if (invitePopupWindow != null)
                    {
                        invitePopupWindow.dismiss();
                    }
                    new WeiXin(FriendsCustomerListActivity.this, params)
                            .share(chargeNote);
                    break;
                case R.id.btn_qq: // qq
                    if (invitePopupWindow != null)
                    {
                        invitePopupWindow.dismiss();
                    }
                    new MyQQShare(FriendsCustomerListActivity.this, params,
                            new BaseUiListener(), mTencent).share(chargeNote);
                    break;
                case R.id.btn_weibo: // 新浪微博
                    weiBoShare();
                    break;
                case R.id.btn_danxin:
                    // The SMS channel passes the invite text to AddressBookActivity under the
                    // extra "message_content".
                    Intent intent = new Intent(FriendsCustomerListActivity.this,
                            AddressBookActivity.class);

                    intent.putExtra("message_content", content);
                    startActivity(intent);
                    break;
                case R.id.btn_erweima: // 二维码
                    // The QR-code dialog is inflated from its own layout and kept in errorDialog.
                    errorDialog = InviteFriendDialog.createDialog(
                            FriendsCustomerListActivity.this,
                            R.layout.invite_erweima_dialog);
                    errorDialog.show();
                    break;
                }
                if (invitePopupWindow != null)
                {
                    invitePopupWindow.dismiss();
                }
            }
        }
    }

    /**
     * The QQ share outcomes are only logged; none of them changes screen state.
     */
    private class BaseUiListener implements IUiListener
    {
        @Override
        public void onComplete(Object response)
        {
            NLog.i(tag, " qqShare: onComplete");
        }

        @Override
        public void onError(UiError e)
        {
            NLog.w(tag, " qqShare: " + e.errorMessage);
        }

        @Override
        public void onCancel()
        {
            NLog.i(tag, " qqShare: OnCancel");
        }
    }

    /**
     * The index is the page number sent as pageIndex. It starts at 1, and the response callback
     * increments it after each page that is not the last.
     */
    private PageInfo pageInfo = new PageInfo(1, 0);

    /**
     * The callback captures the pageInfo argument, not the field. If a filter change replaces the
     * field while a request is in flight, the older response increments the old object.
     */
    private void requestListData(final PageInfo pageInfo,
            HashMap<String, String> sortParams)
    {
        VolleyCallback callback = new VolleyCallback()
        {
            @Override
            public void onResponse(JSONObject json)
            {
                showContent();

                // Page 1 means a fresh query, so the old rows are dropped. For example, with
                // pageCount 3, index 1 clears the list, adds its rows and advances to 2. Index 3
                // adds its rows, switches to PULL_FROM_START and leaves the index at 3.
                if (pageInfo.index == 1)
                {
                    list.clear();
                }

                @SuppressWarnings("unused")
                int totalCount = json.getIntValue("totalCount");

                int pageCount = json.getIntValue("pageCount");
                JSONArray records = json.getJSONArray("list");

                // An anonymous TypeReference keeps the generic element type so that fastjson
                // builds FriendsCustomer objects rather than plain maps.
                java.lang.reflect.Type type = new TypeReference<List<FriendsCustomer>>()
                {
                }.getType();
                List<FriendsCustomer> tList = JSON.parseObject(
                        records.toString(), type);
                list.addAll(tList);
                fadapter.notifyDataSetChanged();

                // Reaching pageCount disables pull-up, so no request is made past the last page.
                if (pageInfo.index >= pageCount)
                {
                    // 已经是最后一页了，这样，就不能再显示下一次的加载过程了。
                    customerList.setMode(Mode.PULL_FROM_START);
                } else
                {
                    customerList.setMode(Mode.BOTH);
                    pageInfo.index++;
                }

                // Both the success and error paths end the refresh, so the spinner in the list
                // header or footer stops either way.
                customerList.onRefreshComplete();
            }

            @Override
            public void onError(int errorCode, String errorMessage)
            {
                showContent();
                haveError(errorCode, errorMessage);
                customerList.onRefreshComplete();
            }
        };

        // This local map is separate from the share field params. Each request asks for 20 rows on
        // the page given by pageInfo.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pageIndex", "" + pageInfo.index);
        params.put("pageSize", "" + 20);

        // 附加筛选和排序参数
        if (sortParams.containsKey("keyword"))
            params.put("keyword", sortParams.get("keyword"));
        if (sortParams.containsKey("isBindCard"))
            params.put("isBindCard", sortParams.get("isBindCard"));
        if (sortParams.containsKey("orderBy"))
            params.put("orderBy", sortParams.get("orderBy"));
        if (sortParams.containsKey("sort"))
            params.put("sort", sortParams.get("sort"));

        VolleyHelper.getDefault().addRequestQueue(Server.getFriendCustomerList(), callback, params);
    }

    /**
     * The popup and its adapter are static, so they are shared by all instances of this screen.
     * closePop lets any caller dismiss the popup and drop it.
     */
    private static PopupWindow pop;
    private static PopupAdapter adapter;

    public static void closePop()
    {
        if (pop != null)
        {
            pop.dismiss();
            pop = null;
            adapter = null;
        }
    }

    /**
     * This tracks whether the shared popup is on screen, so that the filter header can toggle it
     * open and closed.
     */
    private boolean isShow = false;

    @Override
    public void onDestroy()
    {
        // This dismisses the shared popup and drops it, so a later screen builds its own.
        if (pop != null)
        {
            pop.dismiss();
            pop = null;
            adapter = null;
            isShow = false;
        }
        super.onDestroy();
    }

    /**
     * The keys used are keyword, isBindCard, orderBy and sort. requestListData copies whichever of
     * them are present into the request.
     */
    private HashMap<String, String> sortParams;

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.ib_close:
            // Clearing the search box removes the keyword but sends no request, so the current
            // rows stay until the next load.
            if (!StringUtil.isEmpty(filter_edit.getText().toString()))
            {
                filter_edit.setText("");
                sortParams.remove("keyword");
            }
            break;
        case R.id.button_search:
            AndroidUtil.closeKeyBoard(this);

            // The keyword is stored even when the box is empty, in which case an empty keyword is
            // sent.
            sortParams.put("keyword", filter_edit.getText().toString());
            pageInfo = new PageInfo(1, 0);
            showProgress();
            requestListData(pageInfo, sortParams);
            break;
        case R.id.ll_sort_all:

            // When no popup exists, it is built and shown. When one exists, it is hidden or shown
            // again depending on isShow. A row tap nulls the popup, so the next open rebuilds it
            // and redraws the selection marker.
            if (pop == null)
            {
                if (adapter == null)
                {
                    // 初始化
                    adapter = new PopupAdapter(mActivity);

                    final View popupView = LayoutInflater.from(this).inflate(
                            R.layout.popup_customer_list, null);
                    listView = (ListView) popupView.findViewById(R.id.listView);
                    pop = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    listView.setAdapter(adapter);
                    pop.showAsDropDown(ll_sort_all);
                    isShow = true;
                }
            } else
            {
                if (isShow) // 已经显示
                {
                    pop.dismiss();
                    isShow = false;
                } else
                {
                    pop.showAsDropDown(ll_sort_all);
                    isShow = true;
                }
            }
            break;
        case R.id.ll_invest_date:
            // Each sortable header passes its server-side sort column name.
            changeSortParamsAndRequestData("latest_invest_time");
            break;
        case R.id.ll_invest_amount:
            changeSortParamsAndRequestData("invest_total");
            break;
        case R.id.ll_back_money_date:
            changeSortParamsAndRequestData("latest_refund_time");
            break;
        default:
            break;
        }
    }

    /**
     * All three headers are first reset to the normal icon and colour, and then only the tapped
     * header is highlighted. Tapping the same column again flips the order between asc and desc,
     * while a new column always starts at asc. For example, amount, amount, date gives
     * invest_total asc, then invest_total desc, then latest_invest_time asc.
     */
    void changeSortParamsAndRequestData(String key)
    {
        Drawable revertImage = ContextCompat.getDrawable(mActivity,
                R.drawable.friends_sort_normal);
        revertImage.setBounds(0, 0, revertImage.getMinimumWidth(),
                revertImage.getMinimumHeight());
        // The same neutral drawable instance is set on all three headers.
        tv_invest_date.setCompoundDrawables(null, null, revertImage, null);
        tv_invest_amount.setCompoundDrawables(null, null, revertImage, null);
        tv_back_money_date.setCompoundDrawables(null, null, revertImage, null);
        tv_invest_date
                .setTextColor(getResources()
                        .getColor(
                                R.color.friends_customer_sort_title_color_normal));
        tv_invest_amount
                .setTextColor(getResources()
                        .getColor(
                                R.color.friends_customer_sort_title_color_normal));
        tv_back_money_date
                .setTextColor(getResources()
                        .getColor(
                                R.color.friends_customer_sort_title_color_normal));

        Drawable newImage;
        // If the column is unchanged, the order is toggled. A missing sort value is treated as not
        // asc, so it becomes asc.
        if (sortParams.containsKey("orderBy")
                && sortParams.get("orderBy").equals(key))
        {
            // 切换升降序
            if (sortParams.containsKey("sort")
                    && sortParams.get("sort").equals("asc"))
            {
                newImage = ContextCompat.getDrawable(mActivity,
                        R.drawable.friends_sort_desc);
                sortParams.put("sort", "desc");
            } else
            {
                newImage = ContextCompat.getDrawable(mActivity,
                        R.drawable.friends_sort_asc);
                sortParams.put("sort", "asc");
            }
        } else
        {
            newImage = ContextCompat.getDrawable(mActivity,
                    R.drawable.friends_sort_asc);
            // 新排序
            sortParams.put("orderBy", key);
            sortParams.put("sort", "asc");
        }

        newImage.setBounds(0, 0, newImage.getMinimumWidth(),
                newImage.getMinimumHeight());
        if (key.equals("latest_invest_time"))
        {
            tv_invest_date.setCompoundDrawables(null, null, newImage, null);
            tv_invest_date
                    .setTextColor(getResources()
                            .getColor(
                                    R.color.friends_customer_sort_title_color_highlighted));
        } else if (key.equals("invest_total"))
        {
            tv_invest_amount.setCompoundDrawables(null, null, newImage, null);
            tv_invest_amount
                    .setTextColor(getResources()
                            .getColor(
                                    R.color.friends_customer_sort_title_color_highlighted));
        } else if (key.equals("latest_refund_time"))
        {
            tv_back_money_date.setCompoundDrawables(null, null, newImage, null);
            tv_back_money_date
                    .setTextColor(getResources()
                            .getColor(
                                    R.color.friends_customer_sort_title_color_highlighted));
        }

        // Any change in sorting restarts at page 1, so the callback replaces the rows rather than
        // appending to them.
        pageInfo = new PageInfo(1, 0);
        showProgress();
        requestListData(pageInfo, sortParams);
    }

    private TextView tv_sort_all;

    /**
     * Lists the entries of allListdatas as rows of the filter popup. A row tap applies its filter
     * and reloads the list.
     */
    class PopupAdapter extends BaseAdapter
    {
        private Context context;
        private LayoutInflater layoutInflater;

        public PopupAdapter()
        {
        }

        public PopupAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public int getCount()
        {
            // The row count follows allListdatas, which initViews fills before the popup can be
            // opened.
            return allListdatas.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent)
        {
            Funds_data product_ = allListdatas.get(position);
            final String name = product_.getName();
            final String id = product_.getId();
            Holder holder;
            // A new row is inflated only when none is recycled, and its views are cached in a
            // Holder stored as the row's tag.
            if (convertView == null)
            {
                layoutInflater = LayoutInflater.from(context);
                convertView = layoutInflater.inflate(R.layout.popup, null);

                holder = new Holder();

                holder.tv = (TextView) convertView
                        .findViewById(R.id.tv_account);
                holder.fundsMarker = (ImageView) convertView
                        .findViewById(R.id.funds_marker);
                convertView.setTag(holder);
            } else
            {
                holder = (Holder) convertView.getTag();
            }
            if (holder != null)
            {
                // Both the row and its text view take the position as their view id.
                convertView.setId(position);
                holder.setId(position);
                holder.tv.setText(name);
                // The marker is shown only on the row whose id is the current mtransType.
                if (mtransType == id)
                {
                    holder.fundsMarker.setVisibility(View.VISIBLE);
                } else
                {
                    holder.fundsMarker.setVisibility(View.GONE);
                }
                holder.tv.setOnClickListener(new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // A tap closes the popup, records the choice, sets or removes isBindCard,
                        // reloads from page 1 and shows the chosen name in the header.
                        if (pop != null)
                        {
                            pop.dismiss();
                            isShow = false;
                        }
                        mtransType = id;

                        if (id.equals("1"))
                        {
                            sortParams.put("isBindCard", "true");
                        } else if (id.equals("2"))
                        {
                            sortParams.put("isBindCard", "false");
                        } else
                        {
                            sortParams.remove("isBindCard");
                        }
                        pageInfo = new PageInfo(1, 0);
                        showProgress();
                        requestListData(pageInfo, sortParams);

                        if (tv_sort_all != null)
                        {
                            tv_sort_all.setText(name);
                        }
                        // The shared popup and adapter are dropped so that the next tap on the
                        // header builds them fresh.
                        pop = null;
                        adapter = null;
                    }

                });
            }
            return convertView;
        }

        class Holder
        {
            TextView tv;
            ImageView fundsMarker;

            /**
             * Only the text view's id is set here; the marker's id is left unchanged.
             */
            void setId(int position)
            {
                tv.setId(position);
            }
        }

    }

    private ListView listView;
    private TextView chargeNote;
    private List<Funds_data> allListdatas;

    /**
     * This is the id of the selected filter row. It starts at "0", which is the first row.
     */
    private String mtransType = "0";

    private LinearLayout ll_popup_customer_list;

	/**
	 * Requests the invite message template (type 3, module INVITEFRIEND) and stores its text in
	 * content. A non-null view means the request came from a share tap: progress is shown, and
	 * after success that tap is replayed through invitePopupListener. On error content keeps its
	 * old value, so an unanswered tap fetches again next time.
	 */
	public void getBindinfo(final View v) {
        if (v != null)
        {
            showProgress();
        }
        
        VolleyCallback callback = new VolleyCallback()
        {

            @Override
            public void onResponse(JSONObject data)
            {
                showContent();
                // The text is read from the "content" field nested inside the response's "result"
                // object.
                content = data.getJSONObject("result").getString("content");
                if (v != null)
                {
                    invitePopupListener.onClick(v);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage)
            {
                showContent();
                haveError(errorCode, errorMessage);
            }

        };

        HashMap<String, String> pramas = new HashMap<String, String>();
        // Both values select which server template is returned.
        pramas.put("type", String.valueOf(3));
        pramas.put("moduleId", "INVITEFRIEND");

        VolleyHelper.getDefault().addRequestQueue(Server.getMessageTemplate(), callback, pramas);
	}

}
