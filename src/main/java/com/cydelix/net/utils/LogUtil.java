/*
 * Wraps android.util.Log for four levels. Each method pulls a trailing Throwable out of the
 * arguments with throwable, builds the text with format, and passes both to Log; a null Throwable
 * logs the text alone.
 */
package com.cydelix.net.utils;

import android.util.Log;

/**
 * The module's log front: a message with arguments is formatted with String.format, unless the last
 * argument is a Throwable, which is logged with its stack trace instead.
 */
public class LogUtil {

    public static void d(String tag, String msg, Object... args) {
        Throwable tr = throwable(args);
        Log.d(tag, format(msg, args), tr);
    }

    public static void i(String tag, String msg, Object... args) {
        Throwable tr = throwable(args);
        Log.i(tag, format(msg, args), tr);
    }

    public static void w(String tag, String msg, Object... args) {
        Throwable tr = throwable(args);
        Log.w(tag, format(msg, args), tr);
    }

    public static void e(String tag, String msg, Object... args) {
        Throwable tr = throwable(args);
        Log.e(tag, format(msg, args), tr);
    }

    /**
     * Looks only at the last argument; a Throwable in any other position is treated as an ordinary
     * format argument.
     */
    private static Throwable throwable(Object[] args) {
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }

    /**
     * Never throws: a null message becomes the text "null", and a pattern that does not fit its
     * arguments falls back to the raw message. When a Throwable is last, the other arguments are
     * not substituted either, e.g. e(tag, "id %s", id, ex) logs "id %s" with ex's trace.
     */
    private static String format(String msg, Object[] args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0 || throwable(args) != null) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (RuntimeException e) {
            return msg;
        }
    }
}
