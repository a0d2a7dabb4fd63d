/*
 * Pages through the GUIDES drawables with a ViewPager, giving each page a GuideFragment. Only the
 * last page is marked as last.
 */
package com.fennofen.moneybox.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.base.BaseActivity;
import com.fennofen.moneybox.ui.fragment.GuideFragment;

/**
 * 首次启动的引导页，点击最后一页进入 MainActivity（见 GuideFragment）
 */
public class GuideActivity extends BaseActivity {

	/**
	 * The array order is the page order, and its length is the page count.
	 */
	private static final int[] GUIDES = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ViewPager viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				// With three images, only position 2 gets true. FragmentPagerAdapter calls this
				// only when it holds no fragment for that position.
				return GuideFragment.newInstance(GUIDES[position], position == GUIDES.length - 1);
			}

			@Override
			public int getCount() {
				return GUIDES.length;
			}
		});
	}
}
