package com.tang.gnettangsdk;

import android.util.Log;

/**
 * Stand-in for the conferencing engine's log: writes to logcat under the tag "GNetTang".
 */
public class GNetTangLogger {
	private static final String TAG = "GNetTang";

	public static void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
