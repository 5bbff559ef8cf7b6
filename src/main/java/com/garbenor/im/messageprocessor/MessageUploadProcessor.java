/*
 * Follows the download base for uploads: a subclass adds an entry in requestUpload and removes it
 * when its event runner ends, while the UI reads upload state and percentage from the concurrent
 * map.
 */
package com.garbenor.im.messageprocessor;

import com.garbenor.im.XMessage;
import com.garbenor.utils.HttpUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of the processors that upload a message's file: one UploadInfo per message id while the
 * upload waits or runs, with its progress and cancel flag.
 */
public abstract class MessageUploadProcessor {

	protected Map<String, UploadInfo> mMapIdToUploadInfo = new ConcurrentHashMap<String, UploadInfo>();

	public abstract void requestUpload(XMessage msg);

	public boolean isUploading(XMessage msg) {
		UploadInfo info = mMapIdToUploadInfo.get(msg.getId());
		// A set cancel flag reads as not uploading although the entry stays until the runner
		// removes it.
		return info == null ? false : !info.mCancel.get();
	}

	public int getUploadPercentage(XMessage msg) {
		UploadInfo info = mMapIdToUploadInfo.get(msg.getId());
		// -1 means no upload is tracked for this message.
		return info != null ? info.mPercentage : -1;
	}

	protected abstract void onPercentageChanged(UploadInfo info);

	protected class UploadInfo {
		public XMessage mMessage;
		public int mPercentage;
		public AtomicBoolean mCancel = new AtomicBoolean(false);
		public HttpUtils.ProgressRunnable mRunnable;

		protected UploadInfo(XMessage msg) {
			mMessage = msg;
			// Each progress callback stores the runnable's percentage and passes this entry to
			// onPercentageChanged of the enclosing processor.
			mRunnable = new HttpUtils.ProgressRunnable() {
				@Override
				public void run() {
					mPercentage = getPercentage();
					onPercentageChanged(UploadInfo.this);
				}
			};
		}
	}
}
