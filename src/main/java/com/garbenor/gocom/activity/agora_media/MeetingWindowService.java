/*
 * Runs as a foreground service while one meeting invitation is pending. onStartCommand builds the
 * static MeetingView with mHandler, and the view's messages drive the rest: shown opens
 * MeetingActivity and finished stops the service. onDestroy clears meetingView so that the next
 * invitation can build a new prompt.
 */
package com.garbenor.gocom.activity.agora_media;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.utils.AppUtils;

/**
 * Holds the incoming meeting prompt (MeetingView) while an invitation rings. START_MEETING_SERVICE
 * starts it with the meeting's title and url; the prompt is shown inside MeetingActivity, which
 * takes the shared static meetingView. The prompt reports 2 when it is shown and 1 when it ends
 * (accepted, refused, timed out or a phone call rang in); the service then stops.
 */
public class MeetingWindowService extends Service {

	public static final int MEETING_VIEW_FINISHED = 1;
	public static final int MEETING_VIEW_SHOWN = 2;

	public static MeetingView meetingView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Notification notification = AppUtils.createNotificationChannel(this);
		// Foreground only when a notification could be built; otherwise the service runs as a
		// plain started service.
		if (notification != null) {
			startForeground(3, notification);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// One prompt at a time: a second invitation while one rings is ignored.
		if (meetingView == null && intent != null) {
			meetingView = new MeetingView(this, mHandler);
			meetingView.receiveParams(intent.getStringExtra("title"), intent.getStringExtra("url"));
			meetingView.initializeView();
		}
		// The system does not restart the service after killing it.
		return START_NOT_STICKY;
	}

	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MEETING_VIEW_SHOWN) {
				// The screen is woken and unlocked for the prompt; MeetingView releases both
				// locks when it ends.
				GCApplication.getInstance().powerAndWakeLockManageOpen();
				Intent intent = new Intent(MeetingWindowService.this, MeetingActivity.class);
				// Needed because the activity is started from a service context, outside any task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else if (msg.what == MEETING_VIEW_FINISHED) {
				stopSelf();
			}
			return true;
		}
	});

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static lets the next onStartCommand create a prompt.
		meetingView = null;
		stopForeground(true);
	}
}
