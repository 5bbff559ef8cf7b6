/*
 * One instance serves both event codes: onEventRun tells them apart by the event code and picks
 * the matching map, URL and file path. Full and thumbnail downloads of the same message are
 * tracked separately, so both can run at once, and each entry is removed when its event ends,
 * whatever the outcome. Progress is forwarded as the percent-changed event chosen by the entry's
 * thumbnail flag.
 */
package com.garbenor.im.messageprocessor;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.im.XMessage;
import com.garbenor.utils.HttpUtils;

/**
 * Downloads the photos of photo (3) and location (17) messages, the full photo on DownloadChatPhoto
 * and the thumbnail on DownloadChatThumbPhoto.
 */
public class PhotoMessageDownloadProcessor extends MessageDownloadProcessor implements EventManager.OnEventRunner {

	private static PhotoMessageDownloadProcessor sInstance;

	public static PhotoMessageDownloadProcessor getInstance() {
		if (sInstance == null) {
			sInstance = new PhotoMessageDownloadProcessor();
		}
		return sInstance;
	}

	private PhotoMessageDownloadProcessor() {
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DownloadChatPhoto, this);
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DownloadChatThumbPhoto, this);
	}

	@Override
	public void requestDownload(XMessage msg, boolean isThumb) {
		// Other message types are ignored, and a repeat request while the same kind is still
		// pending is dropped, so at most one event per message and kind is queued.
		if (msg.getType() == 3 || msg.getType() == 17) {
			if (isThumb) {
				if (!mMapIdToThumbDownloadInfo.containsKey(msg.getId())) {
					mMapIdToThumbDownloadInfo.put(msg.getId(), new DownloadInfo(msg, true));
					AndroidEventManager.getInstance().pushEvent(EventCode.DownloadChatThumbPhoto, msg);
				}
			} else if (!mMapIdToDownloadInfo.containsKey(msg.getId())) {
				mMapIdToDownloadInfo.put(msg.getId(), new DownloadInfo(msg, false));
				AndroidEventManager.getInstance().pushEvent(EventCode.DownloadChatPhoto, msg);
			}
		}
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		XMessage msg = (XMessage) event.getParamAtIndex(0);
		boolean isThumb = event.getEventCode() == EventCode.DownloadChatThumbPhoto;
		DownloadInfo info = (isThumb ? mMapIdToThumbDownloadInfo : mMapIdToDownloadInfo).get(msg.getId());
		if (info != null) {
			try {
				boolean success = isThumb
						? HttpUtils.doDownload(msg.getThumbPhotoDownloadUrl(), msg.getThumbPhotoFilePath(),
								info.mRunnable, XApplication.getApplication().getMainThreadHandler(), info.mCancel)
						: HttpUtils.doDownload(msg.getPhotoDownloadUrl(), msg.getPhotoFilePath(),
								info.mRunnable, XApplication.getApplication().getMainThreadHandler(), info.mCancel);
				// A download that completes after its cancel flag was set still reports failure.
				event.setSuccess(success && !info.mCancel.get());
			} finally {
				(isThumb ? mMapIdToThumbDownloadInfo : mMapIdToDownloadInfo).remove(msg.getId());
			}
		}
	}

	@Override
	protected void onPercentageChanged(DownloadInfo info) {
		// mIsDownloadThumb, fixed when the entry was created, selects which percent-changed event
		// listeners receive.
		AndroidEventManager.getInstance().runEvent(info.mIsDownloadThumb
				? EventCode.DownloadChatThumbPhotoPercentChanged : EventCode.DownloadChatPhotoPercentChanged,
				info.mMessage);
	}
}
