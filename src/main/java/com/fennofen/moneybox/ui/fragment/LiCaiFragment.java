/*
 * Shows four product lists in a ViewPager, one ProductListFragment per page, with four tab headers
 * above them. Tapping a header moves the pager to that page. The page-change listener then shows
 * only the selected header's indicator view and colours only its label differently. The fragment
 * registers with EventBus in onCreate and unregisters in onDestroy, and it reports analytics page
 * start and end in onResume and onPause.
 */
package com.fennofen.moneybox.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.event.UpdateMainTabEvent;
import com.fennofen.moneybox.ui.fragment.base.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * 理财Fragment，包含四个产品分类标签
 * 
 * 
 */
public class LiCaiFragment extends BaseFragment implements View.OnClickListener {

	private ViewPager mViewPager;
	private PagerAdapter mPagerAdapter;
	/**
	 * Each header is a RelativeLayout click target holding a label (tv_*) and an indicator view
	 * (vi_*); the suffix one to four matches pager positions 0 to 3.
	 */
	private RelativeLayout rl_one, rl_two, rl_three, rl_four;
	private TextView tv_one, tv_two, tv_three, tv_four;
	private View vi_one, vi_two, vi_three, vi_four;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here is paired with unregister in onDestroy; without that pair, the bus
		// would keep a reference to this fragment after it is destroyed.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		// The same string is passed to onPageStart and onPageEnd so that the analytics page start
		// and end match.
		MobclickAgent.onPageStart(getString(R.string.licai));
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(getString(R.string.licai));
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.fragment_licai, container, false);
		rl_one = (RelativeLayout) v.findViewById(R.id.rl_one);
		rl_two = (RelativeLayout) v.findViewById(R.id.rl_two);
		rl_three = (RelativeLayout) v.findViewById(R.id.rl_three);
		rl_four = (RelativeLayout) v.findViewById(R.id.rl_four);
		vi_one = (View) v.findViewById(R.id.vi_one);
		vi_two = (View) v.findViewById(R.id.vi_two);
		vi_three = (View) v.findViewById(R.id.vi_three);
		vi_four = (View) v.findViewById(R.id.vi_four);
		tv_one = (TextView) v.findViewById(R.id.tv_one);
		tv_two = (TextView) v.findViewById(R.id.tv_two);
		tv_three = (TextView) v.findViewById(R.id.tv_three);
		tv_four = (TextView) v.findViewById(R.id.tv_four);
		mViewPager = (ViewPager) v.findViewById(R.id.viewpager);
		// The child fragment manager makes the pages belong to this fragment rather than to the
		// activity.
		mPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		// mPageChangeListener is a field initializer, so it already exists when onCreateView runs.
		mViewPager
				.setOnPageChangeListener(mPageChangeListener);
		rl_one.setOnClickListener(this);
		rl_two.setOnClickListener(this);
		rl_three.setOnClickListener(this);
		rl_four.setOnClickListener(this);
		return v;
	}

	/**
	 * FragmentStatePagerAdapter calls getItem for each page it needs and may drop pages that are
	 * off screen, building them again later through getItem.
	 */
	private class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions map to product types 0, 1, 3, 2: the third header (position 2) lists
			// productType 3 and the fourth lists productType 2. The default keeps 0, but getCount
			// limits positions to 0 through 3.
			int productTag = 0;
			switch (position) {
			case 0:
				productTag = 0;
				break;
			case 1:
				productTag = 1;
				break;
			case 2:
				productTag = 3;
				break;
			case 3:
				productTag = 2;
				break;
			default:
				break;
			}

			Bundle bundle = new Bundle();
			// ProductListFragment reads its product type from the "productType" argument under
			// this key.
			bundle.putInt("productType", productTag);
			Fragment fragment = new ProductListFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			return 4;
		}
	}

	@Override
	public void onClick(View v) {
		// Each header id maps to a pager index. setCurrentItem fires onPageSelected when the page
		// changes, and that updates the header styling; clicking the current page's header changes
		// nothing.
		switch (v.getId()) {
		case R.id.rl_one:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.rl_two:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.rl_three:
			mViewPager.setCurrentItem(2);
			break;
		case R.id.rl_four:
			mViewPager.setCurrentItem(3);
			break;
		default:
			break;
		}
	}

	/**
	 * EventBus calls this method on the main thread because of its onEventMainThread name, and
	 * registration in onCreate makes it eligible.
	 */
	public void onEventMainThread(UpdateMainTabEvent event) {
		if (1 == event.indexTab) {
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Of the listener's methods, only onPageSelected does any work; scroll progress and scroll
	 * state are ignored.
	 */
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				vi_one.setVisibility(View.VISIBLE);
				vi_two.setVisibility(View.GONE);
				vi_three.setVisibility(View.GONE);
				vi_four.setVisibility(View.GONE);
				// The selected label uses btn_bg_color and the other three use text_color_home;
				// cases 1 to 3 repeat this pattern with the selected header changed.
				tv_one.setTextColor(getResources().getColor(
						R.color.btn_bg_color));
				tv_two.setTextColor(getResources().getColor(
						R.color.text_color_home));
				tv_three.setTextColor(getResources().getColor(
						R.color.text_color_home));
				tv_four.setTextColor(getResources().getColor(
						R.color.text_color_home));
				break;
			case 1:
				vi_two.setVisibility(View.VISIBLE);
				vi_one.setVisibility(View.GONE);
				vi_three.setVisibility(View.GONE);
				vi_four.setVisibility(View.GONE);
				tv_two.setTextColor(getResources().getColor(
						R.color.btn_bg_color));
				tv_one.setTextColor(getResources().getColor(
						R.color.text_color_home));
				tv_three.setTextColor(getResources().getColor(
						R.color.text_color_home));
				tv_four.setTextColor(getResources().getColor(
						R.color.text_color_home));
				break;
			case 2:
				vi_three.setVisibility(View.VISIBLE);
				vi_two.setVisibility(View.GONE);
				vi_one.setVisibility(View.GONE);
				vi_four.setVisibility(View.GONE);
				tv_three.setTextColor(getResources().getColor(
						R.color.btn_bg_color));
				tv_two.setTextColor(getResources().getColor(
						R.color.text_color_home));
				tv_one.setTextColor(getResources().getColor(
						R.color.text_color_home));
				tv_four.setTextColor(getResources().getColor(
						R.color.text_color_home));
				break;
			case 3:
				vi_four.setVisibility(View.VISIBLE);
				vi_three.setVisibility(View.GONE);
				vi_two.setVisibility(View.GONE);
				vi_one.setVisibility(View.GONE);
				tv_four.setTextColor(getResources().getColor(
						R.color.btn_bg_color));
				tv_three.setTextColor(getResources().getColor(
						R.color.text_color_home));
				tv_two.setTextColor(getResources().getColor(
						R.color.text_color_home));
				tv_one.setTextColor(getResources().getColor(
						R.color.text_color_home));
				break;
			// Only four pages exist, so other positions are not expected and leave the headers
			// unchanged.
			default:
				break;
			}
		}
	};

}
