/*
 * Shows the user's phone contacts matched against server friends, sorted by the pinyin of each
 * name, and lets the user invite them or add them. doReload fetches the invitation text and the
 * server list. An empty list or a failed request opens DialogSubmitBook, whose confirm button
 * starts MyAsyncTask to read the local contacts; syncFirends uploads them, and the list is then
 * requested again. Row buttons reach onClick with a position tag: status 1 sends an invitation and
 * status 2 adds a friend. SourceDateList, contentStr and the adapter are the shared state these
 * callbacks read and update.
 */
package com.fennofen.moneybox.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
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
import com.fennofen.moneybox.adapter.AddressBookAdapter;
import com.fennofen.moneybox.bean.AddressBookEntity;
import com.fennofen.moneybox.ui.activity.AddressBookActivity;
import com.fennofen.moneybox.ui.fragment.base.NetworkBaseFragment;
import com.fennofen.moneybox.ui.view.DialogSubmitBook;
import com.fennofen.moneybox.util.AddressBookProvider;
import com.fennofen.moneybox.view.sortlistview.CharacterParser;
import com.fennofen.moneybox.view.sortlistview.PinyinComparator;
import com.fennofen.moneybox.view.sortlistview.SideBar;
import com.fennofen.moneybox.widget.AddressBookDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录
 * 
 */
public class AddressBookFragment extends NetworkBaseFragment implements View.OnClickListener {
	private static final String TAG = "MyFriendFragment";

	private SideBar sideBar;
	private TextView dialog;
	private ListView sortListView;
	private RelativeLayout rl_no_search_reslut;
	/*** 请求通讯录数据适配器*/
	private AddressBookAdapter adapter;
	/**汉字转换成拼音的类*/
	private CharacterParser characterParser;
	/**根据拼音来排列ListView里面的数据类*/
	private PinyinComparator pinyinComparator;
	private List<AddressBookEntity> SourceDateList;
	/*** 弹出框*/
	private DialogSubmitBook dialogSubmitBook;
	/**发送邀请短信的内容*/
	private String contentStr;
	/*** 读取手机通讯录数据*/
	class MyAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			showProgress();
		}
		@Override
		protected String doInBackground(String... params) {
			AddressBookProvider provider = new AddressBookProvider(getActivity());
			String addressBook = provider.getAddressBook();
			return addressBook;
		}
		@Override
		protected void onPostExecute(String result) {
			// An empty contact string shows AddressBookDialog instead of uploading; otherwise the
			// progress view stays up through the sync and the reload that follows.
			if (StringUtil.isEmpty(result)) {
				showContent();
				AddressBookDialog dialog = AddressBookDialog.createDialog(getActivity());
				dialog.show();
			} else {
				syncFirends(result);
			}
		}
	}

	@Override
	protected int getSubContentLayout() {
		return R.layout.fragment_address_book;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void findViewByIds(View parent) {
		super.findViewByIds(parent);
		initViews(parent);
		// Views and the adapter are created before loading starts, because the response callbacks
		// write into them.
		loadRefresh();
	}

	@Override
	public void onResume() {
		// Records the page start with Umeng analytics under the friend_title string before the
		// base class resumes.
		MobclickAgent.onPageStart(getString(R.string.friend_title));
		super.onResume();
	}

	@Override
	protected void doReload() {
		super.doReload();
		getBindinfo();
		requestListData();
	}

	/**
	 * 初始化视图
	 * @param rootView
	 */
	public void initViews(View rootView) {

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		rl_no_search_reslut = (RelativeLayout) rootView.findViewById(R.id.rl_no_search_reslut);
		sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
		dialog = (TextView) rootView.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// getPositionForSection gives -1 when no row starts with that letter, and the list
				// is then not moved.
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});
		sortListView = (ListView) rootView.findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showToast(((AddressBookEntity) adapter.getItem(position)).friendName);
			}
		});
		adapter = new AddressBookAdapter(getActivity(),this);
		sortListView.setAdapter(adapter);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_friend://添加
			// The row button carries its row index as an Integer tag; the bounds check ignores
			// taps on rows that no longer exist after the list was replaced.
			int positon=(Integer) v.getTag();
			if (adapter.getDataList() == null ||  positon >= adapter.getDataList().size()) {
				return;
			}
			final AddressBookEntity addressBookEntity = (AddressBookEntity) adapter.getDataList().get(positon);
			if (addressBookEntity.friendStatus == 1) {//发送邀请短信
				// Without template text the tap only starts getBindinfo and returns, so the user
				// has to tap again once contentStr has arrived.
				if (StringUtil.isEmpty(contentStr)) {//没有邀请内容
					getBindinfo();
					return;
				}
				Intent intent=new Intent(getActivity(), AddressBookActivity.class);
				intent.putExtra("message_content", contentStr);
				intent.putExtra("friendMobile", addressBookEntity.friendMobile);
				startActivity(intent);
				return;
			}
			// Status 2 adds the friend; any other status, such as 3 after a successful add, does
			// nothing.
			if (addressBookEntity.friendStatus == 2) {//添加好友
				addFriend(positon);
			}
			break;
		case R.id.tv_tip_cal://弹出提示取消
			dialogSubmitBook.dismiss();
			break;
		case R.id.tv_tip_con://弹出提示确定
			dialogSubmitBook.dismiss();
			new MyAsyncTask().execute();
			break;
		default:
			break;
		}
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	public void filterData(String filterStr){
		List<AddressBookEntity> filterDateList = new ArrayList<AddressBookEntity>();
		// An empty filter shows the whole source list. Otherwise a name matches if it contains the
		// lower-cased filter or if its pinyin spelling starts with it, so "Zh" becomes "zh" and
		// matches names whose spelling begins with "zh".
		if(StringUtil.isEmpty(filterStr)){
			filterDateList = SourceDateList;
		}else{
			String mFiterStr=filterStr.toLowerCase();
			filterDateList.clear();
			for(AddressBookEntity sortModel : SourceDateList){
				String name = sortModel.friendName;
				if(name.indexOf(mFiterStr.toString())!=-1 || characterParser.getSelling(name).startsWith(mFiterStr.toString())){
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		if(filterDateList.isEmpty()){
			// An empty result only reveals the no-result view and leaves the adapter unchanged; a
			// non-empty one is sorted and shown.
			rl_no_search_reslut.setVisibility(View.VISIBLE);
		}else{
			rl_no_search_reslut.setVisibility(View.GONE);
			Collections.sort(filterDateList, pinyinComparator);
			adapter.updateListView(filterDateList);
		}
	}


	/**
	 * 请求数据
	 */
	private void requestListData(){
		VolleyCallback listener = new VolleyCallback() {
			@Override
			public void onResponse(JSONObject data) {
				showContent();
				// The "list" array is parsed into entities; an empty list opens DialogSubmitBook
				// with this fragment as its click handler, offering to upload the contacts.
				List<AddressBookEntity> sortModels = JSON.parseArray(data.getJSONArray("list").toString(), AddressBookEntity.class);
				if (null == sortModels || sortModels.isEmpty()) {
					dialogSubmitBook = new DialogSubmitBook(getActivity(), AddressBookFragment.this);
					dialogSubmitBook.show();
					return;
				} else {
					// filledData rebuilds SourceDateList with section letters; it is then sorted
					// in place and handed to the adapter.
					filledData(sortModels);
				}
				// 根据a-z进行排序源数据
				Collections.sort(SourceDateList, pinyinComparator);
				adapter.updateListView(SourceDateList);
			}
			@Override
			public void onError(int id, String message) {
				showContent();
				haveError(id, message);
				// A failed request also offers the contact upload after the error is shown.
				dialogSubmitBook = new DialogSubmitBook(getActivity(), AddressBookFragment.this);
				dialogSubmitBook.show();
			}
		};
		VolleyHelper.getDefault().addRequestQueue(Server.getAddressBook(),listener);
	}
	/**
	 * 添加好友
	 * @param positon 操作的位置
	 */
	private void addFriend(final int positon) {
		showProgress();
		VolleyCallback listener = new VolleyCallback() {
			@Override
			public void onResponse(JSONObject data) {
				// On success the entry at the captured position is marked status 3 locally and the
				// list is redrawn, without a new request.
				showContent();
				((AddressBookEntity) adapter.getDataList().get(positon)).friendStatus = 3;
				adapter.updateListView(adapter.getDataList());
			}
			@Override
			public void onError(int id, String message) {
				showContent();
				haveError(id, message);
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("friendUserId", ((AddressBookEntity) adapter.getDataList().get(positon)).friendUserId);
		VolleyHelper.getDefault().addRequestQueue(Server.requestAddFriend(),listener, params);
	}

	/**
	 * Builds a new SourceDateList from the server entities. Each entity's sortLetters is set to
	 * the upper-case first letter of its pinyin spelling, or to "#" when the spelling is empty or
	 * starts with anything other than A to Z; for example, a spelling "zhangsan" gives "Z".
	 */
	private void filledData(List<AddressBookEntity> date){
		SourceDateList = new ArrayList<AddressBookEntity>();
		for(int i=0; i<date.size(); i++){
			AddressBookEntity sortModel = date.get(i);
			//汉字转换成拼音
			String selling = characterParser.getSelling(sortModel.friendName);
			String sortString = selling.isEmpty() ? "#" : selling.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if(sortString.matches("[A-Z]")){
				sortModel.sortLetters = sortString.toUpperCase();
			}else{
				sortModel.sortLetters = "#";
			}
			SourceDateList.add(sortModel);
		}
	}
	private void syncFirends(String friends){
		VolleyCallback listener = new VolleyCallback() {
			@Override
			public void onResponse(JSONObject data) {
				// Only a true "result" triggers the reload; the progress view started by
				// MyAsyncTask stays until that reload answers.
				boolean result=data.getBooleanValue("result");
				if (result) {
					requestListData();
				} else {
					showContent();
					showToast("通讯录同步失败！");
				}
			}
			@Override
			public void onError(int id, String message) {
				showContent();
				haveError(id, message);
			}
		};
		Map<String,String> params=new HashMap<String,String>();
		params.put("friendJson", friends);
		VolleyHelper.getDefault().addRequestQueue(Server.syncFirends(), listener, params);
	}
	/**
	 * 获取邀请好友后发送短信的消息内容
	 */
	public void getBindinfo(){
		showProgress();
		VolleyCallback listener = new VolleyCallback() {
			@Override
			public void onResponse(JSONObject data) {
				showContent();
				contentStr=data.getJSONObject("result").getString("content");
			}
			@Override
			public void onError(int id, String message) {
				showContent();
				haveError(id, message);
			}
		};
		HashMap<String, String> pramas = new HashMap<String, String>();
		// Asks for the message template with type 3 and module "INVITEFRIEND"; the reply's
		// result.content becomes contentStr, which the status 1 invitation needs.
		pramas.put("type", String.valueOf(3));
		pramas.put("moduleId", "INVITEFRIEND");
		VolleyHelper.getDefault().addRequestQueue(Server.getMessageTemplate(),
				listener, pramas);
	}
}
