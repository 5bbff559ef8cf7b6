/*
 * A subclass puts an entry in one of the two maps when a download is requested and removes it when
 * its runner finishes, so isDownloading and getDownloadPercentage reflect only that window. The
 * concurrent maps let the UI thread read while an event thread adds and removes entries.
 */
package com.garbenor.im.messageprocessor;

import com.garbenor.im.XMessage;
import com.garbenor.utils.HttpUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of the processors that download a message's file or its thumbnail: one DownloadInfo per
 * message id and kind while the download waits or runs.
 */
public abstract class MessageDownloadProcessor {

	protected Map<String, DownloadInfo> mMapIdToDownloadInfo = new ConcurrentHashMap<String, DownloadInfo>();
	protected Map<String, DownloadInfo> mMapIdToThumbDownloadInfo = new ConcurrentHashMap<String, DownloadInfo>();

	public abstract void requestDownload(XMessage msg, boolean isThumb);

	public boolean isDownloading(XMessage msg, boolean isThumb) {
		DownloadInfo info = (isThumb ? mMapIdToThumbDownloadInfo : mMapIdToDownloadInfo).get(msg.getId());
		// A cancelled entry reads as not downloading even before its runner removes it.
		return info == null ? false : !info.mCancel.get();
	}

	public int getDownloadPercentage(XMessage msg, boolean isThumb) {
		DownloadInfo info = (isThumb ? mMapIdToThumbDownloadInfo : mMapIdToDownloadInfo).get(msg.getId());
		// -1 means no download is tracked for this message.
		return info != null ? info.mPercentage : -1;
	}

	protected abstract void onPercentageChanged(DownloadInfo info);

	protected class DownloadInfo {
		public XMessage mMessage;
		public boolean mIsDownloadThumb;
		public int mPercentage;
		/**
		 * Set from another thread to stop the transfer; runners check it again after the download
		 * returns, so a cancelled download never counts as success.
		 */
		public AtomicBoolean mCancel = new AtomicBoolean(false);
		public HttpUtils.ProgressRunnable mRunnable;

		protected DownloadInfo(XMessage msg, boolean isThumb) {
			mMessage = msg;
			mIsDownloadThumb = isThumb;
			// The runnable goes to HttpUtils.doDownload along with the main thread handler; each
			// run copies its percentage into mPercentage and hands this entry to the owning
			// processor's onPercentageChanged.
			mRunnable = new HttpUtils.ProgressRunnable() {
				@Override
				public void run() {
					mPercentage = getPercentage();
					onPercentageChanged(DownloadInfo.this);
				}
			};
		}
	}
}
