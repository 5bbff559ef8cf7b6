package com.baidu.android.pushservice;

import android.content.Context;

/**
 * Stand-in for the Baidu push SDK's entry point (not served): no push service runs, so there is
 * nothing to stop.
 */
public class PushManager {
	public static void stopWork(Context context) {
	}
}
