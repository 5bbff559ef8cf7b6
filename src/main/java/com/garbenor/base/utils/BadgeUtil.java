/*
 * Clamps the count at zero and stores it on the notification when one is given. It then broadcasts
 * the count together with the package and class names of the launcher activity, read from the
 * app's launch intent.
 */
package com.garbenor.base.utils;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The unread count on the app's launcher icon: carried by the notification about to be shown
 * (when there is one) and sent to the launchers that take the badge broadcast.
 */
public class BadgeUtil {

	@SuppressWarnings("deprecation")
	public static void setBadgeCount(Notification notification, Context context, int count) {
		int number = Math.max(count, 0);
		if (notification != null) {
			notification.number = number;
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ComponentName launcher = launch == null ? null : launch.getComponent();
		// With no launch activity there is no icon to badge, so only the notification is changed.
		if (launcher == null) {
			return;
		}
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", number);
		intent.putExtra("badge_count_package_name", launcher.getPackageName());
		intent.putExtra("badge_count_class_name", launcher.getClassName());
		context.sendBroadcast(intent);
	}
}
