// Part of the stand-in for the app's backend: the web pages (h5/..., product/...) and images.
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import stubserver.ServerMain.Fail;
import stubserver.ServerMain.Req;
import stubserver.Store.User;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static stubserver.Store.yuan;

class Pages {

	static final Map<String, String> TITLES = new HashMap<>();

	static {
		String[] t = { "productDetail", "购买", "zhuanRangGouMai", "购买转让资产", "buy", "购买结果", "transferList", "转让专区",
				"myHuoqibao", "我的活期", "dueProfit", "我的定期", "todayProfit", "今日收益", "totalProfit", "累计收益",
				"huiKuanRiLi", "回款日历", "myCoupon", "我的优惠券", "myHongBao", "我的红包", "vip", "会员特权", "XinShou", "新手福利",
				"shuJU", "平台数据", "kefuZhongxin", "客服中心", "salesRegisterInfo", "注册的好友", "salesCustomerInfo", "投资的好友",
				"myRecommends", "我的推荐", "myRewardLevel", "赏金规则", "myTotalRewardLow", "累计赏金", "myTotalRewardPro", "累计赏金",
				"myCurrentRewardLow", "本月赏金", "myCurrentRewardPro", "本月赏金", "customerList", "我的客户", "customerDetail", "客户详情",
				"inviteFriend", "邀请好友", "newsDetail", "详情", "shareMyQRCode", "邀请注册", "verifyEmail", "邮箱认证",
				"zixun_relate", "行业资讯", "zixun_safety", "安全保障", "zixun_about", "关于我们", "getAppInfo", "关于我们",
				"getCommonProblemURL", "常见问题", "getPICCURL", "PICC保障", "userXieyi", "用户协议", "jingRongxiehui", "金融协会",
				"kuaiqianAgreement", "快捷支付协议" };
		for (int i = 0; i < t.length; i += 2) {
			TITLES.put(t[i], t[i + 1]);
		}
	}

	static Store store() {
		return ServerMain.store;
	}

	/** The page at path, or null (404). */
	static String serve(String path, Req r) {
		if (path.startsWith("/product/") && path.endsWith(".html")) {
			String[] parts = path.split("/");
			return product(parts[2], parts[3].replace(".html", ""), r);
		}
		String name = path.startsWith("/h5/") ? path.substring(4) : "";
		if (!TITLES.containsKey(name)) {
			return null;
		}
		String text = store().seed.getJSONObject("pages").getString(name);
		if (text != null) {
			return html(name, p(text));
		}
		try {
			return html(name, body(name, r));
		} catch (Fail f) {
			return html(name, p(f.getMessage()));
		}
	}

	static String body(String name, Req r) {
		switch (name) {
		case "shuJU":
			return p("注册用户：" + store().users.size() + " 人") + p("累计成交：" + yuan(store().products.stream().mapToLong(x -> x.getLongValue("salesAmount")).sum()) + " 元")
					+ p("在售产品：" + store().products.stream().filter(x -> !Store.past(x)).count() + " 个") + p("投资笔数：" + store().invests.size());
		case "XinShou": {
			StringBuilder b = new StringBuilder(p("注册即送以下新手福利："));
			b.append(table(new String[] { "福利", "面额(元)", "有效期(天)" }, store().seed.getJSONArray("newUserCoupons").toJavaList(JSONObject.class).stream()
					.map(c -> new String[] { c.getString("title"), yuan(c.getLongValue("amount")), c.getString("days") }).collect(Collectors.toList())));
			b.append(p("新手专享产品：")).append(table(new String[] { "产品", "年化", "开售时间" }, store().products.stream()
					.filter(x -> x.getIntValue("newUserMark") == 2 && !Store.past(x))
					.map(x -> new String[] { x.getString("productName"), x.getString("finalRate") + "%", x.getString("startTime") }).collect(Collectors.toList())));
			User u = r.userOrNull();
			return u == null ? b.toString() : b + p(store().invested(u) == 0 ? "您还未投资，可购买新手专享产品。" : "您已完成首次投资。");
		}
		case "newsDetail": {
			for (String list : new String[] { "spreadMessages", "news" }) {
				for (JSONObject m : store().seed.getJSONArray(list).toJavaList(JSONObject.class)) {
					if (r.s("id").equals(m.getString("spreadMessageId")) || r.s("id").equals(m.getString("id"))) {
						return "<h4>" + esc(m.getString("title")) + "</h4>" + p(m.getString("createTime") + " " + m.getString("source"))
								+ p(m.containsKey("body") ? m.getString("body") : m.getString("content"));
					}
				}
			}
			return p("内容不存在");
		}
		case "shareMyQRCode": {
			User from = store().byPhone(r.s("referrer"));
			return p((from == null ? "您的好友" : from.nickName + "（" + Store.mask(from.phone) + "）") + "邀请您加入钱罐子，注册即送新手红包。")
					+ p("下载应用注册时，推荐人填写：" + (from == null ? "" : from.phone));
		}
		case "verifyEmail":
			for (User u : store().users) {
				if (r.s("code").equals(u.emailCode)) {
					u.emailStatus = 3;
					u.emailCode = null;
					return p("邮箱 " + u.email + " 已认证。");
				}
			}
			return p("认证链接无效或已使用。");
		case "zixun_relate":
			return table(new String[] { "资讯", "来源", "时间" }, store().seed.getJSONArray("news").toJavaList(JSONObject.class).stream()
					.map(n -> new String[] { a(r.base() + "h5/newsDetail?id=" + n.getString("id"), n.getString("title")), n.getString("source"),
							n.getString("createTime").substring(0, 10) }).collect(Collectors.toList()));
		case "kefuZhongxin": {
			JSONObject v = store().seed.getJSONObject("version");
			return p("客服电话：" + v.getString("serviceMN") + "（工作日 9:00-18:00）") + p("客服邮箱：" + v.getString("serviceMail"))
					+ p("官方微信：" + v.getString("wechatNumber")) + p(a(link(r, "getCommonProblemURL"), "常见问题"));
		}
		case "transferList":
			return table(new String[] { "转让资产", "年化", "剩余期限(天)", "可购(元)" }, store().products.stream()
					.filter(x -> x.getIntValue("investType") == 2 && !Store.past(x))
					.map(x -> new String[] { a(link(r, "zhuanRangGouMai") + "&fid=" + x.getString("fid"), x.getString("productName")), x.getString("finalRate") + "%",
							x.getString("investPeriod"), yuan(x.getLongValue("accuAmount") - x.getLongValue("salesAmount")) }).collect(Collectors.toList()));
		}
		User u = r.user();
		switch (name) {
		case "productDetail":
		case "zhuanRangGouMai":
			return buyForm(u, store().product(r.s("fid")), r, "");
		case "buy":
			return buy(u, r);
		case "myHuoqibao":
			return holdings(u, true) + p(a(link(r, "productDetail") + "&fid=P3001", "转入活期宝"));
		case "dueProfit":
			return holdings(u, false);
		case "todayProfit":
			return table(new String[] { "产品", "本金(元)", "今日收益(元)" }, store().holdings(u).stream().filter(AssetApi::earning)
					.map(i -> new String[] { i.getString("productName"), yuan(i.getLongValue("principal")), yuan(Store.dayProfit(i)) }).collect(Collectors.toList()))
					+ p("今日收益合计：" + yuan(AssetApi.todayProfit(u)) + " 元");
		case "totalProfit":
			return table(new String[] { "产品", "购买时间", "收益(元)", "状态" }, store().invests.stream().filter(i -> i.getString("userId").equals(u.userId))
					.map(i -> new String[] { i.getString("productName"), i.getString("bizTime"),
							yuan("holding".equals(i.getString("status")) ? Store.earned(i) : i.getLongValue("profit")), status(i) }).collect(Collectors.toList()))
					+ p("累计收益：" + yuan(AssetApi.totalProfit(u)) + " 元");
		case "huiKuanRiLi":
			return table(new String[] { "回款日", "产品", "本息(元)" }, store().holdings(u).stream().filter(i -> !AssetApi.current(i))
					.sorted(Comparator.comparing(i -> i.getString("endTime")))
					.map(i -> new String[] { i.getString("endTime").substring(0, 10), i.getString("productName"),
							yuan(i.getLongValue("principal") + i.getLongValue("expectedProfit")) }).collect(Collectors.toList()));
		case "myCoupon":
		case "myHongBao":
			return table(new String[] { "名称", "面额(元)", "有效期至", "状态" }, u.coupons.stream()
					.filter(c -> name.equals("myCoupon") || c.getString("type").equals("redpacket"))
					.map(c -> new String[] { c.getString("title"), yuan(c.getLongValue("amount")), c.getString("expireTime"),
							c.getBooleanValue("used") ? "已使用" : Store.parse(c.getString("expireTime")) < System.currentTimeMillis() ? "已过期" : "未使用" })
					.collect(Collectors.toList()));
		case "vip": {
			JSONObject level = store().memberLevel(u);
			return p("您当前是" + level.getString("desc") + "，累计投资 " + yuan(store().invested(u)) + " 元。")
					+ table(new String[] { "等级", "累计投资(元)", "特权" }, store().seed.getJSONArray("memberLevels").toJavaList(JSONObject.class).stream()
							.map(l -> new String[] { l.getString("desc"), yuan(l.getLongValue("needInvest")), l.getString("privilege") }).collect(Collectors.toList()));
		}
		case "salesRegisterInfo":
			return customers(u, false);
		case "salesCustomerInfo":
			return customers(u, true);
		case "myRecommends":
		case "customerList":
			return p("已推荐 " + store().customers(u).size() + " 人") + table(new String[] { "客户", "注册时间", "累计投资(元)" }, store().customers(u).stream()
					.map(c -> FriendApi.customer(c, u)).map(c -> new String[] { a(link(r, "customerDetail") + "&fid=" + c.getString("fid"), Store.mask(c.getString("mobile"))),
							c.getString("registerTime"), yuan(c.getLongValue("investTotal")) }).collect(Collectors.toList()));
		case "customerDetail": {
			User c = store().byId(r.s("fid"));
			if (c == null || !u.userId.equals(c.refereeId)) {
				return p("客户不存在");
			}
			JSONObject row = FriendApi.customer(c, u);
			return p("客户：" + (c.name.isEmpty() ? "未实名认证" : c.name) + " " + Store.mask(c.phone)) + p("注册时间：" + c.registerTime)
					+ p("累计投资：" + yuan(row.getLongValue("investTotal")) + " 元，待收本金：" + yuan(row.getLongValue("dueInInvestment")) + " 元")
					+ p("为您带来赏金：" + yuan(row.getLongValue("commission")) + " 元");
		}
		case "myTotalRewardLow":
		case "myTotalRewardPro":
			return reward(u, 0, "累计赏金");
		case "myCurrentRewardLow":
		case "myCurrentRewardPro":
			return reward(u, Store.parse(Store.day(System.currentTimeMillis()).substring(0, 8) + "01 00:00:00"), "本月赏金");
		case "inviteFriend": {
			JSONObject cfp = store().cfpLevel(u);
			String share = r.base() + "h5/shareMyQRCode?from=app&referrer=" + u.phone;
			return p("您当前是" + cfp.getString("alias") + "（等级 " + (r.s("level").isEmpty() ? cfp.getString("level") : esc(r.s("level")))
					+ "），好友投资后您可获得投资额 " + store().seed.getJSONObject("commissionRate").getDoubleValue(String.valueOf(u.cfpType)) * 100 + "% 的赏金。")
					+ "<p>邀请链接：" + a(share, share) + "</p><img src=\"" + AccountApi.qrCode(u, r) + "\" width=\"200\">";
		}
		}
		return null;
	}

	static String buyForm(User u, JSONObject x, Req r, String error) {
		boolean transfer = x.getIntValue("investType") == 2;
		return (error.isEmpty() ? "" : "<p style=\"color:red\">" + esc(error) + "</p>")
				+ "<h4>" + esc(x.getString("productName")) + "</h4>"
				+ p("预期年化：" + (x.getIntValue("isFloat") == 2 ? x.getString("minRate") + "%~" + x.getString("maxRate") : x.getString("finalRate")) + "%")
				+ p("期限：" + (x.getIntValue("isFloatPeriod") == 2 ? x.getString("minPeriod") + "~" + x.getString("maxPeriod") : x.getString("investPeriod")) + " 天")
				+ p("起投：" + yuan(x.getLongValue("minInvestLimit")) + " 元，剩余可投：" + yuan(x.getLongValue("accuAmount") - x.getLongValue("salesAmount")) + " 元")
				+ p("销售时间：" + x.getString("startTime") + " 至 " + x.getString("endTime") + (transfer ? "（转让资产）" : ""))
				+ p("可用余额：" + yuan(u.balance) + " 元")
				+ "<form method=\"post\" action=\"" + r.base() + "h5/buy\">"
				+ "<input type=\"hidden\" name=\"token\" value=\"" + esc(r.s("token")) + "\"><input type=\"hidden\" name=\"userId\" value=\"" + esc(r.s("userId")) + "\">"
				+ "<input type=\"hidden\" name=\"fid\" value=\"" + esc(x.getString("fid")) + "\">"
				+ "<p>购买金额(元)：<input name=\"amount\" inputmode=\"decimal\"></p>"
				+ "<p>交易密码：<input name=\"payPwd\" type=\"password\" maxlength=\"6\" inputmode=\"numeric\"></p>"
				+ "<p><button type=\"submit\">确认购买</button></p></form>";
	}

	/** The purchase form's answer: the investment made, or the form again with the reason. */
	static String buy(User u, Req r) {
		JSONObject x = store().product(r.s("fid"));
		if (!r.post()) {
			return buyForm(u, x, r, "");
		}
		try {
			long amount;
			try {
				amount = new java.math.BigDecimal(r.s("amount")).multiply(java.math.BigDecimal.valueOf(10000)).longValueExact();
			} catch (ArithmeticException | NumberFormatException e) {
				throw new Fail(1, "请输入正确的金额");
			}
			JSONObject i = ProductApi.buy(u, x, amount, r.s("payPwd"));
			return p("购买成功") + p("产品：" + i.getString("productName")) + p("本金：" + yuan(i.getLongValue("principal")) + " 元，年化 " + i.getString("rate") + "%")
					+ p("购买时间：" + i.getString("bizTime") + (i.getString("endTime").isEmpty() ? "，随时可赎回" : "，到期日：" + i.getString("endTime")))
					+ (i.getString("endTime").isEmpty() ? "" : p("预期收益：" + yuan(i.getLongValue("expectedProfit")) + " 元"))
					+ p("可用余额：" + yuan(u.balance) + " 元");
		} catch (Fail f) {
			return buyForm(u, x, r, f.getMessage());
		}
	}

	static String holdings(User u, boolean current) {
		List<JSONObject> list = store().holdings(u).stream().filter(i -> AssetApi.current(i) == current).collect(Collectors.toList());
		return table(current ? new String[] { "产品", "本金(元)", "年化", "已赚收益(元)" } : new String[] { "产品", "本金(元)", "年化", "到期日", "预期收益(元)" },
				list.stream().map(i -> current ? new String[] { i.getString("productName"), yuan(i.getLongValue("principal")), i.getString("rate") + "%", yuan(Store.earned(i)) }
						: new String[] { i.getString("productName"), yuan(i.getLongValue("principal")), i.getString("rate") + "%", i.getString("endTime"),
								yuan(i.getLongValue("expectedProfit")) }).collect(Collectors.toList()))
				+ p("持有本金合计：" + yuan(AssetApi.principal(u, current)) + " 元");
	}

	static String customers(User u, boolean invested) {
		List<String[]> rows = new ArrayList<>();
		for (User c : store().customers(u)) {
			JSONObject row = FriendApi.customer(c, u);
			if (!invested || row.getLongValue("investTotal") > 0) {
				rows.add(new String[] { Store.mask(c.phone), c.registerTime, invested ? yuan(row.getLongValue("investTotal")) : (c.card != null ? "已绑卡" : "未绑卡") });
			}
		}
		return table(new String[] { "好友", "注册时间", invested ? "累计投资(元)" : "绑卡" }, rows);
	}

	static String reward(User u, long from, String what) {
		double rate = store().seed.getJSONObject("commissionRate").getDoubleValue(String.valueOf(u.cfpType));
		List<String[]> rows = new ArrayList<>();
		for (User c : store().customers(u)) {
			for (JSONObject i : store().invests) {
				if (i.getString("userId").equals(c.userId) && Store.parse(i.getString("bizTime")) >= from) {
					rows.add(new String[] { Store.mask(c.phone), i.getString("productName"), yuan(i.getLongValue("buyAmount")), yuan((long) (i.getLongValue("buyAmount") * rate)) });
				}
			}
		}
		return p(what + "：" + yuan(store().commission(u, from)) + " 元") + table(new String[] { "好友", "产品", "投资(元)", "赏金(元)" }, rows);
	}

	static String status(JSONObject i) {
		switch (i.getString("status")) {
		case "repaid":
			return "已回款";
		case "transferred":
			return "已转让";
		default:
			return "持有中";
		}
	}

	/** productServer + product/{info,item,question}/fid.html */
	static String product(String tab, String fid, Req r) {
		JSONObject x;
		try {
			x = store().product(fid);
		} catch (Fail f) {
			return null;
		}
		JSONObject ext = JSONObject.parseObject(x.getString("extension"));
		String past = p("<a href=\"xiaoniuapp://pastProducts\">往期产品</a>");
		switch (tab) {
		case "info":
			return page(x.getString("productName"), p(x.getString("productDesc")) + p((ext.containsKey("rateDesc") ? ext.getString("rateDesc") : "预期年化收益率") + "："
					+ (x.getIntValue("isFloat") == 2 ? x.getString("minRate") + "%~" + x.getString("maxRate") : x.getString("finalRate")) + "%")
					+ p("投资期限：" + (x.getIntValue("isFloatPeriod") == 2 ? x.getString("minPeriod") + "~" + x.getString("maxPeriod") : x.getString("investPeriod")) + " 天")
					+ p("起投金额：" + yuan(x.getLongValue("minInvestLimit")) + " 元")
					+ p("起息：" + (ext.containsKey("profitCalcDateDesc") ? ext.getString("profitCalcDateDesc") : "购买次日起息")
							+ "；还款方式：" + (ext.containsKey("refundWayDesc") ? ext.getString("refundWayDesc") : "到期还本付息"))
					+ (ext.containsKey("collectingInterestDesc") ? p(ext.getString("collectingInterestDesc")) : "") + past);
		case "item":
			return page(x.getString("productName"), p(x.containsKey("item") ? x.getString("item") : x.getString("productDesc")) + past);
		case "question":
			return page(x.getString("productName"), p(store().seed.getJSONObject("pages").getString("productFaq")));
		}
		return null;
	}

	/** /img/qr/userId.png: the user's invite link as a QR code; any other name: a plain placeholder. */
	static byte[] image(String name, Req r) throws Exception {
		BufferedImage img;
		if (name.startsWith("qr/")) {
			User u = store().byId(name.substring(3).replace(".png", ""));
			// the userId lets a scan in the app's add-friend screen send a friend request (CaptureActivity, ScancodeEvent)
			String share = r.base() + "h5/shareMyQRCode?from=app&referrer=" + (u == null ? "" : u.phone + "&userId=" + u.userId);
			BitMatrix m = new QRCodeWriter().encode(share, BarcodeFormat.QR_CODE, 300, 300);
			img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < m.getWidth(); x++) {
				for (int y = 0; y < m.getHeight(); y++) {
					img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
				}
			}
		} else {
			img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
			Color c = Color.getHSBColor((name.hashCode() & 0xFFFF) / 65536f, 0.45f, 0.85f);
			for (int x = 0; x < 120; x++) {
				for (int y = 0; y < 120; y++) {
					img.setRGB(x, y, c.getRGB());
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static String html(String name, String body) {
		return page(TITLES.get(name), body);
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
				+ "</title></head><body><h3>" + esc(title) + "</h3>" + (body == null ? p("页面不存在") : body) + "</body></html>";
	}

	static String link(Req r, String page) {
		return r.base() + "h5/" + page + "?token=" + r.s("token") + "&userId=" + r.s("userId");
	}

	static String a(String href, String text) {
		return "<a href=\"" + esc(href) + "\">" + esc(text) + "</a>";
	}

	static String p(String text) {
		return text.startsWith("<a ") ? "<p>" + text + "</p>" : "<p>" + esc(text) + "</p>";
	}

	static String table(String[] head, List<String[]> rows) {
		if (rows.isEmpty()) {
			return p("暂无记录");
		}
		StringBuilder b = new StringBuilder("<table border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><tr>");
		for (String h : head) {
			b.append("<th>").append(esc(h)).append("</th>");
		}
		for (String[] row : rows) {
			b.append("</tr><tr>");
			for (String c : row) {
				b.append("<td>").append(c.startsWith("<a ") ? c : esc(c)).append("</td>");
			}
		}
		return b.append("</tr></table>").toString();
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
