package com.baidu.android.pushservice;

/**
 * Stand-in for the Baidu push SDK's constants (not served): the ways an app names itself to
 * PushManager.startWork.
 */
public class PushConstants {
	public static final int LOGIN_TYPE_API_KEY = 0;
}
