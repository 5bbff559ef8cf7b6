package com.appsee;

import java.util.Map;

/**
 * Stand-in for the Appsee analytics SDK (not served): sessions, screens and events are recorded
 * nowhere.
 */
public class Appsee {
	/**
	 * This stub records nothing, unlike the Appsee SDK, which starts recording the session here.
	 */
	public static void start(String apiKey) {
	}

	public static void startScreen(String screenName) {
	}

	public static void addEvent(String eventName, Map<String, ? extends Object> properties) {
	}
}
