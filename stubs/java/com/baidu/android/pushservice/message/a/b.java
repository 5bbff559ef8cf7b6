package com.baidu.android.pushservice.message.a;

import android.content.Context;

/**
 * Stand-in for the Baidu push SDK's internal message handler base class, the type the tree's
 * j.java hands out. No push message arrives here, so the handlers keep and handle nothing.
 */
public abstract class b {
	public b(Context context) {
	}
}
