/*
 * Hosts a MyWebViewFragment that shows one message's detail, hands it every extra of the launching
 * intent, and puts a share icon in the title bar. Tapping the icon builds a share payload that
 * links to the news detail URL for this message's fId. It passes that payload to WeiXin and then
 * records an analytics event.
 */
package com.fennofen.moneybox.ui.dummy;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.base.http.config.Server;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.base.TitleBaseActivity;
import com.fennofen.moneybox.ui.fragment.MyWebViewFragment;
import com.fennofen.moneybox.util.JsObject;
import com.fennofen.moneybox.util.WeiXin;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息详情
 */
public class MessageDetailActivity extends TitleBaseActivity {

	private ImageView action;
	/**
	 * Message id taken from the "fId" extra in initViews before the share listener is attached, so
	 * it is set whenever the icon can be tapped.
	 */
	private String fId;

	@Override
	protected int getContentLayout() {
		return R.layout.activity_container;
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View contentView) {
		// initTitle must run first because it looks up the action icon that initViews then
		// attaches the share listener to.
		initTitle();
		initViews();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleText("");
		setTitleIcon(R.drawable.actionbar_back);
		enableBack(true);
		action = (ImageView) findViewById(R.id.right_actionbar);
		action.setImageResource(R.drawable.social_share);
		action.setVisibility(View.VISIBLE);
	}

	@Override
	protected int getRightLayout() {
		return R.layout.title_right_layout;
	}

	private void initViews() {
		// getExtras returns null for an intent with no extras, so this activity must be launched
		// with extras that include fId.
		Bundle bundle = getIntent().getExtras();
		fId = bundle.getString("fId");
		MyWebViewFragment fragment = new MyWebViewFragment();
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.container_activity, fragment).commitAllowingStateLoss();
		action.setOnClickListener(actionListener);
	}

	public View.OnClickListener actionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Map<String, String> mapData = new HashMap<String, String>();
			// The title and description both reuse the app name.
			mapData.put("type", "0");
			mapData.put("link", Server.newsDetail() + fId);//链接
			mapData.put("title", getString(R.string.app_name));//标题
			mapData.put("desc", getString(R.string.app_name));//描述
			// setCallBack on the JsObject gets null for both arguments before WeiXin is created.
			JsObject.getJsObject().setCallBack(null, null);
			WeiXin weiXin = new WeiXin(MessageDetailActivity.this, mapData);
			weiXin.share(v);//分享
			MobclickAgent.onEvent(MessageDetailActivity.this, "message_center_share_promotion_message");
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
