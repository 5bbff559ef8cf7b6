package com.baidu.android.pushservice.i;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Baidu push SDK's internal log helper (the tree's message/a/j.java logs through
 * it): writes to logcat.
 */
public class l {
	public static void b(String msg, Context context) {
		Log.d("BaiduPush", msg);
	}
}
