package org.webrtc;

import android.util.Log;

/**
 * Stand-in for WebRTC's logging (see EglBase): to logcat.
 */
public class Logging {
	public static void e(String tag, String message, Throwable e) {
		Log.e(tag, message, e);
	}
}
