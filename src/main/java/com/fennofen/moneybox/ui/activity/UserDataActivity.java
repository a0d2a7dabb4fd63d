/*
 * Profile screen that shows the logged-in user's details, as cached in the AccountManager
 * singleton, and links to pages that edit them. It registers with EventBus when the content is
 * created and unregisters in onDestroy, so UserDataEvent and MessageEvent redraw the screen
 * through refreshView while it exists. onResume redraws from cached data and asks for the
 * red-packet status, and doReload asks AccountManager for fresh user data. onClick routes taps by
 * view id, including a logout whose outcome arrives through a listener.
 */
package com.fennofen.moneybox.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.http.config.Server;
import com.base.util.AndroidUtil;
import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.UserDataInfo;
import com.fennofen.moneybox.event.MessageEvent;
import com.fennofen.moneybox.event.UserDataEvent;
import com.fennofen.moneybox.ui.activity.base.NetworkBaseActivity;
import com.fennofen.moneybox.ui.dummy.AccountActivity;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;
import com.fennofen.moneybox.ui.view.TipCallService;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.util.UpdateManager;
import com.fennofen.moneybox.widget.AsyncImageView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class UserDataActivity extends NetworkBaseActivity {

	private TextView tv_zhanghao; /* 账号 */
	private AsyncImageView iv_user_icon; /* 头像 */
	private TextView tv_nicheng; /* 昵称 */
	private TextView tv_referee; /* 推荐人 */
	private TextView tv_guanzihao; /* 关注号 */
	private TextView tv_email; /* 邮箱 */
	private TextView tv_wodediqu; /* 所在城市 */
	private TextView tv_shimingxinxi; /* 实名信息 */
	private TextView tv_yinghangka; /* 银行卡 */
	private TextView tv_banbenhao; /* 版本号 */
	private ImageView iv_shiming; /* 是否实名 */
	private ImageView iv_yinghangka; /* 是否绑定银行卡 */
	private ImageView xinshoujiangli_status;

	private UserDataInfo userDataInfo;


	private TextView service_phonenum;

	@Override
	protected int getSubContentLayout() {
		return R.layout.activity_user_data;
	}

	@Override
	public void onContentCreate(Bundle savedInstanceState, View content) {
		super.onContentCreate(savedInstanceState, content);
		// Registering here is paired with the unregister in onDestroy; without it, the
		// onEventMainThread handlers below never receive events.
		EventBus.getDefault().register(this);
		hideTitle();
		initView(content);
		loadRefresh();
	}



	@Override
	protected void onResume() {
		super.onResume();
		refreshView();
		// refreshView has already run with the previously cached userHongBao, so a newer status
		// shows only on a later redraw.
		AccountManager.getAccountManager().getUserHongBao();
	}

	@Override
	protected void doReload() {
		super.doReload();
		AccountManager.getAccountManager().getUserData();
	}

	private void initView(View rootView) {

		iv_user_icon = (AsyncImageView) rootView.findViewById(R.id.iv_user_icon);
		tv_zhanghao = (TextView) rootView.findViewById(R.id.tv_zhanghao);
		tv_nicheng = (TextView) rootView.findViewById(R.id.tv_nicheng);
		tv_guanzihao = (TextView) rootView.findViewById(R.id.tv_guanzihao);
		tv_email = (TextView) rootView.findViewById(R.id.tv_email);
		tv_wodediqu = (TextView) rootView.findViewById(R.id.tv_wodediqu);
		tv_shimingxinxi = (TextView) rootView.findViewById(R.id.tv_shimingxinxi);
		tv_yinghangka = (TextView) rootView.findViewById(R.id.tv_yinghangka);
		iv_shiming = (ImageView) rootView.findViewById(R.id.iv_shiming);
		iv_yinghangka = (ImageView) rootView.findViewById(R.id.iv_yinghangka);
		tv_referee = (TextView) rootView.findViewById(R.id.tv_referee);
		xinshoujiangli_status = (ImageView) rootView.findViewById(R.id.xinshoujiangli_status);

		service_phonenum = (TextView) rootView.findViewById(R.id.service_phonenum);
		tv_banbenhao = (TextView) rootView.findViewById(R.id.tv_banbenhao);
		// The version label is set once: a version name of 2.1.0 displays as "V2.1.0".
		tv_banbenhao.setText("V" + AndroidUtil.getVersionName(this));
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleIcon(R.drawable.actionbar_back);
		setTitleText(R.string.user_message);
		enableBack(true);
	}

	/**
	 * This reads only cached AccountManager data, so onResume and the event handlers can call it
	 * repeatedly. When userDataInfo is null every profile field is left untouched, but the badge
	 * and the service number are still updated.
	 */
	private void refreshView() {

		if (AccountManager.getAccountManager().userDataInfo != null) {
			userDataInfo = AccountManager.getAccountManager().userDataInfo;
			tv_zhanghao.setText(AccountManager.getAccountManager().userInfo.loginName);
			iv_user_icon.displayImage(userDataInfo.headPortrait);
			if (StringUtil.isEmpty(userDataInfo.nickName)) {
				tv_nicheng.setText(R.string.weishezhi);
			} else {
				tv_nicheng.setText(userDataInfo.nickName);
			}

			tv_guanzihao.setText(userDataInfo.memberNo);
			tv_email.setText(userDataInfo.email);

			// With no referee, the hint shows the weibangding string if isModifyReferee is true
			// and "无" otherwise; a present referee number is shown through formatPhone.
			if (StringUtil.isEmpty(userDataInfo.refereeNo)) {
				if (userDataInfo.isModifyReferee) {
					tv_referee.setHint(R.string.weibangding);
				}else{
					tv_referee.setHint("无");
				}
			} else {
				tv_referee.setText(StringUtil.formatPhone(userDataInfo.refereeNo));
			}
			// 我的地区
			if (StringUtil.isEmpty(userDataInfo.provinceName)) {
				// An empty province shows only the city, and so does a province equal to the city;
				// otherwise both appear separated by a space, so province "A" and city "B" give "A
				// B".
				tv_wodediqu.setText(userDataInfo.cityName);
			} else if (userDataInfo.provinceName.equals(userDataInfo.cityName)) {
				tv_wodediqu.setText(userDataInfo.cityName);
			} else {
				tv_wodediqu.setText(userDataInfo.provinceName + " " + userDataInfo.cityName);
			}
			// 是否实名
			if (userDataInfo.isAuthentication) {
				iv_shiming.setImageResource(R.drawable.is_shiming);
				tv_shimingxinxi.setText(userDataInfo.name);
			} else {
				iv_shiming.setImageResource(R.drawable.icon_menu_shiming_no);
				tv_shimingxinxi.setText("");
			}
			// 是否绑定银行卡
			if (userDataInfo.isBindCard) {
				iv_yinghangka.setImageResource(R.drawable.is_bind_card);
				// Only the last four characters are shown, so "6200000000001234" displays "1234";
				// the number needs at least four characters for substring to succeed.
				if (!StringUtil.isEmpty(userDataInfo.bankCardNo))
					tv_yinghangka.setText(userDataInfo.bankCardNo.substring(
							userDataInfo.bankCardNo.length() - 4,
							userDataInfo.bankCardNo.length()));

			} else {
				iv_yinghangka.setImageResource(R.drawable.icon_menu_card_no);
				tv_yinghangka.setText("");
			}
		}

		// The badge is visible only when a userHongBao exists and its userTipStatus is true.
		if (AccountManager.getAccountManager().userHongBao == null)
			xinshoujiangli_status.setVisibility(View.GONE);
		else if (AccountManager.getAccountManager().userHongBao.userTipStatus)
			xinshoujiangli_status.setVisibility(View.VISIBLE);
		else
			xinshoujiangli_status.setVisibility(View.GONE);


		String servicePhoneNum = UpdateManager.getUpdateManager().getServiceMN();
		// An empty number leaves the text already displayed, or the layout's text, in place.
		if(!StringUtil.isEmpty(servicePhoneNum)){
			service_phonenum.setText(""+servicePhoneNum);
		}

	}

	/**
	 * Taps are routed by view id, and ids that are not listed fall to default and do nothing. The
	 * real-name row and the bank-card row both open PersonalDataActivity.
	 */
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.left_actionbar:
				finish();
				break;
			case R.id.iv_user_icon:
				Intent intent2 = new Intent(this, UserPictuerActivity.class);
				startActivityForResult(intent2, 1);
				break;
			case R.id.tv_nicheng:
				Intent intent3 = new Intent(this, UserNameActivity.class);
				startActivity(intent3);
				break;
			case R.id.xinshoujiangli_line:

				Intent intent4 = new Intent(this, MyWebViewActivity.class);
				Bundle intentBundle = new Bundle();
				intentBundle.putString("webUrl", Server.XinShou());
				intentBundle.putBoolean("have_title", true);
				intentBundle.putBoolean("pullToRefresh", false);
				intent4.putExtras(intentBundle);
				startActivity(intent4);
				break;
			case R.id.line_zhanghao:
				Intent intent5 = new Intent(this, UserAccountActivity.class);
				startActivity(intent5);
				break;
			case R.id.line_guanzihao:
				Intent intent6 = new Intent(this, GzNumActivity.class);
				startActivity(intent6);
				break;
			case R.id.line_erweima:
				Intent intent7 = new Intent(this, PersonalEWMActivity.class);
				startActivity(intent7);
				break;
			case R.id.line_referee:
				Intent intent8 = new Intent(this, UserRefereeActivity.class);
				startActivity(intent8);
				break;
			case R.id.line_email:
				Intent intent9 = new Intent(this, UserEmailActivity.class);
				startActivity(intent9);
				break;
			case R.id.line_wodediqu:
				Intent intent10 = new Intent(this, UserAddressActivity.class);
				startActivity(intent10);
				break;
			case R.id.line_shimingxinxi:
				Intent intent11 = new Intent(this, PersonalDataActivity.class);
				startActivity(intent11);
				break;
			case R.id.line_yinhangka:
				Intent intent12 = new Intent(this, PersonalDataActivity.class);
				startActivity(intent12);
				break;
			case R.id.line_mimaguanli:
				Intent intent13 = new Intent(this, SettingActivity.class);
				startActivity(intent13);
				break;
			case R.id.btn_action:// 退出
				showProgress();
				// The listener is set on the shared AccountManager before logout is called. On
				// success it hides the progress, closes this screen and opens AccountActivity; on
				// failure it hides the progress and passes the error code and message to
				// haveError.
				AccountManager.LogoutListener logoutListener = new AccountManager.LogoutListener() {
					@Override
					public void logoutSuccess() {
						showContent();
						finish();
						Intent intent = new Intent(mActivity, AccountActivity.class);
						startActivity(intent);
					}

					@Override
					public void logoutFail(int errorCode, String errorMessage) {
						showContent();
						haveError(errorCode, errorMessage);
					}
				};
				AccountManager.getAccountManager().setLogoutListener(logoutListener);
				AccountManager.getAccountManager().logout();
				MobclickAgent.onEvent(this, "more_logout");
				break;

			case R.id.service_phonenum:
				TipCallService tipDialog = new TipCallService(this);
				tipDialog.show();
				MobclickAgent.onEvent(this, "left_info_service_phone");
				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK result is treated as a cropped image and its "crop_image" path is decoded.
		// If decoding yields a bitmap it is shown in the avatar view; otherwise the avatar stays
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			String path = data.getStringExtra("crop_image");
			Bitmap photo = BitmapFactory.decodeFile(path);
			if (photo != null) {
				iv_user_icon.setImageBitmap(photo);
			}
		}
	}

	public void onEventMainThread(UserDataEvent event) {
		// The progress is hidden whether or not the load succeeded, but the view is redrawn only
		// on success.
		showContent();
		if (event.isSuccess) {
			refreshView();
		}
	}

	public void onEventMainThread(MessageEvent event) {
		refreshView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
