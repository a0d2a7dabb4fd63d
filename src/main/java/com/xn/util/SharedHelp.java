/*
 * Combines a SharedPreferences file named "xn-sss" for persisted strings with an in-memory map
 * filled once during init. The map holds manifest metadata, the app version, OS and model, the
 * screen size, the base URL and a rewritten device identifier, all stored under Mcf keys. init
 * must run first: until then prefs is null and the getInt, getStr, putStr and mput calls fail. The
 * map is a plain HashMap with no locking.
 */
package com.xn.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.xn.io.MLog;

import java.util.HashMap;
import java.util.Map;

public class SharedHelp {
	
	private final String tag = "shared";
	private SharedPreferences prefs = null;
	
	public void init(Context ctx) {
		prefs = ctx.getSharedPreferences("xn-sss", Context.MODE_PRIVATE);
		initSom(ctx);
	}
	
	/**
	 * Returns -1 when the key is absent, so a stored -1 cannot be told apart from a missing key.
	 */
	public int getInt(String key) {
		int val =  prefs.getInt(key, -1);
		return val;
	}
	
	/**
	 * Both a missing key and an empty string come back as null.
	 */
	public String getStr(String key) {
		String val = prefs.getString(key, "");
		if (val != null && !val.isEmpty()) {
			return val; 
		}
			
		return null;
	}
	
	/**
	 * commit writes synchronously; a failure is only logged.
	 */
	public void putStr(String key, String val) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, val);
		
		boolean putRet = editor.commit();
		if (!putRet) {
			MLog.i(tag, "commit failed.");
		}
	}
	
	/**
	 * All entries go in one commit, and its result is ignored.
	 */
	public void mput(Map<String, String> header) {
		SharedPreferences.Editor editor = prefs.edit();
		
		for(Map.Entry<String, String> entry : header.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		
		editor.commit();
	}
	
	/**
	 * Created with the object, so the Som accessors work even before init.
	 */
	private Map<String, Object> objectStore = new HashMap<String, Object>();
	
	public Object getSom(String key) {
		Object val =  objectStore.get(key);
		return val;
	}
	
	/**
	 * Returns "" for a missing or non-String value, never null.
	 */
	public String getSomStr(String key) {
		Object obj = objectStore.get(key);
		if (obj != null && (obj instanceof String)) {
			return (String)obj;
		} else {
			return "";
		}
	}
	
	/**
	 * Returns def for a missing or non-Integer value.
	 */
	public int getSomInt(String key, int def) {
		Object obj = objectStore.get(key);
		if (obj != null && (obj instanceof Integer)) {
			return (Integer)obj;
		} 
		
		return def;
	}
	
	public void putSom(String key, Object val) {
		objectStore.put(key, val);
	} 
	
	public void removeSom(String key) {
		objectStore.remove(key);
	}
	
	@SuppressLint("DefaultLocale")
	private void initSom(Context ctx) {
		String packName = ctx.getPackageName();
		PackageManager pm = ctx.getPackageManager();
		if (pm == null) {
			MLog.i(tag, "@init som: pm is null");
			return ;
		}
		
		try 
		{
			ApplicationInfo aif = pm.getApplicationInfo(packName, PackageManager.GET_META_DATA);
			
			if (aif == null) {
				MLog.e(tag, "{} can not get aif", packName);
				return ;
			}
			
			// An empty bundle makes the following lookups return null or the default instead of
			// failing.
			if (aif.metaData == null) {
				aif.metaData = new Bundle();
			}
			
			String val = aif.metaData.getString(Mcf.ak);
			if (val != null) {
				putSom(Mcf.ak, val);
			}
			
			val = aif.metaData.getString(Mcf.an);
			if (val != null) {
				putSom(Mcf.an, val);
			}
			
			val = aif.metaData.getString(Mcf.sdv);
			if (val != null) {
				putSom(Mcf.sdv, val);
			}
			
			val = aif.metaData.getString(Mcf.ic);
			if (val != null) {
				putSom(Mcf.ic, val);
			}
			
			
			// Gives the scheme, then the host, then ":port" when aup is non-empty, and always ends
			// with "/xnmat".
			String urlString = Mcf.aup;
			if (urlString != null && !urlString.isEmpty()) {
				urlString = String.format("%s%s:%s/xnmat", Mcf.hhd, Mcf.hul, urlString);
			} else {
				urlString = String.format("%s%s/xnmat", Mcf.hhd, Mcf.hul);
			}
			
			putSom(Mcf.aul, urlString);
			
			// Falls back to DEF_STO, which is 90, when the key is absent or not an int.
			int sto = aif.metaData.getInt(Mcf.sto, Mcf.DEF_STO);
			putSom(Mcf.sto, Integer.valueOf(sto));
			
			PackageInfo pif = ctx.getPackageManager().getPackageInfo(packName, 0);
			val = pif.versionName;
			if (val != null) {
				putSom(Mcf.apv, val);
			}
			
			val = String.format("Android-%s", android.os.Build.VERSION.RELEASE);
			putSom(Mcf.ov, val);
			
			putSom(Mcf.mc, android.os.Build.MODEL);
			putSom(Mcf.ust, 0);
			
			DisplayMetrics dm = ctx.getResources().getDisplayMetrics( );
			if (dm != null) {
				// Height comes first, for example "1920*1080" for a 1080-wide by 1920-tall
				// display.
				String px = String.format("%d*%d", dm.heightPixels, dm.widthPixels);
				MLog.d(tag, "px is :{}", px);
				putSom(Mcf.scs, px);
			}
			
			// Runs last, so a failure in any earlier step skips the identifier.
			readMac(ctx);		
			
		} 
		catch (Throwable e) 
		{
			MLog.e(tag, "@init som exceptions:{}", e.getMessage());
		}
	}
	
	/**
	 * Prefers the Wi-Fi MAC, rewritten with prefix 'i' and type NC_2, and returns early on
	 * success. Otherwise it uses the telephony device id with prefix 'w' and type 1. If neither is
	 * available, ei and et stay unset.
	 */
	private void readMac(Context ctx) {
		WifiManager wm = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
		if (wm != null) {
			WifiInfo wf = wm.getConnectionInfo();
			String mac = wf.getMacAddress();
			if (mac != null && !mac.isEmpty()) {
				String macEn = Aut.macConv('i', mac);
				putSom(Mcf.ei, macEn);
				putSom(Mcf.et, Mcf.NC_2);
				return ;
			} else {
				MLog.d(tag, "mac ei is null");
			}
		}
		
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			String imei = tm.getDeviceId();
			if (imei != null && !imei.isEmpty()) {
				String macEn = Aut.macConv('w', imei);
				putSom(Mcf.ei, macEn);
				putSom(Mcf.et, 1);
			}
		}
	}
	
	
}
