// Stand-in for the Getui push SDK's PushManager: no push service, every call does nothing.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) { }

	public boolean isPushTurnedOn(Context context) {
		return false;
	}

	public void turnOnPush(Context context) { }
}
