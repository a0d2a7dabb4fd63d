/*
 * Shows three tabs, each backed by a MyWebViewFragment that loads one of three Server information
 * URLs without its own title or pull-to-refresh. Tab buttons move the ViewPager to their page. The
 * page-change listener un-highlights the button at currentPage and highlights the newly selected
 * one, using the two drawables stored per tab in tabBg. selectTab maps the type field to the
 * starting page.
 */
package com.fennofen.moneybox.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.base.http.config.Server;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.base.TitleBaseActivity;
import com.fennofen.moneybox.ui.fragment.MyWebViewFragment;

public class InformationActivity extends TitleBaseActivity {

	/**
	 * The array length of 3 is also the pager's page count, through getCount.
	 */
	private Button[] mBtnTabs = new Button[3];
	private PagerAdapter mPagerAdapter;
	private ViewPager mViewPager;
	private ImageView backIv;
	private int currentPage;
	/**
	 * selectTab maps type 1 to page 1, so the screen opens on the second tab.
	 */
	private int type = 1;
	@Override
	protected int getContentLayout() {
		return R.layout.activity_infomation;
	}

	@Override
	protected void onContentCreate(Bundle savedInstanceState, View contentView) {
		initView();
	}

	public void initView() {
		// Assigned before the adapter and selectTab, because moving to page 1 can fire
		// onPageSelected, which indexes this table.
		tabBg = new int[][] { { R.drawable.tab_a, R.drawable.tab_ao }, { R.drawable.tab_b, R.drawable.tab_bo },
				{ R.drawable.tab_c, R.drawable.tab_co }, };
		backIv = (ImageView) findViewById(R.id.back_iv);
		backIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBtnTabs[0] = (Button) this.findViewById(R.id.btn_tab_one);
		mBtnTabs[0].setOnClickListener(mTabClickListener);
		mBtnTabs[1] = (Button) this.findViewById(R.id.btn_tab_two);
		mBtnTabs[1].setOnClickListener(mTabClickListener);
		mBtnTabs[2] = (Button) this.findViewById(R.id.btn_tab_three);
		mBtnTabs[2].setOnClickListener(mTabClickListener);

		mViewPager = (ViewPager) findViewById(R.id.info_viewPager);
		mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		selectTab(type);

	}
	/**
	 * One row per tab: column 0 is the normal background and column 1 the selected background.
	 */
	private int[][] tabBg;
	private View.OnClickListener mTabClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == mBtnTabs[0]) {
				mViewPager.setCurrentItem(0);

			} else if (v == mBtnTabs[1]) {
				mViewPager.setCurrentItem(1);
			} else if (v == mBtnTabs[2]) {
				mViewPager.setCurrentItem(2);
			}
		}
	};
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		// For example, with currentPage 0, selecting page 2 resets button 0 to tab_a with black
		// text, then sets button 2 to tab_co with white text and makes currentPage 2.
		public void onPageSelected(int arg0) {
			mBtnTabs[currentPage].setBackgroundResource(tabBg[currentPage][0]);
			mBtnTabs[currentPage].setTextColor(Color.BLACK);
			currentPage = arg0;
			mBtnTabs[currentPage].setBackgroundResource(tabBg[currentPage][1]);
			mBtnTabs[currentPage].setTextColor(Color.WHITE);
		}
	};

	/**
	 * Types 1, 2 and 3 map to pages 1, 2 and 0. Any other value leaves the pager where it is, and
	 * nothing happens before the pager exists.
	 */
	private void selectTab(int type) {
		if (mViewPager != null) {
			switch (type) {
			case 1:
				mViewPager.setCurrentItem(1);
				break;
			case 2:
				mViewPager.setCurrentItem(2);
				break;
			case 3:
				mViewPager.setCurrentItem(0);
				break;
			}
		}
	}

	private class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * FragmentStatePagerAdapter calls this whenever a page needs a fragment, so each call
		 * builds a new one; a position outside 0 to 2 gets an empty webUrl.
		 */
		@Override
		public Fragment getItem(int position) {
			String webUrl = "";
			switch (position) {
			case 0:
				webUrl = Server.zixun_relate();
				break;
			case 1:
				webUrl = Server.zixun_safety();
				break;
			case 2:
				webUrl = Server.zixun_about();
				break;
			}
			Bundle bundle = new Bundle();
			bundle.putString("webUrl", webUrl);
			// The embedded page gets no title because the activity supplies its own back image and
			// tab bar.
			bundle.putBoolean("have_title", false);
			bundle.putBoolean("pullToRefresh", false);
			Fragment fragment = new MyWebViewFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			return mBtnTabs.length;
		}
	}
}
