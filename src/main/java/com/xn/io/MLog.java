/*
 * Wraps android.util.Log with its own "{}" placeholder formatting. Each of the four levels runs
 * the same constant string comparison before formatting, so no message is built or written unless
 * that gate passes.
 */
package com.xn.io;

import android.util.Log;

public class MLog {

    // Output is only written in a "debug" build; this build is "prd".
    public static void d(String tag, String format, Object... arguments) {
        if ("prd".compareTo("debug") == 0){
            String msg = log(format, arguments);
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String format, Object... arguments) {
        if ("prd".compareTo("debug") == 0){
            String msg = log(format, arguments);
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String format, Object... arguments) {
        if ("prd".compareTo("debug") == 0){
            String msg = log(format, arguments);
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String format, Object... arguments) {
        if ("prd".compareTo("debug") == 0){
            String msg = log(format, arguments);
            Log.e(tag, msg);
        }
    }

    // Replaces each "{}" placeholder in order with the next argument.
    private static String log(String format, Object... arguments) {
        // Example: format "a {} b" with argument 1 copies "a ", matches "{}" at index 2, appends
        // 1, and the tail loop copies " b", giving "a 1 b"; spaces inside the braces, as in "{ }",
        // still match. Arguments beyond the last placeholder are dropped because the outer loop
        // stops once i reaches the end, and placeholders without an argument are copied literally
        // by the tail loop.
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (final Object item : arguments) {
            if (i >= format.length())
                break;
            for (; i < format.length(); ++i) {
                if (format.charAt(i) == '{' || format.charAt(i) == '}') {
                    if (format.charAt(i) == '{') {
                        int j = i + 1;
                        while (j < format.length() && format.charAt(j) == ' ') {
                            ++j;
                        }
                        if (j < format.length() && format.charAt(j) == '}') {
                            i = j + 1;
                            sb.append(item);
                            break;
                        } else {
                            // A '{' not closed by '}' is kept only if some character follows it
                            // after any spaces; i is not advanced here, so the skipped spaces are
                            // copied by the next passes of the loop.
                            if (j < format.length())
                                sb.append(format.charAt(i));
                        }
                    } else {
                        sb.append(format.charAt(i));
                    }
                } else {
                    sb.append(format.charAt(i));
                }
            }
        }
        for (; i < format.length(); ++i)
            sb.append(format.charAt(i));
        return sb.toString();
    }
}
