/*
 * Hosts a two-page message center: a ViewPager whose adapter lazily creates a MessageFragment page
 * and a PersonalMsgFragment page. Two header rows switch pages, and an underline marks the active
 * one. img_line_old records which page is active, and the right action-bar button uses it to send
 * edit or cancel to that page's fragment while toggling its label between "编辑" and "完成". The
 * activity is registered on the default EventBus from onCreate to onDestroy, and each MessageEvent
 * re-evaluates the unread badges from AccountManager.
 */
package com.fennofen.moneybox.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.event.MessageEvent;
import com.fennofen.moneybox.ui.activity.base.BaseActivity;
import com.fennofen.moneybox.ui.fragment.MessageFragment;
import com.fennofen.moneybox.ui.fragment.PersonalMsgFragment;
import com.fennofen.moneybox.util.AccountManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/** 
  *@Description:    我的消息
  */
public class MyMessageActivity extends BaseActivity {

	private TextView right_actionbar;
	private ViewPager mViewPager;
	private ViewPagerFrAdapter mAdapter;
	private RelativeLayout rl_tx, rl_tx1;
	private TextView tv_line, tv_line1;
	private ImageView img_line, img_line1,img_line_old;
	private List<ImageView> img_list = new ArrayList<ImageView>();
	private List<RelativeLayout> rl_list = new ArrayList<RelativeLayout>();
	private TextView tv_invest_number,tv_invest1_number;//个人消息有未读消息，界面显示小红点
	/**
	 * Holds the page index read from the intent extra "selected", which defaults to 0 when the
	 * extra is absent.
	 */
	private int selected;//ViewPage选中的的号
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_mymessage);
		selected = getIntent().getIntExtra("selected", 0);
		initViews();
		// This runs after initViews because the adapter and its tabs must exist before the pager
		// can move to the requested page. A real page change then restyles the header through
		// onPageSelected.
		mViewPager.setCurrentItem(selected);
	}

	public void initViews() {
		((TextView) findViewById(R.id.tv_title_actionbar)).setText("消息中心");
		right_actionbar = (TextView) findViewById(R.id.right_actionbar);

		((View) findViewById(R.id.left_actionbar))
				.setOnClickListener(exitListener);
		tv_invest_number = (TextView) findViewById(R.id.tv_invest_number);
		tv_invest1_number = (TextView) findViewById(R.id.tv_invest1_number);
		// This needs only the two badge views, which is why it runs right after they are looked
		// up.
		refreshUnreadMsgNum();
		rl_tx = (RelativeLayout) findViewById(R.id.rl_invest);
		rl_tx1 = (RelativeLayout) findViewById(R.id.rl_invest1);
		img_line = (ImageView) findViewById(R.id.iv_invest);
		// The first page is treated as active until a click or a page change says otherwise.
		img_line_old = img_line;
		img_line1 = (ImageView) findViewById(R.id.iv_invest1);
		tv_line = (TextView) findViewById(R.id.tv_invest);
		tv_line1 = (TextView) findViewById(R.id.tv_invest1);
		img_list.add(img_line);
		img_list.add(img_line1);
		rl_list.add(rl_tx);
		rl_list.add(rl_tx1);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// Constructing the adapter also attaches it to the pager and makes it the page-change
		// listener.
		mAdapter = new ViewPagerFrAdapter(getSupportFragmentManager(), this,
				mViewPager, img_list, rl_list);
		Bundle bundle1 = new Bundle();
		// Each page gets its own argument bundle under "userId". Fragment.instantiate uses that
		// bundle as the fragment's arguments.
		bundle1.putString("userId", "公告");
		mAdapter.addTab(null, MessageFragment.class, bundle1);
		Bundle bundle2 = new Bundle();
		bundle2.putString("userId", "我的消息");
		mAdapter.addTab(null, PersonalMsgFragment.class, bundle2);
		rl_tx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_line.setTextColor(getResources().getColor(
						R.color.msg_center_title_text_color_select));
				tv_line1.setTextColor(getResources().getColor(
						R.color.msg_center_title_text_color_normal));
				img_line.setBackgroundColor(getResources().getColor(
						R.color.msg_center_title_text_color_select));
				img_line1.setBackgroundColor(getResources().getColor(
						R.color.white));
				// This is the same styling onPageSelected applies for position 0. setCurrentItem
				// also fires onPageSelected when the page actually changes.
				img_line_old = img_line;
				mViewPager.setCurrentItem(0);
				// The label is synced to the fragment's editState so the button matches that
				// page's mode. When getInstance returns null, the label is left unchanged.
				MessageFragment mf =  MessageFragment.getInstance();
				if(mf!= null){
					if(mf.editState){
						right_actionbar.setText("完成");
					}else{
						right_actionbar.setText("编辑");
					}
				}
			}
		});
		rl_tx1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_line1.setTextColor(getResources().getColor(
						R.color.msg_center_title_text_color_select));
				tv_line.setTextColor(getResources().getColor(
						R.color.msg_center_title_text_color_normal));
				img_line1.setBackgroundColor(getResources().getColor(
						R.color.msg_center_title_text_color_select));
				img_line.setBackgroundColor(getResources().getColor(
						R.color.white));
				img_line_old = img_line1;
				mViewPager.setCurrentItem(1);
				PersonalMsgFragment pm =  PersonalMsgFragment.getInstance();
				if(pm!= null){
					if(pm.editState){
						right_actionbar.setText("完成");
					}else{
						right_actionbar.setText("编辑");
					}
				}
			}
		});
		
		right_actionbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The current label decides the action. "编辑" switches the label to "完成" and starts
				// editing; any other text switches it back and cancels.
				String string = right_actionbar.getText().toString();
				// The active page is found by comparing references with img_line_old, not by
				// reading the pager's current item.
				if(img_line_old == img_line1){
					PersonalMsgFragment pm =  PersonalMsgFragment.getInstance();
					if(pm!= null){
						if("编辑".equals(string)){
							right_actionbar.setText("完成");
							pm.msgEditor();
						}else{
							right_actionbar.setText("编辑");
							pm.msgCancel();
						}
					}
				}else if(img_line_old == img_line){
					MessageFragment mf =  MessageFragment.getInstance();
					if(mf!= null){
						if("编辑".equals(string)){
							right_actionbar.setText("完成");
							mf.msgEditor();
						}else{
							right_actionbar.setText("编辑");
							mf.msgCancel();
						}
					}
				}
			}
		});

	}

	/**
	 * EventBus calls this on the main thread for each posted MessageEvent, so the badge views can
	 * be updated directly.
	 */
	public void onEventMainThread(MessageEvent event) {
		refreshUnreadMsgNum();
	}
	/**
	 * 刷新未读消息提示
	 */
	public void refreshUnreadMsgNum(){
		if(AccountManager.getAccountManager().isLogin
				&& AccountManager.getAccountManager().unreadMsgNumInfo != null){
			// The first badge is hidden in both branches; only the second one can become visible.
			tv_invest_number.setVisibility(View.GONE);
			// The second badge shows only when the user is logged in, unread info exists and its
			// system count is above zero. For example, system = 3 shows it and 0 hides it.
			if(AccountManager.getAccountManager().unreadMsgNumInfo.system > 0){
				tv_invest1_number.setVisibility(View.VISIBLE);
			}else{
				tv_invest1_number.setVisibility(View.GONE);
			}
		}else{
			tv_invest_number.setVisibility(View.GONE);
			tv_invest1_number.setVisibility(View.GONE);
		}
	}
	
	public void setRightActionBarText(String string){

		right_actionbar.setText(string);
	}
	
	private class ViewPagerFrAdapter extends FragmentPagerAdapter implements
			ActionBar.TabListener, ViewPager.OnPageChangeListener {
		private ViewPager mViewPager = null;
		private ArrayList<TabInfo> mTabList = new ArrayList<TabInfo>();
		private Context mContext;
		private List<ImageView> img_list;
		private List<RelativeLayout> rl_list;

		public ViewPagerFrAdapter(FragmentManager fm) {
			super(fm);
		}

		public ViewPagerFrAdapter(FragmentManager fm, Activity activity,
				ViewPager viewPager, List<ImageView> img_list,
				List<RelativeLayout> rl_list) {
			super(fm);
			mContext = activity;
			this.img_list = img_list;
			this.rl_list = rl_list;
			// Points the outer img_line_old at the first underline, matching page 0 as the pager's
			// starting page.
			img_line_old = img_list.get(0);
			mViewPager = viewPager;
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
			
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Position 1 styles the second header; any other position styles the first.
			if(position == 1){
				
				tv_line1.setTextColor(getResources().getColor(
						R.color.msg_center_title_text_color_select));
				tv_line.setTextColor(getResources().getColor(
						R.color.msg_center_title_text_color_normal));
				img_line1.setBackgroundColor(getResources().getColor(
								R.color.msg_center_title_text_color_select));
				img_line.setBackgroundColor(getResources().getColor(
						R.color.white));
				img_line_old = img_line1;

			}else{
				tv_line.setTextColor(getResources().getColor(
						R.color.msg_center_title_text_color_select));
				tv_line1.setTextColor(getResources().getColor(
						R.color.msg_center_title_text_color_normal));
				
				img_line.setBackgroundColor(getResources().getColor(
						R.color.msg_center_title_text_color_select));
				img_line1.setBackgroundColor(getResources().getColor(
						R.color.white));
				img_line_old = img_line;
			}
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Maps the tab back to its page by comparing its tag against the stored TabInfo
			// objects by reference.
			Object obj = tab.getTag();
			TabInfo tag = (TabInfo) obj;
			for (int i = 0; i < mTabList.size(); i++) {
				if (mTabList.get(i) == tag) {
					mViewPager.setCurrentItem(i);
				}
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		@Override
		public Fragment getItem(int position) {
			// Each tab's fragment is created on first request and cached in TabInfo, so later
			// calls return the same instance.
			TabInfo tab = mTabList.get(position);
			if (tab.fragment == null) {
				tab.fragment = Fragment.instantiate(mContext,
						tab.clazz.getName(), tab.bundle);
			}
			return tab.fragment;

		}

		@Override
		public int getCount() {
			return mTabList.size();
		}

		public void addTab(ActionBar.Tab tab, Class<?> clazz, Bundle bundle) {
			TabInfo info = new TabInfo(clazz, bundle);
			mTabList.add(info);
			// Tells the pager the page count changed, since getCount reads the mTabList size
			// directly.
			this.notifyDataSetChanged();
		}

		/**
		 * Keeps a page's fragment class and arguments, plus the created fragment once getItem has
		 * made it.
		 */
		private final class TabInfo {
			private final Class<?> clazz;
			private final Bundle bundle;
			Fragment fragment;

			TabInfo(Class<?> _class, Bundle _args) {
				clazz = _class;
				bundle = _args;
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so no further events reach this activity's views.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
