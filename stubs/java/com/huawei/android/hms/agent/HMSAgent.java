package com.huawei.android.hms.agent;

import android.app.Application;

/**
 * Stand-in for the HMS agent (Huawei push, not served): nothing connects to Huawei services.
 */
public class HMSAgent {
	public static boolean init(Application app) {
		return false;
	}
}
