// Part of the stand-in for the app's backend: HTTP server, routing, envelope, form parsing, token check, X-Form-Id.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerMain {

	/** An API: the form in, the envelope's data out. */
	public interface Api {
		JSONObject call(Req r) throws Exception;
	}

	/** A refusal: code and msg go into the envelope. */
	public static class Fail extends RuntimeException {
		final int code;

		public Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static final String AES_KEY = "AES_KEY_PLACEHOLDER";
	static final Map<String, Api> apis = new HashMap<>();
	static HttpServer http;
	public static Store store;

	public static void main(String[] args) throws Exception {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("moneybox backend stand-in on http://127.0.0.1:" + port + "/ (SMS codes are printed here)");
	}

	/** Starts on 127.0.0.1 with a fresh state from seed.json; port 0 takes a free port. Returns the bound port. */
	public static synchronized int start(int port) throws IOException {
		stop();
		store = Store.load();
		apis.clear();
		AccountApi.register(apis);
		ProductApi.register(apis);
		WalletApi.register(apis);
		AssetApi.register(apis);
		FriendApi.register(apis);
		MessageApi.register(apis);
		ProfileApi.register(apis);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", ServerMain::handle);
		http.start();
		return http.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			Req r = new Req(ex);
			synchronized (store) {
				if (path.startsWith("/api/")) {
					send(ex, 200, "application/json; charset=UTF-8", envelope(r, path.substring(5)).getBytes(StandardCharsets.UTF_8));
				} else if (path.startsWith("/apk/") && store.packages.containsKey(path.substring(5))) {
					send(ex, 200, "application/vnd.android.package-archive", store.packages.get(path.substring(5)));
				} else if (path.startsWith("/img/")) {
					send(ex, 200, "image/png", Pages.image(path.substring(5), r));
				} else {
					String html = Pages.serve(path, r);
					send(ex, html == null ? 404 : 200, "text/html; charset=UTF-8",
							(html == null ? "<html><body>404</body></html>" : html).getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static String envelope(Req r, String name) throws Exception {
		JSONObject out = new JSONObject(true);
		int code = 0;
		String msg = "";
		JSONObject data = new JSONObject();
		Api api = apis.get(name);
		if (api == null) {
			code = 404;
			msg = "接口不存在：" + name;
		} else {
			try {
				data = api.call(r);
			} catch (Fail f) {
				code = f.code;
				msg = f.getMessage();
			}
		}
		out.put("code", code);
		out.put("msg", msg);
		out.put("serverTime", Store.fmt(System.currentTimeMillis()));
		out.put("data", data == null ? new JSONObject() : data);
		return out.toJSONString();
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** AES/ECB/PKCS5Padding, key = the key string's UTF-8 bytes cut or zero-padded to 16, standard Base64. */
	static String decrypt(String base64, String key) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
		return new String(c.doFinal(Base64.getDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
	}

	static JSONObject result(Object v) {
		JSONObject o = new JSONObject();
		o.put("result", v);
		return o;
	}

	/** A page of list, with pageIndex (from 1), pageSize, totalCount and pageCount. */
	static JSONObject paged(List<?> all, Req r, int defSize) {
		int index = Math.max(1, r.i("pageIndex", 1)), size = Math.max(1, r.i("pageSize", defSize));
		int from = Math.min(all.size(), (index - 1) * size), to = Math.min(all.size(), from + size);
		JSONObject o = new JSONObject();
		o.put("pageIndex", index);
		o.put("pageSize", size);
		o.put("totalCount", all.size());
		o.put("pageCount", (all.size() + size - 1) / size);
		o.put("list", new ArrayList<>(all.subList(from, to)));
		return o;
	}

	static JSONObject list(List<?> l) {
		JSONObject o = new JSONObject();
		o.put("list", l);
		return o;
	}

	/** One request: query and form fields (form last), plus the fields inside X-Form-Id. */
	public static class Req {
		final Map<String, String> p = new HashMap<>();
		final HttpExchange ex;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			parse(ex.getRequestURI().getRawQuery());
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String formId = ex.getRequestHeaders().getFirst("X-Form-Id");
			if (formId != null) {
				try {
					JSONObject head = JSON.parseObject(decrypt(formId, AES_KEY));
					for (String k : head.keySet()) {
						p.put(k, head.getString(k));
					}
				} catch (Exception e) {
					System.out.println("[X-Form-Id] not readable: " + e);
				}
			}
		}

		private void parse(String s) {
			if (s == null || s.isEmpty()) {
				return;
			}
			for (String kv : s.split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0) {
					p.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}

		public String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		public int i(String k, int def) {
			try {
				return Integer.parseInt(s(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		public long l(String k) {
			try {
				return Long.parseLong(s(k));
			} catch (NumberFormatException e) {
				throw new Fail(1, "金额格式不正确");
			}
		}

		public boolean post() {
			return "POST".equals(ex.getRequestMethod());
		}

		/** The logged-in user, or null. */
		public Store.User userOrNull() {
			return store.byToken(s("token"), s("userId"));
		}

		/** The logged-in user; 999 without a valid token. */
		public Store.User user() {
			Store.User u = userOrNull();
			if (u == null) {
				throw new Fail(999, "登录已失效，请重新登录");
			}
			return u;
		}

		/** This server's address as the app reached it, ending in "/". */
		public String base() {
			String host = ex.getRequestHeaders().getFirst("Host");
			return "http://" + (host == null ? "127.0.0.1:" + http.getAddress().getPort() : host) + "/";
		}

		/** Seed URLs are relative to this server. */
		public String abs(String url) {
			return url == null || url.isEmpty() || url.contains("://") ? url : base() + url;
		}
	}
}
