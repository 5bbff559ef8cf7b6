/*
 * A started foreground service whose only job is to hold the notification that buildNotification
 * makes. It cannot be bound. It returns START_NOT_STICKY, so the system does not restart it after
 * killing it. buildNotification is static and package-visible, so it can be used without a running
 * service.
 */
package com.cydelix.tangmeeting.meeting;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.cydelix.tangmeeting.R;

/**
 * Keeps the app in the foreground while a meeting runs (Android 8 and later), with the notice
 * that leads back to the meeting screen. MeetingActivity stops it when the meeting is over.
 */
public class MeetingService extends Service {

    /**
     * The id that startForeground posts under; posting again with the same id replaces the notice
     * instead of adding a second one.
     */
    static final int NOTIFICATION_ID = 0x6d01;
    private static final String CHANNEL_ID = "gnet_meeting";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start request, and each one re-posts under the same id, so repeated starts
        // still leave a single notice.
        startForeground(NOTIFICATION_ID, buildNotification(this));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // true removes the notification along with the foreground state.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * "Meeting in progress"; a tap brings the meeting screen back.
     */
    static Notification buildNotification(Context context) {
        Intent intent = new Intent(context, MeetingActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing MeetingActivity to the front and
        // closes the activities above it, instead of starting a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        // Notification channels exist from Android 8 on. Creating the channel again with the same
        // id does not add a second one, so it is done on every build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.gnet_meeting_notification_title), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getString(R.string.gnet_meeting_notification_title))
                .setContentText(context.getString(R.string.gnet_meeting_notification_text))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
    }
}
