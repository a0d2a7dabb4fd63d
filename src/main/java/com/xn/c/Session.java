/*
 * Tracks a usage session: start() stamps a begin time and derives an id via Aut.gs, stop() records
 * an end time, and isSessionTimeOut() later judges the gap since that stop against _session_time.
 * getTid numbers items per type under the current id.
 */
package com.xn.c;

import android.annotation.SuppressLint;

import com.xn.io.FileLog;
import com.xn.io.MLog;
import com.xn.util.Aut;

import java.util.HashMap;
import java.util.Map;

public class Session {

	private static final String tag = "session";

	@SuppressLint("UseSparseArrays")
	public Session() {
	}

	public long getBegin() {
		return _tm_begin;
	}

	public void stop() {
		// Only the first stop after a start counts; repeated calls keep the earliest end time.
		if (null == _tm_end) {
			_tm_end = System.currentTimeMillis();
		}
	}

	public void setTo(int sto) {
		// Values below 10 are ignored, keeping the default of 30.
		if (sto >= 10)
			_session_time = sto;
	}

	@SuppressLint("DefaultLocale")
	public boolean isSessionTimeOut() {
		boolean isTO = false;
		if (null != _tm_end) {
			// Elapsed milliseconds are capped at Integer.MAX_VALUE before the int cast, so a long
			// gap cannot wrap negative.
			int df = (int) Math.min(System.currentTimeMillis() - _tm_end, Integer.MAX_VALUE);
			if (Aut.gsend(df) < _session_time) {
				// Both branches clear the end time, so each stop is judged once and a second check
				// returns false.
				_tm_end = null;
				isTO = false;
			} else {
				_tm_end = null;
				String log_text = String.format("session sto is to %d > %d",
						Aut.gsend(df), _session_time);
				MLog.i(tag, log_text);
				FileLog.log(log_text);
				isTO = true;
			}
		}
		return isTO;
	}

	public void start() {
		_tm_begin = System.currentTimeMillis();
		_tm_end = null;
		_sessionId = Aut.gs(_tm_begin);
		_type_tid.clear();
	}

	public String getTid(int type) {
		Integer count = _type_tid.get(type);
		if (null == count) {
			// Counts start at 1 per type, giving "<sid>.1", then "<sid>.2"; start() clears them.
			count = 1;
		} else {
			count += 1;
		}
		_type_tid.put(type, count);
		String tid = String.format("%s.%s", _sessionId, count);
		return tid;
	}

	public void clearEvents() {
		_type_lastEvent.clear();
	}

	public String getLastEvent(int type, String def) {
		String lastEvent = _type_lastEvent.get(type);
		if (null == lastEvent)
			lastEvent = def;
		return lastEvent;
	}

	public void putLastEvent(int type, String event) {
		_type_lastEvent.put(type, event);
	}

	// Starts one hour in the past, so the first timeout check ends the initial session
	private volatile Long _tm_end = (System.currentTimeMillis() / 1000 - 3600) * 1000;
	private volatile Long _tm_begin = System.currentTimeMillis();
	private volatile String _sessionId = Aut.gs(_tm_begin);
	private Map<Integer, Integer> _type_tid = new HashMap<Integer, Integer>();

	private Map<Integer, String> _type_lastEvent = new HashMap<Integer, String>();
	private int _session_time = 30;

	public String getSid() {
		return _sessionId;
	}

}
