/*
 * Collects usage statistics through a process-wide singleton. Tracking and report methods build
 * event and error records and queue them in two bounded deques. sendEvo and sendErr drain those
 * deques in batches through Ts sessions addressed with the value stored under Aul. Initialize must
 * run first, because every tracking method returns silently until init sets _init. onResume and
 * onPause drive the Session, and a resume after a session timeout clears open timed events and
 * calls start on _work with the context. getDid obtains a device id once, and sendUpdate posts
 * once more when the stored Aav value has changed.
 */
package com.xn.c;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.xn.io.FileLog;
import com.xn.io.MLog;
import com.xn.io.SingleHelper;
import com.xn.io.Ts;
import com.xn.util.Aut;
import com.xn.util.Chl;
import com.xn.util.SharedHelp;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatIml {

	/**
	 * Capacity of _erl. An offer to a full deque waits up to 500 ms and the error is then not
	 * queued.
	 */
	private static final int DEF_ES = 50;
	/**
	 * Capacity of _eil. putEvent and stopEvo reject a new event once size+1 reaches this, so they
	 * leave at most 499 events queued.
	 */
	private static final int DEF_QS = 500;
	private static final String tag = "stat";

	/**
	 * Daily non-wifi cap, compared in checkMax against the summed string lengths of sent payloads:
	 * 1024*512 = 524288.
	 */
	private static final int MAX_TRANSE_KB = 1024 * 512;

	/**
	 * A null context is ignored, and a repeated call does nothing because init returns once _init
	 * is set.
	 */
	public static void Initialize(Context ctx) {
		if (null != ctx)
			StatImlHolder.INSTANCE.init(ctx);
	}

	/**
	 * Returns the instance even before Initialize; until then every tracking call is a no-op.
	 */
	public static StatIml Instance() {
		return StatImlHolder.INSTANCE;
	}

	public SharedHelp getShared() {
		return _shared;
	}

	/**
	 * Acts only when the session has timed out. Open timed events are cleared before the new
	 * session starts, so their later end calls find nothing. The start event 10001 reads the
	 * last-event history before clearEvents resets it.
	 */
	public void onResume(final Context ctx) {
		if (!_init)
			return;

		synchronized (this) {
			if (_session.isSessionTimeOut()) {
				pall();
				_work.start(ctx);
				_session.start();
				if (checkNetOk(ctx))
					putEvent(10001, 1, 0, _session.getBegin(), "ASB@xnmat");
				_session.clearEvents();
			}
		}
	}

	/**
	 * Creates the Chl at most once; sendErr later asks it for a stored error and queues that
	 * error.
	 */
	public void setAutoCatch(Context ctx) {
		synchronized (this) {
			if (_dhandler == null)
				_dhandler = new Chl(ctx);
		}
	}

	public void onPause(final Context ctx) {
		if (!_init)
			return;

		synchronized (this) {
			_session.stop();
		}
	}

	/**
	 * Here and in every tracking method below, names longer than 90 characters are cut to 90.
	 * Events are queued only while a network is connected and are otherwise dropped.
	 */
	public void trackClick(Context ctx, String name) {
		if (!_init)
			return;

		if (name.length() > 90)
			name = name.substring(0, 90);

		synchronized (this) {
			if (checkNetOk(ctx))
				putEvent(2, 1, 0, System.currentTimeMillis(), name);
		}
	}

	/**
	 * Only durations above 300 are queued, as type 4; a null or smaller value is only logged. For
	 * example, 450 queues an event with tu 450, while 300 is skipped.
	 */
	public void trackApiUsed(Context ctx, String name, Integer timeUsedMs) {
		if (!_init)
			return;

		if (name.length() > 90)
			name = name.substring(0, 90);

		if (timeUsedMs != null && timeUsedMs > 300) {
			synchronized (this) {
				if (checkNetOk(ctx)) {
					Long begin = System.currentTimeMillis();
					putEvent(4, 1, timeUsedMs, begin, name);
				}
			}
		} else {
			MLog.d(tag, "{} Ac t time is low than:{}", name, 300);
		}
	}

	/**
	 * Opens a type 4 timed event. If one with this name is already open, its earlier start time is
	 * kept.
	 */
	public void trackApiBegin(Context ctx, String name) {
		if (!_init)
			return;

		if (name.length() > 90)
			name = name.substring(0, 90);

		synchronized (this) {
			if (checkNetOk(ctx))
				startEvo(4, name);
		}
	}

	/**
	 * Closes without checking the network; stopEvo drops a type 4 event that lasted 300 ms or
	 * less.
	 */
	public void trackApiEnd(Context ctx, String name) {
		if (!_init)
			return;

		if (name.length() > 90)
			name = name.substring(0, 90);

		synchronized (this) {
			stopEvo(4, 1, name);
		}
	}

	/**
	 * Opens a type 1 timed event, which startEvo also records at once as the session's last type 1
	 * event.
	 */
	public void trackPageBegin(Context ctx, String name) {
		if (!_init)
			return;

		if (name.length() > 90)
			name = name.substring(0, 90);

		synchronized (this) {
			if (checkNetOk(ctx))
				startEvo(1, name);
		}
	}

	/**
	 * The page event reaches the queue only here, carrying the duration measured since its begin
	 * call.
	 */
	public void trackPageEnd(Context ctx, String name) {
		if (!_init)
			return;

		if (name.length() > 90)
			name = name.substring(0, 90);

		synchronized (this) {
			stopEvo(1, 1, name);
		}
	}

	/**
	 * Queues a type 3 event with the caller's duration. It then records the name as the last type
	 * 3 event, which later events carry as their previous event.
	 */
	public void trackEvent(Context ctx, String name, Integer timeLongMs) {
		if (!_init)
			return;

		if (name.length() > 90)
			name = name.substring(0, 90);

		synchronized (this) {
			if (checkNetOk(ctx)) {
				Long begin = System.currentTimeMillis();
				putEvent(3, 1, timeLongMs, begin, name);
				_session.putLastEvent(3, name);
			}
		}
	}

	/**
	 * Same as the timed variant but with a duration of 0.
	 */
	public void trackEvent(Context ctx, String name) {
		if (!_init)
			return;

		if (name.length() > 90)
			name = name.substring(0, 90);

		synchronized (this) {
			if (checkNetOk(ctx)) {
				putEvent(3, 1, 0, System.currentTimeMillis(), name);
				_session.putLastEvent(3, name);
			}
		}
	}

	/**
	 * Type 3 timed begin; the matching end call queues it with the elapsed time.
	 */
	public void trackEventBegin(Context ctx, String name) {
		if (!_init)
			return;

		if (name.length() > 90)
			name = name.substring(0, 90);

		synchronized (this) {
			if (checkNetOk(ctx))
				startEvo(3, name);
		}
	}

	public void trackEventEnd(Context ctx, String name) {
		if (!_init)
			return;

		if (name.length() > 90)
			name = name.substring(0, 90);

		synchronized (this) {
			stopEvo(3, 1, name);
		}
	}

	/**
	 * Stores the id as uid@provider when a provider is given, otherwise the bare uid, and sets Ulg
	 * to 1.
	 */
	public void onLogin(String uid, String provider) {
		if (!_init)
			return;

		synchronized (this) {
			if (provider != null) {
				_shared.putSom("Ud", uid + "@" + provider);
			} else {
				_shared.putSom("Ud", uid);
			}
			_shared.putSom("Ulg", 1);
		}
	}

	public void onLogin(String uid) {
		if (!_init)
			return;

		synchronized (this) {
			_shared.putSom("Ud", uid);
			_shared.putSom("Ulg", 1);
		}
	}

	/**
	 * Removes Ud and sets Ulg to 0; the stored device id is left untouched.
	 */
	public void onLogout() {
		if (!_init)
			return;

		synchronized (this) {
			_shared.removeSom("Ud");
			_shared.putSom("Ulg", 0);
		}
	}

	/**
	 * Queues the message at level 3, only while connected. It takes no lock on this, since the
	 * deque is thread-safe on its own.
	 */
	public void reportError(final Context ctx, final String errormsg) {
		if (!_init)
			return;

		if (checkNetOk(ctx))
			putError(errormsg,3);
	}

	/**
	 * Uses level 2, and falls back to toString when the throwable has no message.
	 */
	public void reportException(final Context ctx, final Throwable err) {
		if (!_init)
			return;

		if (checkNetOk(ctx)) {
			String msg = err.getMessage();
			putError(msg != null ? msg : err.toString(), 2);
		}
	}

	/**
	 * Enables JavaScript and wraps the given chrome client in a JsWc, which is installed on the
	 * view and also returned. Returns null before Initialize or when the context or view is null.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public Object GetJSInterface(Context ctx, WebView wv, WebChromeClient wc) {
		if (!_init || ctx == null || wv == null) {
			return null;
		}

		wv.getSettings().setJavaScriptEnabled(true);
		JsWc jswc = new JsWc(wc);
		wv.setWebChromeClient(jswc);
		return jswc;
	}

	/**
	 * Runs the lookup once: after one completed attempt _try_get_did is false, and later calls
	 * return the cached result, 0 if an id exists and -1 otherwise. The SingleHelper lock keyed by
	 * the Aid value is held around both the check and the creation.
	 */
	public int getDid() {
		if (!_try_get_did) {
			return _get_success;
		}

		FileLog.log("Get did begin");
		MLog.d(tag, "Get did begin");

		String apn = _shared.getSomStr("Aid");
		SingleHelper.Lock(apn, _ctx);

		if (!_checkDidExist()) { // not exist
			// Each failed create uses one of 11 tries (10 down to 0) and is followed by
			// Aut.sl(90). While getNetType reports no network the counter is not decremented, so
			// the loop keeps waiting until a network appears or an id shows up in storage.
			int maxTry = 10;
			while (maxTry >= 0) {
				if (_checkDidExist()) {
					_get_success = 0;
					break;
				}

				int type = getNetType();
				if (type < 0) {
					Aut.sl(90);
					continue;
				}

				if (_createDid()) {
					_get_success = 0;
					break;
				}
				maxTry--;
				Aut.sl(90);
			}

			SingleHelper.unlock();
		} else {
			// An id is already stored, so the lock is released and success returned at once.
			_try_get_did = false;
			_get_success = 0;
			SingleHelper.unlock();
			return 0;
		}

		FileLog.log("Get did over");
		MLog.d(tag, "Get did over");
		_try_get_did = false;
		return _get_success;
	}

	/**
	 * Runs only after _checkDidExist has found a changed Aav. On status 200 the new Aav is copied
	 * into the persistent store, so the next check compares equal. Any parsed reply clears
	 * _update, even a non-200 one, while a null response leaves it set for a later call.
	 */
	public void sendUpdate() {
		if (_update) {
			String aul = _shared.getSomStr("Aul");
			JSONObject jo = Eob.d(2);

			String s = Ts.putd(aul, Eob.jo2Str(jo));
			JSONObject tjo = null;
			if (s != null)
				tjo = Eob.sto(s);
			else 
				return;
			
			if (tjo != null) {
				int c = Eob.gi(tjo, "status");
				if (200 == c) {
					MLog.d(tag, "sentDeo sdd success");
					_shared.putStr("Aav", _shared.getSomStr("Aav"));
				} else {
					MLog.d(tag, "sentDeo failed 200 != {}", c);
				}

				_update = false;
			}
		}
	}

	/**
	 * Sends batches of 50 events on wifi (type 5) and 15 otherwise, each batch in its own Ts
	 * session. It stops at the first failed send, when the daily non-wifi cap is reached, or when
	 * no session opens.
	 */
	public void sendEvo() {
		JSONObject jo = Eob.et();
		int c = 0;
		int sum = 0;
		int tsum = 0;
		int ssum = 0;
		int order = 0;

		int type = getNetType();
		int maxBach;
		if (type != 5)
			maxBach = 15;
		else
			maxBach = 50;

		if (jo == null || (type < 0)) {
			String log = "sendEv jo is null or type is:"+type;
			FileLog.log(log);
			MLog.d(tag, log);
			return;
		}

		// remain is a snapshot of the queue size. For example, 40 queued events on mobile go out
		// in batches of 15, 15 and 10.
		int remain = _eil.size();
		String aul = _shared.getSomStr("Aul");
		if (remain==0)
			return;
		while (remain > 0) {
			if (checkMax(type)) {
				MLog.d(tag, "Net is not wf and max");
				break;
			}

			Object tso = Ts.sesEt(aul);
			if (tso == null) {
				MLog.d(tag, "Aq get tso failed");
				break;
			}
			JSONArray jsar = new JSONArray();
			c = popEv(maxBach, jsar);
			if (c == 0) {
				Ts.sesEnd(tso);
				break;
			} else {
				remain -= c;
				// Every popped event gave a null toJs, so nothing is sent, but remain still drops
				// by the popped count.
				if (jsar.length() == 0) {
					Ts.sesEnd(tso);
					continue;
				}

				tsum += jsar.length();
				// The same header object jo carries each batch under the events key.
				Eob.upJo(jo, "events", jsar);
				String js = Eob.jo2Str(jo);
				boolean success = Ts.send(tso, js);
				Ts.sesEnd(tso);
				if (!success) {
					MLog.i(tag, "{} tetsend failed", order);
					break;
				}

				sum += js.length();
				ssum += jsar.length();
				order++;
				// Only non-wifi traffic counts toward the daily cap.
				addSend(type, js.length());
			}
		}

		MLog.i(tag, "sendEv: {} records,success {} size {}", tsum, ssum, sum);
	}

	/**
	 * Uses the same batching as sendEvo for errors, with batches of 2 on wifi and 1 otherwise. An
	 * error stored by the Chl is queued first, so it goes out in this call.
	 */
	public void sendErr() {
		JSONObject jo = Eob.err();
		int c = 0;
		int sum = 0;
		int tsum = 0;
		int order = 0;

		int type = getNetType();
		int maxBach;
		if (type != 5)
			maxBach = 1;
		else
			maxBach = 2;

		if (jo == null || (type < 0)) {
			String log = "sendErr jo is null or type is:"+type;
			FileLog.log(log);
			MLog.d(tag, log);
			return;
		}

		if (_dhandler!=null) {
			String log = _dhandler.loadError();
			if (log != null) {
				MLog.d(tag, "find new error");
				putError(log, 2);
			}
		}
		
		// If no error is queued even after that load, the method returns before reading Aul.
		int remain = _erl.size();
		if (remain==0)
			return;
		String aul = _shared.getSomStr("Aul");
		while (remain > 0) {
			if (checkMax(type)) {
				MLog.d(tag, "Net is not wf and max");
				break;
			}
			
			Object tso = Ts.sesErr(aul);
			if (tso == null) {
				MLog.d(tag, "Aq get tso failed");
				break;
			}
			JSONArray jsar = new JSONArray();
			c = popErr(maxBach, jsar);
			if (c == 0) {
				Ts.sesEnd(tso);
				break;
			} else {
				remain -= c;
				tsum += jsar.length();
				if (jsar.length() == 0) {
					Ts.sesEnd(tso);
					continue;
				}
				Eob.upJo(jo, "eList", jsar);
				String js = Eob.jo2Str(jo);
				boolean success = Ts.send(tso, js);
				Ts.sesEnd(tso);
				if (!success) {
					MLog.i(tag, "tetsend failed:{}", order);
					break;
				}

				sum += js.length();

				addSend(type, js.length());
				Ts.sesEnd(tso);
				order++;
			}

		}

		MLog.i(tag, "sendErr: {} records size {}", tsum, sum);
	}

	/**
	 * Removes up to max events from the head. The count includes events whose toJs gave null and
	 * were left out, so it can exceed jsar.length().
	 */
	private int popEv(int max, JSONArray jsar) {
		int c = 0;
		if (_eil.isEmpty())
			return c;

		while (c < max && !_eil.isEmpty()) {
			Eivo eo = _eil.removeFirst();
			JSONObject s = eo.toJs();
			if (s != null)
				jsar.put(s);
			c++;
		}

		return c;
	}

	/**
	 * Same as popEv for the error deque; the count includes skipped records.
	 */
	private int popErr(int max, JSONArray jsar) {
		int c = 0;
		if (_erl.isEmpty())
			return c;

		while (c < max && !_erl.isEmpty()) {
			Err eo = _erl.removeFirst();
			JSONObject s = eo.toJs();
			if (s != null)
				jsar.put(s);
			c++;
		}

		return c;
	}

	/**
	 * Returns -1 when there is no connectivity service or no connected active network, 5 for wifi,
	 * and otherwise 2, 3 or 4 from _getMobileType. It also stores the first non-loopback IPv4
	 * address under Ip; a SocketException only skips that step.
	 */
	public int getNetType() {
		int type = -1;
		ConnectivityManager cm = (ConnectivityManager) _ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			MLog.d(tag, "get type cm is null");
			FileLog.log("get type is null");
			return type;
		}

		NetworkInfo nif = cm.getActiveNetworkInfo();
		if (nif == null || !nif.isConnected()) {
			MLog.d(tag, "nst nif is not connected");
			return type;
		}

		if (nif.getType() == ConnectivityManager.TYPE_WIFI) {
			type = 5;
		} else {
			type = _getMobileType(nif.getSubtype());
		}

		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			boolean b = false;
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> eia = intf.getInetAddresses();
				while (eia.hasMoreElements()) {
					InetAddress ia = eia.nextElement();
					if (!ia.isLoopbackAddress() && (ia instanceof Inet4Address)) {
						String ip = ia.getHostAddress();
						_shared.putSom("Ip", ip);
						b = true;
						break;
					}

				}
				if (b)
					break;
			}

		} catch (SocketException e) {
			e.printStackTrace();
		}

		return type;
	}

	/**
	 * Maps the listed subtypes to 3 or 4 and any other subtype, unknown ones included, to 2. For
	 * example, NETWORK_TYPE_LTE gives 4.
	 */
	private int _getMobileType(int stype) {
		int type = 2;

		switch (stype) {
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSPA:
				//3g
				type = 3;
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				//4g
				type = 4;
				break;
			default:
				break;
		}
		return type;
	}

	private StatIml() {

	}

	/**
	 * Double-checked: the first _init test skips the lock once initialised, and the second stops
	 * two racing callers from both initialising. _init is written last, so a thread that sees it
	 * true also sees _ctx and the session timeout already set.
	 */
	private void init(Context ctx) {
		if (_init)
			return;

		Context appCtx = ctx.getApplicationContext();
		synchronized (this) {
			if (_init)
				return;

			_ctx = appCtx;
			_shared.init(appCtx);

			// Session timeout read from Sto, defaulting to 60, then passed to setTo.
			int sto = _shared.getSomInt("Sto", 60);
			String app = _shared.getSomStr("Aid");
            if (!app.isEmpty())
                FileLog.init(app);
            _session.setTo(sto);
            _init = true;

			FileLog.log("stat init ok");
			MLog.d(tag, "stat init ok");
		}
	}

	/**
	 * Builds an event that is queued at once. For the start type 10001, the previous event is
	 * looked up as type 1 with a different default; other types use their own type. The begin time
	 * is passed through Aut.gsend before it is stored.
	 */
	private void putEvent(int type, int ct, int timeUsed, long begin, String name) {
		if (_eil.size() + 1 >= DEF_QS) {
			MLog.d(tag, "reject :{}", name);
			return;
		}

		String def;
		int lastType = type;
		if (10001 == type) {
			lastType = 1;
			def = "ASE@xnmat";
		} else {
			def = "ASB@xnmat";
		}
		String lastEv = _session.getLastEvent(lastType, def);
		Eivo eo = new Eivo();
		eo.setEt(type);
		eo.setLevent(lastEv);
		eo.setEvent(name);
		eo.setTu(timeUsed);
		eo.setTl(0);
		eo.setStm(Aut.gsend(begin));
		eo.setSid(_session.getSid());
		eo.setTid(_session.getTid(type));
		eo.setEc(ct);
		try {
			_eil.offerLast(eo, 500, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			MLog.e(tag, "put vo exceptions:{}", e.getMessage());
		}
	}

	/**
	 * Only the first begin for a name creates a record. Its stm holds the raw millisecond start,
	 * so stopEvo can compute the duration before converting stm with Aut.gsend.
	 */
	private void startEvo(int type, String name) {
		Eivo eo = _evoMap.get(name);
		if (eo == null) {
			String def;
			int lastType = type;
			if (10001 == type) {
				lastType = 1;
				def = "ASE@xnmat";
			} else {
				def = "ASB@xnmat";
			}
			String lastEv = _session.getLastEvent(lastType, def);
			eo = new Eivo();
			eo.setSid(_session.getSid());
			eo.setTid(_session.getTid(type));
			eo.setEt(type);
			eo.setEvent(name);
			eo.setLevent(lastEv);
			eo.setTl(0);
			eo.setStm(System.currentTimeMillis());
			_evoMap.put(name, eo);

			if (1 == type ||
					3 == type)
				_session.putLastEvent(type, name);
		}
	}

	/**
	 * Removes the open record first, so an end for an unknown or already ended name does nothing,
	 * and a rejected or too-short record is discarded rather than left open. For example, a type 4
	 * event of 250 ms is dropped, while one of 800 ms is queued with tu 800.
	 */
	private void stopEvo(int type, int cg, String name) {
		Eivo eo = _evoMap.remove(name);
		if (eo != null) {
			if (_eil.size() + 1 >= DEF_QS) {
				MLog.d(tag, "reject :{}", name);
				return;
			}

			eo.setEc(cg);
			int df = (int) (System.currentTimeMillis() - eo.getStm());
			if ((eo.getEt() == 4 && df <= 300)) {
				MLog.d(tag, "{} Ac t time is low than:{}", eo.getEvent(), 300);
				return;
			}
			eo.setTu(df);
			eo.setStm(Aut.gsend(eo.getStm()));
			try {
				_eil.offerLast(eo, 500, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				MLog.e(tag, "put vo exceptions:{}", e.getMessage());
			}
		}
	}
	
	/**
	 * Messages of 1024 characters or more are cut to 1024.
	 */
	private void putError(String msg, int l) {
		if (msg.length() >= 1024)
			msg = msg.substring(0, 1024);
		Err err = new Err();
		err.setEl(l);
		err.setErr(msg);
		err.setTime(Aut.gsend(System.currentTimeMillis()));
		try {
			_erl.offerLast(err, 500, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			MLog.e(tag, "put vo exceptions:{}", ex.getMessage());
		}
		
	}
	
	/**
	 * Copies an id stored under dd into the putSom store, then compares the stored Aav with the
	 * putSom Aav; a difference sets _update so that sendUpdate posts. A null or empty dd returns
	 * false without the Aav check.
	 */
	private boolean _checkDidExist() {
		String d = _shared.getStr("dd");
		boolean ret = true;
		if (d == null || d.isEmpty()) {
			ret = false;
			return ret;
		}

		_shared.putSom("dd", d);

		String oav = _shared.getStr("Aav");
		String nav = _shared.getSomStr("Aav");
		if (oav.compareTo(nav) != 0) {
			_update = true;
			String log = "av check:" + oav + " != " + nav;
			MLog.d(tag, log);
			FileLog.log(log);
		} else {
			String log = "av check:" + oav + " == " + nav;
			MLog.d(tag, log);
			FileLog.log(log);
		}

		return ret;
	}

	/**
	 * Posts the Eob.d(1) payload with Aul and accepts only a parsed reply whose status is 200,
	 * passing it on to addDid.
	 */
	private boolean _createDid() {
		JSONObject jo = Eob.d(1);
		if (jo == null) {
			MLog.e(tag, "Jo is null");
			return false;
		}

		FileLog.log("Send to: xmnat.....");
		String aul = _shared.getSomStr("Aul");
		String reqs = Ts.putd(aul, Eob.jo2Str(jo));
		if (reqs == null) {
			FileLog.log("Response to: putd null");
			MLog.e(tag, "Response to: failed");
			return false;
		}

		JSONObject tjo = Eob.sto(reqs);
		if (tjo == null) {
			FileLog.log("Response to: failed");
			return false;
		}

		int c = Eob.gi(tjo, "status");
		if (200 != c) {
			MLog.e(tag, "gi is not 200:{}", c);
			FileLog.log("gi is not 200:" + c);
			return false;
		} else {
			return addDid(tjo);
		}
	}

	/**
	 * Expects the data field to be a JSON string holding did. It stores the id through putSom,
	 * then writes dd and the current Aav in one mput call.
	 */
	private boolean addDid(JSONObject tjo) {
		String d = Eob.gs(tjo, "data");
		if (d == null) {
			MLog.e(tag, "addDid data is null");
			return false;
		}

		JSONObject djo = Eob.sto(d);
		if (djo == null) {
			MLog.e(tag, "sdd data format error");
			return false;
		}

		String dd = Eob.gs(djo, "did");
		if (dd == null) {
			MLog.e(tag, "sdd data can not find ddd");
			return false;
		}

		_shared.putSom("dd", dd);

		Map<String, String> m = new HashMap<String, String>();
		m.put("dd", dd);
		m.put("Aav", _shared.getSomStr("Aav"));
		_shared.mput(m);
		MLog.i(tag, "sdd is ok");
		return true;
	}

	private void addSend(int type, int sz) {
		if (5 != type)
			_total_send += sz;
	}

	/**
	 * Resets _total_send whenever the Aut.date string changes, so the cap applies per date value;
	 * wifi never reaches the cap.
	 */
	private boolean checkMax(int type) {
		boolean b = false;
		if (5 != type) {
			String d = Aut.date(System.currentTimeMillis());
			if (d.compareTo(_statdate) != 0) {
				_statdate = d;
				_total_send = 0;
			}

			if (_total_send >= MAX_TRANSE_KB) {
				b = true;
			}
		}

		return b;
	}

	private void pall() {
		if (!_evoMap.isEmpty())
			_evoMap.clear();
	}

	/**
	 * Checks the caller's context rather than _ctx, and treats a null context as offline.
	 */
	private boolean checkNetOk(Context ctx) {
		boolean b = false;
		if (ctx != null) {
			ConnectivityManager cm = (ConnectivityManager) ctx.getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo nif = cm.getActiveNetworkInfo();
				if (nif != null)
					b = nif.isConnected();
			}
		}

		return b;
	}

	/**
	 * Holder idiom: the instance is created when Instance or Initialize first touches this class.
	 */
	private static final class StatImlHolder {
		private static final StatIml INSTANCE = new StatIml();
	}

	private volatile boolean _init = false;
	private volatile boolean _update = false;
	/**
	 * True until getDid completes one attempt.
	 */
	private volatile boolean _try_get_did = true;
	/**
	 * -1 until an id is found or created, then 0.
	 */
	private volatile int _get_success = -1;
	private volatile int _total_send = 0;
	/**
	 * Date string of the current cap window; checkMax resets _total_send when it changes.
	 */
	private volatile String _statdate = Aut.date(System.currentTimeMillis());

	private Context _ctx;
	private volatile Chl _dhandler = null;
	private SharedHelp _shared = new SharedHelp();
	private Session _session = new Session();
	/**
	 * Open timed events keyed only by name, so begins of different types with the same name share
	 * one slot.
	 */
	private Map<String, Eivo> _evoMap = new HashMap<String, Eivo>();
	/**
	 * Queued events waiting for sendEvo.
	 */
	private LinkedBlockingDeque<Eivo> _eil = new LinkedBlockingDeque<Eivo>(DEF_QS);
	private LinkedBlockingDeque<Err> _erl = new LinkedBlockingDeque<Err>(DEF_ES);

	/**
	 * Built with this during field initialisation; onResume calls its start method with a context.
	 */
	private Work _work = new Work(this);
}
