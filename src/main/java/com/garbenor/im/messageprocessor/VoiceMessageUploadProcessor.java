/*
 * requestUpload queues one event per voice message; onEventRun posts the recording file to the
 * upload URL with the entry's progress runnable and cancel flag. A non-empty reply marks the
 * upload done, becomes the event's return param and queues IM_SendMessage, while an empty reply or
 * a cancel marks the message sent with a failed upload. The entry is removed in every case, so the
 * message can be uploaded again.
 */
package com.garbenor.im.messageprocessor;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.im.XMessage;
import com.garbenor.utils.HttpUtils;

/**
 * Uploads the recording of a voice message (2) on UploadChatVoice, then sends the message.
 */
public class VoiceMessageUploadProcessor extends MessageUploadProcessor implements EventManager.OnEventRunner {

	private static VoiceMessageUploadProcessor sInstance;

	public static VoiceMessageUploadProcessor getInstance() {
		if (sInstance == null) {
			sInstance = new VoiceMessageUploadProcessor();
		}
		return sInstance;
	}

	private VoiceMessageUploadProcessor() {
		AndroidEventManager.getInstance().registerEventRunner(EventCode.UploadChatVoice, this);
	}

	@Override
	public void requestUpload(XMessage msg) {
		// Messages of other types, and a repeat request while an upload is still tracked, are
		// ignored.
		if (msg.getType() == 2 && !mMapIdToUploadInfo.containsKey(msg.getId())) {
			mMapIdToUploadInfo.put(msg.getId(), new UploadInfo(msg));
			AndroidEventManager.getInstance().pushEvent(EventCode.UploadChatVoice, msg);
		}
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		XMessage msg = (XMessage) event.getParamAtIndex(0);
		UploadInfo info = mMapIdToUploadInfo.get(msg.getId());
		if (info != null) {
			try {
				String json = HttpUtils.doPost(GCApplication.getUploadVoiceUrl(), msg.getVoiceFilePath(),
						info.mRunnable, XApplication.getApplication().getMainThreadHandler(), info.mCancel);
				if (!TextUtils.isEmpty(json) && !info.mCancel.get()) {
					// The reply JSON is returned to the event's listeners, and the send is queued
					// only after the success flag has been written to the database.
					event.addReturnParam(json);
					msg.setUploadSuccess(true);
					msg.updateDB();
					event.setSuccess(true);
					AndroidEventManager.getInstance().pushEvent(EventCode.IM_SendMessage, msg);
				} else {
					msg.setSended();
					msg.setUploadSuccess(false);
					msg.updateDB();
				}
			} finally {
				mMapIdToUploadInfo.remove(msg.getId());
			}
		}
	}

	/**
	 * Upload progress of voice messages is not published to listeners.
	 */
	@Override
	protected void onPercentageChanged(UploadInfo info) {
	}
}
