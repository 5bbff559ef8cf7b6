/*
 * Connects the messenger to the meeting module. initMeeting hands the context to the module's
 * initSdk. joinMeeting builds a join request and reports the module's answer through the app's
 * event manager and a toast. isMeetingCreated asks the module whether a meeting is active.
 */
package com.garbenor.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cydelix.TangSdkApp;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.ConferenceReq;
import com.cydelix.sdk.MeetingCallBackData;
import com.cydelix.sdk.TangCallback;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.util.StatUtil;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.EventCode;

/**
 * The messenger's way into the meeting module: brings it up with the app and joins the meetings
 * that meeting links and web pages name.
 */
public class GoComMeeting {

	private static final String TAG = "GoComMeeting";
	/**
	 * The module's result code for a join that was cancelled or whose failure it already showed.
	 */
	private static final int JOIN_CANCELLED = 15007;

	public static void initMeeting(Context context) {
		TangSdkApp.initSdk(context);
	}

	/**
	 * Joins the meeting meetingId as userId named userName; password is the meeting's code, the
	 * meeting id stands for it when there is none. The waiting dialog of the messenger closes
	 * when the module answers; a failure it did not show yet is shown as a toast.
	 */
	public static void joinMeeting(final Context context, String vendor, String meetingId, String userId,
			String userName, String password) {
		Log.i(TAG, "joinMeeting vendor=" + vendor + ", meetingId=" + meetingId + ", userId=" + userId);
		ConferenceReq req = new ConferenceReq();
		req.setConferenceId(meetingId);
		// An empty or null password falls back to the meeting id as the code.
		req.setPcode(TextUtils.isEmpty(password) ? meetingId : password);
		req.setUserId(userId);
		req.setName(userName);
		// Every join made here is marked as coming from a link.
		req.setJoinFrom(StatUtil.JOIN_TYPE_LINK);
		TangInterface.joinConference(context, req, new TangCallback<MeetingCallBackData>() {
			@Override
			public void onCallback(BaseResp<MeetingCallBackData> resp) {
				Log.i(TAG, "join result=" + resp.getResult() + ", code=" + resp.getErrorCode());
				// Pushed for every answer, success or failure, so whoever shows the waiting dialog
				// hears about every outcome.
				AndroidEventManager.getInstance().pushEvent(EventCode.dissmiss_dialog);
				// A toast appears only for a failure other than JOIN_CANCELLED that carries a
				// message; an empty message shows nothing.
				if (!resp.getResult() && resp.getErrorCode() != JOIN_CANCELLED
						&& !TextUtils.isEmpty(resp.getMessage())) {
					ToastManager.getInstance(context).show(resp.getMessage());
				}
			}
		});
	}

	/**
	 * Whether a meeting is joined or being joined.
	 */
	public static boolean isMeetingCreated() {
		return TangInterface.isConferenceCreated();
	}
}
