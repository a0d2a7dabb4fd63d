/*
 * Builds and encodes the JSON payloads for statistics. d, et and err each start a fresh object,
 * fill it with values read from StatIml's shared store under short keys, and stamp it with a tok
 * string; each returns null if a put fails. jo2Str turns any such object into its string form with
 * a checksum prefix. The small getters read single keys and return null or -1 instead of throwing.
 */
package com.xn.c;

import android.annotation.SuppressLint;

import com.xn.io.MLog;
import com.xn.util.Aut;
import com.xn.util.SharedHelp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计内容json处理
 */
public class Eob {
	private static final String tag = "EOB-LOG";

	
	/**
	 * The result is the time in milliseconds, an @ and the tag; for example, 12345 and "did" give
	 * "12345@did".
	 */
	@SuppressLint("DefaultLocale")
	private static String tok(String tp) {
		long timestamp = System.currentTimeMillis();
		String sumstamp = String.format("%d@%s", timestamp, tp);
		return sumstamp;
	}
	
	/**
	 * 更新对应的字段值
	 */
	public static void upJo(JSONObject jo, String key, Object value) {
		try {
			jo.put(key, value);
			// Changing "ip" also renews tok, reusing the "did" tag that d uses.
			if (key.compareTo("ip") == 0) {
				jo.put("tok", tok("did"));
			}
		} catch (JSONException e) {
			MLog.i(tag, "update {} exceptions:", key, e.getMessage());
		}
	}

	public static String gs(JSONObject jo, String key) {
		String ret = null;
		try {
			ret = jo.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static int gi(JSONObject jo, String key) {
		int ret = -1;
		Object v = go(jo, key);
		// Only a value stored as an Integer counts; a missing key, a Long or the string "5" all
		// give -1.
		if (v instanceof Integer) {
			ret = (Integer) v;
		}

		return ret;
	}

	public static Object go(JSONObject jo, String key) {
		Object v = null;
		try {
			v = jo.get(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return v;
	}

	/**
	 * 字符串转为json对象
	 */
	public static JSONObject sto(String str) {
		// Null when str is not valid JSON, so callers must check the result.
		JSONObject jo = null;
		try {
			jo = new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
			MLog.i(tag, "sto exceptions:{}", e.getMessage());
		}

		return jo;
	}

	/**
	 * 设备信息json对象
	 */
	public static JSONObject d(int flag) {

		// flag is written as given. did is added only when the store holds one, and any other key
		// whose stored value is null is dropped by put.
		JSONObject jo = new JSONObject();
		try {
			SharedHelp shard = StatIml.Instance().getShared();
			jo.put("apKey", shard.getSom("Apk"));
			jo.put("app", shard.getSom("Aid"));
			jo.put("aVer", shard.getSom("Aav"));
			jo.put("chnel", shard.getSom("Aic"));

			jo.put("flag", flag);
			jo.put("idflg", shard.getSom("Et"));
			jo.put("imei", shard.getSom("Ei"));
			jo.put("ip", shard.getSom("Ip"));
			jo.put("mc", shard.getSom("Mc"));
			jo.put("mt", 1);
			jo.put("osVer", shard.getSom("ov"));
			jo.put("uid", shard.getSom("Ud"));
			Object did = shard.getSom("dd");
			if (did != null) {
				jo.put("did", did);
			}
			jo.put("tok", tok("did"));
		} catch (JSONException e) {
			MLog.i(tag, "Eob d exceptions:{}", e.getMessage());
			jo = null;
		}

		return jo;
	}

	/**
	 * 事件数据对象
	 */
	public static JSONObject et() {
		JSONObject jo = new JSONObject();

		try {
			SharedHelp shard = StatIml.Instance().getShared();

			jo.put("apKey", shard.getSom("Apk"));
			jo.put("app", shard.getSom("Aid"));
			jo.put("aVer", shard.getSom("Aav"));
			jo.put("chnel", shard.getSom("Aic"));

			jo.put("did", shard.getSom("dd"));
			jo.put("mc", shard.getSom("Mc"));
			jo.put("osVer", shard.getSom("ov"));
			jo.put("dt", 1);
			jo.put("uid", shard.getSom("Ud"));
			jo.put("st", shard.getSom("Ulg"));
			jo.put("ip", shard.getSom("Ip"));
			jo.put("px", shard.getSom("Screen"));
			jo.put("tok", tok("ent"));
		} catch (JSONException e) {
			e.printStackTrace();
			jo = null;
		}

		return jo;
	}

	/**
	 * 错误日志数据json对象
	 */
	public static JSONObject err() {

		JSONObject jo = new JSONObject();
		try {
			SharedHelp shard = StatIml.Instance().getShared();
			jo.put("did", shard.getSom("dd"));
			jo.put("app", shard.getSom("Aid"));
			jo.put("aVer", shard.getSom("Aav"));
			jo.put("osVer", shard.getSom("ov"));
			jo.put("mc", shard.getSom("Mc"));
			jo.put("apKey", shard.getSom("Apk"));

			jo.put("ip", shard.getSom("Ip"));
			jo.put("tok", tok("err"));

		} catch (JSONException e) {
			e.printStackTrace();
			jo = null;
		}

		return jo;
	}

	/**
	 * 将json对象编码为带校验码前缀的字符串
	 */
	public static String jo2Str(JSONObject jo) {
		// The result is "V1", then the ts letters of the cs checksum over the encoded text, a
		// dash, and the encoded text itself. If Aut.e64 returns null, null is returned without a
		// prefix.
		String js = jo.toString();
		String ejs = Aut.e64(js);
		if(ejs!=null) {
			long v = Cf.cs(ejs);
			String sv = Cf.ts(v);
			ejs = String.format("V1%s-%s", sv, ejs);
		}
		return ejs;
	}
}
