// Part of the stand-in for the app's backend: identity, bank cards, recharge and withdraw.
package stubserver;

import com.alibaba.fastjson.JSONObject;
import stubserver.ServerMain.Api;
import stubserver.ServerMain.Fail;
import stubserver.ServerMain.Req;
import stubserver.Store.User;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import static stubserver.ServerMain.list;
import static stubserver.ServerMain.paged;
import static stubserver.ServerMain.result;

class WalletApi {

	static Store store() {
		return ServerMain.store;
	}

	static void register(Map<String, Api> a) {
		a.put("getUserRechargCard", r -> {
			User u = r.user();
			if (u.card == null) {
				throw new Fail(30001, "未绑定银行卡");
			}
			JSONObject o = new JSONObject(true);
			o.put("bankCardData", cardData(u));
			o.put("wxPayData", store().seed.getJSONObject("wxPayData"));
			o.put("uncardRule", store().seed.getJSONObject("uncardRule"));
			return result(o);
		});
		a.put("getIdentityAndBindInfoURL", r -> {
			User u = r.user();
			JSONObject bank = u.card != null ? store().bank(u.card.getString("bankCode")) : store().bank(u.savedBankCode);
			JSONObject o = new JSONObject(true);
			o.put("userId", u.userId);
			o.put("userName", u.name);
			o.put("identityCard", u.idCard);
			o.put("userMobile", u.phone);
			o.put("bankCardNo", u.card != null ? u.card.getString("cardNo") : u.savedCardNo);
			o.put("bankName", u.card != null ? u.card.getString("bankName") : u.savedBankName);
			o.put("bankCode", bank == null ? "" : bank.getString("bank_code"));
			o.put("provider", bank == null ? "" : bank.getString("provider"));
			o.put("providerName", bank == null ? "" : bank.getString("provider_name"));
			o.put("recordLimitAmount", bank == null ? 0 : bank.getLongValue("record_limit_amount"));
			o.put("dayLimitAmount", bank == null ? 0 : bank.getLongValue("day_limit_amount"));
			o.put("monthLimitAmount", bank == null ? 0 : bank.getLongValue("month_limit_amount"));
			o.put("authentication", u.authenticated);
			o.put("bindCard", u.card != null);
			o.put("title", store().seed.getJSONObject("uncardRule").getString("title"));
			o.put("content", store().seed.getJSONObject("uncardRule").getString("content"));
			return result(o);
		});
		a.put("getBankCardInfoURL", r -> {
			String no = r.s("bankCardNo").replace(" ", "");
			JSONObject bank = bankOf(no);
			JSONObject card = new JSONObject(true);
			card.put("bank_code", bank.getString("bank_code"));
			card.put("card_name", bank.getString("bank_name"));
			card.put("card_no", no);
			card.put("card_type", "1");
			JSONObject o = new JSONObject(true);
			o.put("bankCodeData", bankCode(bank, no));
			o.put("cardInfoData", card);
			return result(o);
		});
		a.put("queryBankList", r -> list(store().seed.getJSONArray("banks").toJavaList(JSONObject.class).stream()
				.map(b -> bankCode(b, "")).collect(Collectors.toList())));
		a.put("firstPaySendSms", r -> result(order(r, r.user(), false, true).getString("orderNo")));
		a.put("rePaySendSms", r -> result(order(r, r.user(), true, true).getString("orderNo")));
		a.put("firstBindCardPay", r -> pay(r, false));
		a.put("rechargePay", r -> pay(r, true));
		a.put("directPay", r -> {
			User u = r.user();
			JSONObject order = order(r, u, u.card != null, false);
			TreeMap<String, String> req = new TreeMap<>();
			String time = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());
			if ("weixin".equals(r.s("specialProvider"))) {
				req.put("appid", "YOUR_WX_APP_ID");
				req.put("partnerid", "moneybox");
				req.put("prepayid", order.getString("orderNo"));
				req.put("package", "Sign=WXPay");
				req.put("noncestr", Long.toHexString(store().random.nextLong()));
				req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			} else {
				req.put("oid_partner", "moneybox");
				req.put("busi_partner", "101001");
				req.put("no_order", order.getString("orderNo"));
				req.put("dt_order", time);
				req.put("name_goods", r.s("itemName"));
				req.put("money_order", Store.yuan(order.getLongValue("amount")));
				req.put("user_id", u.userId);
				req.put("acct_name", order.getString("name"));
				req.put("id_type", "0");
				req.put("id_no", order.getString("idCardNo"));
				req.put("card_no", order.getString("cardNo"));
				req.put("sign_type", "MD5");
			}
			req.put("sign", md5(req.toString()));
			JSONObject payParaMap = new JSONObject();
			payParaMap.put("req_data", JSONObject.toJSONString(req));
			JSONObject o = new JSONObject();
			o.put("payParaMap", payParaMap);
			return result(o);
		});
		a.put("getImproveIdentityInfoURL", r -> {
			User u = r.user();
			if (u.authenticated) {
				throw new Fail(1, "您已完成实名认证");
			}
			identity(r);
			JSONObject bank = bankOf(r.s("bankCardNo"), r.s("bankCode"));
			u.name = r.s("name");
			u.idCard = r.s("idCardNo").toUpperCase();
			u.savedCardNo = r.s("bankCardNo");
			u.savedBankName = bank.getString("bank_name");
			u.savedBankCode = bank.getString("bank_code");
			return new JSONObject();
		});
		a.put("getProvince", r -> {
			List<JSONObject> provinces = store().seed.getJSONArray("provinces").toJavaList(JSONObject.class);
			if (r.s("provinceId").isEmpty() && r.s("provinceCode").isEmpty()) {
				return list(provinces.stream().map(WalletApi::place).collect(Collectors.toList()));
			}
			JSONObject province = provinces.stream().filter(p -> p.getString("id").equals(r.s("provinceId"))
					|| p.getString("code").equals(r.s("provinceCode"))).findFirst().orElseThrow(() -> new Fail(1, "省份不存在"));
			return list(province.getJSONArray("cities").toJavaList(JSONObject.class).stream().map(WalletApi::place)
					.collect(Collectors.toList()));
		});
		a.put("getBankBranchList", r -> {
			String bankCode = bankOf(r.s("bankCardNo")).getString("bank_code");
			// 直辖市以省级编码代替城市编码；keyword 为支行名称的关键字
			List<String> cities = store().seed.getJSONArray("provinces").toJavaList(JSONObject.class).stream()
					.filter(p -> p.getString("code").equals(r.s("cityCode"))).findFirst()
					.map(p -> p.getJSONArray("cities").toJavaList(JSONObject.class).stream().map(c -> c.getString("code")).collect(Collectors.toList()))
					.orElse(List.of(r.s("cityCode")));
			return list(store().seed.getJSONArray("branches").toJavaList(JSONObject.class).stream()
					.filter(b -> b.getString("bankCode").equals(bankCode) && cities.contains(b.getString("cityCode"))
							&& b.getString("branchName").contains(r.s("keyword")))
					.collect(Collectors.toList()));
		});

		a.put("getUserBindCardForWithdraw", r -> {
			User u = r.user();
			if (u.card == null) {
				throw new Fail(30001, "请先绑定银行卡");
			}
			JSONObject bank = store().bank(u.card.getString("bankCode")), withdraw = store().seed.getJSONObject("withdraw");
			JSONObject settle = new JSONObject(true);
			settle.put("settleProvider", "kuai_qian");
			settle.put("firstSettle", u.settle == null);
			settle.put("needSubBank", bank.getBooleanValue("needSubBank") && (u.settle == null || u.settle.getString("subBank").isEmpty()));
			settle.put("bankCode", bank.getString("bank_code"));
			settle.put("bankName", bank.getString("bank_name"));
			settle.put("province", u.settle == null ? "" : u.settle.getString("province"));
			settle.put("city", u.settle == null ? "" : u.settle.getString("city"));
			settle.put("subBank", u.settle == null ? "" : u.settle.getString("subBank"));
			JSONObject fee = new JSONObject(true);
			fee.put("hasFee", true);
			fee.put("fee", withdraw.getLongValue("fee"));
			fee.put("recInvestStatus", 1);
			fee.put("limitTimes", freeLeft(u));
			JSONObject rule = new JSONObject();
			rule.put("title", "提现说明");
			rule.put("content", "每月免费提现" + withdraw.getIntValue("freeTimes") + "次|超出后每笔收取手续费"
					+ Store.yuan(withdraw.getLongValue("fee")) + "元|预计1-2个工作日到账");
			JSONObject o = new JSONObject(true);
			o.put("userSettleInfo", settle);
			o.put("bankCardData", cardData(u));
			o.put("userOutFee", fee);
			o.put("uncardRule", rule);
			return result(o);
		});
		a.put("userWithdraw", r -> {
			User u = r.user();
			JSONObject withdraw = store().seed.getJSONObject("withdraw");
			if (u.card == null) {
				throw new Fail(30001, "请先绑定银行卡");
			}
			if (u.payPwd == null) {
				throw new Fail(1, "请先设置交易密码");
			}
			if (System.currentTimeMillis() - u.payVerifiedAt > 600000) {
				throw new Fail(1, "请先验证交易密码");
			}
			long amount = r.l("amount"), fee = freeLeft(u) == 0 ? withdraw.getLongValue("fee") : 0;
			if (amount < withdraw.getLongValue("min")) {
				throw new Fail(1, "提现金额不可小于" + Store.yuan(withdraw.getLongValue("min")) + "元");
			}
			if (amount + fee > u.balance) {
				throw new Fail(1, "可用余额不足");
			}
			u.payVerifiedAt = 0;
			u.balance -= amount + fee;
			JSONObject w = new JSONObject(true);
			w.put("outRecordNo", store().id("W"));
			w.put("userId", u.userId);
			w.put("partnerId", u.userId);
			w.put("userName", u.name);
			w.put("amount", amount);
			w.put("fee", String.valueOf(fee));
			w.put("totalAmount", String.valueOf(amount + fee));
			w.put("bisTime", Store.fmt(System.currentTimeMillis()));
			w.put("bisName", "提现至" + u.card.getString("bankName"));
			w.put("status", "1");
			u.withdrawals.add(0, w);
			store().ledger(u, "14", amount, "-", w.getString("bisName"), null);
			if (fee > 0) {
				store().ledger(u, "18", fee, "-", "提现手续费", null);
			}
			if (u.settle == null || !r.s("city").isEmpty()) {
				u.settle = new JSONObject();
				u.settle.put("province", provinceOf(r.s("city")));
				u.settle.put("city", r.s("city"));
				u.settle.put("subBank", r.s("kaiHuHang"));
			}
			store().message(u, "withdraw", "amount", Store.yuan(amount));
			return new JSONObject();
		});
		a.put("getWithdrawSummary", r -> {
			JSONObject o = new JSONObject();
			// 累计提现：失败（3、4、6、7）以外的提现
			o.put("outingAmount", r.user().withdrawals.stream().filter(w -> !"3467".contains(w.getString("status")))
					.mapToLong(w -> w.getLongValue("amount")).sum());
			return result(o);
		});
		a.put("getWithDrawLog", r -> paged(r.user().withdrawals, r, 10));
	}

	/** A seed user's earlier ledger records and withdrawals (oldest first, daysAgo) and withdrawal settlement. */
	static void seedHistory(Store s, User u, JSONObject su) {
		long now = System.currentTimeMillis();
		for (JSONObject f : su.getJSONArray("ledger").toJavaList(JSONObject.class)) {
			s.ledger(u, f.getString("transType"), f.getLongValue("amount"), f.getString("op"), f.getString("remark"), null);
			u.ledger.get(0).put("transDate", Store.fmt(now - f.getIntValue("daysAgo") * Store.DAY));
		}
		for (JSONObject w : su.getJSONArray("withdrawals").toJavaList(JSONObject.class)) {
			w.put("outRecordNo", s.id("W"));
			w.put("bisTime", Store.fmt(now - w.getIntValue("daysAgo") * Store.DAY));
			w.put("bisName", "提现至" + u.card.getString("bankName"));
			u.withdrawals.add(0, w);
		}
		u.settle = su.getJSONObject("settle");
	}

	static JSONObject bankOf(String cardNo) {
		return bankOf(cardNo, "");
	}

	/** The bank of a card number by its prefix, else the bank the user picked from the list for it. */
	static JSONObject bankOf(String cardNo, String picked) {
		JSONObject bank = !cardNo.matches("\\d{12,19}") ? null : store().bankOf(cardNo) != null ? store().bankOf(cardNo) : store().bank(picked);
		if (bank == null) {
			throw new Fail(1, "暂不支持该银行卡，请选择支持的银行");
		}
		return bank;
	}

	/** bean BankCodeBean */
	static JSONObject bankCode(JSONObject bank, String cardNo) {
		JSONObject o = bank.clone();
		o.remove("prefixes");
		o.remove("needSubBank");
		o.put("card_no", cardNo);
		return o;
	}

	/** bean UserCardData of the bound card */
	static JSONObject cardData(User u) {
		JSONObject bank = store().bank(u.card.getString("bankCode"));
		JSONObject o = new JSONObject(true);
		o.put("userId", u.userId);
		o.put("userName", u.name);
		o.put("identityCard", u.idCard);
		o.put("userPhoneNo", u.card.getString("mobile"));
		o.put("userCardNo", u.card.getString("cardNo"));
		o.put("bankCode", bank.getString("bank_code"));
		o.put("bankName", bank.getString("bank_name"));
		o.put("provider", bank.getString("provider"));
		o.put("providerName", bank.getString("provider_name"));
		o.put("providerFirstPay", false);
		o.put("servicePhone", bank.getString("service_phone"));
		o.put("remark", bank.getString("remark"));
		o.put("recordLimitAmount", bank.getLongValue("record_limit_amount"));
		o.put("dayLimitAmount", bank.getLongValue("day_limit_amount"));
		o.put("monthLimitAmount", bank.getLongValue("month_limit_amount"));
		return o;
	}

	static void identity(Req r) {
		if (r.s("name").isEmpty()) {
			throw new Fail(1, "请输入真实姓名");
		}
		if (!r.s("idCardNo").matches("\\d{17}[\\dXx]")) {
			throw new Fail(1, "身份证号格式不正确");
		}
	}

	/** A pending recharge order, checked against the app's minimums and the bank's limits; an SMS code goes to its phone unless it is paid through a payment SDK. */
	static JSONObject order(Req r, User u, boolean boundCard, boolean sms) {
		String cardNo = r.s("bankCardNo").replace(" ", "");
		if (boundCard && u.card == null) {
			throw new Fail(30001, "未绑定银行卡");
		}
		if (u.card != null && !u.card.getString("cardNo").equals(cardNo)) {
			throw new Fail(1, "只能使用已绑定的银行卡充值");
		}
		identity(r);
		if (u.card != null && !u.idCard.equalsIgnoreCase(r.s("idCardNo"))) {
			throw new Fail(1, "身份信息与绑卡信息不一致");
		}
		JSONObject bank = bankOf(cardNo, r.s("bankCode")), charge = store().seed.getJSONObject("charge");
		long amount = r.l("totalAmount"), min = charge.getLongValue(u.card == null ? "firstMin" : "min");
		if (amount < min) {
			throw new Fail(1, "充值金额不能低于" + Store.yuan(min) + "元");
		}
		if (amount > bank.getLongValue("record_limit_amount")) {
			throw new Fail(1, "超过单笔限额" + Store.yuan(bank.getLongValue("record_limit_amount")) + "元");
		}
		String today = Store.day(System.currentTimeMillis());
		long day = store().orders.values().stream().filter(o -> o.getString("userId").equals(u.userId) && "paid".equals(o.getString("status"))
				&& o.getString("createTime").startsWith(today)).mapToLong(o -> o.getLongValue("amount")).sum();
		if (day + amount > bank.getLongValue("day_limit_amount")) {
			throw new Fail(1, "超过单日限额" + Store.yuan(bank.getLongValue("day_limit_amount")) + "元");
		}
		String mobile = "kuai_qian".equals(bank.getString("provider")) ? AccountApi.phone(r, "mobile") : u.phone;
		JSONObject o = new JSONObject(true);
		o.put("orderNo", store().id("R"));
		o.put("userId", u.userId);
		o.put("amount", amount);
		o.put("cardNo", cardNo);
		o.put("bankCode", bank.getString("bank_code"));
		o.put("name", r.s("name"));
		o.put("idCardNo", r.s("idCardNo").toUpperCase());
		o.put("mobile", mobile);
		o.put("provider", "weixin".equals(r.s("specialProvider")) ? "weixin" : bank.getString("provider"));
		o.put("status", "pending");
		o.put("createTime", Store.fmt(System.currentTimeMillis()));
		store().orders.put(o.getString("orderNo"), o);
		if (sms) {
			store().sms(mobile, "recharge");
		}
		return o;
	}

	/** Pays an order with its SMS code: the first payment binds the card and the identity; the balance rises. */
	static JSONObject pay(Req r, boolean boundCard) {
		User u = r.user();
		JSONObject o = store().orders.get(r.s("inRecordNo"));
		if (o == null || !o.getString("userId").equals(u.userId) || !"pending".equals(o.getString("status"))) {
			throw new Fail(1, "充值订单不存在或已处理");
		}
		if (boundCard && u.card == null) {
			throw new Fail(30001, "未绑定银行卡");
		}
		store().checkSms(o.getString("mobile"), "recharge", r.s("validCode"));
		JSONObject bank = store().bank(o.getString("bankCode"));
		if (u.card == null) {
			u.card = store().card(o.getString("cardNo"), bank, o.getString("mobile"));
			u.name = o.getString("name");
			u.idCard = o.getString("idCardNo");
			u.authenticated = true;
		}
		long amount = o.getLongValue("amount");
		o.put("status", "paid");
		u.balance += amount;
		String cardNo = o.getString("cardNo");
		store().ledger(u, "13", amount, "+", "充值（" + bank.getString("bank_name") + "尾号" + cardNo.substring(cardNo.length() - 4) + "）", null);
		store().message(u, "recharge", "amount", Store.yuan(amount));
		return new JSONObject();
	}

	static JSONObject place(JSONObject p) {
		JSONObject o = new JSONObject(true);
		o.put("id", p.getString("id"));
		o.put("code", p.getString("code"));
		o.put("name", p.getString("name"));
		return o;
	}

	static String provinceOf(String city) {
		for (JSONObject p : store().seed.getJSONArray("provinces").toJavaList(JSONObject.class)) {
			if (p.getJSONArray("cities").stream().anyMatch(c -> ((JSONObject) c).getString("name").equals(city))) {
				return p.getString("name");
			}
		}
		return "";
	}

	/** Free withdrawals left this month. */
	static int freeLeft(User u) {
		String month = Store.day(System.currentTimeMillis()).substring(0, 7);
		long used = u.withdrawals.stream().filter(w -> w.getString("bisTime").startsWith(month)).count();
		return (int) Math.max(0, store().seed.getJSONObject("withdraw").getIntValue("freeTimes") - used);
	}

	static long outing(User u) {
		return u.withdrawals.stream().filter(w -> "1".equals(w.getString("status"))).mapToLong(w -> w.getLongValue("amount")).sum();
	}

	static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			b.append(String.format("%02x", x));
		}
		return b.toString();
	}
}
