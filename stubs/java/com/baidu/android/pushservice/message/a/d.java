package com.baidu.android.pushservice.message.a;

import android.content.Context;

/**
 * Stand-in for the Baidu push SDK's internal handler of multi private notification messages (created by the
 * tree's j.java); handles nothing, as no push message arrives here.
 */
public class d extends b {
	public d(Context context) {
		super(context);
	}
}
