/*
 * Shows the user's phone-book friends as returned by the server, sorted by index letter with a
 * side bar, a search filter and multi-select for sending invitation texts. requestListData fetches
 * the list, filledData copies it into SourceDateList with a sort letter on each entry, and a
 * SortAdapter is built over that list; the search box and side bar then read SourceDateList and
 * the adapter. When the server list is empty, a dialog offers to upload the local contacts:
 * MyAsyncTask reads them off the UI thread, syncFirends posts them, and a successful upload calls
 * requestListData again. The adapter reports the selection count through mHandler, which shows or
 * hides the invite bar.
 */
package com.fennofen.moneybox.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.AndroidUtil;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.AddressBookEntity;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;
import com.fennofen.moneybox.ui.view.DialogSubmitBook;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.util.AddressBookProvider;
import com.fennofen.moneybox.view.sortlistview.CharacterParser;
import com.fennofen.moneybox.view.sortlistview.PinyinComparator;
import com.fennofen.moneybox.view.sortlistview.SideBar;
import com.fennofen.moneybox.view.sortlistview.SortAdapter;
import com.fennofen.moneybox.widget.AddressBookDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 通讯录
 */
public class AddressBookActivity extends NetworkBaseActivity implements View.OnClickListener {
	private ImageView iv_back, iv_serch;
	private RelativeLayout rl_search, rl_no_search_reslut, rl_friend_yaoqing;
	private TextView tv_title, tv_yixuanzhong;
	private Button btn_yaoqing;
	private ImageButton ib_close;
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private EditText editText;
	private CharacterParser characterParser;
	/**
	 * Full, sorted friend list; it stays null until the first non-empty server response, so the
	 * side bar and the filter check it before touching the adapter.
	 */
	private List<AddressBookEntity> SourceDateList;
	private PinyinComparator pinyinComparator;
	private ForegroundColorSpan redSpan;
	/**
	 * contentStr is the start of the invitation text; friendMobile, if given, is pre-selected when
	 * the adapter is built.
	 */
	private String contentStr, friendMobile;
	private DialogSubmitBook dialogSubmitBook;

	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_address_book;
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View view) {
		super.onContentCreate(savedInstanceState, view);
		// The span colours the selection count inside the "selected" label built by mHandler.
		redSpan = new ForegroundColorSpan(getResources().getColor(R.color.btn_bg_color));
		contentStr = getIntent().getStringExtra("message_content");
		friendMobile = getIntent().getStringExtra("friendMobile");
		// 初始化view
		hideTitle();
		initViews();
		loadRefresh();
	}

	@Override
	protected void doReload() {
		super.doReload();
		// Each reload asks the server for the friend list again.
		requestListData();
	}

	@SuppressWarnings("deprecation")
	public void initViews() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_serch = (ImageView) findViewById(R.id.iv_serch);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		rl_no_search_reslut = (RelativeLayout) findViewById(R.id.rl_no_search_reslut);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back.setOnClickListener(this);
		iv_serch.setOnClickListener(this);

		ib_close = (ImageButton) findViewById(R.id.ib_close);
		ib_close.setOnClickListener(this);

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		rl_friend_yaoqing = (RelativeLayout) findViewById(R.id.rl_friend_yaoqing);
		tv_yixuanzhong = (TextView) findViewById(R.id.tv_yixuanzhong);
		btn_yaoqing = (Button) findViewById(R.id.btn_yaoqing);
		btn_yaoqing.setOnClickListener(this);
		sideBar.setTextView(dialog);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (SourceDateList != null && !SourceDateList.isEmpty()) {
					// Jumps to the first row whose sort letter matches the touched letter; -1
					// means no entry uses that letter, so the list is left where it is.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position);
					}
				}
			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showToast(((AddressBookEntity) adapter.getItem(position)).friendName);
			}
		});
		editText = (EditText) findViewById(R.id.filter_edit);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 根据输入框输入值的改变来过滤搜索
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 搜索过滤
	 */
	private void filterData(String filterStr) {
		// Matching is on the lower-cased query: an entry is kept if its name contains it or if
		// characterParser.getSelling of the name starts with it. An empty query reuses
		// SourceDateList itself, so sorting it again just re-sorts the full list in place.
		List<AddressBookEntity> filterDateList = new ArrayList<AddressBookEntity>();
		if (SourceDateList == null || SourceDateList.isEmpty()) {
			return;
		}
		if (StringUtil.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			String s = filterStr.toLowerCase();
			for (AddressBookEntity sortModel : SourceDateList) {
				String name = sortModel.friendName;
				if (name.indexOf(s.toString()) != -1 || characterParser.getSelling(name).startsWith(s.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// With no matches only the "no result" panel is shown; the adapter keeps its previous rows
		// underneath.
		if (filterDateList.isEmpty()) {
			rl_no_search_reslut.setVisibility(View.VISIBLE);
		} else {
			rl_no_search_reslut.setVisibility(View.GONE);
			// 根据a-z进行排序源数据
			Collections.sort(filterDateList, pinyinComparator);
			adapter.updateListView(filterDateList);
		}
	}

	/**
	 * 请求通讯录好友列表
	 */
	private void requestListData() {
		VolleyCallback callback = new VolleyCallback() {

			@Override
			public void onResponse(JSONObject data) {
				showContent();
				// The parsed list below is a local that shadows the field; filledData copies it
				// into the field, which is what gets sorted and handed to the adapter.
				JSONArray records = data.getJSONArray("list");
				List<AddressBookEntity> SourceDateList = JSON.parseObject(records.toString(),
						new TypeReference<List<AddressBookEntity>>() {
						});
				if (SourceDateList != null && !SourceDateList.isEmpty()) {
					filledData(SourceDateList);

					// 根据a-z进行排序源数据
					Collections.sort(AddressBookActivity.this.SourceDateList, pinyinComparator);

					// A new adapter is created on every successful load, and mHandler is passed in
					// so selection changes can update the invite bar.
					adapter = new SortAdapter(AddressBookActivity.this, AddressBookActivity.this.SourceDateList,
							mHandler);
					if (!StringUtil.isEmpty(friendMobile)) {
						adapter.addChecked(friendMobile);
					}
					sortListView.setAdapter(adapter);
				} else {
					// 显示提示，去通讯录同步，有弹框
					dialogSubmitBook = new DialogSubmitBook(AddressBookActivity.this, AddressBookActivity.this);
					dialogSubmitBook.show();

				}
			}

			@Override
			public void onError(int errorCode, String msg) {
				showContent();
				haveError(errorCode, msg);
			}
		};
		VolleyHelper.getDefault().addRequestQueue(Server.getAddressBook(), callback);
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param date
	 */
	private void filledData(List<AddressBookEntity> date) {
		// Replaces SourceDateList with a new list holding the same entry objects, each given
		// sortLetters.
		SourceDateList = new ArrayList<AddressBookEntity>();
		for (int i = 0; i < date.size(); i++) {
			AddressBookEntity sortModel = date.get(i);
			// The sort letter is the first character of getSelling's result, upper-cased. For
			// example, a result starting with 'w' gives "W", while one starting with '3' fails the
			// [A-Z] test and gives "#".
			String sortString = characterParser.getSelling(sortModel.friendName).substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.sortLetters = sortString.toUpperCase();
			} else {
				sortModel.sortLetters = "#";
			}
			SourceDateList.add(sortModel);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_close:
			// Closing search also clears the query, which through the text watcher restores the
			// full list.
			editText.setText("");
			tv_title.setVisibility(View.VISIBLE);
			rl_search.setVisibility(View.GONE);
			iv_serch.setVisibility(View.VISIBLE);
			AndroidUtil.closeKeyBoard(this);
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_serch:
			iv_serch.setVisibility(View.GONE);
			tv_title.setVisibility(View.GONE);
			rl_search.setVisibility(View.VISIBLE);
			editText.requestFocus();
			AndroidUtil.changedKeyBoard(this);
			break;
		case R.id.btn_yaoqing:
			Set<String> selectSet = adapter.getSetlect();
			// Numbers are joined with ';' and the trailing separator is cut off; for example, the
			// selection {a, b} builds "a;b;", which becomes "a;b".
			StringBuffer numbers = new StringBuffer();
			for (String s : selectSet) {
				numbers.append(s);
				numbers.append(";");
			}
			numbers.delete(numbers.length() - 1, numbers.length());
			// 发邀请短信，url带推荐人
			AndroidUtil.sendSmsWithBody(this, numbers.toString(),
					contentStr + Server.shareMyQRCode() + "&referrer=" + AccountManager.getAccountManager().userInfo.loginName);
			break;

		case R.id.tv_tip_cal:
			dialogSubmitBook.dismiss();
			break;
		case R.id.tv_tip_con:
			dialogSubmitBook.dismiss();
			// Accepting the dialog starts reading local contacts; the progress shown in
			// onPreExecute stays up until an empty result or the server reply calls showContent.
			new MyAsyncTask().execute();
			break;
		default:
			break;
		}
	}

	/**
	 * 异步执行查询本地通讯录操作
	 */
	class MyAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected String doInBackground(String... params) {
			AddressBookProvider provider = new AddressBookProvider(AddressBookActivity.this);
			// Runs on a background thread and returns the contacts as one JSON string, which
			// syncFirends posts unchanged.
			return provider.getAddressBook();// 调用方法得到所有的联系人
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String friendJson) {
			// An empty result means no contacts could be read, so an explanatory dialog is shown
			// and nothing is sent.
			if (StringUtil.isEmpty(friendJson)) {
				showContent();
				AddressBookDialog dialog = AddressBookDialog.createDialog(AddressBookActivity.this);
				dialog.show();
			} else {
				syncFirends(friendJson);
			}
		}

	}

	/**
	 * 确定，同步本地通讯录给服务器
	 */
	private void syncFirends(String friendJson) {
		VolleyCallback callback = new VolleyCallback() {

			@Override
			public void onResponse(JSONObject data) {
				// On a true result the list is fetched again, which should now show the uploaded
				// contacts.
				boolean result = data.getBooleanValue("result");
				if (result) {
					requestListData();
				} else {
					showContent();
					showToast("通讯录同步失败！");
				}
			}

			@Override
			public void onError(int errorCode, String msg) {
				showContent();
				haveError(errorCode, msg);
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		// The whole contact JSON goes in a single "friendJson" form parameter.
		params.put("friendJson", friendJson);
		VolleyHelper.getDefault().addRequestQueue(Server.syncFirends(), callback, params);
	}

	/**
	 * msg.what carries the number of selected friends: 0 hides the invite bar, any other count
	 * shows it with the count highlighted.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				rl_friend_yaoqing.setVisibility(View.GONE);
			} else {
				rl_friend_yaoqing.setVisibility(View.VISIBLE);
				String str = String.format(getString(R.string.yixuanzhong), msg.what);
				SpannableStringBuilder builder = new SpannableStringBuilder(str);
				// The coloured span starts at character 3 of the formatted text and covers as many
				// characters as the count has digits; for example, a count of 12 colours
				// characters 3 to 4 (end index 5).
				builder.setSpan(redSpan, 3, String.valueOf(msg.what).length() + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_yixuanzhong.setText(builder);
			}
		};
	};
}
