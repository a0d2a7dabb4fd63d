/*
 * Shows the user's new-friend entries fetched from the server and lets the user accept an entry,
 * send a friend request, clear the whole list or open the invite screen. The list field is the
 * single data set shared with NewFriendAdapter, and the adapter is given this activity as its
 * click listener, so row buttons come back through onClick with their position in the view tag.
 * Each network action shows progress and queues a Volley request. Its callback restores the
 * content view, then either changes the shared list and notifies the adapter, or passes the
 * failure to haveError.
 */
package com.fennofen.moneybox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.adapter.NewFriendAdapter;
import com.fennofen.moneybox.bean.NewFriend;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyNewFriendsActivity extends NetworkBaseActivity implements View.OnClickListener{


	private LinearLayout inviteFriendsLL;
	
	private PullToRefreshListView newFriendsListView;
	
	/**
	 * Backing data for fadapter; the callbacks below change it in place and index it by row
	 * position, so it must stay the same instance the adapter was built with.
	 */
	private List<NewFriend> list;
	
	private TextView clearAll;
	
	private NewFriendAdapter fadapter;
	
	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_new_friends_list;
	}
	
	@Override
	public void onContentCreate(Bundle bundle, View contentView) {
		// initViews runs before loadRefresh so that list and fadapter exist before any request
		// callback uses them.
		super.onContentCreate(bundle, contentView);
		initTitle();
		initViews();
		loadRefresh();
	}
	
	@Override
    protected int getRightLayout() {
		return R.layout.menu_charge;
	}
	
	@Override
	protected void onRightContentCreated(View view) {
		super.onRightContentCreated(view);
		// The id of this right-menu text view is the one onClick matches to trigger
		// clearNewFriendList.
		clearAll = (TextView) view.findViewById(R.id.tv_charge_right_munu);
		clearAll.setText("清空");
		clearAll.setOnClickListener(this);
	}
	
	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleText("新的好友");
		setTitleIcon(R.drawable.actionbar_back);
		enableBack(true);
	}
    
    @Override
    protected void doReload() {
    	// doReload is where the list request is issued.
    	super.doReload();
    	requestListData();
    }
	
	
	public void initViews() {
		inviteFriendsLL=(LinearLayout)findViewById(R.id.ll_invite_friends);
		inviteFriendsLL.setOnClickListener(this);
		newFriendsListView=(PullToRefreshListView)findViewById(R.id.lv_new_friends);
		// Pull gestures are turned off; the list is filled only through doReload.
		newFriendsListView.setMode(PullToRefreshBase.Mode.DISABLED);
		list = new ArrayList<NewFriend>();
		// Passing this as the listener routes the row buttons (tv_agree, tv_add) to onClick.
		fadapter = new NewFriendAdapter(mActivity, list,this);
		newFriendsListView.setAdapter(fadapter);
	}
	
	private void requestListData() {
		showProgress();
		VolleyCallback callback=new VolleyCallback() {
			@Override
			public void onResponse(JSONObject response) {
				showContent();
				// Converts the "list" array in the response to NewFriend objects and appends them
				// to the existing entries rather than replacing them.
				JSONArray records = response.getJSONArray("list");
				List<NewFriend> tList = JSON.parseObject(records.toString(), new TypeReference<List<NewFriend>>() {});
				list.addAll(tList);
				fadapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError(int code, String msg) {
				showContent();
				haveError(code, msg);
			}
		};
		VolleyHelper.getDefault().addRequestQueue(Server.getNewFriendList(), callback);
	}
	
	
	private void clearNewFriendList() {
		showProgress();
		VolleyCallback callback=new VolleyCallback() {
			@Override
			public void onResponse(JSONObject response) {
				showContent();
				showToast("成功清空数据");
				// The local list is emptied only after the server reports success; on error the
				// rows stay as they were.
				list.clear();
				fadapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError(int code, String msg) {
				showContent();
				haveError(code, msg);
			}
		};
		VolleyHelper.getDefault().addRequestQueue(Server.clearNewFriendList(), callback);
	}
	
	/**
	 * 同意加为好友
	 * @param position
	 */
	public void agreeAddFriend(final int position) {
		showProgress();
		VolleyCallback callback=new VolleyCallback() {
			@Override
			public void onResponse(JSONObject response) {
				showContent();
				// position was captured when the request was sent and is used as the index into
				// list when the response arrives; the row's status becomes 5 and the adapter
				// redraws.
				list.get(position).friendStatus =5;
				fadapter.setData(list);
				fadapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError(int code, String msg) {
				showContent();
				haveError(code, msg);
			}
		};
		HashMap<String,String> params = new HashMap<String,String>();
		// The server identifies the entry by memberNewFriendsId here, while requestAddFriend sends
		// friendUserId instead.
		params.put("memberNewFriendsId", list.get(position).memberNewFriendsId);
		VolleyHelper.getDefault().addRequestQueue(Server.agreeAddFriend(), callback, params);
	}
	
	/**
	 * 加为好友（新好友界面点击+）
	 * @param position
	 */
	public void requestAddFriend(final int position) {
		showProgress();
		VolleyCallback callback=new VolleyCallback() {
			@Override
			public void onResponse(JSONObject response) {
				showContent();
				// On success the row's friendStatus is set to 3 and the list is handed back to the
				// adapter before the redraw.
				list.get(position).friendStatus =3;
				fadapter.setData(list);
				fadapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError(int code, String msg) {
				showContent();
				haveError(code, msg);
			}
		};
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("friendUserId", list.get(position).friendUserId);
		VolleyHelper.getDefault().addRequestQueue(Server.requestAddFriend(), callback, params);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_invite_friends:
			startActivity(new Intent(this, AddFriendsActivity.class));
			break;
		case R.id.tv_agree:
			 // The row position comes from the view tag; a position at or past list.size() is
			 // ignored, e.g. after a clear leaves size 0 every agree tap is skipped.
			 int position_agree =(int)v.getTag();
			 if (position_agree<list.size()) {
				 agreeAddFriend(position_agree);
			}
			break;
		case R.id.tv_charge_right_munu:
			clearNewFriendList();
			break;
		case R.id.tv_add:
			// Same bound check as the agree case, guarding against tags left on rows after the
			// list shrank.
			int position_add =(int)v.getTag();
			if (position_add<list.size()) {
				requestAddFriend(position_add);
			}
			break;
		default:
			break;
		}
	}
}
