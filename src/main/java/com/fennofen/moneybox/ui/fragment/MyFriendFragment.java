/*
 * Shows the user's friend list sorted by pinyin initial letter, a badge with the new-friend count,
 * and buttons that open the new-friend and add-friend screens. doReload sends two independent
 * requests, one for the friend list and one for the count. The list response tags each friend with
 * a sort letter in filledData, sorts SourceDateList and builds the adapter. filterData later
 * narrows SourceDateList and pushes the result into that same adapter, so it relies on a list
 * response having arrived first.
 */
package com.fennofen.moneybox.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.adapter.MyFriendAdapter;
import com.fennofen.moneybox.bean.MyFriend;
import com.fennofen.moneybox.ui.activity.AddFriendsActivity;
import com.fennofen.moneybox.ui.activity.MyNewFriendsActivity;
import com.fennofen.moneybox.ui.fragment.base.NetworkBaseFragment;
import com.fennofen.moneybox.view.sortlistview.CharacterParser;
import com.fennofen.moneybox.view.sortlistview.PinyinComparator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 我的好友列表
 */
public class MyFriendFragment extends NetworkBaseFragment implements
		View.OnClickListener {
	private static final String TAG = "MyFriendFragment";
	private CharacterParser characterParser;
	/**
	 * Full friend list from the last non-empty list response; null until then, and read by
	 * filterData as its source.
	 */
	private List<MyFriend> SourceDateList;
	private PinyinComparator pinyinComparator;
	private ListView sortListView;
	/**
	 * Created only when a list response has rows, so item clicks and filterData depend on it
	 * existing.
	 */
	private MyFriendAdapter adapter;
	private RelativeLayout rl_no_search_reslut;
	private TextView tv_add_friend; //添加好友
	private TextView tv_new_friend; //新朋友
	private TextView tv_new_friend_num; //新朋友消息条数

	@Override
	protected int getSubContentLayout() {
		return R.layout.fragment_my_friend;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	protected void findViewByIds(View view) {
		super.findViewByIds(view);
		// Views are bound before loadRefresh so the fields touched by the response callbacks are
		// already set.
		initViews(view);

		loadRefresh();
	}

	@Override
	public void onResume() {
		// Records the page for analytics under the localized friend title.
		MobclickAgent.onPageStart(getString(R.string.friend_title)); //统计页面
		super.onResume();
	}

	@Override
	protected void doReload() {
		super.doReload();
		// The two requests run independently and may answer in either order.
		requestListData();
		getNewFriendNum();
	}

	public void initViews(View view) {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		rl_no_search_reslut	= (RelativeLayout) view
				.findViewById(R.id.rl_no_search_reslut);

		sortListView = (ListView) view.findViewById(R.id.country_lvcountry);
		tv_new_friend = (TextView) view.findViewById(R.id.tv_new_friend);
		tv_add_friend = (TextView) view.findViewById(R.id.tv_add_friend);
		tv_new_friend_num = (TextView) view.findViewById(R.id.tv_new_friend_num);
		
		tv_new_friend.setOnClickListener(this);
		tv_add_friend.setOnClickListener(this);

		// Reads the clicked friend from the adapter rather than the source list, so the toast also
		// matches the row shown after filtering.
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
				showToast(((MyFriend) adapter.getItem(position)).nickname);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_new_friend: //点击新朋友
				startActivity(new Intent(getActivity(),MyNewFriendsActivity.class));
				break;
			case R.id.tv_add_friend: //点击添加好友
				startActivity(new Intent(getActivity(),AddFriendsActivity.class));
				break;
		}
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 *
	 * @param filterStr
	 */
	public void filterData(String filterStr) {
		// A null or empty filter reuses SourceDateList as it stands. Otherwise the filter is
		// lowercased and a friend is kept when its nickname contains the filter or the pinyin
		// string from characterParser starts with it.
		List<MyFriend> filterDateList = new ArrayList<MyFriend>();

		if (StringUtil.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterStr = filterStr.toLowerCase();
			filterDateList.clear();
			for (MyFriend sortModel : SourceDateList) {
				String name = sortModel.nickname;
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// The null check covers an empty filter before any list has loaded. When nothing matches,
		// only the no-result layout is shown and the adapter keeps its previous rows.
		if(filterDateList == null || filterDateList.isEmpty()) {
			rl_no_search_reslut.setVisibility(View.VISIBLE); //显示查询不到结果的提示
		} else {
			rl_no_search_reslut.setVisibility(View.GONE);

			// 根据a-z进行排序
			Collections.sort(filterDateList, pinyinComparator);
			adapter.updateListView(filterDateList);
		}
	}

	/**
	 * 请求数据
	 */
	private void requestListData(){
		VolleyCallback callback = new VolleyCallback() {

			@Override
			public void onResponse(JSONObject data) {
				showContent(); //显示主内容布局
				// When the "list" array is empty, SourceDateList and the adapter stay as they
				// were.
				List<MyFriend> sortModels = JSON.parseArray(data.getJSONArray("list").toString(), MyFriend.class);
				if (sortModels != null && !sortModels.isEmpty()) {
					filledData(sortModels);

					// 根据a-z进行排序源数据
					Collections.sort(SourceDateList, pinyinComparator);

					// Each non-empty response replaces the adapter, which drops any filtered view.
					adapter = new MyFriendAdapter(getActivity(), SourceDateList);
					sortListView.setAdapter(adapter);
				}
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				showContent(); //显示主内容布局
				haveError(errorCode, errorMessage);
			}
		};
		VolleyHelper.getDefault().addRequestQueue(
				Server.getMyFriendList(), callback);
	}

	/**
	 * 为ListView填充数据
	 *
	 * @param date
	 */
	private void filledData(List<MyFriend> date) {
		// Replaces SourceDateList with the same friend objects, each given sortLetters taken from
		// the first character of its pinyin string.
		SourceDateList = new ArrayList<MyFriend>();

		for (int i = 0; i < date.size(); i++) {
			MyFriend sortModel = date.get(i);
			// 汉字转换成拼音
			String selling = characterParser.getSelling(sortModel.nickname);
			// For a pinyin string "wang" this gives "W"; an empty string gives "", which then
			// becomes "#".
			String sortString = selling.isEmpty() ? "" : selling.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.sortLetters = sortString.toUpperCase();
			} else {
				// Names starting with a digit, a symbol or nothing are grouped under "#".
				sortModel.sortLetters = "#";
			}

			SourceDateList.add(sortModel);
		}
	}

	/**
	 * 获取新朋友消息条数
	 */
	private void getNewFriendNum(){
		VolleyCallback callback = new VolleyCallback() {

			@Override
			public void onResponse(JSONObject data) {
				int num = data.getInteger("result");
				// A positive count shows the badge; zero or a negative count hides it.
				if(num > 0){
					tv_new_friend_num.setVisibility(View.VISIBLE);
					// The badge shows at most two digits: 42 shows "42", while 100 or 150 shows
					// "99+".
					if(num < 100) {
						tv_new_friend_num.setText(String.valueOf(num));
					}else{
						tv_new_friend_num.setText("99+");
					}
				}else{
					tv_new_friend_num.setVisibility(View.GONE);
				}

			}

			@Override
			public void onError(int errorCode, String errorMessage) {

			}
		};
		VolleyHelper.getDefault().addRequestQueue(
				Server.getNewFriendsCount(), callback);
	}
}
