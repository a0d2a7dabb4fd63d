/*
 * Builds an ad carousel view by inflating a layout that holds an AdGallery and a row of dot
 * indicators, one dot per ad. The gallery's switch callback highlights the dot at the current
 * position. Callers place getLayout() on screen and then drive the gallery through its run flag
 * and timer: startAutoSwitch sets the flag and starts scrolling, pauseSwithcer and restartSwitcher
 * only toggle the flag, and stopAutoSwitch also cancels the gallery's timer and task.
 */
package com.fennofen.moneybox.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.AdInfo;

import java.util.Timer;
import java.util.TimerTask;

public class AdGalleryHelper {

	private LayoutInflater mInflater;
	RelativeLayout galleryLayout;
	LinearLayout circles_group = null;
	private AdGallery mAdGallery;
	private Context mContext;

	public AdGalleryHelper(Context context, AdInfo[] mAds, int gallerySwitchInterval) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(context);
		galleryLayout = (RelativeLayout) mInflater.inflate(
				R.layout.adgallery_hellper, null);
		circles_group = (LinearLayout) galleryLayout.findViewById(R.id.circle_group);
		// Both bitmaps are decoded once here and shared by every dot and every switch callback.
		final Bitmap focusBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dot_focus);
		final Bitmap normalBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dot_normal);
		//初始化广告指示器
		int dotSize=context.getResources().getDimensionPixelSize(R.dimen.dot);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
		// Every dot shares this one LayoutParams, so each dot is dotSize square with a 10 pixel
		// gap on its right.
		params.rightMargin = 10;
		for(int i=0;i<mAds.length;i++){
			ImageView circleImg = new ImageView(context);
			circleImg.setImageBitmap(normalBitmap);
			circles_group.addView(circleImg, params);
		}
		mAdGallery = (AdGallery) galleryLayout.findViewById(R.id.gallerypop);

		mAdGallery.init(mAds, gallerySwitchInterval, new OnGallerySwitchListener() {
			
			@Override
			public void onGallerySwitch(int position) {
				// Resets every dot to normal, then gives focus to the dot whose index equals
				// position; a position at or past the dot count leaves all dots normal.
				if (circles_group!=null) {
					for(int i =0;i<circles_group.getChildCount();i++){
						ImageView cirIii=((ImageView)circles_group.getChildAt(i));
						cirIii.setImageBitmap(normalBitmap);
						if(position==i){
							ImageView cir=((ImageView)circles_group.getChildAt(i));
							cirIii.setImageBitmap(focusBitmap);
						}
						}
				}

			}
		});

	}

	public RelativeLayout getLayout() {
		return galleryLayout;
	}

	public void startAutoSwitch() {
		mAdGallery.setRunFlag(true);
		mAdGallery.startAutoScroll();
	}

	/**
	 * Unlike pauseSwithcer, this also cancels the gallery's TimerTask and cancels and purges its
	 * Timer, instead of only clearing the flag.
	 */
	public void stopAutoSwitch() {
		mAdGallery.setRunFlag(false);
		TimerTask tt = mAdGallery.getTimerTask();
		tt.cancel();
		Timer timer = mAdGallery.getTimer();
		timer.cancel();
		timer.purge();
	}

	/**
	 * Only clears the run flag and leaves the timer in place; restartSwitcher sets the flag back.
	 */
	public void pauseSwithcer() {
		mAdGallery.setRunFlag(false);
	}

	public void restartSwitcher() {
		mAdGallery.setRunFlag(true);
	}

	interface OnGallerySwitchListener {
		void onGallerySwitch(int position);
	}
}
