// Part of the stand-in for the app's backend: assets, profits and the ledger.
package stubserver;

import com.alibaba.fastjson.JSONObject;
import stubserver.ServerMain.Api;
import stubserver.Store.User;

import java.util.Comparator;
import java.util.Map;
import java.util.stream.Collectors;

import static stubserver.ServerMain.list;
import static stubserver.ServerMain.paged;
import static stubserver.ServerMain.result;

class AssetApi {

	static Store store() {
		return ServerMain.store;
	}

	static void register(Map<String, Api> a) {
		a.put("getPersonalAsset", r -> {
			User u = r.user();
			JSONObject level = store().memberLevel(u);
			JSONObject o = new JSONObject(true);
			o.put("totalAmount", total(u));
			o.put("ableBalance", u.balance);
			o.put("withdrawBlockedAmount", WalletApi.outing(u));
			o.put("sumInvestAmount", totalProfit(u));
			o.put("currentDayProfit", todayProfit(u));
			o.put("cProDayProfit", store().holdings(u).stream().filter(AssetApi::current).filter(AssetApi::earning)
					.mapToLong(Store::dayProfit).sum());
			o.put("fixProDueProfit", store().holdings(u).stream().filter(i -> !current(i)).mapToLong(i -> i.getLongValue("expectedProfit")).sum());
			o.put("transferProductCount", store().products.stream().filter(p -> u.phone.equals(p.getString("seller")) && !Store.past(p)).count());
			o.put("commissionAmount", store().commission(u, 0));
			o.put("redPacketCount", u.coupons.stream().filter(c -> !c.getBooleanValue("used") && Store.parse(c.getString("expireTime")) > System.currentTimeMillis()).count());
			o.put("memberLevel", level.getIntValue("level"));
			o.put("memberLevelIconMap", AccountApi.iconMap(level, r));
			return result(o);
		});
		a.put("huiKuan", r -> result(store().holdings(r.user()).stream().filter(i -> !current(i))
				.min(Comparator.comparing(i -> i.getString("endTime")))
				.map(i -> i.getLongValue("principal") + i.getLongValue("expectedProfit")).orElse(0L)));
		a.put("getMyInvestURL", r -> {
			User u = r.user();
			JSONObject o = new JSONObject(true);
			o.put("totalAmount", total(u));
			o.put("ableBalance", u.balance);
			o.put("currentProductAmount", principal(u, true));
			o.put("fixedProductAmount", principal(u, false));
			o.put("withdrawAmount", WalletApi.outing(u));
			o.put("redeemProcessMoney", 0);
			o.put("currentProfitAmount", store().holdings(u).stream().filter(AssetApi::current).mapToLong(Store::earned).sum());
			o.put("sumFixProProfit", totalProfit(u) - o.getLongValue("currentProfitAmount"));
			return result(o);
		});
		a.put("getAbleBalance", r -> result(r.user().balance));
		a.put("getAllTransType", r -> list(store().seed.getJSONArray("transTypes")));
		a.put("getBalanceLogURL", r -> paged(r.user().ledger.stream()
				.filter(f -> r.s("transType").isEmpty() || f.getString("transType").equals(r.s("transType")))
				.collect(Collectors.toList()), r, 10));
	}

	/** 活期 holdings (parentProductType 3) */
	static boolean current(JSONObject i) {
		return i.getIntValue("parentProductType") == 3;
	}

	/** Interest runs from the day after the purchase. */
	static boolean earning(JSONObject i) {
		return Store.day(Store.parse(i.getString("bizTime"))).compareTo(Store.day(System.currentTimeMillis())) < 0;
	}

	static long principal(User u, boolean current) {
		return store().holdings(u).stream().filter(i -> current(i) == current).mapToLong(i -> i.getLongValue("principal")).sum();
	}

	static long total(User u) {
		return u.balance + principal(u, true) + principal(u, false) + WalletApi.outing(u);
	}

	static long todayProfit(User u) {
		return store().holdings(u).stream().filter(AssetApi::earning).mapToLong(Store::dayProfit).sum();
	}

	/** Profit earned so far on holdings plus profit already paid out. */
	static long totalProfit(User u) {
		return store().invests.stream().filter(i -> i.getString("userId").equals(u.userId))
				.mapToLong(i -> "holding".equals(i.getString("status")) ? Store.earned(i) : i.getLongValue("profit")).sum();
	}
}
