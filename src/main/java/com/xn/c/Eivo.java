/*
 * Serializable record of one tracked event; toJs copies its nine fields into an org.json object
 * under the same names as the fields.
 */
package com.xn.c;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Eivo implements Serializable {

	private static final long serialVersionUID = -5263482594778892102L;

	private String event;

	private String levent;

	private Integer tl;

	private Integer et;

	private Integer tu;

	private Long stm;

	private String sid;

	private String tid;

	private Integer ec;

	public Integer getEt() {
		return et;
	}

	public void setEt(Integer et) {
		this.et = et;
	}

	public Integer getTu() {
		return tu;
	}

	public void setTu(Integer tu) {
		this.tu = tu;
	}

	public Integer getTl() {
		return tl;
	}

	public void setTl(Integer tl) {
		this.tl = tl;
	}

	public Long getStm() {
		return stm;
	}

	public void setStm(Long stm) {
		this.stm = stm;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getLevent() {
		return levent;
	}

	public void setLevent(String levent) {
		this.levent = levent;
	}

	public Integer getEc() {
		return ec;
	}

	public void setEc(Integer ec) {
		this.ec = ec;
	}

	/**
	 * Boxed values go through put(String, Object), and org.json removes a key when given null, so
	 * unset fields are left out rather than written as null. Returns null if a put fails.
	 */
	public JSONObject toJs() {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("event", event);
			obj.put("et", et);
			obj.put("levent", levent);
			obj.put("sid", sid);
			obj.put("stm", stm);
			obj.put("tl", tl);
			obj.put("tu", tu);
			obj.put("tid", tid);
			obj.put("ec", ec);
		} catch (JSONException e) {
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}

}
