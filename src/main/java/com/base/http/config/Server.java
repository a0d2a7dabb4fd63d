/*
 * Builds every server address on demand from the mutable SERVER base. JSON endpoints come from
 * api() as SERVER + "api/" + name. Web pages come from page() as SERVER + "h5/" + name, with the
 * logged-in user's token and userId added as query parameters. Because nothing is cached, a change
 * to SERVER affects the next address returned by any method.
 */
package com.base.http.config;

import com.fennofen.moneybox.util.AccountManager;

/**
 * 服务器地址。SERVER 可由设置文件 setting.txt 覆盖（见 com.base.util.Setting），
 * 所以每个地址都在调用时由 SERVER 拼出。
 */
public class Server {

	/**
	 * Must end with a slash, since api() and page() append their paths directly.
	 */
	public static String SERVER = "http://127.0.0.1:8080/";

	/** 产品详情静态页（product/info|item|question/fid.html）的根地址，以 / 结尾 */
	public static String productServer = SERVER;

	private static String api(String name) {
		return SERVER + "api/" + name;
	}

	/** 网页不带公共参数，登录后才能看的页面由地址带上身份；地址已含 ?，调用方可接 &key=value */
	private static String page(String name) {
		// Reads the current session on each call, so a page address built before login or logout
		// keeps the identity of that moment.
		AccountManager am = AccountManager.getAccountManager();
		String token = "", userId = "";
		// With no logged-in user, both parameters are still sent but with empty values.
		if (am.userInfo != null) {
			token = am.userInfo.token;
			userId = am.userInfo.userId;
		}
		// With token "t" and userId "42", name "vip" yields SERVER + "h5/vip?token=t&userId=42";
		// the values are not URL-encoded.
		return SERVER + "h5/" + name + "?token=" + token + "&userId=" + userId;
	}

	/* 账户 */
	public static String getCheckRegister() {
		// Every method from here through isQianDao returns api() with its own name as the path
		// segment, so renaming a method does not change the endpoint it points to.
		return api("getCheckRegister");
	}

	public static String registerSmsCode() {
		return api("registerSmsCode");
	}

	public static String getRegisterURL() {
		return api("getRegisterURL");
	}

	public static String restLoginPwdSmsCode() {
		return api("restLoginPwdSmsCode");
	}

	public static String getResetLoginPwdURL() {
		return api("getResetLoginPwdURL");
	}

	public static String getModifyLoginPassword() {
		return api("getModifyLoginPassword");
	}

	public static String verifyLoginPwd() {
		return api("verifyLoginPwd");
	}

	public static String login() {
		return api("login");
	}

	public static String loginByGesture() {
		return api("loginByGesture");
	}

	public static String logout() {
		return api("logout");
	}

	public static String getUserData() {
		return api("getUserData");
	}

	public static String getMessageCount() {
		return api("getMessageCount");
	}

	public static String getDiscoveryLightspot() {
		return api("getDiscoveryLightspot");
	}

	public static String getUserHongBao() {
		return api("getUserHongBao");
	}

	/* 交易密码 */
	public static String getSetPayPasswordURL() {
		// The pay-password addresses are plain api() endpoints; the "URL" suffix in their names is
		// part of the endpoint name sent to the server.
		return api("getSetPayPasswordURL");
	}

	public static String getVerifyPayPasswordURL() {
		return api("getVerifyPayPasswordURL");
	}

	public static String getModifyPayPasswordURL() {
		return api("getModifyPayPasswordURL");
	}

	public static String getResetPayPwdSmsCodeURL() {
		return api("getResetPayPwdSmsCodeURL");
	}

	public static String getVerifyResetPayPwdSmsCodeURL() {
		return api("getVerifyResetPayPwdSmsCodeURL");
	}

	public static String getResetPayPwdURL() {
		return api("getResetPayPwdURL");
	}

	/* 产品 */
	public static String getHomeProduct() {
		// Product data comes from JSON endpoints here, while product detail pages are built by
		// page() further down.
		return api("getHomeProduct");
	}

	public static String getProductList() {
		return api("getProductList");
	}

	public static String getProductListNew() {
		return api("getProductListNew");
	}

	public static String queryProductById() {
		return api("queryProductById");
	}

	public static String getTransferProductById() {
		return api("getTransferProductById");
	}

	public static String queryProductInvestTop3() {
		return api("queryProductInvestTop3");
	}

	public static String queryProductInvest() {
		return api("queryProductInvest");
	}

	/** 往期发售记录（FaShouNoteActivity） */
	public static String pastProducts() {
		return api("pastProducts");
	}

	/* 充值、实名、银行卡 */
	public static String getUserRechargCard() {
		// The recharge and card endpoints take whatever parameters the caller posts; this class
		// only supplies the address.
		return api("getUserRechargCard");
	}

	public static String getIdentityAndBindInfoURL() {
		return api("getIdentityAndBindInfoURL");
	}

	public static String getBankCardInfoURL() {
		return api("getBankCardInfoURL");
	}

	public static String queryBankList() {
		return api("queryBankList");
	}

	public static String firstPaySendSms() {
		return api("firstPaySendSms");
	}

	public static String rePaySendSms() {
		return api("rePaySendSms");
	}

	public static String firstBindCardPay() {
		return api("firstBindCardPay");
	}

	public static String rechargePay() {
		return api("rechargePay");
	}

	public static String directPay() {
		return api("directPay");
	}

	public static String getImproveIdentityInfoURL() {
		return api("getImproveIdentityInfoURL");
	}

	public static String getProvince() {
		return api("getProvince");
	}

	public static String getBankBranchList() {
		return api("getBankBranchList");
	}

	/* 提现 */
	public static String getUserBindCardForWithdraw() {
		// Same api() pattern; the name is both the method name and the last path segment.
		return api("getUserBindCardForWithdraw");
	}

	public static String userWithdraw() {
		return api("userWithdraw");
	}

	public static String getWithdrawSummary() {
		return api("getWithdrawSummary");
	}

	public static String getWithDrawLog() {
		return api("getWithDrawLog");
	}

	/* 资产 */
	public static String getPersonalAsset() {
		return api("getPersonalAsset");
	}

	public static String huiKuan() {
		return api("huiKuan");
	}

	public static String getMyInvestURL() {
		return api("getMyInvestURL");
	}

	public static String getAbleBalance() {
		return api("getAbleBalance");
	}

	public static String getAllTransType() {
		return api("getAllTransType");
	}

	public static String getBalanceLogURL() {
		return api("getBalanceLogURL");
	}

	/* 好友、邀请 */
	public static String getFriend() {
		return api("getFriend");
	}

	public static String getElement() {
		return api("getElement");
	}

	public static String searchMember() {
		return api("searchMember");
	}

	public static String requestAddFriend() {
		return api("requestAddFriend");
	}

	public static String agreeAddFriend() {
		return api("agreeAddFriend");
	}

	public static String getNewFriendList() {
		return api("getNewFriendList");
	}

	public static String clearNewFriendList() {
		return api("clearNewFriendList");
	}

	public static String getNewFriendsCount() {
		return api("getNewFriendsCount");
	}

	public static String getMyFriendList() {
		return api("getMyFriendList");
	}

	public static String getAddressBook() {
		return api("getAddressBook");
	}

	public static String syncFirends() {
		return api("syncFirends");
	}

	public static String getMessageTemplate() {
		return api("getMessageTemplate");
	}

	public static String getFriendCustomerList() {
		return api("getFriendCustomerList");
	}

	/* 消息 */
	public static String getSystemMessage() {
		return api("getSystemMessage");
	}

	public static String updateSystemMessage() {
		return api("updateSystemMessage");
	}

	public static String deleteSystemMessage() {
		return api("deleteSystemMessage");
	}

	public static String getSpreadMessage() {
		return api("getSpreadMessage");
	}

	public static String updateSpreadMessage() {
		return api("updateSpreadMessage");
	}

	/* 个人资料 */
	public static String updateUserData() {
		return api("updateUserData");
	}

	public static String updateEmail() {
		return api("updateEmail");
	}

	public static String sendEmail() {
		return api("sendEmail");
	}

	public static String modifyReferee() {
		return api("modifyReferee");
	}

	public static String getPrivacySet() {
		return api("getPrivacySet");
	}

	public static String privacySet() {
		return api("privacySet");
	}

	public static String findProvince() {
		return api("findProvince");
	}

	public static String findCity() {
		return api("findCity");
	}

	/* 应用信息、广告、签到 */
	public static String getUpdateVersionURL() {
		return api("getUpdateVersionURL");
	}

	public static String getAdvertise() {
		return api("getAdvertise");
	}

	public static String findAdvertiseList() {
		return api("findAdvertiseList");
	}

	public static String getNews() {
		return api("getNews");
	}

	public static String getShuju() {
		return api("getShuju");
	}

	public static String qianDao() {
		return api("qianDao");
	}

	public static String isQianDao() {
		return api("isQianDao");
	}

	/* 网页 */
	public static String productDetail() {
		// Every method from here through kuaiqianAgreement returns page() with its own name, so
		// each carries the current session's token and userId.
		return page("productDetail");
	}

	public static String zhuanRangGouMai() {
		return page("zhuanRangGouMai");
	}

	public static String transferList() {
		return page("transferList");
	}

	public static String myHuoqibao() {
		return page("myHuoqibao");
	}

	public static String dueProfit() {
		return page("dueProfit");
	}

	public static String todayProfit() {
		return page("todayProfit");
	}

	public static String totalProfit() {
		return page("totalProfit");
	}

	public static String huiKuanRiLi() {
		return page("huiKuanRiLi");
	}

	public static String myCoupon() {
		return page("myCoupon");
	}

	public static String myHongBao() {
		return page("myHongBao");
	}

	public static String vip() {
		return page("vip");
	}

	public static String XinShou() {
		return page("XinShou");
	}

	public static String shuJU() {
		return page("shuJU");
	}

	public static String kefuZhongxin() {
		return page("kefuZhongxin");
	}

	public static String salesRegisterInfo() {
		return page("salesRegisterInfo");
	}

	public static String salesCustomerInfo() {
		return page("salesCustomerInfo");
	}

	public static String myRecommends() {
		return page("myRecommends");
	}

	public static String myRewardLevel() {
		return page("myRewardLevel");
	}

	public static String myTotalRewardLow() {
		return page("myTotalRewardLow");
	}

	public static String myTotalRewardPro() {
		return page("myTotalRewardPro");
	}

	public static String myCurrentRewardLow() {
		return page("myCurrentRewardLow");
	}

	public static String myCurrentRewardPro() {
		return page("myCurrentRewardPro");
	}

	public static String customerList() {
		return page("customerList");
	}

	public static String inviteFriend() {
		return page("inviteFriend");
	}

	public static String zixun_relate() {
		return page("zixun_relate");
	}

	public static String zixun_safety() {
		return page("zixun_safety");
	}

	public static String zixun_about() {
		return page("zixun_about");
	}

	public static String getAppInfo() {
		return page("getAppInfo");
	}

	public static String getCommonProblemURL() {
		return page("getCommonProblemURL");
	}

	public static String getPICCURL() {
		return page("getPICCURL");
	}

	public static String userXieyi() {
		return page("userXieyi");
	}

	public static String jingRongxiehui() {
		return page("jingRongxiehui");
	}

	public static String kuaiqianAgreement() {
		return page("kuaiqianAgreement");
	}

	/** 新闻详情，调用方直接接上 spreadMessageId */
	public static String newsDetail() {
		// Result ends with "&id=" so the caller appends the message id directly, giving for
		// example "...&userId=42&id=7".
		return page("newsDetail") + "&id=";
	}

	/** 客户详情，调用方直接接上 fid */
	public static String customerDetail() {
		// Same pattern as newsDetail: the caller appends the fid right after "&fid=".
		return page("customerDetail") + "&fid=";
	}

	/** 分享出去的邀请落地页，不带登录身份 */
	public static String shareMyQRCode() {
		// Built directly from SERVER instead of through page(), so no token or userId is included
		// in the shared link.
		return SERVER + "h5/shareMyQRCode?from=app";
	}
}
