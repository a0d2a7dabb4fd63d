// Part of the stand-in for the app's backend: friends, contacts, invites and referral customers.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import stubserver.ServerMain.Api;
import stubserver.ServerMain.Fail;
import stubserver.ServerMain.Req;
import stubserver.Store.User;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static stubserver.ServerMain.list;
import static stubserver.ServerMain.paged;
import static stubserver.ServerMain.result;

class FriendApi {

	static Store store() {
		return ServerMain.store;
	}

	static void register(Map<String, Api> a) {
		a.put("getFriend", r -> {
			User u = r.user();
			JSONObject cfp = store().cfpLevel(u);
			long now = System.currentTimeMillis(), today = Store.parse(Store.day(now) + " 00:00:00");
			JSONObject saleman = new JSONObject(true), commission = new JSONObject(true), config = new JSONObject();
			saleman.put("fid", u.userId);
			saleman.put("type", u.cfpType);
			saleman.put("level", cfp.getIntValue("level"));
			saleman.put("levelName", cfp.getString("alias"));
			saleman.put("levelAlias", cfp.getString("alias"));
			saleman.put("levelIcon", r.abs(cfp.getString("icon")));
			commission.put("userId", u.userId);
			commission.put("dayCommission", store().commission(u, today));
			commission.put("monthCommission", store().commission(u, Store.parse(Store.day(now).substring(0, 8) + "01 00:00:00")));
			commission.put("totalCommission", store().commission(u, 0));
			config.put("invite_friend_slogan", "邀请好友理财，赚取专属赏金");
			JSONObject o = new JSONObject(true);
			o.put("myFriendsCount", friends(u).size());
			o.put("recommendCustomers", store().customers(u).size());
			o.put("saleman", saleman);
			o.put("commissionSummary", commission);
			o.put("pageConfig", config);
			return result(o);
		});
		a.put("getElement", r -> {
			JSONArray elements = store().seed.getJSONObject("elements").getJSONArray(r.s("page") + "|" + r.s("location"));
			return list(elements == null ? new JSONArray() : elements.toJavaList(JSONObject.class).stream().map(e -> {
				JSONObject o = e.clone();
				for (String k : new String[] { "linkUrl", "imgUrl", "iconUrl", "labelUrl" }) {
					o.put(k, r.abs(e.getString(k)));
				}
				return o;
			}).collect(Collectors.toList()));
		});
		a.put("searchMember", r -> {
			User me = r.user();
			return list(store().users.stream().filter(u -> u != me && (u.phone.equals(r.s("key")) || u.memberNo.equals(r.s("key"))))
					.map(u -> {
						JSONObject o = person(u, me, r);
						o.put("userId", u.userId);
						o.put("mobile", Store.mask(u.phone));
						o.put("provinceName", u.provinceName);
						o.put("cityName", u.cityName);
						return o;
					}).collect(Collectors.toList()));
		});
		a.put("requestAddFriend", r -> {
			User me = r.user(), to = store().byId(r.s("friendUserId"));
			if (to == null) {
				throw new Fail(1, "用户不存在");
			}
			if (to == me) {
				throw new Fail(1, "不能添加自己为好友");
			}
			switch (status(me, to)) {
			case 3:
				throw new Fail(1, "已发送过好友申请，请等待对方同意");
			case 4:
				throw new Fail(1, "对方已向你发出好友申请，请直接同意");
			case 5:
				throw new Fail(1, "你们已经是好友了");
			}
			JSONObject q = new JSONObject(true);
			q.put("memberNewFriendsId", store().id("F"));
			q.put("userId", me.userId);
			q.put("friendUserId", to.userId);
			q.put("friendRequest", "我是" + me.nickName);
			q.put("accepted", false);
			q.put("createTime", Store.fmt(System.currentTimeMillis()));
			store().requests.add(q);
			to.newFriends++;
			store().message(to, "friend", "name", me.nickName);
			return new JSONObject();
		});
		a.put("agreeAddFriend", r -> {
			User me = r.user();
			JSONObject q = store().requests.stream().filter(x -> x.getString("memberNewFriendsId").equals(r.s("memberNewFriendsId")))
					.findFirst().orElse(null);
			if (q == null || !q.getString("friendUserId").equals(me.userId)) {
				throw new Fail(1, "好友申请不存在");
			}
			if (q.getBooleanValue("accepted")) {
				throw new Fail(1, "你们已经是好友了");
			}
			q.put("accepted", true);
			return new JSONObject();
		});
		a.put("getNewFriendList", r -> {
			User me = r.user();
			me.newFriends = 0;
			List<JSONObject> rows = store().requests.stream().filter(q -> (q.getString("userId").equals(me.userId) || q.getString("friendUserId").equals(me.userId))
					&& !me.clearedRequests.contains(q.getString("memberNewFriendsId")))
					.sorted(Comparator.comparing(q -> q.getString("createTime"), Comparator.reverseOrder())).map(q -> {
						User other = store().byId(q.getString("userId").equals(me.userId) ? q.getString("friendUserId") : q.getString("userId"));
						JSONObject o = person(other, me, r);
						o.put("memberNewFriendsId", q.getString("memberNewFriendsId"));
						o.put("userId", me.userId);
						o.put("friendUserId", other.userId);
						o.put("friendRequest", q.getString("friendRequest"));
						o.put("friendType", q.getString("userId").equals(me.userId) ? 1 : 2);
						return o;
					}).collect(Collectors.toList());
			// registered people in the uploaded contacts, not yet asked (friendStatus 2: the row offers "add")
			for (User u : contactUsers(me)) {
				JSONObject o = person(u, me, r);
				o.put("userId", me.userId);
				o.put("friendUserId", u.userId);
				o.put("friendRequest", "手机通讯录好友");
				o.put("friendType", 2);
				rows.add(o);
			}
			return list(rows);
		});
		a.put("clearNewFriendList", r -> {
			User me = r.user();
			contactUsers(me).forEach(u -> me.clearedRequests.add("C" + u.userId));
			store().requests.stream().filter(q -> q.getString("userId").equals(me.userId) || q.getString("friendUserId").equals(me.userId))
					.forEach(q -> me.clearedRequests.add(q.getString("memberNewFriendsId")));
			me.newFriends = 0;
			return new JSONObject();
		});
		a.put("getNewFriendsCount", r -> result(r.user().newFriends));
		a.put("getMyFriendList", r -> {
			User me = r.user();
			return list(friends(me).stream().map(f -> {
				JSONObject o = person(f, me, r);
				User referee = f.refereeId == null ? null : store().byId(f.refereeId);
				o.put("friendUserId", f.userId);
				o.put("referrer", referee == null ? "" : referee.phone);
				return o;
			}).collect(Collectors.toList()));
		});
		a.put("getAddressBook", r -> {
			User me = r.user();
			return list(me.contacts.stream().map(c -> {
				User u = store().byPhone(c.getString("friendMobile"));
				JSONObject o = new JSONObject(true);
				o.put("friendName", c.getString("friendName"));
				o.put("friendMobile", c.getString("friendMobile"));
				o.put("isRegister", String.valueOf(u != null));
				o.put("friendStatus", u == null ? 1 : u == me ? 5 : status(me, u));
				o.put("friendUserId", u == null ? "" : u.userId);
				return o;
			}).collect(Collectors.toList()));
		});
		a.put("syncFirends", r -> {
			User me = r.user();
			JSONArray contacts;
			try {
				contacts = JSON.parseArray(r.s("friendJson"));
			} catch (Exception e) {
				throw new Fail(1, "通讯录格式不正确");
			}
			for (int i = 0; contacts != null && i < contacts.size(); i++) {
				JSONObject c = contacts.getJSONObject(i);
				String mobile = c.getString("friendMobile") == null ? "" : c.getString("friendMobile").replaceAll("[^\\d]", "");
				String name = c.getString("friendName");
				if (mobile.isEmpty() || me.contacts.stream().anyMatch(x -> x.getString("friendMobile").equals(mobile))) {
					continue;
				}
				JSONObject x = new JSONObject(true);
				x.put("friendName", name == null || name.isEmpty() ? mobile : name);
				x.put("friendMobile", mobile);
				me.contacts.add(x);
			}
			return result(true);
		});
		a.put("getMessageTemplate", r -> {
			JSONObject o = new JSONObject();
			String content = store().seed.getJSONObject("messageTemplates").getString(r.s("moduleId") + "|" + r.s("type"));
			o.put("content", content == null ? "" : content);
			return result(o);
		});
		a.put("getFriendCustomerList", r -> {
			User me = r.user();
			me.newCustomers = 0;
			String key = r.s("orderBy").isEmpty() ? "registerTime" : r.s("orderBy");
			String field = key.equals("invest_total") ? "investTotal" : key.equals("latest_refund_time") ? "latestRefundTime"
					: key.equals("latest_invest_time") ? "latestInvestTime" : "registerTime";
			Comparator<JSONObject> order = Comparator.comparing(c -> c.get(field) instanceof Long ? String.format("%020d", c.getLongValue(field))
					: c.getString(field));
			List<JSONObject> rows = store().customers(me).stream().map(c -> customer(c, me))
					.filter(c -> r.s("keyword").isEmpty() || c.getString("name").contains(r.s("keyword")) || c.getString("mobile").contains(r.s("keyword")))
					.filter(c -> r.s("isBindCard").isEmpty() || c.getString("isBindCard").equals(r.s("isBindCard")))
					.sorted("asc".equals(r.s("sort")) ? order : order.reversed()).collect(Collectors.toList());
			return paged(rows, r, 20);
		});
	}

	/** friendStatus: 1 contact not registered, 2 registered stranger, 3 request sent by me, 4 request to me, 5 friends */
	static int status(User me, User other) {
		for (JSONObject q : store().requests) {
			boolean mine = q.getString("userId").equals(me.userId) && q.getString("friendUserId").equals(other.userId);
			boolean theirs = q.getString("userId").equals(other.userId) && q.getString("friendUserId").equals(me.userId);
			if ((mine || theirs) && q.getBooleanValue("accepted")) {
				return 5;
			}
			if (mine || theirs) {
				return mine ? 3 : 4;
			}
		}
		return 2;
	}

	/** Registered users in the uploaded contacts with no request either way, unless the user cleared them from the new-friend list. */
	static List<User> contactUsers(User me) {
		return me.contacts.stream().map(c -> store().byPhone(c.getString("friendMobile")))
				.filter(u -> u != null && u != me && status(me, u) == 2 && !me.clearedRequests.contains("C" + u.userId)).collect(Collectors.toList());
	}

	static List<User> friends(User me) {
		return store().users.stream().filter(u -> u != me && status(me, u) == 5).collect(Collectors.toList());
	}

	/** The fields the friend beans share; the nickname falls back to the member number. */
	static JSONObject person(User u, User me, Req r) {
		JSONObject o = new JSONObject(true);
		o.put("nickname", u.nickName == null || u.nickName.isEmpty() ? u.memberNo : u.nickName);
		o.put("memberNo", u.memberNo);
		o.put("headPortrait", u.headPortrait);
		o.put("gender", u.gender);
		o.put("email", u.email);
		o.put("emailStatus", u.emailStatus);
		o.put("friendStatus", status(me, u));
		JSONObject q = store().requests.stream().filter(x -> (x.getString("userId").equals(me.userId) && x.getString("friendUserId").equals(u.userId))
				|| (x.getString("userId").equals(u.userId) && x.getString("friendUserId").equals(me.userId))).findFirst().orElse(null);
		o.put("memberNewFriendsId", q == null ? "" : q.getString("memberNewFriendsId"));
		return o;
	}

	/** bean FriendsCustomer */
	static JSONObject customer(User c, User me) {
		List<JSONObject> inv = store().invests.stream().filter(i -> i.getString("userId").equals(c.userId)).collect(Collectors.toList());
		long now = System.currentTimeMillis();
		String latest = inv.stream().map(i -> i.getString("bizTime")).max(String::compareTo).orElse("");
		String refund = inv.stream().filter(i -> "repaid".equals(i.getString("status"))).map(i -> i.getString("endTime")).max(String::compareTo).orElse("");
		long idle = latest.isEmpty() ? 0 : (now - Store.parse(latest)) / Store.DAY / 30;
		JSONObject o = new JSONObject(true);
		o.put("fid", c.userId);
		o.put("name", c.name);
		o.put("mobile", c.phone);
		o.put("registerTime", c.registerTime);
		o.put("latestInvestTime", latest);
		o.put("latestRefundTime", refund);
		o.put("investTotal", inv.stream().mapToLong(i -> i.getLongValue("buyAmount")).sum());
		o.put("dueInInvestment", store().holdings(c).stream().mapToLong(i -> i.getLongValue("principal")).sum());
		double rate = store().seed.getJSONObject("commissionRate").getDoubleValue(String.valueOf(me.cfpType));
		o.put("commission", (long) (o.getLongValue("investTotal") * rate));
		o.put("isBindCard", c.card != null);
		o.put("isNewBind", c.card != null && now - Store.parse(c.registerTime) < 7 * Store.DAY);
		o.put("isNewInvest", !latest.isEmpty() && now - Store.parse(latest) < 7 * Store.DAY);
		o.put("isLatestRefund", !refund.isEmpty() && now - Store.parse(refund) < 7 * Store.DAY);
		o.put("nonInvestMonth", idle >= 12 ? 12 : idle >= 6 ? 6 : idle >= 3 ? 3 : 0);
		return o;
	}
}
