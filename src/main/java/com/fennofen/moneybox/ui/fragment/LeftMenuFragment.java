/*
 * Side menu that shows either a logged-in header (level icon, formatted phone number, verification
 * status) or a login prompt, and sends each menu tap to its screen. It registers on the default
 * EventBus in onCreateView and unregisters in onDestroyView. While it is registered, the
 * onEventMainThread handlers refresh the hotline number, the level icon, the header and the reward
 * badge when their events arrive. showHead reads login state and user info from the AccountManager
 * singleton and runs again on each resume and each login event. Taps that need an account send
 * logged-out users to AccountActivity instead.
 */
package com.fennofen.moneybox.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.http.config.Server;
import com.base.util.NLog;
import com.base.util.SharedPreferenceUtil;
import com.base.util.StringUtil;
import com.easemob.hx.activity.HxLoginActivity;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.event.LoginInEvent;
import com.fennofen.moneybox.event.MemberEvent;
import com.fennofen.moneybox.event.MessageEvent;
import com.fennofen.moneybox.event.UpdateManagerEvent;
import com.fennofen.moneybox.ui.activity.MoreActivity;
import com.fennofen.moneybox.ui.activity.PersonalDataActivity;
import com.fennofen.moneybox.ui.activity.PersonalEWMActivity;
import com.fennofen.moneybox.ui.activity.SettingActivity;
import com.fennofen.moneybox.ui.dummy.AccountActivity;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;
import com.fennofen.moneybox.ui.fragment.base.NetworkBaseFragment;
import com.fennofen.moneybox.ui.view.TipCallService;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.util.Tipc;
import com.fennofen.moneybox.util.UpdateManager;
import com.fennofen.moneybox.widget.AsyncImageView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.xn.c.StatService;

import de.greenrobot.event.EventBus;

public class LeftMenuFragment extends NetworkBaseFragment implements
		View.OnClickListener {

	private static final String TAG = "LeftMenuFragment";

	private LinearLayout head_already_login;
	private LinearLayout head_unlogin;
	private LinearLayout account_data;
	private LinearLayout xinshoujiangli_line;

	private TextView phonenumber;
	private TextView is_certificate;
	private ImageView unbindIv;
	private TextView my_qrcode;
	private TextView pass_manage;
	private TextView official_wechat;
	private TextView more;
	private TextView service_phonenum;
	private AsyncImageView levelIcon;
	private TextView kefu;
	private TextView xinshoujiangli;
	private ImageView xinshoujiangli_status;

	/**
	 * Hotline number last read from UpdateManager; only the UpdateManagerEvent handler writes it.
	 */
	private String servicePhoneNum;
	/**
	 * Created in initViews and used only to check whether WeChat is installed before the
	 * official-account dialog opens.
	 */
	private IWXAPI wxApi;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 注册为EventBus观察者
		EventBus.getDefault().register(this);
		// Registration is paired with the unregister in onDestroyView, so a recreated view
		// registers once again; registering twice without it makes EventBus throw.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void findViewByIds(View rootView) {
		super.findViewByIds(rootView);
		// The base lookups run first, then this menu's own views are bound.
		this.initViews(rootView);
	}

	@Override
	protected int getSubContentLayout() {
		return R.layout.fragment_left_menu;
	}

	/**
	 * Binds every menu view, sends all of their clicks to this fragment's onClick, and calls
	 * showHead last, because showHead needs the views bound.
	 */
	public void initViews(View rootView) {
		// The third argument, true, asks the WeChat SDK to verify the app signature.
		wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID",
				true);

		head_already_login = (LinearLayout) rootView
				.findViewById(R.id.head_already_login);
		levelIcon = (AsyncImageView) rootView.findViewById(R.id.iv_level_icon);
		account_data = (LinearLayout) rootView.findViewById(R.id.account_data);

		phonenumber = (TextView) rootView.findViewById(R.id.phonenumber);
		is_certificate = (TextView) rootView.findViewById(R.id.is_certificate);
		unbindIv = (ImageView) rootView.findViewById(R.id.unbind_iv);

		head_unlogin = (LinearLayout) rootView.findViewById(R.id.head_unlogin);
		my_qrcode = (TextView) rootView.findViewById(R.id.my_qrcode);
		pass_manage = (TextView) rootView.findViewById(R.id.pass_manage);
		official_wechat = (TextView) rootView
				.findViewById(R.id.official_wechat);

		more = (TextView) rootView.findViewById(R.id.more);

		service_phonenum = (TextView) rootView
				.findViewById(R.id.service_phonenum);
		kefu = (TextView) rootView.findViewById(R.id.kefu);
		xinshoujiangli_status = (ImageView) rootView
				.findViewById(R.id.xinshoujiangli_status);
		xinshoujiangli = (TextView) rootView.findViewById(R.id.xinshoujiangli);
		xinshoujiangli_line = (LinearLayout) rootView
				.findViewById(R.id.xinshoujiangli_line);

		// The header, account_data, phonenumber and is_certificate all open PersonalDataActivity;
		// xinshoujiangli and xinshoujiangli_line open the same reward web page.
		head_already_login.setOnClickListener(this);
		levelIcon.setOnClickListener(this);
		account_data.setOnClickListener(this);
		head_unlogin.setOnClickListener(this);
		my_qrcode.setOnClickListener(this);
		pass_manage.setOnClickListener(this);
		official_wechat.setOnClickListener(this);
		more.setOnClickListener(this);
		service_phonenum.setOnClickListener(this);
		phonenumber.setOnClickListener(this);
		is_certificate.setOnClickListener(this);
		kefu.setOnClickListener(this);
		xinshoujiangli.setOnClickListener(this);
		xinshoujiangli_line.setOnClickListener(this);

		showHead();
	}

	/**
	 * 展示登录与未登录之后的界面
	 */
	private void showHead() {
		
		// Chooses between the two headers using AccountManager's isLogin flag.
		if (AccountManager.getAccountManager().isLogin) {
			head_already_login.setVisibility(View.VISIBLE);
			head_unlogin.setVisibility(View.GONE);
			// Relies on userInfo being set whenever isLogin is true; the level icon is drawn only
			// when memberLevelIconMap is non-null.
			if (AccountManager.getAccountManager().userInfo.memberLevelIconMap != null) {
				levelIcon.displayImage(AccountManager.getAccountManager().userInfo.memberLevelIconMap.bigIcon);
			}
			// The number comes from the saved "accountNumber" preference and is formatted by
			// StringUtil, not taken from userInfo.
			phonenumber.setText(StringUtil.formatPhone(SharedPreferenceUtil
					.readString(getActivity(), "accountNumber")));
			// A bound card wins over everything: bindCard true shows the completed-verification
			// text and hides unbindIv even if authentication is false. Otherwise authentication
			// picks between the "card not bound" and "not verified" texts, and unbindIv is shown.
			if (AccountManager.getAccountManager().userInfo.bindCard) { // 绑卡成功
				is_certificate.setText("已完成实名认证");
				unbindIv.setVisibility(View.GONE);
			} else {
				if (AccountManager.getAccountManager().userInfo.authentication) { // 实名认证成功
					is_certificate.setText("未完成银行卡绑定");
				} else {
					is_certificate.setText("未完成实名认证");
				}
				unbindIv.setVisibility(View.VISIBLE);
			}
		} else {
			head_already_login.setVisibility(View.GONE);
			head_unlogin.setVisibility(View.VISIBLE);
			// Logging out hides the reward badge here; only the MessageEvent handler ever shows
			// it.
			xinshoujiangli_status.setVisibility(View.GONE);
		}
	}

	/**
	 * Unregistering when the view is destroyed, not in onDestroy, stops event handlers from
	 * touching views that no longer exist.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 取消为EventBus观察者
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroy() {
		NLog.i(TAG, "LeftMenuFragment onDestroy() invoked.");
		super.onDestroy();
	}

	/**
	 * The hotline text is replaced only when UpdateManager returns a non-empty number, so an empty
	 * value leaves the current text in place.
	 */
	public void onEventMainThread(UpdateManagerEvent event) {
		servicePhoneNum = UpdateManager.getUpdateManager().getServiceMN();
		if (!StringUtil.isEmpty(servicePhoneNum)) {
			service_phonenum.setText("" + servicePhoneNum);
		}
	}

	/**
	 * Refreshes only the level icon, and only while logged in with a non-null icon map; when
	 * logged out it leaves the view as it is.
	 */
	public void onEventMainThread(MemberEvent event) {
		if (AccountManager.getAccountManager().isLogin) {
			if (AccountManager.getAccountManager().userInfo.memberLevelIconMap != null) {
				levelIcon.displayImage(AccountManager.getAccountManager().userInfo.memberLevelIconMap.bigIcon);
			}
		}
	}

	/**
	 * Re-runs showHead so the header switches as soon as the login event arrives, without waiting
	 * for onResume.
	 */
	public void onEventMainThread(LoginInEvent event) {
		showHead();
	}

	/**
	 * 新手奖励小红点的显示与隐藏
	 * 
	 * @param event
	 */
	public void onEventMainThread(MessageEvent event) {
		// The badge is visible only when logged in, userHongBao is non-null and its userTipStatus
		// is true; every other case hides it.
		if (AccountManager.getAccountManager().isLogin) {
			if (AccountManager.getAccountManager().userHongBao == null) {
				xinshoujiangli_status.setVisibility(View.GONE);
			} else {
				if (AccountManager.getAccountManager().userHongBao.userTipStatus) {
					xinshoujiangli_status.setVisibility(View.VISIBLE);
				} else {
					xinshoujiangli_status.setVisibility(View.GONE);
				}
			}
		} else {
			xinshoujiangli_status.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reads login state again on every resume, so coming back from the login or profile
		// screens updates the header.
		showHead();
	}

	/**
	 * 跳转登录
	 */
	View.OnClickListener loginListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getActivity().startActivity(
					new Intent(getActivity(), AccountActivity.class));
		}
	};

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the clicked view; each id handled here was given this fragment
		// as its listener in initViews.
		switch (v.getId()) {
		case R.id.more: // 其他
			Intent more_intent = new Intent(getActivity(), MoreActivity.class);
			startActivity(more_intent);
			break;
		case R.id.head_already_login: // 个人资料
			Intent personalData_intent = new Intent(getActivity(),
					PersonalDataActivity.class);
			startActivity(personalData_intent);
			break;
		case R.id.iv_level_icon: // 会员等级
			Intent vip_intent = new Intent(getActivity(),
					MyWebViewActivity.class);
			Bundle b1 = new Bundle();
			// MyWebViewActivity takes the page address under "webUrl" with have_title true and
			// pullToRefresh false; both reward cases below send the same flags with
			// Server.XinShou().
			b1.putString("webUrl", Server.vip());
			b1.putBoolean("have_title", true);
			b1.putBoolean("pullToRefresh", false);
			vip_intent.putExtras(b1);
			startActivity(vip_intent);
			StatService.trackEvent(getActivity(), "left_info_vip");
			break;
		case R.id.account_data: // 基本信息
			Intent accountData_intent = new Intent(getActivity(),
					PersonalDataActivity.class);
			startActivity(accountData_intent);
			break;
		case R.id.phonenumber: // 基本信息
			Intent accountData_line = new Intent(getActivity(),
					PersonalDataActivity.class);
			startActivity(accountData_line);
			break;
		case R.id.is_certificate: // 基本信息
			Intent accountData_is_certificate = new Intent(getActivity(),
					PersonalDataActivity.class);
			startActivity(accountData_is_certificate);
			break;
		case R.id.head_unlogin: // 未登录
			Intent accountactivity_intent = new Intent(getActivity(),
					AccountActivity.class);
			startActivity(accountactivity_intent);
			break;
		case R.id.my_qrcode: // 我的二维码
			// Logged-out users are sent to AccountActivity instead of the QR-code screen;
			// pass_manage below follows the same rule for SettingActivity.
			if (AccountManager.getAccountManager().isLogin) {
				Intent mMyQRCodeIntent = new Intent(getActivity(),
						PersonalEWMActivity.class);
				startActivity(mMyQRCodeIntent);
			} else {
				Intent accountactivity_qrcode_intent = new Intent(
						getActivity(), AccountActivity.class);
				startActivity(accountactivity_qrcode_intent);
			}

			break;
		case R.id.pass_manage: // 密码管理
			if (AccountManager.getAccountManager().isLogin) {
				Intent mPassIntent = new Intent(getActivity(),
						SettingActivity.class);
				startActivity(mPassIntent);
			} else {
				Intent accountactivity_pass_intent = new Intent(getActivity(),
						AccountActivity.class);
				startActivity(accountactivity_pass_intent);
			}

			break;
		case R.id.xinshoujiangli_line:
			Intent xinshou = new Intent(getActivity(), MyWebViewActivity.class);
			Bundle b = new Bundle();
			b.putString("webUrl", Server.XinShou());
			b.putBoolean("have_title", true);
			b.putBoolean("pullToRefresh", false);
			xinshou.putExtras(b);
			startActivity(xinshou);
			break;
		case R.id.xinshoujiangli:
			Intent xinshou2 = new Intent(getActivity(), MyWebViewActivity.class);
			Bundle c = new Bundle();
			c.putString("webUrl", Server.XinShou());
			c.putBoolean("have_title", true);
			c.putBoolean("pullToRefresh", false);
			xinshou2.putExtras(c);
			startActivity(xinshou2);
			break;
		case R.id.official_wechat: // 官方微信
			// Without WeChat installed, only a toast appears; otherwise a Tipc dialog opens, built
			// with UpdateManager's getWechat() value.
			if (!wxApi.isWXAppInstalled()) {
				showToast(getString(R.string.msg_toast_guanzhu_success_weichat_no_install));
			} else {
				Tipc mWeichatToAddDialog = new Tipc(getActivity(),
						UpdateManager.getUpdateManager().getWechat());
				mWeichatToAddDialog.show();
			}

			break;
		case R.id.kefu:// 客服
			// Starts the chat login screen with no MESSAGE_TO_INTENT_EXTRA, unlike
			// PopupListWindow, which adds the pre-sales or after-sales code.
			Intent hxlogin = new Intent(getActivity(), HxLoginActivity.class);
			startActivity(hxlogin);
			break;
		case R.id.service_phonenum: // 服务热线
			// Shows the TipCallService dialog first, then records the tap with StatService.
			TipCallService mCallService = new TipCallService(getActivity());
			mCallService.show();
			StatService.trackEvent(getActivity(), "left_info_service_phone");
			break;
		default:
			break;
		}
	}

}
