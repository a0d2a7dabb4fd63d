/*
 * Filters repeated taps with one click time shared by every caller in the process.
 */
package com.base.util;

import android.os.SystemClock;

/**
 * 界面工具
 */
public class UIHelper {

    private static long lastClickTime;

    /** 距上次有效点击不到 800 毫秒的点击算作连击，忽略 */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // Zero means no click yet; elapsedRealtime keeps counting through sleep and ignores
        // wall-clock changes.
        if (lastClickTime != 0 && now - lastClickTime < 800) {
            return true;
        }
        // Only accepted clicks update the time, so steady tapping every 500 ms is accepted about
        // every 1000 ms.
        lastClickTime = now;
        return false;
    }
}
