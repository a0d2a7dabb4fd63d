/*
 * Gates android.util.Log calls on a global debug switch and a minimum priority.
 */
package com.base.util;

import android.util.Log;

/**
 * 日志：debug 打开且级别不低于 level（android.util.Log 的级别，4 = INFO）时才输出
 */
public class NLog {

    private static boolean debug;

    /**
     * Starts at VERBOSE, but debug starts false, so nothing is logged until setDebug enables it.
     */
    private static int level = Log.VERBOSE;

    public static void setDebug(boolean isDebug, int minLevel) {
        debug = isDebug;
        level = minLevel;
    }

    private static boolean on(int priority) {
        // With level 4 (INFO), d at DEBUG (3) is suppressed while i, w and e still log.
        return debug && priority >= level;
    }

    public static void d(String tag, String msg) {
        if (on(Log.DEBUG)) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (on(Log.INFO)) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (on(Log.WARN)) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (on(Log.ERROR)) Log.e(tag, msg);
    }

    public static void e(String tag, Throwable t) {
        if (on(Log.ERROR)) Log.e(tag, "", t);
    }
}
