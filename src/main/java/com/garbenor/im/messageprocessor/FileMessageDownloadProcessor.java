/*
 * requestDownload adds a DownloadInfo under the message id and queues the event; onEventRun,
 * called by the event manager, looks that entry up, streams the file with progress posted to the
 * main thread, and removes the entry in every case so the message can be requested again. Setting
 * the entry's cancel flag makes even a finished download count as failed.
 */
package com.garbenor.im.messageprocessor;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.im.XMessage;
import com.garbenor.utils.HttpUtils;
import com.garbenor.utils.SystemUtils;

/**
 * Downloads the file of a received file message (5) on DownloadChatFile into the message's file
 * path, and lists it in the file folder once it is there.
 */
public class FileMessageDownloadProcessor extends MessageDownloadProcessor implements EventManager.OnEventRunner {

	private static FileMessageDownloadProcessor sInstance;

	/**
	 * The first call also creates the instance, whose constructor registers it as the runner for
	 * DownloadChatFile.
	 */
	public static FileMessageDownloadProcessor getInstance() {
		if (sInstance == null) {
			sInstance = new FileMessageDownloadProcessor();
		}
		return sInstance;
	}

	private FileMessageDownloadProcessor() {
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DownloadChatFile, this);
	}

	@Override
	public void requestDownload(XMessage msg, boolean isThumb) {
		// isThumb is ignored here, and a second request for a message that is still queued or
		// downloading is dropped.
		if (msg.getType() == 5 && !mMapIdToDownloadInfo.containsKey(msg.getId())) {
			mMapIdToDownloadInfo.put(msg.getId(), new DownloadInfo(msg, false));
			AndroidEventManager.getInstance().pushEvent(EventCode.DownloadChatFile, msg);
		}
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		XMessage msg = (XMessage) event.getParamAtIndex(0);
		DownloadInfo info = mMapIdToDownloadInfo.get(msg.getId());
		// Without an entry the message was not requested through requestDownload, so nothing is
		// fetched and success is never set.
		if (info != null) {
			try {
				if (HttpUtils.doDownload(msg.getFileDownloadUrl(), msg.getFilePath(), info.mRunnable,
						XApplication.getApplication().getMainThreadHandler(), info.mCancel) && !info.mCancel.get()) {
					msg.setDownloaded();
					msg.updateDB();
					// runEvent saves the file to the folder before this event ends; a failed or
					// cancelled download leaves the message untouched and success unset.
					AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveToFolder, msg.getFilePath(),
							msg.getDisplayName(), SystemUtils.getFileType(msg.getDisplayName()), msg.getUserName(),
							String.valueOf(msg.getSendTime()));
					event.setSuccess(true);
				}
			} finally {
				mMapIdToDownloadInfo.remove(msg.getId());
			}
		}
	}

	@Override
	protected void onPercentageChanged(DownloadInfo info) {
		AndroidEventManager.getInstance().runEvent(EventCode.DownloadChatFilePerChanged, info.mMessage);
	}
}
