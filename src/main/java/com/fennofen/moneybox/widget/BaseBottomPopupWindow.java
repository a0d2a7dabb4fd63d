/*
 * Base class for full-screen popups that slide a content panel up from the bottom over a dimmed
 * backdrop. The constructor inflates a shared frame, replaces the panel's children with the view
 * returned by the subclass's getContentView, and adds a touch listener that dismisses on a release
 * above the panel. Both showAsDropDown overloads go to showAtLocation with center gravity, which
 * measures the panel and starts the slide-in and fade-in animations. dismiss runs the reverse
 * animations and closes the window 300 ms later through a Handler.
 */
package com.fennofen.moneybox.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.base.util.AndroidUtil;
import com.fennofen.moneybox.R;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 底部弹出框基类
 * 
 */
public abstract class BaseBottomPopupWindow extends PopupWindow {
	Context mContext;
	View mMenuView;
	/**
	 * Created with the popup and used to post the delayed real dismiss.
	 */
	Handler mHandler = new Handler();
	OnBottomWindowClickListener mClickListener;
	LinearLayout mContentView;
	View mBgDarkView;
	/**
	 * Slide distance base, set at each show and reused by dismiss.
	 */
	int contentHeight;
	
	public BaseBottomPopupWindow(Context context, OnBottomWindowClickListener listener) {
		super(context);
		mContext = context;
		mClickListener = listener;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.select_pic_popupwindow, null);
		mContentView = (LinearLayout) mMenuView.findViewById(R.id.pop_layout);
		mContentView.removeAllViews();
		// getContentView runs inside this constructor, before the subclass's field initializers
		// and constructor body, so it must not depend on them.
		mContentView.addView(getContentView(context));
		mBgDarkView = mMenuView.findViewById(R.id.dark_layout);
		mContentView.setFocusable(false);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Only ACTION_UP above the panel's top edge dismisses; every touch is consumed
				// because the listener returns true.
				int height = mMenuView.findViewById(R.id.pop_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		this.setInputMethodMode(INPUT_METHOD_NEEDED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	public abstract View getContentView(Context context);
	
	@Override
	public void showAsDropDown(View view){
    	showAtLocation(view, Gravity.CENTER, 0, 0);
    }
	@Override
	public void showAsDropDown(View view, int xoff, int yoff){
    	showAtLocation(view, Gravity.CENTER, xoff, yoff);
    }
    @Override
    @SuppressLint("NewApi")
	public void showAtLocation(View parent, int gravity, int x, int y) {
    	// A zero or negative measured height falls back to the window height; the panel starts 1.5
    	// times that far down, so a 400 px panel slides in over 600 px.
    	contentHeight = AndroidUtil.getViewHeight(mContentView);
    	contentHeight = contentHeight > 0 ? contentHeight : AndroidUtil.getWindowHeight(mContext);
    	ObjectAnimator.ofFloat(mContentView, "translationY", contentHeight*1.5f, 0).setDuration(350).start();
    	ObjectAnimator.ofFloat(mBgDarkView, "alpha", 0.3f, 1).setDuration(350).start();
    	super.showAtLocation(parent, gravity, x, y);
    }
    
    @Override
    public void dismiss() {
    	// The backdrop fades back to 0.3 alpha and the panel slides out by the same distance used
    	// when showing.
    	ObjectAnimator.ofFloat(mBgDarkView, "alpha", 1, 0.3f).setDuration(350).start();
    	ObjectAnimator.ofFloat(mContentView, "translationY", 0, contentHeight*1.5f).setDuration(350).start();
    	// 动画结束后再真正关闭窗口
    	mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				trueDismiss();
			}
		}, 300);
    }
    
    /**
     * The 300 ms delay is shorter than the 350 ms animations; the window closes only if the
     * Activity is not finishing, and mContext must be an Activity or the cast throws
     * ClassCastException.
     */
    private void trueDismiss(){
    	if(!((Activity)mContext).isFinishing()){
			super.dismiss();
		}
    }
	
	
	
	public interface OnBottomWindowClickListener{
		/**
		 * args carries whatever values a subclass sends with its click id.
		 */
		public void onClick(int clickId, Object... args);
    }
}
