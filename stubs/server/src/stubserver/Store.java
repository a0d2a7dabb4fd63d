// Part of the stand-in for the app's backend: the state in memory, seeded from stubs/server/seed.json.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import stubserver.ServerMain.Fail;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class Store {

	public static final long DAY = 24 * 3600 * 1000L;

	public static class User {
		public String userId, phone, loginPwd, payPwd, memberNo, nickName, headPortrait = "", name = "", idCard = "",
				email = "", emailCode, provinceName = "", cityName = "", refereeId, registerTime, lastSign;
		public int emailStatus = 1, privacy = 1, gender = 1, cfpType = 1, points, signDays, newFriends, newCustomers;
		public boolean modifyReferee = true, authenticated;
		public long balance, payVerifiedAt;
		/** the bound card {cardNo, bankCode, bankName, provider, mobile}, null until the first charge */
		public JSONObject card;
		/** identity form entries not yet bound */
		public String savedCardNo = "", savedBankName = "", savedBankCode = "";
		/** withdrawal settlement {province, city, subBank}, null before the first withdrawal */
		public JSONObject settle;
		public final List<JSONObject> ledger = new ArrayList<>(), withdrawals = new ArrayList<>(), coupons = new ArrayList<>(),
				contacts = new ArrayList<>(), messages = new ArrayList<>();
		public final Set<String> spreadRead = new HashSet<>(), clearedRequests = new HashSet<>();
	}

	public final JSONObject seed;
	public final List<User> users = new ArrayList<>();
	public final List<JSONObject> products = new ArrayList<>(), invests = new ArrayList<>(), requests = new ArrayList<>();
	public final Map<String, JSONObject> orders = new HashMap<>();
	/** Published app packages by file name (apk/...), see publish. */
	public final Map<String, byte[]> packages = new HashMap<>();
	final Map<String, String> tokens = new HashMap<>();
	final Map<String, String[]> sms = new HashMap<>();
	final SecureRandom random = new SecureRandom();
	int seq = 1000;

	Store(JSONObject seed) {
		this.seed = seed;
	}

	static Store load() throws IOException {
		String file = System.getProperty("stubserver.seed", "stubs/server/seed.json");
		Store s = new Store(JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
		long hour = System.currentTimeMillis() / 3600000 * 3600000;
		for (JSONObject p : s.seed.getJSONArray("products").toJavaList(JSONObject.class)) {
			p.put("startTime", fmt(hour + p.getIntValue("startDays") * DAY));
			p.put("endTime", fmt(hour + p.getIntValue("endDays") * DAY));
			if (p.get("extension") instanceof JSONObject) {
				p.put("extension", p.getJSONObject("extension").toJSONString()); // the app reads it as a JSON string
			}
			s.products.add(p);
		}
		for (String list : new String[] { "spreadMessages", "news" }) {
			for (Object m : s.seed.getJSONArray(list)) {
				((JSONObject) m).put("createTime", fmt(hour - ((JSONObject) m).getIntValue("daysAgo") * DAY));
			}
		}
		for (JSONObject su : s.seed.getJSONArray("users").toJavaList(JSONObject.class)) {
			User u = s.addUser(su.getString("phone"), su.getString("loginPwd"));
			u.payPwd = su.getString("payPwd");
			u.nickName = su.getString("nickName");
			u.balance = su.getLongValue("balance");
			u.cfpType = su.getIntValue("cfpType") == 0 ? 1 : su.getIntValue("cfpType");
			if (su.containsKey("idCard")) {
				u.name = su.getString("name");
				u.idCard = su.getString("idCard");
				JSONObject bank = s.bankOf(su.getString("cardNo"));
				u.card = s.card(su.getString("cardNo"), bank, su.getString("phone"));
				u.authenticated = true;
			}
			if (su.containsKey("ledger")) {
				WalletApi.seedHistory(s, u, su);
			}
			if (su.containsKey("referee")) {
				s.link(u, s.byPhone(su.getString("referee")));
			}
			JSONArray holdings = su.getJSONArray("holdings");
			for (int i = 0; holdings != null && i < holdings.size(); i++) {
				JSONObject h = holdings.getJSONObject(i);
				s.invest(u, s.product(h.getString("productId")), h.getLongValue("principal"),
						System.currentTimeMillis() - h.getIntValue("daysAgo") * DAY);
			}
		}
		return s;
	}

	String id(String prefix) {
		return prefix + (++seq);
	}

	public static String fmt(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ms);
	}

	public static String day(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(ms);
	}

	public static long parse(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** Yuan with two decimals, from 1/10000 yuan. */
	public static String yuan(long amount) {
		return String.format("%.2f", amount / 10000.0);
	}

	/* ---------- users, tokens, SMS ---------- */

	User addUser(String phone, String loginPwd) {
		User u = new User();
		u.userId = id("U");
		u.memberNo = "M" + u.userId.substring(1) + phone.substring(phone.length() - 4);
		u.phone = phone;
		u.loginPwd = loginPwd;
		u.nickName = "用户" + phone.substring(phone.length() - 4);
		u.registerTime = fmt(System.currentTimeMillis());
		long now = System.currentTimeMillis();
		for (Object coupon : seed.getJSONArray("newUserCoupons")) {
			JSONObject c = ((JSONObject) coupon).clone();
			c.put("id", id("C"));
			c.put("used", false);
			c.put("expireTime", fmt(now + c.getIntValue("days") * DAY));
			u.coupons.add(c);
		}
		users.add(u);
		message(u, "register");
		return u;
	}

	public User byPhone(String phone) {
		for (User u : users) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	public User byId(String userId) {
		for (User u : users) {
			if (u.userId.equals(userId)) {
				return u;
			}
		}
		return null;
	}

	/** The user of a valid token (and userId, when given); matured investments are paid out on the way. */
	User byToken(String token, String userId) {
		String owner = tokens.get(token);
		if (owner == null || (!userId.isEmpty() && !owner.equals(userId))) {
			return null;
		}
		User u = byId(owner);
		settle(u);
		return u;
	}

	String newToken(User u) {
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		tokens.put(token, u.userId);
		return token;
	}

	void dropToken(String token) {
		tokens.remove(token);
	}

	/** Makes a 4-digit code for a phone and purpose, prints it (there is no SMS gateway) and keeps it. */
	String sms(String phone, String purpose) {
		String code = String.format("%04d", random.nextInt(10000));
		long expiry = System.currentTimeMillis() + seed.getIntValue("smsMinutes") * 60000L;
		sms.put(phone + "|" + purpose, new String[] { code, String.valueOf(expiry) });
		System.out.println("[SMS] " + phone + " (" + purpose + "): " + code);
		return code;
	}

	/** Refuses a missing, expired or wrong code; a right one is used up. */
	void checkSms(String phone, String purpose, String code) {
		String[] c = sms.get(phone + "|" + purpose);
		if (c == null) {
			throw new Fail(1, "请先获取验证码");
		}
		if (System.currentTimeMillis() > Long.parseLong(c[1])) {
			sms.remove(phone + "|" + purpose);
			throw new Fail(1, "验证码已过期，请重新获取");
		}
		if (!c[0].equals(code)) {
			throw new Fail(1, "验证码错误");
		}
		sms.remove(phone + "|" + purpose);
	}

	/** For tests: the code last sent to a phone for a purpose (register, resetLoginPwd, resetPayPwd, recharge), or null. */
	public String lastSmsCode(String phone, String purpose) {
		String[] c = sms.get(phone + "|" + purpose);
		return c == null ? null : c[0];
	}

	/** Publishes an app package, as an upload by the operator: getUpdateVersionURL then offers it as the current version. */
	public void publish(String version, String hints, byte[] apk) {
		JSONObject v = seed.getJSONObject("version");
		v.put("currentVersion", version);
		v.put("updateHints", hints);
		v.put("appUrl", "apk/moneybox_" + version + ".apk");
		packages.put("moneybox_" + version + ".apk", apk);
	}

	/** Makes the user a customer of the referee. */
	void link(User u, User referee) {
		u.refereeId = referee.userId;
		u.modifyReferee = false;
		referee.newCustomers++;
		message(referee, "customer", "name", mask(u.phone));
	}

	public List<User> customers(User u) {
		return users.stream().filter(c -> u.userId.equals(c.refereeId)).collect(Collectors.toList());
	}

	static String mask(String phone) {
		return phone.length() < 11 ? phone : phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/* ---------- money ---------- */

	/** A ledger record (Funds), newest first. */
	void ledger(User u, String type, long amount, String op, String remark, JSONObject product) {
		JSONObject f = new JSONObject(true);
		f.put("serialNumber", id("L"));
		f.put("transType", type);
		f.put("transTypeDesc", transName(type));
		f.put("transAmount", amount);
		f.put("toInvestOp", op);
		f.put("transDate", fmt(System.currentTimeMillis()));
		f.put("remark", remark);
		f.put("partnerId", u.userId);
		f.put("transProductId", product == null ? "" : product.getString("fid"));
		f.put("transProductName", product == null ? "" : product.getString("productName"));
		u.ledger.add(0, f);
	}

	String transName(String type) {
		for (JSONObject t : seed.getJSONArray("transTypes").toJavaList(JSONObject.class)) {
			if (t.getString("transType").equals(type)) {
				return t.getString("transName");
			}
		}
		return "";
	}

	/** A system message from a seed template; {key} placeholders take the given values. */
	void message(User u, String template, String... kv) {
		String text = seed.getJSONObject("messageTemplates").getString(template);
		for (int i = 0; i + 1 < kv.length; i += 2) {
			text = text.replace("{" + kv[i] + "}", kv[i + 1]);
		}
		JSONObject m = new JSONObject(true);
		m.put("systemMessageId", id("SM"));
		m.put("userId", u.userId);
		m.put("title", "系统通知");
		m.put("content", text.replace("{time}", fmt(System.currentTimeMillis())));
		m.put("createTime", fmt(System.currentTimeMillis()));
		m.put("isRead", 1);
		u.messages.add(0, m);
	}

	/* ---------- banks ---------- */

	JSONObject bankOf(String cardNo) {
		for (JSONObject b : seed.getJSONArray("banks").toJavaList(JSONObject.class)) {
			for (Object prefix : b.getJSONArray("prefixes")) {
				if (cardNo != null && cardNo.startsWith((String) prefix)) {
					return b;
				}
			}
		}
		return null;
	}

	JSONObject bank(String code) {
		for (JSONObject b : seed.getJSONArray("banks").toJavaList(JSONObject.class)) {
			if (b.getString("bank_code").equals(code)) {
				return b;
			}
		}
		return null;
	}

	JSONObject card(String cardNo, JSONObject bank, String mobile) {
		JSONObject c = new JSONObject();
		c.put("cardNo", cardNo);
		c.put("bankCode", bank.getString("bank_code"));
		c.put("bankName", bank.getString("bank_name"));
		c.put("provider", bank.getString("provider"));
		c.put("mobile", mobile);
		return c;
	}

	/* ---------- products and investments ---------- */

	public JSONObject product(String fid) {
		for (JSONObject p : products) {
			if (p.getString("fid").equals(fid)) {
				return p;
			}
		}
		throw new Fail(1, "产品不存在");
	}

	/** An issue whose sale has ended (a past issue of its series). */
	static boolean past(JSONObject p) {
		return parse(p.getString("endTime")) < System.currentTimeMillis();
	}

	static float rate(JSONObject p) {
		return p.getIntValue("isFloat") == 2 ? p.getFloatValue("minRate") : p.getFloatValue("finalRate");
	}

	static int period(JSONObject p) {
		return p.getIntValue("isFloatPeriod") == 2 ? p.getIntValue("maxPeriod") : p.getIntValue("investPeriod");
	}

	/** A holding: principal at the product's rate from bizTime; 活期 (parentProductType 3) has no end. */
	JSONObject invest(User u, JSONObject p, long principal, long bizTime) {
		JSONObject i = new JSONObject(true);
		i.put("investId", id("I"));
		i.put("userId", u.userId);
		i.put("productId", p.getString("fid"));
		i.put("productName", p.getString("productName"));
		i.put("buyProductId", p.getString("fid"));
		i.put("buyAmount", principal);
		i.put("parentProductType", p.getIntValue("parentProductType"));
		i.put("principal", principal);
		i.put("rate", rate(p));
		i.put("bizTime", fmt(bizTime));
		boolean current = p.getIntValue("parentProductType") == 3;
		int days = period(p);
		i.put("period", current ? 0 : days);
		i.put("endTime", current ? "" : fmt(bizTime + days * DAY));
		i.put("expectedProfit", current ? 0 : principal * Math.round(rate(p) * 100) * days / 3650000);
		i.put("status", "holding");
		invests.add(i);
		return i;
	}

	public List<JSONObject> holdings(User u) {
		return invests.stream().filter(i -> i.getString("userId").equals(u.userId) && "holding".equals(i.getString("status")))
				.collect(Collectors.toList());
	}

	static long dayProfit(JSONObject i) {
		return i.getLongValue("principal") * Math.round(i.getFloatValue("rate") * 100) / 3650000;
	}

	/** Profit earned so far: whole days since purchase (interest from the next day), up to the period. */
	static long earned(JSONObject i) {
		long days = (System.currentTimeMillis() - parse(i.getString("bizTime"))) / DAY;
		if (i.getIntValue("period") > 0) {
			days = Math.min(days, i.getIntValue("period"));
		}
		return days * dayProfit(i);
	}

	/** Pays out matured holdings: principal and profit to the balance. */
	void settle(User u) {
		for (JSONObject i : holdings(u)) {
			String end = i.getString("endTime");
			if (!end.isEmpty() && parse(end) <= System.currentTimeMillis()) {
				long back = i.getLongValue("principal") + i.getLongValue("expectedProfit");
				i.put("status", "repaid");
				i.put("profit", i.getLongValue("expectedProfit"));
				u.balance += back;
				ledger(u, "16", back, "+", "到期回款", product(i.getString("productId")));
				message(u, "refund", "product", i.getString("productName"), "amount", yuan(back));
			}
		}
	}

	/** Total ever invested, which decides the member level. */
	long invested(User u) {
		return invests.stream().filter(i -> i.getString("userId").equals(u.userId)).mapToLong(i -> i.getLongValue("buyAmount")).sum();
	}

	public JSONObject memberLevel(User u) {
		long total = invested(u);
		JSONObject level = null;
		for (JSONObject l : seed.getJSONArray("memberLevels").toJavaList(JSONObject.class)) {
			if (l.getLongValue("needInvest") <= total) {
				level = l;
			}
		}
		return level;
	}

	public JSONObject cfpLevel(User u) {
		int n = customers(u).size();
		JSONObject level = null;
		for (JSONObject l : seed.getJSONArray("cfpLevels").toJavaList(JSONObject.class)) {
			if (l.getIntValue("needCustomers") <= n) {
				level = l;
			}
		}
		return level;
	}

	/** Commission on the customers' investments made in [from, now]. */
	long commission(User u, long from) {
		double rate = seed.getJSONObject("commissionRate").getDoubleValue(String.valueOf(u.cfpType));
		long sum = 0;
		for (User c : customers(u)) {
			for (JSONObject i : invests) {
				if (i.getString("userId").equals(c.userId) && parse(i.getString("bizTime")) >= from) {
					sum += (long) (i.getLongValue("buyAmount") * rate);
				}
			}
		}
		return sum;
	}
}
