// Stand-in for the Umeng analytics SDK (MobclickAgent): every call does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public enum EScenarioType { E_UM_NORMAL }

	public static void setDebugMode(boolean debug) { }

	public static void openActivityDurationTrack(boolean open) { }

	public static void setScenarioType(Context context, EScenarioType type) { }

	public static void onEvent(Context context, String eventId) { }

	public static void onPageStart(String page) { }

	public static void onPageEnd(String page) { }

	/**
	 * Umeng times sessions from onResume to onPause; this one doesn't.
	 */
	public static void onResume(Context context) { }

	public static void onPause(Context context) { }
}
