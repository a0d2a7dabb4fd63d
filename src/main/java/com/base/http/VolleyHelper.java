/*
 * Wraps one Volley request queue, created by init and reached through getDefault. The full
 * addRequestQueue overload checks connectivity, sends common device and account fields merged with
 * the caller's params, and can add an AES-encrypted header. It parses each reply as JSON, where
 * code 0 means success. The shorter overloads pass method 1 (Volley's POST) and nulls. The
 * serverTime field is shared by all requests and holds the value from the latest parsed reply.
 */
package com.base.http;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.base.util.AESUtils;
import com.base.util.AndroidUtil;
import com.base.util.ContextUtils;
import com.base.util.NLog;
import com.base.util.NetworkHelper;
import com.base.util.StringUtil;
import com.fennofen.moneybox.util.AccountManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @Description 请求包
 */
public class VolleyHelper {
	private static final String TAG = "VolleyHelper";

	private static VolleyHelper mInstance;

	// 请求队列
	private RequestQueue mRequestQueue;
	// 上下文
	private Context context;
	// 服务器当前时间
	public String serverTime;
	// 获取手机相关信息
	private TelephonyManager telephonyManager;

	/**
	 * @Description 构造函数
	 */
	private VolleyHelper(Context context) {
		this.context = context;

		// Volley.newRequestQueue creates the queue and starts its worker threads.
		mRequestQueue = Volley.newRequestQueue(context);

		telephonyManager = (TelephonyManager) context.getSystemService(
				Context.TELEPHONY_SERVICE);
	}

	/**
	 * 
	 * @Description 初始化
	 */
	public static void init(Context context) {
		// Each call replaces the instance and its queue, and requests already queued stay on the
		// old queue.
		mInstance = new VolleyHelper(context);
	}

	/**
	 * 
	 * @Description 获取VolleyHelper
	 */
	public static VolleyHelper getDefault() {
		return mInstance;
	}

	/**
	 * 
	 * @Description 添加一个请求
	 */
	public void addRequestQueue(String url) {
		addRequestQueue(url, null, null, null, 1, null);
	}

	/**
	 * 
	 * @Description 添加一个请求
	 */
	public void addRequestQueue(String url, VolleyCallback callback) {
		addRequestQueue(url, callback, null, null, 1, null);
	}

	/**
	 * 
	 * @Description 添加一个请求
	 */
	public void addRequestQueue(String url, VolleyCallback callback,
			Map<String, String> params) {
		addRequestQueue(url, callback, params, null, 1, null);
	}

	/**
	 * 
	 * @Description 添加一个请求
	 * @param url 访问地址
	 * @param callback 回调接口
	 * @param params 访问参数
	 * @param headParams 头部参数
	 */
	public void addRequestQueue(String url, VolleyCallback callback,
			Map<String, String> params, Map<String, String> headParams) {
		addRequestQueue(url, callback, params, headParams, 1, null);
	}

	/**
	 * 
	 * @Description 添加一个请求
	 * @param url 访问地址
	 * @param callback 回调接口
	 * @param params 访问参数
	 * @param headParams 头部参数
	 * @param priority 请求等级
	 */
	public void addRequestQueue(String url, VolleyCallback callback,
			Map<String, String> params, Map<String, String> headParams,
			Request.Priority priority) {
		addRequestQueue(url, callback, params, headParams, 1, priority);
	}

	/**
	 * 
	 * @Description 添加请求
	 * @param url 访问地址
	 * @param callback 回调接口
	 * @param params 访问参数
	 * @param headParams 头部参数
	 * @param method 请求方式
	 * @param priority 请求等级
	 */
	public void addRequestQueue(String url, final VolleyCallback callback,
			final Map<String, String> params,
			final Map<String, String> headParams, int method,
			final Request.Priority priority) {
		// When offline nothing is queued, and the callback gets code 4101 with a null message
		// before this method returns.
		if (!NetworkHelper.sharedHelper().isNetworkConnected()) {
			if (callback != null) {
				callback.onError(4101, null);
			}
			return;
		}

		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				NLog.i(TAG, " response : " + response);
				// With no callback the reply is only logged and not parsed, so serverTime is left
				// as it was.
				if (callback != null) {
					try {
						JSONObject json = JSON.parseObject(response,
								JSONObject.class);
						int code = json.getIntValue("code");
						// Overwritten on every parsed reply, including ones with an error code.
						serverTime = json.getString("serverTime");
						// For example {"code":0,"data":{...}} goes to onResponse with the data
						// object, and {"code":2,"msg":"x"} gives onError(2, "x"). A missing code
						// reads as 0 through fastjson's getIntValue.
						if (code == 0) {
							callback.onResponse(json.getJSONObject("data"));
						} else {
							String message = json.getString("msg");
							callback.onError(code, message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (e != null && e.getMessage() != null) {
							NLog.w(TAG, "onResponse exception : " + e.getMessage());
						}
						// Parse failures and any exception thrown inside callback.onResponse both
						// end up here as code 4098.
						callback.onError(4098, null);
					}
				}
			}

		};

		Response.ErrorListener errorLisener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				if (error != null && error.getMessage() != null) {
					NLog.w(TAG, "onErrorResponse : " + error.getMessage());
				}
				if (callback != null) {
					// Network and HTTP failures reported by Volley map to code 4097.
					callback.onError(4097, null);
				}
			}
		};
		
		// Captured once when the request is queued, so the "t" param and the header "t" carry the
		// same value even if Volley builds them later or more than once.
		final Long timer = System.currentTimeMillis();

		StringRequest request = new StringRequest(method, url, listener,
				errorLisener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls this when it builds the body, and the map is rebuilt on each call.
				Map<String, String> mapParams = new HashMap<String, String>();

				String channel = ContextUtils.getMetaData(VolleyHelper.this.context,
						"UMENG_CHANNEL");

				// 加入通用字段
				mapParams.put("regChannel", channel);
				mapParams.put("deviceId", VolleyHelper.this.telephonyManager
						.getDeviceId());
				mapParams.put("deviceModel", android.os.Build.MODEL);
				mapParams.put("systemVersion", Build.VERSION.RELEASE);
				mapParams.put("resolution", AndroidUtil
						.getResolution(VolleyHelper.this.context));
				mapParams.put("density", String.valueOf(AndroidUtil
						.getDisplayMetrics(VolleyHelper.this.context)));
				mapParams.put("t", String.valueOf(timer));
				mapParams.put("appVersion", String.valueOf(AndroidUtil.getVersionName(VolleyHelper.this.context)));
				mapParams.put("source", "android");
				
				// token and userId are sent only while a user is logged in.
				if(AccountManager.getAccountManager().userInfo != null)
				{
					mapParams.put("token", AccountManager.getAccountManager().userInfo.token);
					mapParams.put("userId", AccountManager.getAccountManager().userInfo.userId);
				}
				
				if(!StringUtil.isEmpty(AccountManager.getAccountManager().deviceToken))
				{
					mapParams.put("deviceToken", AccountManager.getAccountManager().deviceToken);
				}
				// Caller params go in last, so they replace any common field with the same key.
				if (params != null) {
					mapParams.putAll(params);
				}

				int index = 0;
				StringBuilder logUrl = new StringBuilder();
				logUrl.append(String.format("request url : %s", url));

				for (Map.Entry<String, String> entry : mapParams.entrySet()) {
					// 不在日志中输出登录凭证
					String value = "token".equals(entry.getKey()) ? "***" : entry.getValue();
					if (index == 0) {
						logUrl.append(String.format("?%s=%s", entry.getKey(),
								value));
					} else {
						logUrl.append(String.format("&%s=%s", entry.getKey(),
								value));
					}
					index++;
				}

				NLog.i(TAG, logUrl.toString());

				return mapParams;
			}
			
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				if(headParams == null)
				{
					// Without headParams, Volley's default headers are used and X-Form-Id is not
					// sent.
					return super.getHeaders();
				}
				HashMap<String, String> headers = new HashMap<String, String>();
				// This writes into the caller's own map, so the encrypted JSON carries the same
				// timestamp as the params.
				headParams.put("t", String.valueOf(timer));
				String jString = AESUtils.encrypt(JSON.toJSONString(headParams), "AES_KEY_PLACEHOLDER");
				// The returned map holds only this header; Volley's default headers are not merged
				// in.
				headers.put("X-Form-Id", jString);
				
				return headers;
			}

			@Override
			public Priority getPriority() {
				if (priority == null) {
					// A null priority falls back to Volley's default, NORMAL.
					return super.getPriority();
				}

				return priority;
			}

		};

		mRequestQueue.add(request);
	}

	/**
	 * 
	 * @Description 添加请求
	 */
	public void addToRequestQueue(String url,
			Response.Listener<String> listener,
			Response.ErrorListener errorLisener) {
		// Plain POST with no connectivity check, no common params and no JSON parsing; the
		// listeners get the raw reply.
		StringRequest request = new StringRequest(Request.Method.POST, url, listener,
				errorLisener);
		mRequestQueue.add(request);
	}

}
