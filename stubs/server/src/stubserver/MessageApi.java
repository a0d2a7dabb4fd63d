// Part of the stand-in for the app's backend: system and promotion messages.
package stubserver;

import com.alibaba.fastjson.JSONObject;
import stubserver.ServerMain.Api;
import stubserver.ServerMain.Fail;
import stubserver.Store.User;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static stubserver.ServerMain.paged;

class MessageApi {

	static Store store() {
		return ServerMain.store;
	}

	static void register(Map<String, Api> a) {
		a.put("getSystemMessage", r -> paged(r.user().messages, r, 10));
		a.put("updateSystemMessage", r -> {
			User u = r.user();
			for (JSONObject m : "1".equals(r.s("type")) ? u.messages : own(u, r.s("systemMessageIds"))) {
				m.put("isRead", 2);
			}
			return new JSONObject();
		});
		a.put("deleteSystemMessage", r -> {
			User u = r.user();
			u.messages.removeAll(own(u, r.s("systemMessageIds")));
			return new JSONObject();
		});
		a.put("getSpreadMessage", r -> {
			User u = r.user();
			return paged(spread().stream().map(m -> {
				JSONObject o = m.clone();
				o.remove("body");
				o.remove("daysAgo");
				o.put("content", o.getIntValue("type") == 2 ? r.abs(m.getString("content")) : m.getString("content"));
				o.put("status", u.spreadRead.contains(m.getString("spreadMessageId")) ? 2 : 1);
				return o;
			}).collect(Collectors.toList()), r, 20);
		});
		a.put("updateSpreadMessage", r -> {
			User u = r.user();
			List<String> all = spread().stream().map(m -> m.getString("spreadMessageId")).collect(Collectors.toList());
			List<String> ids = "1".equals(r.s("type")) ? all : Arrays.asList(r.s("spreadMessageIds").split(","));
			if (!all.containsAll(ids)) {
				throw new Fail(1, "消息不存在");
			}
			u.spreadRead.addAll(ids);
			return new JSONObject();
		});
	}

	static List<JSONObject> spread() {
		return store().seed.getJSONArray("spreadMessages").toJavaList(JSONObject.class);
	}

	/** The listed messages; refused if any of them is not the user's. */
	static List<JSONObject> own(User u, String ids) {
		List<JSONObject> mine = u.messages.stream().filter(m -> Arrays.asList(ids.split(",")).contains(m.getString("systemMessageId")))
				.collect(Collectors.toList());
		if (mine.size() != Arrays.stream(ids.split(",")).distinct().count()) {
			throw new Fail(1, "消息不存在或不属于当前用户");
		}
		return mine;
	}
}
