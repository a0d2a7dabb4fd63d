/*
 * Holds one error log entry and converts it to JSON with the keys el, err and time. A null field
 * is left out, because org.json's put removes a key given null, and a failed put yields null.
 */
package com.xn.c;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Error对象
 */
public class Err {

	private Integer el;

	private String err;

	private Long time;

	public Integer getEl() {
		return el;
	}

	public void setEl(Integer el) {
		this.el = el;
	}

	public String getErr() {
		return err;
	}

	public void setErr(String err) {
		this.err = err;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public JSONObject toJs() {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("el", this.el);
			obj.put("err", this.err);
			obj.put("time", this.time);
		} catch (JSONException e) {
			e.printStackTrace();
			obj = null;
		}
		return obj;

	}

}
