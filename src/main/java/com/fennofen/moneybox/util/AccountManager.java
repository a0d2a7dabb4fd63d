/*
 * Holds the app-wide login state in one lazily created instance and keeps it in step with the
 * server. login and loginByGesture both send their request with a LoginCallback, which stores the
 * returned UserInfo, saves token and userId to shared preferences, posts a LoginInEvent, and then
 * starts a getUserData request before it tells the LoginListener. logout clears the same fields
 * and preference keys once the server accepts it. The other fetch methods each fill one public
 * field and then post an event, so screens read the fields after the event arrives rather than
 * from a return value.
 */
package com.fennofen.moneybox.util;

import com.alibaba.fastjson.JSONObject;
import com.base.app.App;
import com.base.http.VolleyCallback;
import com.base.http.VolleyHelper;
import com.base.http.config.Server;
import com.base.util.Constant;
import com.base.util.SharedPreferenceUtil;
import com.fennofen.moneybox.bean.UnreadMsgNumInfo;
import com.fennofen.moneybox.bean.UserDataInfo;
import com.fennofen.moneybox.bean.UserDiscovery;
import com.fennofen.moneybox.bean.UserHongBao;
import com.fennofen.moneybox.bean.UserInfo;
import com.fennofen.moneybox.event.LoginInEvent;
import com.fennofen.moneybox.event.MessageEvent;
import com.fennofen.moneybox.event.UserDataEvent;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 账户管理：登录状态、用户信息和各种提示数据
 */
public class AccountManager {

	/**
	 * Created on the first call to getAccountManager; that method is synchronized, so two threads
	 * calling it for the first time still get the same instance.
	 */
	private static AccountManager accountManager;

	/** 登录用户，未登录时为null */
	public UserInfo userInfo;
	/**
	 * Set to true in LoginCallback.onResponse and to false in the success handler of logout;
	 * loginByGesture fills userInfo but leaves this flag as it was.
	 */
	public boolean isLogin;
	/** 推送的设备号 */
	public String deviceToken;
	/** 可用余额（万分之一元） */
	public double investamt;
	public UserDataInfo userDataInfo;
	/**
	 * Starts as an empty object so readers can use it before the first getMessageCount reply; each
	 * successful reply replaces it.
	 */
	public UnreadMsgNumInfo unreadMsgNumInfo = new UnreadMsgNumInfo();
	public UserHongBao userHongBao;
	public UserDiscovery userDiscovery;

	/**
	 * One listener of each kind; a later setter call replaces the earlier listener, and while it
	 * is null the result is simply not reported.
	 */
	private LoginListener loginListener;
	private LogoutListener logoutListener;

	public interface LoginListener {
		void loginSuccess(boolean isPayPwdSetting);

		void loginFail(int errorCode, String errorMessage);
	}

	public interface LogoutListener {
		void logoutSuccess();

		void logoutFail(int errorCode, String errorMessage);
	}

	public static synchronized AccountManager getAccountManager() {
		if (accountManager == null) {
			accountManager = new AccountManager();
		}
		return accountManager;
	}

	public void setLoginListener(LoginListener listener) {
		loginListener = listener;
	}

	public void setLogoutListener(LogoutListener listener) {
		logoutListener = listener;
	}

	/**
	 * 账号密码登录
	 */
	public void login(String account, String pwd) {
		// The account is also handed to LoginCallback so that it is saved as accountNumber only
		// after the server accepts the login.
		Map<String, String> params = new HashMap<String, String>();
		params.put(Constant.ACCOUNT, account);
		params.put(Constant.PWD, pwd);
		VolleyHelper.getDefault().addRequestQueue(Server.login(), new LoginCallback(account), params);
	}

	/**
	 * 用保存的token登录（启动页），保存的手机号不变；发出时请求就带上保存的身份，不等回答，回答再替换它
	 */
	public void loginByGesture(String userId, String token) {
		userInfo = new UserInfo();
		userInfo.userId = userId;
		userInfo.token = token;
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("token", token);
		// The null account makes LoginCallback skip the accountNumber write.
		VolleyHelper.getDefault().addRequestQueue(Server.loginByGesture(), new LoginCallback(null), params);
	}

	private class LoginCallback implements VolleyCallback {
		private String account;

		LoginCallback(String account) {
			this.account = account;
		}

		@Override
		public void onResponse(JSONObject data) {
			// 先保存登录状态，再发LoginInEvent，订阅者看到的就是已登录
			userInfo = data.getObject("result", UserInfo.class);
			isLogin = true;
			// logout writes empty strings to these same two keys.
			SharedPreferenceUtil.saveString(App.mContext, "token", userInfo.token);
			SharedPreferenceUtil.saveString(App.mContext, "userId", userInfo.userId);
			if (account != null) {
				SharedPreferenceUtil.saveString(App.mContext, "accountNumber", account);
			}
			// The reply may lack memberLevelIconMap; the saved icon key is then left unchanged.
			if (userInfo.memberLevelIconMap != null) {
				SharedPreferenceUtil.saveString(App.mContext, "memberLevelIcon", userInfo.memberLevelIconMap.bigIcon);
			}
			LoginInEvent event = new LoginInEvent();
			// loginOrLogout = true marks a login; logout posts a LoginInEvent with this field left
			// unset.
			event.loginOrLogout = true;
			EventBus.getDefault().post(event);
			// Started here so userDataInfo is refreshed after every successful login; because it
			// is a separate request, its UserDataEvent can arrive after loginSuccess.
			getUserData();
			if (loginListener != null) {
				// Passes setPayPwd from the reply as isPayPwdSetting.
				loginListener.loginSuccess(userInfo.setPayPwd);
			}
		}

		@Override
		public void onError(int code, String msg) {
			// A failed login leaves userInfo and isLogin unchanged; after a token login, userInfo
			// still holds the object built in loginByGesture.
			if (loginListener != null) {
				loginListener.loginFail(code, msg);
			}
		}
	}

	/**
	 * 退出登录，保留手机号供登录页使用
	 */
	public void logout() {
		VolleyHelper.getDefault().addRequestQueue(Server.logout(), new VolleyCallback() {
			@Override
			public void onResponse(JSONObject data) {
				// Local state is cleared only after the server confirms; on error the user stays
				// logged in here and the listener gets the code and message.
				userInfo = null;
				isLogin = false;
				SharedPreferenceUtil.saveString(App.mContext, "token", "");
				SharedPreferenceUtil.saveString(App.mContext, "userId", "");
				EventBus.getDefault().post(new LoginInEvent());
				if (logoutListener != null) {
					logoutListener.logoutSuccess();
				}
			}

			@Override
			public void onError(int code, String msg) {
				if (logoutListener != null) {
					logoutListener.logoutFail(code, msg);
				}
			}
		});
	}

	/**
	 * 个人资料，成功失败都发UserDataEvent，等待的界面据此结束加载
	 */
	public void getUserData() {
		VolleyHelper.getDefault().addRequestQueue(Server.getUserData(), new VolleyCallback() {
			@Override
			public void onResponse(JSONObject data) {
				// The event carries isSuccess, so waiting screens can tell a fresh userDataInfo
				// from a failed request, which keeps the previous value.
				userDataInfo = data.getObject("result", UserDataInfo.class);
				UserDataEvent event = new UserDataEvent();
				event.isSuccess = true;
				EventBus.getDefault().post(event);
			}

			@Override
			public void onError(int code, String msg) {
				EventBus.getDefault().post(new UserDataEvent());
			}
		});
	}

	/**
	 * 未读消息数和收益
	 */
	public void getMessageCount() {
		VolleyHelper.getDefault().addRequestQueue(Server.getMessageCount(), new MessageCallback() {
			@Override
			void onResult(JSONObject data) {
				unreadMsgNumInfo = data.getObject("result", UnreadMsgNumInfo.class);
			}
		});
	}

	/**
	 * 发现页的小红点
	 */
	public void getDiscoveryLightspot() {
		VolleyHelper.getDefault().addRequestQueue(Server.getDiscoveryLightspot(), new MessageCallback() {
			@Override
			void onResult(JSONObject data) {
				userDiscovery = data.getObject("result", UserDiscovery.class);
			}
		});
	}

	/**
	 * 红包提示
	 */
	public void getUserHongBao() {
		VolleyHelper.getDefault().addRequestQueue(Server.getUserHongBao(), new MessageCallback() {
			@Override
			void onResult(JSONObject data) {
				userHongBao = data.getObject("result", UserHongBao.class);
			}
		});
	}

	/**
	 * 保存结果后发MessageEvent；出错时也发，界面按已有数据刷新
	 */
	private abstract class MessageCallback implements VolleyCallback {
		abstract void onResult(JSONObject data);

		@Override
		public void onResponse(JSONObject data) {
			onResult(data);
			EventBus.getDefault().post(new MessageEvent());
		}

		@Override
		public void onError(int code, String msg) {
			EventBus.getDefault().post(new MessageEvent());
		}
	}
}
