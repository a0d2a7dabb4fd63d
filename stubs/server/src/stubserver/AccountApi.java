// Part of the stand-in for the app's backend: register, login and pay passwords, the session.
package stubserver;

import com.alibaba.fastjson.JSONObject;
import stubserver.ServerMain.Api;
import stubserver.ServerMain.Fail;
import stubserver.ServerMain.Req;
import stubserver.Store.User;

import java.util.Map;

import static stubserver.ServerMain.result;

class AccountApi {

	static final int SMS_CODE_ERROR = 1002;

	static Store store() {
		return ServerMain.store;
	}

	static void register(Map<String, Api> a) {
		a.put("getCheckRegister", r -> result(store().byPhone(r.s("account")) == null));
		a.put("registerSmsCode", r -> {
			String phone = phone(r, "mobile");
			if (store().byPhone(phone) != null) {
				throw new Fail(1, "该手机号已被注册");
			}
			store().sms(phone, "register");
			return new JSONObject();
		});
		a.put("getRegisterURL", r -> {
			String phone = phone(r, "account");
			if (store().byPhone(phone) != null) {
				throw new Fail(1, "该手机号已被注册");
			}
			loginPwd(r.s("loginPwd"));
			User referee = null;
			if (!r.s("referrer").isEmpty()) {
				referee = store().byPhone(r.s("referrer"));
				for (User u : store().users) {
					if (referee == null && u.memberNo.equals(r.s("referrer"))) {
						referee = u;
					}
				}
				if (referee == null) {
					throw new Fail(1, "推荐人不存在");
				}
			}
			store().checkSms(phone, "register", r.s("smsCode"));
			User u = store().addUser(phone, r.s("loginPwd"));
			if (referee != null) {
				store().link(u, referee);
			}
			return result(userInfo(u, store().newToken(u), r));
		});
		a.put("restLoginPwdSmsCode", r -> {
			String phone = phone(r, "mobile");
			if (store().byPhone(phone) == null) {
				throw new Fail(1, "该手机号未注册");
			}
			store().sms(phone, "resetLoginPwd");
			return new JSONObject();
		});
		a.put("getResetLoginPwdURL", r -> {
			User u = store().byPhone(phone(r, "mobile"));
			if (u == null) {
				throw new Fail(1, "该手机号未注册");
			}
			loginPwd(r.s("newLoginPwd"));
			store().checkSms(u.phone, "resetLoginPwd", r.s("smsCode"));
			u.loginPwd = r.s("newLoginPwd");
			return new JSONObject();
		});
		a.put("getModifyLoginPassword", r -> {
			User u = r.user();
			if (!u.loginPwd.equals(r.s("oldLoginPwd"))) {
				throw new Fail(1, "原登录密码错误");
			}
			loginPwd(r.s("newLoginPwd"));
			u.loginPwd = r.s("newLoginPwd");
			return result(true);
		});
		a.put("verifyLoginPwd", r -> result(r.user().loginPwd.equals(r.s("loginPwd"))));

		a.put("getSetPayPasswordURL", r -> {
			User u = r.user();
			if (u.payPwd != null) {
				throw new Fail(1, "交易密码已设置，请使用修改交易密码");
			}
			u.payPwd = payPwd(r.s("payPwd"));
			return result(true);
		});
		a.put("getVerifyPayPasswordURL", r -> {
			User u = r.user();
			if (u.payPwd == null) {
				throw new Fail(1, "请先设置交易密码");
			}
			boolean ok = u.payPwd.equals(r.s("payPwd"));
			// 提现在校验通过后提交，不再带交易密码
			u.payVerifiedAt = ok ? System.currentTimeMillis() : 0;
			return result(ok);
		});
		a.put("getModifyPayPasswordURL", r -> {
			User u = r.user();
			if (u.payPwd == null || !u.payPwd.equals(r.s("oldPayPwd"))) {
				throw new Fail(1, "原交易密码错误");
			}
			u.payPwd = payPwd(r.s("newPayPwd"));
			return result(true);
		});
		a.put("getResetPayPwdSmsCodeURL", r -> {
			User u = r.user();
			store().sms(u.phone, "resetPayPwd");
			return new JSONObject();
		});
		a.put("getVerifyResetPayPwdSmsCodeURL", r -> {
			User u = r.user();
			try {
				store().checkSms(u.phone, "resetPayPwd", r.s("smsCode"));
			} catch (Fail f) {
				// 客户端把这里的错误码当作 Handler 的消息号（0、1、2 各有用途），所以用单独的错误码
				throw new Fail(SMS_CODE_ERROR, f.getMessage());
			}
			// 一次性凭证，重置交易密码时作为 smsCode 交回
			String ticket = Long.toHexString(store().random.nextLong());
			store().sms.put(u.phone + "|resetPayPwdTicket",
					new String[] { ticket, String.valueOf(System.currentTimeMillis() + 600000) });
			return result(ticket);
		});
		a.put("getResetPayPwdURL", r -> {
			User u = r.user();
			String pwd = payPwd(r.s("newPayPwd"));
			store().checkSms(u.phone, "resetPayPwdTicket", r.s("smsCode"));
			u.payPwd = pwd;
			return result(true);
		});

		a.put("login", r -> {
			User u = store().byPhone(r.s("account"));
			if (u == null) {
				throw new Fail(1, "该手机号未注册");
			}
			if (!u.loginPwd.equals(r.s("loginPwd"))) {
				throw new Fail(1, "登录密码错误");
			}
			return result(userInfo(u, store().newToken(u), r));
		});
		a.put("loginByGesture", r -> result(userInfo(r.user(), r.s("token"), r)));
		a.put("logout", r -> {
			r.user();
			store().dropToken(r.s("token"));
			return new JSONObject();
		});
		a.put("getUserData", r -> result(userData(r.user(), r)));
		a.put("getMessageCount", r -> {
			User u = r.user();
			JSONObject o = new JSONObject(true);
			int system = (int) u.messages.stream().filter(m -> m.getIntValue("isRead") == 1).count();
			int spread = (int) store().seed.getJSONArray("spreadMessages").stream()
					.filter(m -> !u.spreadRead.contains(((JSONObject) m).getString("spreadMessageId"))).count();
			o.put("system", system);
			o.put("spread", spread);
			o.put("total", system + spread);
			o.put("currentDayProfit", AssetApi.todayProfit(u));
			o.put("sumProfit", AssetApi.totalProfit(u));
			o.put("redPackMark", hasCoupon(u, "redpacket"));
			o.put("experienceMark", hasCoupon(u, "experience"));
			o.put("rateCouponMark", hasCoupon(u, "rateCoupon"));
			o.put("timingRedpaperMark", false);
			o.put("friendRedpaperMark", false);
			return result(o);
		});
		a.put("getDiscoveryLightspot", r -> {
			User u = r.user();
			JSONObject o = new JSONObject(true);
			o.put("isDiscoveryLight", u.newFriends > 0 || u.newCustomers > 0);
			o.put("newFriends", u.newFriends);
			o.put("newCustomers", u.newCustomers);
			o.put("newPraises", 0);
			return result(o);
		});
		a.put("getUserHongBao", r -> {
			User u = r.user();
			JSONObject o = new JSONObject(true);
			o.put("userTipStatus", hasCoupon(u, "redpacket"));
			o.put("userInvestTipStatus", store().invested(u) == 0);
			return result(o);
		});
	}

	static String phone(Req r, String key) {
		String phone = r.s(key);
		if (!phone.matches("1\\d{10}")) {
			throw new Fail(1, "请输入正确的手机号");
		}
		return phone;
	}

	static void loginPwd(String pwd) {
		if (pwd.length() < 6) {
			throw new Fail(1, "登录密码至少6位");
		}
	}

	static String payPwd(String pwd) {
		if (!pwd.matches("\\d{6}")) {
			throw new Fail(1, "交易密码须为6位数字");
		}
		return pwd;
	}

	static boolean hasCoupon(User u, String type) {
		return u.coupons.stream().anyMatch(c -> type.equals(c.getString("type")) && !c.getBooleanValue("used")
				&& Store.parse(c.getString("expireTime")) > System.currentTimeMillis());
	}

	static JSONObject iconMap(JSONObject level, Req r) {
		JSONObject m = new JSONObject();
		m.put("bigIcon", r.abs(level.getString("bigIcon")));
		m.put("smallIcon", r.abs(level.getString("smallIcon")));
		return m;
	}

	static String qrCode(User u, Req r) {
		return r.base() + "img/qr/" + u.userId + ".png";
	}

	/** bean UserInfo */
	static JSONObject userInfo(User u, String token, Req r) {
		JSONObject level = store().memberLevel(u);
		JSONObject o = new JSONObject(true);
		o.put("userId", u.userId);
		o.put("token", token);
		o.put("loginName", u.phone);
		o.put("name", u.name);
		o.put("qrCode", qrCode(u, r));
		o.put("bindCard", u.card != null);
		o.put("authentication", u.authenticated);
		o.put("setPayPwd", u.payPwd != null);
		o.put("firstLevelUp", false);
		o.put("memberLevel", level.getIntValue("level"));
		o.put("memberLevelIconMap", iconMap(level, r));
		return o;
	}

	/** bean UserDataInfo */
	static JSONObject userData(User u, Req r) {
		JSONObject level = store().memberLevel(u), cfp = store().cfpLevel(u);
		User referee = u.refereeId == null ? null : store().byId(u.refereeId);
		JSONObject o = new JSONObject(true);
		o.put("nickName", u.nickName);
		o.put("memberNo", u.memberNo);
		o.put("headPortrait", u.headPortrait);
		o.put("registerTime", u.registerTime);
		o.put("email", u.email);
		o.put("emailStatus", u.emailStatus);
		o.put("refereeNo", referee == null ? "" : referee.phone);
		o.put("isModifyReferee", u.modifyReferee);
		o.put("provinceName", u.provinceName);
		o.put("cityName", u.cityName);
		o.put("name", u.name);
		o.put("identityCard", u.idCard.isEmpty() ? "" : u.idCard.substring(0, 4) + "**********" + u.idCard.substring(14));
		o.put("isAuthentication", u.authenticated);
		o.put("isBindCard", u.card != null);
		String cardNo = u.card == null ? "" : u.card.getString("cardNo");
		o.put("bankCardNo", cardNo.isEmpty() ? "" : "**** **** **** " + cardNo.substring(cardNo.length() - 4));
		o.put("qrCode", qrCode(u, r));
		o.put("cfpType", u.cfpType);
		o.put("cfpLevel", cfp.getIntValue("level"));
		o.put("cfpLevelAlias", cfp.getString("alias"));
		o.put("cfpLevelIcon", r.abs(cfp.getString("icon")));
		o.put("memberLevel", level.getIntValue("level"));
		o.put("memberLevelDesc", level.getString("desc"));
		o.put("memberLevelIconMap", iconMap(level, r));
		o.put("firstLevelUp", false);
		return o;
	}
}
