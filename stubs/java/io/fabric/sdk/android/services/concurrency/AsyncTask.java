package io.fabric.sdk.android.services.concurrency;

/**
 * Stand-in for Fabric's AsyncTask (not served); the app only calls its static init(), which
 * prepares nothing here.
 */
public class AsyncTask {
	public static void init() {
	}
}
