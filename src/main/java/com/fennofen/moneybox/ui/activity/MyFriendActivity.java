/*
 * Friends screen with two tabs, my friends and address book, which swap two fragments in one
 * container. A search bar forwards each text change to the filter of the visible tab's fragment.
 * `curIndex` records the visible tab: 1 for friends, 2 for address book. The fragments are looked
 * up by tag on creation, so ones the fragment manager already holds, such as after recreation, are
 * reused rather than added twice.
 */
package com.fennofen.moneybox.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.util.AndroidUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.base.TitleBaseActivity;
import com.fennofen.moneybox.ui.fragment.AddressBookFragment;
import com.fennofen.moneybox.ui.fragment.MyFriendFragment;

/**
 * 我的朋友圈(我的好友,通讯录)
 */
public class MyFriendActivity extends TitleBaseActivity implements View.OnClickListener{

	private ImageView iv_back,iv_serch;
	private ImageButton ib_close;//关闭
	private RelativeLayout rl_search;
	private TextView tv_title;
	private MyFriendFragment myFriendFragment;
	private AddressBookFragment addressBookFragment;
	private Button btn_friend, btn_address_book;//我的好友,通讯录
	/**
	 * Starts at 0, so the first fragmentShow(1) is not skipped as a repeat.
	 */
	private int curIndex;//fragment当前屏数
	private EditText editText;
	
	@Override
	protected void onContentCreate(Bundle savedInstanceState, View content) {
		hideTitle();
		initViews();
		FragmentManager fm = getSupportFragmentManager();
		// Found only if this fragment was added earlier under the tag "myFriend", as fragmentShow
		// does.
		myFriendFragment = (MyFriendFragment) fm.findFragmentByTag("myFriend");
		if (myFriendFragment == null) myFriendFragment = new MyFriendFragment();
		addressBookFragment = (AddressBookFragment) fm.findFragmentByTag("addressBook");
		if (addressBookFragment == null) addressBookFragment = new AddressBookFragment();
		// The friends tab is shown first, matching btn_friend being selected in initViews.
		fragmentShow(1);
	}
	@Override
	protected int getContentLayout() {
		return R.layout.activity_my_friend;
	}
	private void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_serch = (ImageView) findViewById(R.id.iv_serch);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back.setOnClickListener(this);
		iv_serch.setOnClickListener(this);
		ib_close = (ImageButton) findViewById(R.id.ib_close);
		ib_close.setOnClickListener(this);
		btn_friend = (Button) findViewById(R.id.btn_friend);
		btn_address_book = (Button) findViewById(R.id.btn_address_book);
		btn_friend.setOnClickListener(this);
		btn_friend.setSelected(true);
		btn_address_book.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.filter_edit);
		editText.addTextChangedListener(new TextWatcher() {
			
			// Only the visible tab's fragment is refiltered; the hidden one keeps whatever filter
			// it had.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//点击我的朋友后，编辑框实时变化
				if(curIndex == 1){
					myFriendFragment.filterData(s.toString());
				}else if(curIndex == 2){
					//点击通讯录后，编辑框实时变化
					addressBookFragment.filterData(s.toString());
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
	}
	
    //fragment显示
	public void fragmentShow(int index){
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = supportFragmentManager.beginTransaction();
		// Reselecting the current tab does nothing; the transaction begun above is then left
		// uncommitted.
		if(index!=curIndex){
			curIndex = index;
			if(curIndex == 1){
				// The other tab is hidden in the same transaction, so only one fragment shows at a
				// time.
				transaction.hide(addressBookFragment);
				if(myFriendFragment.isAdded()){
					transaction.show(myFriendFragment).commitAllowingStateLoss();
				}else{
					// The fragment is added under the tag that onContentCreate looks up.
					transaction.add(R.id.container_main, myFriendFragment, "myFriend");
					transaction.show(myFriendFragment).commitAllowingStateLoss();
				}
			}else if(curIndex == 2){
				transaction.hide(myFriendFragment);
				if(addressBookFragment.isAdded()){
					transaction.show(addressBookFragment).commitAllowingStateLoss();
				}else{
					transaction.add(R.id.container_main, addressBookFragment, "addressBook");
					transaction.show(addressBookFragment).commitAllowingStateLoss();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//编辑搜索框关闭
			case R.id.ib_close:
				// Clearing fires onTextChanged with "", which passes "" to the current tab's
				// filterData.
				editText.setText("");
				tv_title.setVisibility(View.VISIBLE);
				rl_search.setVisibility(View.GONE);
				iv_serch.setVisibility(View.VISIBLE);
				AndroidUtil.closeKeyBoard(this);//关闭键盘
				break;
	
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_serch:
				iv_serch.setVisibility(View.GONE);
				tv_title.setVisibility(View.GONE);
				rl_search.setVisibility(View.VISIBLE);
				// The field takes focus before the keyboard opens, so typing goes into the search
				// box.
				editText.requestFocus();
				AndroidUtil.changedKeyBoard(this);//编辑打开软键盘
				break;
			case R.id.btn_friend:
				// The selected state of the two tab buttons is kept in step with `curIndex`.
				btn_friend.setSelected(true);
				btn_address_book.setSelected(false);
				fragmentShow(1);
				break;
			case R.id.btn_address_book:
				btn_friend.setSelected(false);
				btn_address_book.setSelected(true);
				fragmentShow(2);
				break;
			default:
				break;
		}
	}
	@Override
	public void onDestroy() {
		// Adds nothing beyond the base teardown.
		super.onDestroy();
	}
}
