/*
 * Builds the shared title-bar frame for subclasses. onCreate inflates activity_title_base, the
 * title stub and an optional right-side layout, hides the bar, and then inflates the subclass
 * content into view_content before handing it to onContentCreate. The bar stays hidden until
 * initTitle or showTitleBar shows it. setTitleText, setTitleIcon, enableBack and enableCancel set
 * up the back image, the left icon text and their click listeners. The title text also names the
 * page for MobclickAgent: a page starts when the title is set and again on resume after a pause,
 * and ends on pause.
 */
package com.fennofen.moneybox.ui.activity.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.MainActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 含有Toolbar的activity都需要继承这个类<br>
 * 包含<br>
 * 1，获得标题栏的文字<br>
 * 2，设置左边图标<br>
 * 3，加载view<br>
 * 4，设置点击事件<br>
 * 5，onResume和onPause方法<br>
 */
 public abstract class TitleBaseActivity extends BaseActivity {

	/** 标题 */
	private TextView mTitleText;
	/** 标题栏 */
	private View view;
	/** 标题图标 */
	private TextView mTitleIcon;
	/** 标题父容器 */
	private View mLeftTitleContainer;
	/** 左侧返回按钮 */
	public ImageView mBackButton;

	/**
	 * This stub is inflated only when getRightLayout returns a positive layout id.
	 */
	private ViewStub mRightStub;
    /**
     * This is the analytics page name; any title ending in "html" is recorded as plain "html".
     */
    private  String  titleText;
	/** 是否经过onPause，用于onResume时重新开始页面统计 */
	private boolean mPaused;

	/**
	 * oncreat()方法中调用此方法加载内容区域的View
	 * 
	 * @return int 内容布局的ID
	 */
	protected abstract int getContentLayout();

	protected abstract void onContentCreate(Bundle savedInstanceState, View content);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base layout must be set before the findViewById calls. onContentCreate runs last, so
		// subclasses find every title field already set.
		setContentView(R.layout.activity_title_base);
		ViewStub stub = ((ViewStub) findViewById(R.id.title_stub));
		view = stub.inflate();
		mTitleText = (TextView) view.findViewById(R.id.title_text);
		mTitleIcon = (TextView) view.findViewById(R.id.title_icon);
		mBackButton = (ImageView) view.findViewById(R.id.title_back);
		mLeftTitleContainer = view.findViewById(R.id.title_container);
		mRightStub = ((ViewStub) view.findViewById(R.id.stub_right_title));

		// 右部位置是否需要layout
		if(getRightLayout() > 0) {
			mRightStub.setLayoutResource(getRightLayout());
			View rightView = mRightStub.inflate();
			onRightContentCreated(rightView);
		}

		// 默认隐藏
		view.setVisibility(View.GONE);
		
		View contentView = loadContent();

		// contentView is null when getContentLayout returns 0 or less.
		onContentCreate(savedInstanceState, contentView);
	}
	
	
	/**
	 * 隐藏titleBar
	 */
	public void hideTitleBar(){
		view.setVisibility(View.GONE);
	}
	
	/**
	 * 显示titleBar
	 */
	public void showTitleBar(){
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * 停用或者启用标题
	 * @param enable        当此值为true时,标题是启用的,false为停用的
	 */
	protected void enableTitle(boolean enable) {
		// Passing false removes the container's background drawable; true restores
		// action_bar_selected.
		if(!enable) {
			mLeftTitleContainer.setBackgroundDrawable(null);
		}else {
			mLeftTitleContainer.setBackgroundResource(R.drawable.action_bar_selected);
		}
	}
	
	protected void initTitle() {
		view.setVisibility(View.VISIBLE);
	};
	protected void hideTitle(){
		mTitleText.setVisibility(View.GONE);
	}

	private View loadContent() {
		View view = null;
		int rid = getContentLayout();
		// A non-positive id means the subclass has no content layout, and loadContent returns
		// null.
		if (rid > 0) {
			FrameLayout parent = (FrameLayout) findViewById(R.id.view_content);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The content is inflated without a parent and then added with MATCH_PARENT params, so
			// it always fills view_content.
			view = inflater.inflate(rid, null);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			parent.addView(view, lp);
		}
		return view;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first page start comes from setTitleText, so a new start here happens only after
		// onPause has ended the page. The sequence is: set title (start), pause (end), resume
		// (start again).
		if (mPaused && !StringUtil.isEmpty(titleText)) {
			MobclickAgent.onPageStart(titleText);
		}
		mPaused = false;
	}

	/**
	 * 设置标题
	 * 
	 * @param text
	 */
	public void setTitleText(CharSequence text) {
		if (!StringUtil.isEmpty(text.toString())) {
			titleText = text.toString();
				// For a title ending in "html", every "html" is removed from the displayed text;
				// for example, "helphtml" shows "help".
				if(titleText.endsWith("html"))
				{
					titleText = "html";
					MobclickAgent.onPageStart(titleText);
					mTitleText.setText(text.toString().replace("html",""));
				}else
				{
					mTitleText.setText(titleText);
					MobclickAgent.onPageStart(titleText);
				}
		}
	}

	public void setTitleText(int textId) {
		// titleText is stored even when it is empty; an empty title skips both display and
		// analytics.
		titleText = getString(textId);
		if (!StringUtil.isEmpty(titleText)) {
			mTitleText.setText(titleText);
			MobclickAgent.onPageStart(titleText);
		}
	}

	/**
	 * 设置标题左侧图标
	 * 
	 * @param resId
	 */
	protected void setTitleIcon(int resId) {
		// A positive id sets the image on mBackButton, while mTitleIcon is only made visible.
		if (resId <= 0) {
			mTitleIcon.setVisibility(View.GONE);
		} else {
			mBackButton.setImageResource(resId);
			mTitleIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置标题左侧图标
	 * 
	 * @param drawable
	 */
	protected void setTitleIcon(Drawable drawable) {
		if (drawable == null) {
			mTitleIcon.setVisibility(View.GONE);
		} else {
			mBackButton.setImageDrawable(drawable);
			mTitleIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 标题布局 ，设置图标和文本，如果有自定义的view需要传沟用此方法
	 * 
	 * @return
	 */
	protected View getLeftTitleContainer() {
		return mLeftTitleContainer;
	}

	/**
	 * 返回主页
	 */
	protected void setBackToMain() {
		mTitleIcon.setVisibility(View.GONE);
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This back action opens MainActivity and then finishes the current page, instead
				// of only finishing.
				startActivity(new Intent(mActivity, MainActivity.class));
				mActivity.finish();
			}
		});
	}

	/**
	 * 主要用于显示加号之类的文案
	 * @param quantityTx
     */
	protected void setQuantity(String quantityTx) {
		mTitleIcon.setText(quantityTx);
	}

	/**
	 * 是否激活返回动作
	 * 
	 * @param back
	 *            ，true为激活，显示图标并绑定退出动作；false为不激活，名片图标和左侧部分并不会激活其点击
	 */
	protected void enableBack(boolean back) {
		// Passing false hides the back image and clears the listeners on both views, but leaves
		// mTitleIcon's visibility as it was.
		if (back) {
			mBackButton.setVisibility(View.VISIBLE);
			mBackButton.setOnClickListener(backClick);
			mTitleIcon.setVisibility(View.GONE);
		} else {
			mBackButton.setVisibility(View.GONE);
			mBackButton.setOnClickListener(null);
			mTitleIcon.setOnClickListener(null);
		}
	}

	/**
	 * 是否激活返回动作
	 */
	protected void enableBack() {
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(backClickWithFragment);
		mTitleIcon.setVisibility(View.GONE);
	}

	/**
	 * 显示取消按钮，点击后关闭当前页面
	 */
	protected void enableCancel() {
		mBackButton.setVisibility(View.GONE);
		mTitleIcon.setVisibility(View.VISIBLE);
		// Cancel reuses the left icon text view, and its click only finishes the page.
		mTitleIcon.setText("取消");
		mTitleIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mActivity.finish();
			}
		});
	}

	protected void enableBack(boolean back, View.OnClickListener l) {
		if (back) {
			mBackButton.setVisibility(View.VISIBLE);
			mBackButton.setOnClickListener(l);
			mTitleIcon.setVisibility(View.GONE);
		} else {
			mBackButton.setVisibility(View.GONE);
			mBackButton.setOnClickListener(null);
			mTitleIcon.setOnClickListener(null);
		}
	}

	/**
	 * ToolBar左上角点击事件，直接销毁当前页面
	 */
	private View.OnClickListener backClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mActivity.finish();
		}
	};

	private View.OnClickListener backClickWithFragment = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each click pops one fragment; the activity finishes only once the back stack is
			// empty.
			if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
			}else {
				mActivity.finish();
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		if(!StringUtil.isEmpty(titleText)) {
			MobclickAgent.onPageEnd(titleText);
		}
		mPaused = true;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * The default of 0 means no right-side layout is inflated in onCreate.
	 */
	protected int getRightLayout() {
		return 0;
	}


	protected void onRightContentCreated(View rightView) {
	}

	protected void setLeftClickListener(View.OnClickListener l){
		mTitleIcon.setOnClickListener(l);
	}
}
