// Part of the stand-in for the app's backend: personal data, settings, app info, ads, news, sign-in.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import stubserver.ServerMain.Api;
import stubserver.ServerMain.Fail;
import stubserver.ServerMain.Req;
import stubserver.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static stubserver.ServerMain.list;
import static stubserver.ServerMain.paged;
import static stubserver.ServerMain.result;

class ProfileApi {

	static Store store() {
		return ServerMain.store;
	}

	static void register(Map<String, Api> a) {
		a.put("updateUserData", r -> {
			User u = r.user();
			if (r.p.containsKey("nickname")) {
				if (r.s("nickname").isEmpty()) {
					throw new Fail(1, "昵称不能为空");
				}
				u.nickName = r.s("nickname");
			}
			if (r.p.containsKey("provinceName")) {
				u.provinceName = r.s("provinceName");
				u.cityName = r.s("cityName");
			}
			return new JSONObject();
		});
		a.put("updateEmail", r -> {
			User u = r.user();
			if (!r.s("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new Fail(1, "邮箱格式不正确");
			}
			u.email = r.s("email");
			u.emailStatus = 2;
			u.emailCode = Long.toHexString(store().random.nextLong());
			mail(u, r);
			return new JSONObject();
		});
		a.put("sendEmail", r -> {
			User u = r.user();
			if (u.email.isEmpty() || !u.email.equals(r.s("email"))) {
				throw new Fail(1, "请先填写并保存邮箱");
			}
			if (u.emailStatus == 3) {
				throw new Fail(1, "邮箱已认证");
			}
			mail(u, r);
			return new JSONObject();
		});
		a.put("modifyReferee", r -> {
			User u = r.user(), referee = store().byPhone(r.s("mobile"));
			if (!u.modifyReferee) {
				throw new Fail(1, "推荐人只能设置一次");
			}
			if (referee == null) {
				throw new Fail(1, "推荐人不存在");
			}
			if (referee == u) {
				throw new Fail(1, "不能填写自己为推荐人");
			}
			store().link(u, referee);
			return new JSONObject();
		});
		a.put("getPrivacySet", r -> {
			JSONObject o = new JSONObject();
			o.put("privacySettings", r.user().privacy);
			return result(o);
		});
		a.put("privacySet", r -> {
			User u = r.user();
			if (!r.s("privacySettings").matches("[123]")) {
				throw new Fail(1, "隐私设置不正确");
			}
			u.privacy = r.i("privacySettings", 1);
			return new JSONObject();
		});
		a.put("findProvince", r -> list(provinces().stream().map(p -> {
			JSONObject o = address(p, null);
			o.put("cityList", p.getJSONArray("cities").toJavaList(JSONObject.class).stream().map(c -> address(p, c)).collect(Collectors.toList()));
			return o;
		}).collect(Collectors.toList())));
		a.put("findCity", r -> {
			List<JSONObject> cities = new ArrayList<>();
			for (JSONObject p : provinces()) {
				for (JSONObject c : p.getJSONArray("cities").toJavaList(JSONObject.class)) {
					if (!"true".equals(r.s("isHot")) || c.getBooleanValue("hot")) {
						cities.add(address(p, c));
					}
				}
			}
			return list(cities);
		});

		a.put("getUpdateVersionURL", r -> {
			JSONObject v = store().seed.getJSONObject("version").clone();
			v.put("appUrl", r.abs(v.getString("appUrl")));
			return result(v);
		});
		a.put("getAdvertise", r -> {
			JSONObject o = new JSONObject(true);
			for (String slot : r.s("pageIndexList").split(",")) {
				if (!slot.trim().isEmpty()) {
					o.put(slot.trim(), ads(slot.trim(), r));
				}
			}
			return result(o);
		});
		a.put("findAdvertiseList", r -> list(ads(r.s("pageIndex"), r)));
		a.put("getNews", r -> paged(store().seed.getJSONArray("news").toJavaList(JSONObject.class).stream().map(n -> {
			JSONObject o = new JSONObject(true);
			o.put("title", n.getString("title"));
			o.put("summary", n.getString("summary"));
			o.put("source", n.getString("source"));
			o.put("redirectUrl", r.base() + "h5/newsDetail?id=" + n.getString("id"));
			return o;
		}).collect(Collectors.toList()), r, 3));
		a.put("qianDao", r -> {
			User u = r.user();
			long now = System.currentTimeMillis();
			String today = Store.day(now);
			if (!today.equals(u.lastSign)) {
				u.signDays = Store.day(now - Store.DAY).equals(u.lastSign) ? u.signDays + 1 : 1;
				u.points += store().seed.getIntValue("signPoints");
				u.lastSign = today;
			}
			return result(sign(u));
		});
		a.put("isQianDao", r -> result(sign(r.userOrNull())));
	}

	static JSONObject sign(User u) {
		JSONObject o = new JSONObject(true);
		o.put("isSign", u != null && Store.day(System.currentTimeMillis()).equals(u.lastSign));
		// the points today's sign-in gave, which the dialog shows as +N积分
		o.put("points", o.getBooleanValue("isSign") ? store().seed.getIntValue("signPoints") : 0);
		o.put("signDays", u == null ? 0 : u.signDays);
		return o;
	}

	/** There is no mail gateway: the verification link is printed here, as the SMS codes are. */
	static void mail(User u, Req r) {
		System.out.println("[MAIL] " + u.email + ": " + r.base() + "h5/verifyEmail?code=" + u.emailCode);
	}

	static List<JSONObject> provinces() {
		return store().seed.getJSONArray("provinces").toJavaList(JSONObject.class);
	}

	/** bean AddressEntity */
	static JSONObject address(JSONObject province, JSONObject city) {
		JSONObject o = new JSONObject(true);
		o.put("provinceName", province.getString("name"));
		o.put("isMunicipalities", province.getBooleanValue("municipality"));
		if (city != null) {
			o.put("cityName", city.getString("name"));
		}
		return o;
	}

	static List<JSONObject> ads(String slot, Req r) {
		JSONArray ads = store().seed.getJSONObject("ads").getJSONArray(slot);
		return ads == null ? new ArrayList<>() : ads.toJavaList(JSONObject.class).stream().map(ad -> {
			JSONObject o = ad.clone();
			o.put("imgUrl", r.abs(ad.getString("imgUrl")));
			o.put("linkUrl", r.abs(ad.getString("linkUrl")));
			return o;
		}).collect(Collectors.toList());
	}
}
