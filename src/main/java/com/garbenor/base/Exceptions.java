/*
 * Prints stack traces only after init(true). Until init is called, DEBUG is false and traces are
 * dropped.
 */
package com.garbenor.base;

public final class Exceptions {
    private static boolean DEBUG;

    private Exceptions() {
    }

    public static void init(boolean debug) {
        DEBUG = debug;
    }

    public static void printStackTrace(Throwable tr) {
        if (DEBUG) {
            tr.printStackTrace();
        }
    }
}
