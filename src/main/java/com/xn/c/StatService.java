/*
 * Forwards analytics calls to the StatIml instance through static methods that each wrap the call
 * in a catch of Throwable, so no failure from StatIml reaches the host app. A caught failure is
 * only passed to MLog.e with its message. startStatService is the only entry that calls
 * StatIml.Initialize, while every other method goes through StatIml.Instance(). Most methods first
 * drop the call without logging when ctx is null, but startStatService, both onLogin overloads and
 * onLogout skip that check.
 */
package com.xn.c;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.xn.io.MLog;

public class StatService {
    /**
     * Shared tag for every error this facade logs; each message also names the failing method, so
     * the tag and text together identify the call.
     */
    private static final String LOG_TAG = "SS-LOG";

    /**
     * Has no null check on ctx, unlike most methods here, so a null ctx goes straight to
     * StatIml.Initialize and anything it throws is logged and swallowed.
     */
    public static void startStatService(Context ctx) {
        try {
            StatIml.Initialize(ctx);
        } catch (Throwable e) {
            MLog.e(LOG_TAG, "startStatService:{}", e.getMessage());
        }
    }

    public static void onResume(Context ctx) {
        // A null ctx returns without any call or log entry, so a missed event leaves no trace; the
        // same guard repeats in each ctx-taking method below.
        if (null != ctx) {
            try {
                StatIml.Instance().onResume(ctx);
            } catch (Throwable e) {
                MLog.e(LOG_TAG, "onResume:{}", e.getMessage());
            }
        }
    }

    public static void setAutoCatch(Context ctx) {
        if (null != ctx) {
            try {
                StatIml.Instance().setAutoCatch(ctx);
            } catch (Throwable e) {
                MLog.e(LOG_TAG, "setAutoCatch:{}", e.getMessage());
            }
        }
    }

    public static void onPause(Context ctx) {
        if (null != ctx) {
            try {
                StatIml.Instance().onPause(ctx);
            } catch (Throwable e) {
                MLog.e(LOG_TAG, "onPause:{}", e.getMessage());
            }
        }
    }

    public static void trackClick(Context ctx, String id) {
        if (null != ctx) {
            try {
                StatIml.Instance().trackClick(ctx, id);
            } catch (Throwable e) {
                MLog.e(LOG_TAG, "trackClick:{}", e.getMessage());
            }
        }
    }

    /**
     * ms is a boxed Integer passed through unchanged, so a null duration reaches StatIml as is.
     */
    public static void trackApiUsed(Context ctx, String apis, Integer ms) {
        if (null != ctx) {
            try {
                StatIml.Instance().trackApiUsed(ctx, apis, ms);
            } catch (Throwable e) {
                MLog.e(LOG_TAG, "trackApiUsed:{}", e.getMessage());
            }
        }
    }

    public static void trackApiBegin(Context ctx, String apis) {
        if (null != ctx) {
            try {
                StatIml.Instance().trackApiBegin(ctx, apis);
            } catch (Throwable e) {
                MLog.e(LOG_TAG, "trackApiBegin:{}", e.getMessage());
            }
        }
    }

    public static void trackApiEnd(Context ctx, String apis) {
        if (null != ctx) {
            try {
                StatIml.Instance().trackApiEnd(ctx, apis);
            } catch (Throwable e) {
                MLog.e(LOG_TAG, "trackApiEnd:{}", e.getMessage());
            }
        }
    }

    public static void trackPageBegin(Context ctx, String page) {
        if (null != ctx) {
            try {
                StatIml.Instance().trackPageBegin(ctx, page);
            } catch (Throwable e) {
                MLog.e(LOG_TAG, "trackPageBegin:{}", e.getMessage());
            }
        }
    }

    public static void trackPageEnd(Context ctx, String page) {
        if (null != ctx) {
            try {
                StatIml.Instance().trackPageEnd(ctx, page);
            } catch (Throwable e) {
                MLog.e(LOG_TAG, "trackPageEnd:{}", e.getMessage());
            }
        }
    }

    /**
     * Overload with a duration; the two-argument form below calls StatIml's own two-argument
     * trackEvent rather than passing a default millis.
     */
    public static void trackEvent(Context ctx, String event, Integer millis) {
        if (null != ctx) {
            try {
                StatIml.Instance().trackEvent(ctx, event, millis);
            } catch (Throwable e) {
                MLog.e(LOG_TAG, "trackEvent:{}", e.getMessage());
            }
        }
    }

    public static void trackEvent(Context ctx, String event) {
        if (null != ctx) {
            try {
                StatIml.Instance().trackEvent(ctx, event);
            } catch (Throwable e) {
                MLog.e(LOG_TAG, "trackEvent:{}", e.getMessage());
            }
        }
    }

    public static void trackEventBegin(Context ctx, String event) {
        if (null != ctx) {
            try {
                StatIml.Instance().trackEventBegin(ctx, event);
            } catch (Throwable e) {
                MLog.e(LOG_TAG, "trackEventBegin:{}", e.getMessage());
            }
        }
    }

    public static void trackEventEnd(Context ctx, String event) {
        if (null != ctx) {
            try {
                StatIml.Instance().trackEventEnd(ctx, event);
            } catch (Throwable e) {
                MLog.e(LOG_TAG, "trackEventEnd:{}", e.getMessage());
            }
        }
    }

    /**
     * Passes uid and aid through unchanged, including nulls.
     */
    public static void onLogin(String uid, String aid) {
        try {
            StatIml.Instance().onLogin(uid, aid);
        } catch (Throwable e) {
            MLog.e(LOG_TAG, "onLogin:{}", e.getMessage());
        }
    }

    /**
     * Delegates to the two-argument StatIml.onLogin with a null aid.
     */
    public static void onLogin(String uid) {
        try {
            StatIml.Instance().onLogin(uid, null);
        } catch (Throwable e) {
            MLog.e(LOG_TAG, "onLogin:{}", e.getMessage());
        }
    }

    public static void onLogout() {
        try {
            StatIml.Instance().onLogout();
        } catch (Throwable e) {
            MLog.e(LOG_TAG, "onLogout:{}", e.getMessage());
        }
    }

    public static void reportError(Context ctx, String error) {
        if (null != ctx) {
            try {
                StatIml.Instance().reportError(ctx, error);
            } catch (Throwable e) {
                MLog.e(LOG_TAG, "reportError:{}", e.getMessage());
            }
        }
    }

    /**
     * The catch variable is err because e already names the reported Throwable; if StatIml throws
     * while reporting, only that second failure's message is logged.
     */
    public static void reportException(Context ctx, Throwable e) {
        if (null != ctx) {
            try {
                StatIml.Instance().reportException(ctx, e);
            } catch (Throwable err) {
                MLog.e(LOG_TAG, "reportException:{}", err.getMessage());
            }
        }
    }

    /**
     * Returns whatever StatIml builds for the WebView, or null when ctx is null or the call
     * throws, so callers must handle a null result before using it.
     */
    public static Object GetJSInterface(Context ctx, WebView view, WebChromeClient clinet) {
        if (null != ctx) {
            try {
                return StatIml.Instance().GetJSInterface(ctx, view, clinet);
            } catch (Throwable e) {
                MLog.e(LOG_TAG, "GetJSInterface:{}", e.getMessage());
            }
        }
        return null;
    }
}
