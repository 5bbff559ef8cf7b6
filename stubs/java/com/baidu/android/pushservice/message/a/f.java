package com.baidu.android.pushservice.message.a;

import android.content.Context;

/**
 * Stand-in for the Baidu push SDK's internal handler of private (single and multi) messages (created by the
 * tree's j.java); handles nothing, as no push message arrives here.
 */
public class f extends b {
	public f(Context context) {
		super(context);
	}
}
