/*
 * Shows a server-paged, pull-to-refresh list of messages and lets the user open one, which marks
 * it read, or enter an edit mode to mark all or only the checked messages as read. findViewByIds
 * builds the views and starts the first load. Each requestFirstPageAdMsgList response adds a page
 * to mAdaMsgList, the list the adapter was built on, and advances mPageInfo.index while more
 * remain. Other classes switch edit mode through msgEditor and msgCancel, reached via the static
 * getInstance. Checkbox taps post an ADMsgEditClickEvent that this fragment receives itself to
 * switch the action button between marking all and marking selected.
 */
package com.fennofen.moneybox.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.adapter.AdMsgAdapter;
import com.fennofen.moneybox.bean.AdMsg;
import com.fennofen.moneybox.bean.PageInfo;
import com.fennofen.moneybox.event.ADMsgEditClickEvent;
import com.fennofen.moneybox.event.UpdateUnReadEvent;
import com.fennofen.moneybox.ui.activity.MyMessageActivity;
import com.fennofen.moneybox.ui.dummy.MessageDetailActivity;
import com.fennofen.moneybox.ui.fragment.base.NetworkBaseFragment;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.widget.CheckableImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息fragment
 */
public class MessageFragment extends NetworkBaseFragment {

    private PullToRefreshListView mListView;

    private AdMsgAdapter mAdapter;
    /**
     * Passed to AdMsgAdapter at construction and afterwards only changed in place (clear, addAll,
     * per-item field updates), never reassigned.
     */
    private List<AdMsg> mAdaMsgList = new ArrayList<AdMsg>();
    private View actionList;
    public TextView mSelect;

    /**
     * True while no item is checked; the action button then sends mark type 1 (all messages),
     * otherwise type 0 with only the checked ids.
     */
    public boolean markAllRead = true;
    /**
     * True between msgEditor and msgCancel, while the checkbox column and action bar are shown.
     */
    public boolean editState = false;


    /**
     * Items sent in the latest mark-read request; the success callback sets status 2 on exactly
     * these items.
     */
    private List<AdMsg> markReadList;
    /**
     * index is the page number the next list request asks for; reset to page 1 on first load and
     * on pull-down.
     */
    private PageInfo mPageInfo = new PageInfo();


    /**
     * Holds the most recently created instance, set in onCreate(). getInstance() returns it and may
     * be null before the first onCreate() or after that instance is destroyed.
     */
    private static MessageFragment instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive ADMsgEditClickEvent; it is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        instance = this;
    }

    @Override
    protected int getSubContentLayout() {
        return R.layout.fragment_msg;
    }

    @Override
    protected void findViewByIds(View parent) {
        super.findViewByIds(parent);

        initViews(parent);
        // Paging goes back to page 1 and the list is emptied before loading, so a recreated view
        // does not keep old rows or ask for a later page.
        mPageInfo = new PageInfo(1,0);
        mAdaMsgList.clear();
        loadRefresh();
    }

    @Override
    protected void doReload() {
        super.doReload();
        // Retries the list request with whatever page index is current.
        requestFirstPageAdMsgList();
    }

    public void initViews(View rootView){

        //编辑模式下的动作栏
        actionList = rootView.findViewById(R.id.dummy);
        mSelect = (TextView) rootView.findViewById(R.id.select_all);
        mSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

				if (markReadList != null) {
					markReadList.clear();
				}
				markReadList = new ArrayList<AdMsg>();
                // Type 1 sends no ids and lets the server mark everything; type 0 sends only the
                // checked items. markReadList is filled in both cases so local status can be
                // updated on success.
                int markType = 1;
				//全部标为已读类型
				if (markAllRead){
					for (int i = 0; i < mAdaMsgList.size(); i++) {
						markReadList.add(mAdaMsgList.get(i));
					}
				}else {//选中标为已读类型
                    markType = 0;
					for (int i = 0; i < mAdaMsgList.size(); i++) {
						AdMsg item = mAdaMsgList.get(i);
						if (item.isChecked){
							markReadList.add(item);
						}
					}
				}
                requestMarkReadList(markType);
            }
        });

        //获取下拉刷新列表
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.list);

        // Only pull-down is allowed at first; the response handler enables pull-up once the server
        // reports further pages.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                setLastUpdateLabel(refreshView);

                // Pull-down restarts at page 1, empties the list and puts the action button back
                // into mark-all mode before requesting.
                mPageInfo = new PageInfo(1, 0);
                mAdaMsgList.clear();
                mAdapter.notifyDataSetChanged();
                markAllRead = true;
                mSelect.setText("全部标为已读");
                requestFirstPageAdMsgList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up reuses the same request; the previous response already advanced
                // mPageInfo.index, so this fetches the next page.
                requestFirstPageAdMsgList();
            }

            private void setLastUpdateLabel(PullToRefreshBase<ListView> refreshView) {
                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        getActivity().getString(R.string.latest_refresh_pretext) +
                                label);
            }
        });

        // The header occupies position 0, so item clicks subtract 1 to index mAdaMsgList; for
        // example, a tap at position 3 opens mAdaMsgList.get(2).
        mListView.getRefreshableView().addHeaderView(buildHeadView());
        mAdapter = new AdMsgAdapter(getActivity(), mAdaMsgList);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                if (position == 0)return;
				// In edit mode a tap toggles the row's checkbox and the item's isChecked, then
				// posts the event so the button label is recomputed.
				if (mAdapter.getCheckableViewVisibility() == View.VISIBLE){
					CheckableImageView checked_ = (CheckableImageView)view.findViewById(R.id.check_field);
					boolean s = checked_.isChecked();
					checked_.setChecked(!s);
					mAdaMsgList.get(position - 1).isChecked = !s;
					ADMsgEditClickEvent event = new ADMsgEditClickEvent();
					EventBus.getDefault().post(event);
				}else {

					String fId = mAdaMsgList.get(position-1).spreadMessageId;
					// The row is marked read locally at once and the adapter is refreshed 500 ms
					// later; markReadItem sends the server update without waiting for its result.
					mAdaMsgList.get(position-1).status = 2;
					//2.标记已读

					mListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mAdapter.notifyDataSetChanged();
						}
					},500);

					markReadItem(fId);
					// 跳转到对应消息详情
					Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
					Bundle args = new Bundle();
					// A type 2 message with non-empty content opens that content as the page URL;
					// every other message opens Server.newsDetail() with its id appended.
					if (mAdaMsgList.get(position-1).type == 2 && !StringUtil.isEmpty(mAdaMsgList.get(position - 1).content)){
						args.putString("webUrl", mAdaMsgList.get(position - 1).content);
					}else {
						args.putString("webUrl", Server.newsDetail()+fId);
					}
					args.putBoolean("have_title", true);
					args.putBoolean("pullToRefresh", false);
					args.putString("fId", fId);
					intent.putExtras(args);
					getActivity().startActivity(intent);
				}
            }
        });
    }

    /**
     * markAllRead turns false as soon as any item is checked; checking one of 20 items switches
     * the label to mark-selected, and unchecking it switches back.
     */
    public void onEventMainThread(ADMsgEditClickEvent event) {
		boolean isSomeOneChecked = false;
		for (int i = 0; i < mAdaMsgList.size(); i++) {
			AdMsg item = mAdaMsgList.get(i);
			if (item.isChecked){
				isSomeOneChecked = true;
				break;
			}
		}
		markAllRead = !isSomeOneChecked;
		mSelect.setText(markAllRead ? "全部标为已读" : "标为已读");
    }

    /**
     * Does nothing on an empty list; otherwise clears old checks, shows the action bar and
     * checkboxes, and starts in mark-all mode.
     */
    public void msgEditor() {
		if (!mAdaMsgList.isEmpty()){
			for (int i = 0; i < mAdaMsgList.size(); i++) {
				AdMsg item = mAdaMsgList.get(i);
				if (item.isChecked){
					item.isChecked = false;
				}
			}
			actionList.setVisibility(View.VISIBLE);
			markAllRead = true;
			mSelect.setText(markAllRead ? "全部标为已读" : "标为已读");
			mAdapter.setCheckableViewVisibility(View.VISIBLE);
			editState = true;
		}


    }

    /**
     * Leaves isChecked flags as they are; msgEditor clears them on the next entry into edit mode.
     */
    public void msgCancel() {
        actionList.setVisibility(View.GONE);
        mAdapter.setCheckableViewVisibility(View.GONE);
        editState = false;
    }

    public static MessageFragment getInstance() {
        return instance;
    }

    @Override
    public void onDestroy() {
        // instance is cleared only if it still points here, so a newer instance created before
        // this one is destroyed is kept.
        EventBus.getDefault().post(new UpdateUnReadEvent());
        EventBus.getDefault().unregister(this);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * 分页请求广告消息
     */
    public void requestFirstPageAdMsgList(){
        VolleyCallback httpListener = new VolleyCallback() {
            @Override
            public void onResponse(JSONObject json) {
                showContent();
                // A page 1 response replaces the list instead of appending to it.
                if (mPageInfo.index == 1){
                    mAdaMsgList.clear();
                }
                List<AdMsg> tList = JSON.parseObject(json.getJSONArray("list").toString(), new
                        TypeReference<List<AdMsg>>() { } );

                int pageNo = json.getIntValue("pageIndex");
                int pageSize = json.getIntValue("pageSize");
                int totalCount = json.getIntValue("totalCount");

                // Items still on the server after this page; for example, totalCount 45, pageIndex
                // 2, pageSize 20 leaves 5, so pull-up is enabled and index becomes 3, while
                // pageIndex 3 gives -15 and disables pull-up.
                int dataSize = totalCount - pageNo*pageSize;
                mAdaMsgList.addAll(tList);

                mAdapter.notifyDataSetChanged();

                if (dataSize<=0) {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }else {
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    mPageInfo.index++;
                }

                mListView.onRefreshComplete();
            }

            @Override
            public void onError(int errorCode,String errorMessage) {
                showContent();
                haveError(errorCode,errorMessage);
                mListView.onRefreshComplete();
            }
        };

        HashMap<String,String> map = new HashMap<>();

        map.put("pageIndex",""+mPageInfo.index);
        // Page size is fixed at 20 and must match the pageSize the server echoes back for the
        // remaining-count arithmetic.
        map.put("pageSize","20");

        VolleyHelper.getDefault().addRequestQueue(Server.getSpreadMessage(), httpListener, map);
    }





    //标记已读请求
    public void requestMarkReadList(int markType){
        showProgress();

        VolleyCallback httpListener = new VolleyCallback() {
            @Override
            public void onResponse(JSONObject json) {
                // The unread count is refreshed even if the fragment has detached; the UI updates
                // below are skipped when getActivity() is null.
                AccountManager.getAccountManager().getMessageCount();
                if (getActivity() == null) {
                    return;
                }
                showContent();

				// The host activity must be a MyMessageActivity, or the cast on the next line
				// throws ClassCastException.
				mSelect.setText("全部标为已读");
				((MyMessageActivity)getActivity()).setRightActionBarText("编辑");

                Toast.makeText(getActivity(), "标记成功", Toast.LENGTH_SHORT).show();
                //这里只保存  实现标记已读的功能
				msgCancel();
				// Edit mode is left first, then only the items that were sent get status 2 and
				// lose their check.
				for (AdMsg msg : markReadList){
					msg.status = 2;
					msg.isChecked = false;
				}
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode,String errorMessage) {
                showContent();
                haveError(errorCode,errorMessage);
            }
        };

        HashMap<String,String> map = new HashMap<>();
		// For type 0 each id gets a leading comma and substring(1) drops the first one; ids a and
		// b become ",a,b" and then "a,b".
		if (markType != 1){
			StringBuffer sb = new StringBuffer();
			for (AdMsg msg : markReadList){
				sb.append(","+msg.spreadMessageId);
			}
			map.put("spreadMessageIds",sb.substring(1).toString());
		}
		map.put("type",""+markType);

        VolleyHelper.getDefault().addRequestQueue(Server.updateSpreadMessage(), httpListener, map);
    }

	/**
	 * Marks one message read with type 0; errors are ignored, and a success refreshes the unread
	 * count.
	 */
	public void markReadItem(String fId){

		VolleyCallback httpListener = new VolleyCallback() {
			@Override
			public void onResponse(JSONObject json) {
				AccountManager.getAccountManager().getMessageCount();
			}

			@Override
			public void onError(int errorCode,String errorMessage) {

			}
		};

		HashMap<String,String> map = new HashMap<>();
		map.put("spreadMessageIds", fId);
		map.put("type", "0");
		VolleyHelper.getDefault().addRequestQueue(Server.updateSpreadMessage(), httpListener, map);
	}



    private View buildHeadView() {
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        // Inflating with mListView as parent but not attaching it gives the view layout params;
        // these are then replaced with AbsListView.LayoutParams, the kind ListView rows use.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_msg_title, mListView, false);
        header.setLayoutParams(layoutParams);
        return header;
    }

}
