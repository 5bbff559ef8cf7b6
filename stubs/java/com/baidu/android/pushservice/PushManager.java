package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Baidu push SDK's entry point (not served). startWork binds the app as the SDK
 * does: the push channel of this install (made from the app's package and key) comes back to the
 * app's receiver in a RECEIVE broadcast, which PushMessageReceiver turns into onBind. No push
 * service runs, so there is nothing to stop.
 */
public class PushManager {
	/**
	 * The SDK gets its channel and user ids from its server; this stub instead broadcasts a hash
	 * of the package name and key at once.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		String channelId = String.valueOf(Math.abs((context.getPackageName() + "/" + apiKey).hashCode()));
		Intent bound = new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName());
		bound.putExtra("method", PushMessageReceiver.METHOD_BIND);
		bound.putExtra("error_msg", 0);
		bound.putExtra("appid", apiKey);
		bound.putExtra("user_id", channelId);
		bound.putExtra("channel_id", channelId);
		bound.putExtra("request_id", String.valueOf(System.currentTimeMillis()));
		context.sendBroadcast(bound);
	}

	public static void stopWork(Context context) {
	}
}
