/*
 * Lets the user find and add friends. A keyword search replaces the add-options panel with a
 * result list, and rows offer accept or add actions. The other options open an invite QR dialog, a
 * contacts screen, a QR scanner, or WeChat and QQ shares. The invite text is fetched on demand
 * from the message-template endpoint and cached in content; getBindinfo then replays the original
 * click so the chosen action continues. Every network call goes through VolleyHelper, shows
 * progress while it runs, and hands errors to haveError. A scanned userId arrives as a
 * ScancodeEvent and becomes a friend request.
 */
package com.fennofen.moneybox.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.base.util.NLog;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.adapter.SearchFriendAdapter;
import com.fennofen.moneybox.bean.SearchFriend;
import com.fennofen.moneybox.event.ScancodeEvent;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.util.MyQQShare;
import com.fennofen.moneybox.util.WeiXin;
import com.fennofen.moneybox.widget.AsyncImageView;
import com.fennofen.moneybox.widget.ChargeErrorDialog;
import com.fennofen.moneybox.widget.InviteFriendDialog;
import com.fennofen.moneybox.widget.SelectPicPopupWindow;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.way.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddFriendsActivity extends NetworkBaseActivity implements
		View.OnClickListener {
	private EditText filter_edit;
	private ListView searchResultLV;
	private LinearLayout addFriendsLL;
	private Button button_search;
	private AsyncImageView userIconIV;
	private TextView myGuanziIdTV;
	private RelativeLayout addFriendTitleRL, addFromContactRL,addFromErweimaRL,addFromWechatRL,addFromQQRL;
	private ImageButton ib_close;

	private SearchFriendAdapter fadapter;
	private List<SearchFriend> list;
	/**
	 * Invite text from getBindinfo. It stays empty until that request succeeds, and while empty
	 * the contact, WeChat and QQ actions fetch it first.
	 */
	private String content;
	/**
	 * Reused by both share actions. Each share overwrites all four keys before use, so no values
	 * leak from the previous share.
	 */
	private Map<String, String> params;
	private static final String TAG = "AddFriendsActivity";
	private Tencent mTencent;
	private InviteFriendDialog errorDialog;    //邀请成为Guanyier
	private SelectPicPopupWindow mPopupWindow;  //分享到哪里
	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_add_friend;
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View content) {
		super.onContentCreate(savedInstanceState, content);
		// Registration is undone in onDestroy. Without that, the bus would keep delivering
		// ScancodeEvents to a destroyed activity.
		EventBus.getDefault().register(this);
		mTencent = Tencent
				.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		params = new HashMap<String, String>();
		initTitle();
		initViews();
	}
	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleText("添加好友");
		setTitleIcon(R.drawable.actionbar_back);
		enableBack(true);
	}
	@Override
	protected void doReload() {
		super.doReload();
	}
	
	
	public void initViews() {
		button_search = (Button) findViewById(R.id.button_search);
		filter_edit = (EditText) findViewById(R.id.filter_edit);
		ib_close = (ImageButton) findViewById(R.id.ib_close);
		button_search.setOnClickListener(this);
		ib_close.setOnClickListener(this);
		filter_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Search is enabled, and the clear button shown, only while the box has text.
				if (StringUtil.isEmpty(s.toString())) {
					ib_close.setVisibility(View.INVISIBLE);
					button_search.setEnabled(false);
				} else {
					ib_close.setVisibility(View.VISIBLE);
					button_search.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		addFriendsLL = (LinearLayout) findViewById(R.id.ll_add_friends);
		searchResultLV = (ListView) findViewById(R.id.lv_search_friend_result);
		list = new ArrayList<>();
		// The adapter receives this activity as its listener; onClick handles row clicks through
		// the tv_agree and tv_add cases.
		fadapter = new SearchFriendAdapter(mActivity, list, this);
		searchResultLV.setAdapter(fadapter);
		addFriendTitleRL = (RelativeLayout) findViewById(R.id.rl_add_friend_title);
		addFromContactRL = (RelativeLayout) findViewById(R.id.rl_add_from_contact);
		addFromErweimaRL = (RelativeLayout) findViewById(R.id.rl_add_from_erweima);
		addFromWechatRL = (RelativeLayout) findViewById(R.id.rl_add_from_wechat);
		addFromQQRL = (RelativeLayout) findViewById(R.id.rl_add_from_qq);
		addFriendTitleRL.setOnClickListener(this);
		addFromContactRL.setOnClickListener(this);
		addFromErweimaRL.setOnClickListener(this);
		addFromWechatRL.setOnClickListener(this);
		addFromQQRL.setOnClickListener(this);
		userIconIV = (AsyncImageView) findViewById(R.id.aiv_user_picture);
		myGuanziIdTV = (TextView) findViewById(R.id.tv_my_guanzi_id);
		//已加载个人信息时显示头像和编号
		if(AccountManager.getAccountManager().userDataInfo != null){
			userIconIV.displayImage(AccountManager.getAccountManager().userDataInfo.headPortrait);
			myGuanziIdTV.setText(AccountManager.getAccountManager().userDataInfo.memberNo);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_close:
			if (!StringUtil.isEmpty(filter_edit.getText().toString())) {
				// Clearing the text also fires onTextChanged, which hides this button and disables
				// search. The lines below then swap the result list back for the options panel.
				filter_edit.setText("");
				if (addFriendsLL.getVisibility() == View.GONE) {
					addFriendsLL.setVisibility(View.VISIBLE);
				}
				if (searchResultLV.getVisibility() == View.VISIBLE) {
					searchResultLV.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.button_search:
			AndroidUtil.closeKeyBoard(this);//关闭键盘
			searchMember(filter_edit.getText().toString());

			break;
		case R.id.rl_add_friend_title:
			errorDialog=InviteFriendDialog.createDialog(this, R.layout.invite_erweima_dialog);
			errorDialog.show();
			break;
		case R.id.rl_add_from_contact:
			// First tap with no text: getBindinfo loads content and calls onClick(v) again, which
			// then takes the else branch.
			if (StringUtil.isEmpty(content)) {
				getBindinfo(v);
			} else {
				Intent intent = new Intent(this, AddressBookActivity.class);
				intent.putExtra("message_content", content);
				startActivity(intent);
			}
			break;

		case R.id.rl_add_from_erweima:
			startActivity(new Intent(this, CaptureActivity.class));
			break;
		case R.id.rl_add_from_wechat:
			if (StringUtil.isEmpty(content)) {
				getBindinfo(v);
			} else {
				params.put("type", "1");
				// The share link is the QR-code URL with "&referrer=" and the user's login name
				// appended, so userInfo must already be loaded.
				params.put("link", Server.shareMyQRCode() + "&referrer="
						+ AccountManager.getAccountManager().userInfo.loginName);
				params.put("title", getString(R.string.app_name));
				params.put("desc", content);
				new WeiXin(this, params).share(v);
			}
			break;
		case R.id.rl_add_from_qq:
			if (StringUtil.isEmpty(content)) {
				getBindinfo(v);
			} else {
				params.put("type", "2");
				params.put("link", Server.shareMyQRCode() + "&referrer="
						+ AccountManager.getAccountManager().userInfo.loginName);
				params.put("title", getString(R.string.app_name));
				params.put("desc", content);
				new MyQQShare(this, params, new BaseUiListener(), mTencent)
						.share(v);
			}
			break;

		case R.id.tv_agree:
			// Row views carry their list position as an Integer tag. The size check skips a tag
			// that is stale after the list changed.
			int aPosition = (Integer) v.getTag();
			if (aPosition < list.size()) {
				agreeAddFriend(aPosition);
			}
			break;
		case R.id.tv_add:
			int position = (Integer) v.getTag();
			if (position < list.size()) {
				requestAddFriend(position, null);
			}
			break;
		}

	}

	private void startAlbum() {
		try {
			// 构造一个选择意图
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			// Used only when no activity handles ACTION_GET_CONTENT for images; it then tries
			// ACTION_PICK on external images.
			try {
				// 构造一个选择意图
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivity(intent);
			} catch (Exception e1) {
				e.printStackTrace();
			}
		}
	}

	private void searchMember(String key) {
		showProgress();
		VolleyCallback callback = new VolleyCallback() {
			@Override
			public void onResponse(JSONObject data) {
				showContent();
				// Results come from the "list" array of the response.
				JSONArray records = data.getJSONArray("list");
				List<SearchFriend> tList = JSON.parseObject(records.toString(),
						new TypeReference<List<SearchFriend>>() {
						});
				// An empty result keeps the previous rows on screen and shows only the no-result
				// dialog.
				if (tList.size() > 0) {
					if (list.size() > 0) {
						// The list is cleared and refilled in place, so the adapter's reference to
						// it stays valid.
						list.clear();
					}
					list.addAll(tList);
					fadapter.notifyDataSetChanged();
					addFriendsLL.setVisibility(View.GONE);
					searchResultLV.setVisibility(View.VISIBLE);
				} else {
					final ChargeErrorDialog chargeErrorDialog = ChargeErrorDialog
							.createDialog(AddFriendsActivity.this,
									R.layout.search_friend_no_result_dialog);
					chargeErrorDialog.show();
				}

			}

			@Override
			public void onError(int code, String message) {
				showContent();
				haveError(code , message);
			}
		};
		HashMap<String, String> map = new HashMap<>();
		map.put("key", key);
		VolleyHelper.getDefault().addRequestQueue(Server.searchMember(),
				callback, map);
	}

	public void agreeAddFriend(final int position) {
		showProgress();
		VolleyCallback callback = new VolleyCallback() {

			@Override
			public void onResponse(JSONObject data) {
				showContent();
				// The row is updated locally to status 5 instead of running the search again.
				list.get(position).friendStatus = 5;
				fadapter.setData(list);
				fadapter.notifyDataSetChanged();

			}

			@Override
			public void onError(int code, String message) {
				showContent();
				haveError(code,message);
			}
		};
		HashMap<String, String> map = new HashMap<>();
		// The server identifies the request being accepted by the row's memberNewFriendsId.
		map.put("memberNewFriendsId", list.get(position).memberNewFriendsId);
		VolleyHelper.getDefault().addRequestQueue(Server.agreeAddFriend(),
				callback, map);
	}
	

	/**
	 * @param friendUserid
	 *             QQ好友或者微信好友
	 *            新朋友对应的userId
	 */
	public void requestAddFriend(final int position, final String friendUserid) {
		// Two modes: with no friendUserid, the row at position is requested and marked locally;
		// with a friendUserid, as from a scan, position is ignored and a toast confirms the
		// request.
		showProgress();
		VolleyCallback callback = new VolleyCallback() {
			@Override
			public void onResponse(JSONObject data) {
				showContent();
				if (StringUtil.isEmpty(friendUserid)) {
					list.get(position).friendStatus = 3;// 已经发送加好友消息
					fadapter.setData(list);
					fadapter.notifyDataSetChanged();
				} else {
					showToast(R.string.haoyoushenqing);
				}
			}

			@Override
			public void onError(int code, String message) {
				showContent();
				haveError(code, message);
			}
		};
		HashMap<String, String> map = new HashMap<>();
		if (StringUtil.isEmpty(friendUserid)) {
			map.put("friendUserId", list.get(position).userId);
		} else {
			map.put("friendUserId", friendUserid);
		}
		VolleyHelper.getDefault().addRequestQueue(Server.requestAddFriend(),
				callback, map);
	}

	/**
	 * 获取邀请好友的内容
	 */
	public void getBindinfo(final View v) {
		// A null view means a silent prefetch, with no spinner and no click replay.
		if (v != null) {
			showProgress();
		}
		VolleyCallback callback = new VolleyCallback() {

			@Override
			public void onResponse(JSONObject data) {
				showContent();
				content = data.getJSONObject("result").getString("content");

				if (v != null) {
					// content is now set, so the replayed click proceeds to its share or contacts
					// action.
					onClick(v);
				}
			}

			@Override
			public void onError(int code, String message) {
				showContent();
				haveError(code, message);
			}
		};
		HashMap<String, String> pramas = new HashMap<>();
		// Asks for the template with type 3 under module "INVITEFRIEND".
		pramas.put("type", String.valueOf(3));
		pramas.put("moduleId", "INVITEFRIEND");
		VolleyHelper.getDefault().addRequestQueue(Server.getMessageTemplate(),
				callback, pramas);
	}

	/**
	 * greenrobot EventBus calls onEventMainThread methods on the main thread. The 0 is unused
	 * because a non-empty userId is passed.
	 */
	public void onEventMainThread(ScancodeEvent event) {
		if (!StringUtil.isEmpty(event.userId)) {
			requestAddFriend(0, event.userId);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Hands activity results to the Tencent SDK, so the result of a QQ share reaches a
		// BaseUiListener.
		if (mTencent != null)
			Tencent.onActivityResultData(requestCode, resultCode, data,
					new BaseUiListener());
	}


	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * Logs the outcome of a QQ share; none of its callbacks change any state.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			NLog.i(TAG, " qqShare: onComplete");
		}

		@Override
		public void onError(UiError e) {
			NLog.w(TAG, " qqShare: " + e.errorMessage);
		}

		@Override
		public void onCancel() {
			NLog.i(TAG, " qqShare: OnCancel");
		}

	}

}
