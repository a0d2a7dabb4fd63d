/*
 * Receives a request's parsed data, or an error code with message.
 */
package com.base.http;

import com.alibaba.fastjson.JSONObject;

/**
 * 
 * @Description 请求回调
 */
public interface VolleyCallback {
	public void onResponse(JSONObject data);

	public void onError(int code, String msg);
}
