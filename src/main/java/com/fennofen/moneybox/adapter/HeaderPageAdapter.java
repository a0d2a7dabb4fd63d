/*
 * Supplies banner pages to a ViewPager from a list of Advertise items, folding a very large page
 * range back onto the list so swiping wraps around. Each page is a new AsyncImageView that loads
 * its ad image and stores its list index as a tag. The adapter itself is the click listener and
 * reads that tag to find the ad. instantiateItem takes the position modulo the list size, so pages
 * can only be built after setData has supplied a non-empty list.
 */
package com.fennofen.moneybox.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennofen.moneybox.bean.Advertise;
import com.fennofen.moneybox.event.UpdateMainTabEvent;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;
import com.fennofen.moneybox.widget.AsyncImageView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class HeaderPageAdapter extends PagerAdapter implements View.OnClickListener {

	private List<Advertise> dataList = null;
	private Context mContext;

	public HeaderPageAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setData(List<Advertise> list) {
		dataList = list;
	}

	@Override
	public int getCount() {
		// A huge count lets the user swipe in either direction for a long time. Zero is returned
		// until setData has supplied a non-empty list.
		return dataList == null || dataList.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		AsyncImageView imageView = new AsyncImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The pager position is folded into the list with modulo; for example, with three ads
		// position 7 shows ad 1. The folded index is stored as the tag for onClick.
		final int myPosition = position % dataList.size();
		imageView.displayImage(dataList.get(myPosition).imgUrl);
		imageView.setOnClickListener(this);
		imageView.setTag(myPosition);
		((ViewPager) container).addView(imageView, 0);
		return imageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the image view itself, so identity comparison matches a view to its
		// page.
		return view == object;
	}

	@Override
	public void onClick(View v) {
		int postion = (Integer) v.getTag();
		Advertise advertise = dataList.get(postion);
		String webUrl = advertise.linkUrl;
		// A link containing the product-list path after its first character posts an EventBus
		// event that switches the main screen to tab 1. Any other link opens in MyWebViewActivity
		// and records a home_banner analytics event.
		if(webUrl.indexOf("backend/app/nproduct/list") > 0){
			UpdateMainTabEvent event = new UpdateMainTabEvent();
        	event.indexTab = 1;
			EventBus.getDefault().post(event);
		}else{
			Intent intent = new Intent(mContext, MyWebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("webUrl", webUrl);
			bundle.putBoolean("have_title", true);
			bundle.putBoolean("pullToRefresh", false);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
			MobclickAgent.onEvent(mContext, "home_banner");
		}
	}
}
