// Part of the stand-in for the app's backend: products, purchase records, past issues, buying.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import stubserver.ServerMain.Api;
import stubserver.ServerMain.Fail;
import stubserver.ServerMain.Req;
import stubserver.Store.User;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static stubserver.ServerMain.list;
import static stubserver.ServerMain.paged;
import static stubserver.ServerMain.result;

class ProductApi {

	static Store store() {
		return ServerMain.store;
	}

	static void register(Map<String, Api> a) {
		a.put("getHomeProduct", r -> list(onSale(p -> p.getBooleanValue("home"))));
		a.put("getProductList", r -> paged(onSale(p -> p.getString("parentProductType").equals(r.s("parentProductType"))), r, 100));
		a.put("getProductListNew", r -> paged(onSale(p -> r.s("parentProductType").isEmpty()
				|| p.getString("parentProductType").equals(r.s("parentProductType"))), r, 20));
		a.put("queryProductById", r -> result(info(store().product(r.s("productId")), r)));
		a.put("getTransferProductById", r -> {
			JSONObject p = store().product(r.s("productId"));
			if (p.getIntValue("investType") != 2) {
				throw new Fail(1, "转让产品不存在");
			}
			return result(info(p, r));
		});
		a.put("queryProductInvestTop3", r -> list(records(r.s("fid")).stream()
				.sorted(Comparator.comparingDouble(n -> -n.getDoubleValue("investAmt"))).limit(3).collect(Collectors.toList())));
		a.put("queryProductInvest", r -> paged(records(r.s("fid")), r, 10));
		a.put("pastProducts", r -> {
			String series = store().product(r.s("productId")).getString("series");
			return paged(store().products.stream().filter(p -> p.getString("series").equals(series) && Store.past(p))
					.sorted(Comparator.comparing(p -> p.getString("endTime"), Comparator.reverseOrder()))
					.map(ProductApi::entity).collect(Collectors.toList()), r, 20);
		});
		a.put("getShuju", r -> {
			JSONObject o = new JSONObject();
			o.put("registerCount", store().users.size());
			// in yuan: the home screen divides by 10000 and shows it as 累计成交(万元)
			o.put("totalInvestAmount", store().products.stream().mapToLong(p -> p.getLongValue("salesAmount")).sum() / 10000);
			return result(o);
		});
	}

	static List<JSONObject> onSale(Predicate<JSONObject> filter) {
		return store().products.stream().filter(p -> !Store.past(p) && filter.test(p)).map(ProductApi::entity)
				.collect(Collectors.toList());
	}

	/** bean ProductEntity; countdown (ms) runs to the start before the sale, else to the end. */
	static JSONObject entity(JSONObject p) {
		JSONObject o = p.clone();
		for (String seedOnly : new String[] { "startDays", "endDays", "home", "item", "seller", "fromProduct" }) {
			o.remove(seedOnly);
		}
		long now = System.currentTimeMillis(), start = Store.parse(p.getString("startTime"));
		o.put("countdown", Math.max(0, (now < start ? start : Store.parse(p.getString("endTime"))) - now));
		JSONObject ext = JSONObject.parseObject(p.getString("extension")); // the detail screens show these two
		ext.putIfAbsent("profitCalcDateDesc", "购买次日起息");
		ext.putIfAbsent("refundWayDesc", "到期还本付息");
		o.put("extension", ext.toJSONString());
		return o;
	}

	/** bean ProductInfoEntity: the entity plus featureList and adList with links this server serves. */
	static JSONObject info(JSONObject p, Req r) {
		JSONObject o = entity(p);
		JSONArray features = new JSONArray(), ads = new JSONArray();
		for (Object f : p.getJSONArray("featureList") == null ? new JSONArray() : p.getJSONArray("featureList")) {
			JSONObject c = ((JSONObject) f).clone();
			if (c.getIntValue("featureType") <= 2) {
				c.put("featureValue", r.abs(c.getString("featureValue")));
			}
			c.put("productId", p.getString("fid"));
			features.add(c);
		}
		for (Object d : p.getJSONArray("adList") == null ? new JSONArray() : p.getJSONArray("adList")) {
			JSONObject c = ((JSONObject) d).clone();
			c.put("redirectUrl", r.abs(c.getString("redirectUrl")));
			ads.add(c);
		}
		o.put("featureList", features);
		o.put("adList", ads);
		o.put("blockPeriod", p.getString("blockPeriod") == null ? "" : p.getString("blockPeriod"));
		o.put("unitPrice", p.getDoubleValue("unitPrice"));
		return o;
	}

	/** Purchase records of a product (GouMaiNotesEntity), newest first. */
	static List<JSONObject> records(String fid) {
		return store().invests.stream().filter(i -> i.getString("buyProductId").equals(fid))
				.sorted(Comparator.comparing(i -> i.getString("bizTime"), Comparator.reverseOrder())).map(i -> {
					User u = store().byId(i.getString("userId"));
					JSONObject level = store().memberLevel(u), info = new JSONObject(true);
					info.put("memberLevel", level.getIntValue("level"));
					info.put("memberLevelDesc", level.getString("desc"));
					info.put("loginName", Store.mask(u.phone));
					info.put("memberNo", u.memberNo);
					JSONObject n = new JSONObject(true);
					n.put("investUserName", Store.mask(u.phone));
					n.put("bizTime", i.getString("bizTime"));
					n.put("investAmt", i.getLongValue("buyAmount"));
					n.put("memberLevelInfo", info);
					return n;
				}).collect(Collectors.toList());
	}

	/** Buys amount (1/10000 yuan) of a product with the balance; a transfer buy moves that much of the seller's holding. */
	static JSONObject buy(User u, JSONObject p, long amount, String payPwd) {
		long now = System.currentTimeMillis();
		if (u.payPwd == null) {
			throw new Fail(1, "请先设置交易密码");
		}
		if (!u.payPwd.equals(payPwd)) {
			throw new Fail(1, "交易密码错误");
		}
		if (now < Store.parse(p.getString("startTime"))) {
			throw new Fail(1, "产品尚未开售");
		}
		if (Store.past(p)) {
			throw new Fail(1, "产品已结束销售");
		}
		if (p.getIntValue("newUserMark") == 2 && store().invested(u) > 0) {
			throw new Fail(1, "新手专享产品仅限首次投资");
		}
		if (amount < p.getLongValue("minInvestLimit")) {
			throw new Fail(1, "起投金额为" + Store.yuan(p.getLongValue("minInvestLimit")) + "元");
		}
		if (amount > p.getLongValue("accuAmount") - p.getLongValue("salesAmount")) {
			throw new Fail(1, "剩余可投金额不足");
		}
		if (amount > u.balance) {
			throw new Fail(1, "账户余额不足，请先充值");
		}
		JSONObject inv;
		if (p.getIntValue("investType") == 2) {
			User seller = store().byPhone(p.getString("seller"));
			if (seller == u) {
				throw new Fail(1, "不能购买自己转让的资产");
			}
			JSONObject from = store().holdings(seller).stream()
					.filter(i -> i.getString("productId").equals(p.getString("fromProduct")) && i.getLongValue("principal") >= amount)
					.findFirst().orElseThrow(() -> new Fail(1, "转让资产已不存在"));
			inv = store().invest(u, store().product(p.getString("fromProduct")), amount, now);
			long end = Store.parse(from.getString("endTime")), days = Math.max(1, (end - now + Store.DAY - 1) / Store.DAY);
			inv.put("endTime", from.getString("endTime"));
			inv.put("period", days);
			inv.put("expectedProfit", amount * Math.round(inv.getFloatValue("rate") * 100) * days / 3650000);
			inv.put("fromInvest", from.getString("investId"));
			long left = from.getLongValue("principal") - amount;
			from.put("expectedProfit", from.getLongValue("expectedProfit") * left / from.getLongValue("principal"));
			from.put("principal", left);
			if (left == 0) {
				from.put("status", "transferred");
			}
			seller.balance += amount;
			store().ledger(seller, "17", amount, "+", "转让" + from.getString("productName"), p);
			store().message(seller, "transfer", "product", from.getString("productName"), "amount", Store.yuan(amount));
		} else {
			inv = store().invest(u, p, amount, now);
		}
		inv.put("buyProductId", p.getString("fid"));
		u.balance -= amount;
		store().ledger(u, "15", amount, "-", "投资" + p.getString("productName"), p);
		store().message(u, "invest", "product", p.getString("productName"), "amount", Store.yuan(amount));
		p.put("salesAmount", p.getLongValue("salesAmount") + amount);
		p.put("ordersTotal", p.getLongValue("ordersTotal") + 1);
		return inv;
	}
}
