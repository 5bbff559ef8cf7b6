package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics crash reporting kit (not served): nothing is reported.
 */
public class Crashlytics {
	/**
	 * Ignored here, whereas Crashlytics attaches the identifier to crash reports.
	 */
	public static void setUserIdentifier(String identifier) {
	}
}
