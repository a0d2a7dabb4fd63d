package com.fennofen.moneybox.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.fennofen.moneybox.bean.Advertise;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 循环滚动的广告图：位置对广告数取余，无限循环；运行标志打开时按间隔自动翻到下一张
 */
public class AdGallery extends Gallery {

	private Advertise[] mAds;
	private int mSwitchInterval;
	private boolean runFlag;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private Handler mHandler = new Handler();

	public AdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Advertise[] ads, int switchInterval, final AdGalleryHelper.OnGallerySwitchListener listener) {
		mAds = ads;
		mSwitchInterval = switchInterval;
		setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mAds.length == 0 ? 0 : Integer.MAX_VALUE;
			}

			@Override
			public Object getItem(int position) {
				return mAds[position % mAds.length];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				AsyncImageView image = new AsyncImageView(getContext());
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				image.displayImage(mAds[position % mAds.length].imgUrl);
				return image;
			}
		});
		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				listener.onGallerySwitch(position % mAds.length);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// 从中间开始，两个方向都能一直滑
		if (ads.length > 0) {
			setSelection(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % ads.length);
		}
	}

	public void setRunFlag(boolean run) {
		runFlag = run;
	}

	public void startAutoScroll() {
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (runFlag) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
						}
					});
				}
			}
		};
		mTimer.schedule(mTimerTask, mSwitchInterval, mSwitchInterval);
	}

	public TimerTask getTimerTask() {
		return mTimerTask;
	}

	public Timer getTimer() {
		return mTimer;
	}
}
