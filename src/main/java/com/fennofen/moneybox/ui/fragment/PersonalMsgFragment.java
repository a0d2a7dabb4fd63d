/*
 * Shows the signed-in user's system messages as a paged list, loading the next page when the list
 * is scrolled to its end, and offers an edit mode for marking messages read or deleting them.
 * Pages are appended to mList, and the adapter is built on that same list object, so each change
 * is followed by notifyDataSetChanged. The selection lives in each SystemMsg's isChecked flag. A
 * MsgEditClickEvent arriving over EventBus switches the first action button between marking
 * everything and marking only the checked messages. The action listener collects the affected
 * messages and sends one request, and each success callback refreshes the list and calls msgCancel
 * to leave edit mode. EventBus registration happens in onCreate and is undone in onDestroy, which
 * also posts DelMsgEvent if any delete succeeded.
 */
package com.fennofen.moneybox.ui.fragment;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.adapter.SystemMsgAdapter;
import com.fennofen.moneybox.bean.MsgEntity;
import com.fennofen.moneybox.bean.PageInfo;
import com.fennofen.moneybox.bean.SystemMsg;
import com.fennofen.moneybox.event.DelMsgEvent;
import com.fennofen.moneybox.event.MsgEditClickEvent;
import com.fennofen.moneybox.ui.activity.MyMessageActivity;
import com.fennofen.moneybox.ui.fragment.base.NetworkBaseFragment;
import com.fennofen.moneybox.util.AccountManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Paged list of system messages with an edit mode for marking them read or deleting them. The
 * static reference points at the most recently created instance until that instance is destroyed.
 */
public class PersonalMsgFragment extends NetworkBaseFragment {

    /**
     * The adapter receives this same list object in initViews, so the code changes it in place and
     * then calls notifyDataSetChanged rather than replacing it.
     */
    public List<SystemMsg> mList = new ArrayList<SystemMsg>();

    /**
     * This is the mark-read button, and its text also shows which mark mode is active.
     */
    public TextView mSelect;
    private View actionList;
    private MsgEntity mEntity;

    private ListView mListView;
    private SystemMsgAdapter mAdapter;
    private View mCircle;
    /**
     * Only index is used here: it is the next page to request, starts at 1, and advances after
     * each successful response.
     */
    private PageInfo mPageInfo = new PageInfo(1, 1);
    /**
     * Starts true so scrolling cannot page before the first response arrives. A response or an
     * error clears it.
     */
    private boolean isRequest = true;
    /**
     * This is the page count from the last response. Scrolling keeps requesting pages while index
     * <= pageCount; with pageCount 3, the third response leaves index at 4 and paging stops.
     */
    private int pageCount;
    /**
     * This is true while no message is checked. It makes the button send type 1 (all messages)
     * instead of type 0 with the checked ids.
     */
    public boolean markAllRead = true;
    public boolean editState = false;
    /**
     * This listener handles the two edit-mode buttons. Each click rebuilds the list of affected
     * messages from the current isChecked flags before sending a request.
     */
    public View.OnClickListener actionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.select_all:
                    if (markReadList != null) {
                        markReadList.clear();
                    }
                    markReadList = new ArrayList<SystemMsg>();
                    // Type 1 marks everything and sends no ids. It becomes 0 when only the checked
                    // messages are sent.
                    int markAllType = 1;
                    if (markAllRead) {
                        // 全部标为已读,将所有消息加入此集合
                        for (int i = 0; i < mList.size(); i++) {
                            markReadList.add(mList.get(i));
                        }
                    } else {
                        // 标为已读,只将选中的加入集合
                        for (int i = 0; i < mList.size(); i++) {
                            SystemMsg msg = mList.get(i);
                            if (msg.isChecked) {
                                markReadList.add(msg);
                            }
                        }
                        markAllType = 0;
                    }
                    requestMarkReadList(markAllType);
                    break;
                case R.id.delete:
                    if (deleteList != null) {
                        deleteList.clear();
                    }
                    deleteList = new ArrayList<SystemMsg>();
                    for (int i = 0; i < mList.size(); i++) {
                        SystemMsg msg = mList.get(i);
                        if (msg.isChecked) {
                            deleteList.add(msg);
                        }
                    }
                    // An empty selection only shows a toast, so requestDeleteList is never reached
                    // with an empty deleteList.
                    if (deleteList.size() == 0) {
                        Toast.makeText(getActivity(), "请先选择要删除的消息", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!mSelect.getText().toString().isEmpty()) {
                            requestDeleteList();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive MsgEditClickEvent. It is balanced by the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        // Every new instance overwrites the static reference returned by getInstance().
        instance = this;
        // This entity records the id of the newest system message, which is taken from the first
        // page.
        mEntity = new MsgEntity();
    }

    @Override
    protected int getSubContentLayout() {
        return R.layout.fragment_personal_msg;
    }

    @Override
    protected void findViewByIds(View m_v) {
        super.findViewByIds(m_v);
        initViews(m_v);
        loadRefresh();
    }

    @Override
    protected void doReload() {
        super.doReload();
        // A reload requests whatever page index is current, so after a failure it retries the same
        // page.
        requestSystemMsgList();
    }

    public void initViews(View mRootView) {
        mSelect = (TextView) mRootView.findViewById(R.id.select_all);
        mSelect.setOnClickListener(actionListener);
        mRootView.findViewById(R.id.delete).setOnClickListener(actionListener);
        actionList = mRootView.findViewById(R.id.dummy);

        mListView = (ListView) mRootView.findViewById(R.id.list);
        mAdapter = new SystemMsgAdapter(getActivity(), mList);
        mCircle = mRootView.findViewById(R.id.circle);
        // The header is added before setAdapter. It occupies ListView position 0 and is counted in
        // the totalItemCount that onScroll receives.
        mListView.addHeaderView(buildHeadView());
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires repeatedly, including during layout, so the isRequest guard keeps
                // only one page request in flight.
                if (!isRequest) {
                    // This checks whether the last row is visible. For example, firstVisibleItem
                    // 5, visibleItemCount 6 and totalItemCount 11 give 11 >= 11, which triggers
                    // the next page.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                        if (mPageInfo.index <= pageCount) {
                            mCircle.setVisibility(View.VISIBLE);
                            requestSystemMsgList();
                        } else {
                            mCircle.setVisibility(View.GONE);
                        }
                    } else {
                        mCircle.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public void requestSystemMsgList() {
        // The flag is set before queuing so that scroll events during the request cannot start a
        // second one.
        isRequest = true;
        VolleyCallback mCallback = new VolleyCallback() {

            @Override
            public void onResponse(JSONObject obj) {
                showContent();
                // Index 1 means the first page is being loaded again, so earlier entries are
                // cleared instead of duplicated.
                if (mPageInfo.index == 1) {
                    mList.clear();
                }
                isRequest = false;
                String mSystemMsg = obj.getJSONArray("list").toString();
                List<SystemMsg> mSystemMsgList = JSON.parseObject(mSystemMsg, new TypeReference<List<SystemMsg>>() {
                });
                int pageIndex = obj.getIntValue("pageIndex");
                int pageSize = obj.getIntValue("pageSize");
                int allCount = obj.getIntValue("totalCount");
                pageCount = obj.getIntValue("pageCount");
                mCircle.setVisibility(View.GONE);
                mList.addAll(mSystemMsgList);
                mAdapter.notifyDataSetChanged();
                // The newest id is recorded only from a non-empty first page, whose first entry
                // comes first from the server.
                if (mPageInfo.index == 1 && mList.size() >= 1) {
                    mEntity.setLatestSystem(mList.get(0).systemMessageId);
                }
                // The index advances only on success. After an error, the next scroll to the end
                // asks for the same page again.
                mPageInfo.index++;
            }

            @Override
            public void onError(int errorCode, String message) {
                haveError(errorCode, message);
                showContent();
                isRequest = false;
                mCircle.setVisibility(View.GONE);
            }

        };
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageIndex", "" + mPageInfo.index);
        VolleyHelper.getDefault().addRequestQueue(Server.getSystemMessage(), mCallback, params);
    }

    /**
     * EventBus calls this on the main thread. It rescans all flags instead of tracking a count, so
     * any checkbox change gives the right mode.
     */
    public void onEventMainThread(MsgEditClickEvent m_event) {
        boolean someChecked = false;
        for (int i = 0; i < mList.size(); i++) {
            SystemMsg msg = mList.get(i);
            if (msg.isChecked) {
                someChecked = true;
                break;
            }
        }

        // For example, with no message checked the label reads "全部标为已读" and type 1 is used; with
        // one checked it reads "标为已读" and only the checked ids are sent.
        markAllRead = !someChecked;
        mSelect.setText(markAllRead ? "全部标为已读" : "标为已读");
    }

    /**
     * Edit mode is entered only when there are messages. It first clears leftover checks, so a new
     * session starts with nothing selected and in mark-all mode.
     */
    public void msgEditor() {
        if (!mList.isEmpty()) {
            for (int i = 0; i < mList.size(); i++) {
                SystemMsg msg = mList.get(i);
                if (msg.isChecked) {
                    msg.isChecked = false;
                }
            }
            markAllRead = true;
            mSelect.setText(markAllRead ? "全部标为已读" : "标为已读");
            mAdapter.notifyDataSetChanged();
            mAdapter.setCheckableViewVisibility(View.VISIBLE);
            actionList.setVisibility(View.VISIBLE);
            editState = true;
        }
    }

    /**
     * This leaves edit mode by hiding the action bar and the checkboxes, and clears the ListView's
     * own checked positions along with them.
     */
    public void msgCancel() {
        actionList.setVisibility(View.GONE);
        for (int i = 0; i < mList.size(); i++) {
            mListView.setItemChecked(i, false);
        }
        SparseBooleanArray booleans = mListView.getCheckedItemPositions();
        booleans.clear();
        mAdapter.setCheckableViewVisibility(View.GONE);
        editState = false;
    }

    private static PersonalMsgFragment instance;

    public static PersonalMsgFragment getInstance() {
        return instance;
    }

    /**
     * 删除操作后,消息个数变化 发起事件请求个人消息界面刷新
     */
    private boolean isDelete = false;

    @Override
    public void onDestroy() {

        if (isDelete) {
            // 进行了删除操作
            EventBus.getDefault().post(new DelMsgEvent());
        }
        EventBus.getDefault().unregister(this);
        // The reference is cleared only if it still points at this object, so a newer instance
        // created meanwhile stays reachable.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * 删除数据集合
     */
    private List<SystemMsg> deleteList;

    /**
     * The request expects a non-empty deleteList, because substring(1) drops the leading comma of
     * the id string. The listener guarantees this.
     */
    public void requestDeleteList() {
        showProgress();
        VolleyCallback mCallback = new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                AccountManager.getAccountManager().getMessageCount();
                showContent();
                mListView.getCheckedItemPositions().clear();
                // After the server confirms, the deleted messages are removed from the shared list
                // before the adapter is refreshed.
                mList.removeAll(deleteList);
                mSelect.setText("全部标为已读");
                mAdapter.notifyDataSetChanged();
                ((MyMessageActivity) getActivity()).setRightActionBarText("编辑");
                Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                // The flag makes onDestroy post DelMsgEvent so that other screens refresh their
                // message count.
                isDelete = true;
                msgCancel();
            }

            @Override
            public void onError(int errorCode, String message) {
                showContent();
                haveError(errorCode, message);
            }
        };
        StringBuffer sbDelete = new StringBuffer();
        for (SystemMsg msg : deleteList
                ) {
            // Ids 5 and 9 build ",5,9", which is sent as "5,9".
            sbDelete.append("," + msg.systemMessageId);
        }
        Map<String, String> params = new HashMap<String, String>();
        //删除多个消息时使用
        params.put("systemMessageIds", sbDelete.substring(1).toString());
        VolleyHelper.getDefault().addRequestQueue(
                Server.deleteSystemMessage(), mCallback, params);
    }

    private List<SystemMsg> markReadList;

    public void requestMarkReadList(final int markType) {
        showProgress();
        VolleyCallback mCallback = new VolleyCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                AccountManager.getAccountManager().getMessageCount();
                showContent();
                mListView.getCheckedItemPositions().clear();
                mSelect.setText("全部标为已读");
                ((MyMessageActivity) getActivity()).setRightActionBarText("编辑");
                Toast.makeText(getActivity(), "标记成功", Toast.LENGTH_SHORT).show();
                // msgCancel runs before the read flags change, and the adapter is refreshed right
                // after the flags are updated.
                msgCancel();
                for (SystemMsg msg : markReadList
                        ) {
                    msg.isRead = 2;//标为已读
                }
                mAdapter.notifyDataSetChanged();
                // Clearing the checks keeps the next MsgEditClickEvent scan from finding stale
                // selections.
                for (int i = 0; i < mList.size(); i++) {
                    SystemMsg msg = mList.get(i);
                    if (msg.isChecked) {
                        msg.isChecked = false; // 标记为已读时, 将选中状态置为false
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                showContent();
                haveError(errorCode, message);
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        // The id list is sent only in mark-selected mode. For example, checked ids 3 and 7 are
        // sent as systemMessageIds "3,7" with type 0.
        if (markType != 1) {
            StringBuffer sbMarkReadlist = new StringBuffer();
            for (SystemMsg msg : markReadList
                    ) {
                sbMarkReadlist.append("," + msg.systemMessageId);
            }

            params.put("systemMessageIds", sbMarkReadlist.substring(1).toString());
        }
        params.put("type", markType + "");
        VolleyHelper.getDefault().addRequestQueue(
                Server.updateSystemMessage(), mCallback, params);
    }

    /**
     * 通过LayoutParams构造函数将头部view设为宽度填满、高度自适应
     */
    @SuppressWarnings("deprecation")
    private View buildHeadView() {
        AbsListView.LayoutParams mLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        View mHeadView = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_msg_title, mListView, false);
        mHeadView.setLayoutParams(mLayoutParams);
        return mHeadView;
    }
}
