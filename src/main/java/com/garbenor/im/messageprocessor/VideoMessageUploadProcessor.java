/*
 * Uploads a video message in two steps, thumbnail then video file, and queues it for sending only
 * when both succeed. requestUpload records an UploadInfo and pushes UploadChatVideo. onEventRun
 * performs both uploads, saves the message's upload state and removes the record. Only the video
 * step reports progress and honours the cancel flag.
 */
package com.garbenor.im.messageprocessor;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.im.XMessage;
import com.garbenor.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class VideoMessageUploadProcessor extends MessageUploadProcessor implements EventManager.OnEventRunner{
	
	private static VideoMessageUploadProcessor sInstance;
	
	public static VideoMessageUploadProcessor getInstance(){
		if(sInstance == null){
			sInstance = new VideoMessageUploadProcessor();
		}
		return sInstance;
	}

	private VideoMessageUploadProcessor() {
		AndroidEventManager.getInstance().registerEventRunner(EventCode.UploadChatVideo, this);
	}

	@Override
	public void requestUpload(XMessage msg) {
		// Only type 4 qualifies; there is no duplicate check, so a repeat request replaces the
		// record and pushes a second event.
		if (msg.getType() == 4) {
			UploadInfo info = new UploadInfo(msg);
			mMapIdToUploadInfo.put(msg.getId(), info);
			AndroidEventManager.getInstance().pushEvent(EventCode.UploadChatVideo, msg);
		}
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		XMessage msg = (XMessage)event.getParamAtIndex(0);
		UploadInfo info = mMapIdToUploadInfo.get(msg.getId());
		if(info != null){
			// The thumbnail goes first, without progress or cancel; a null reply skips the video
			// and marks the upload failed.
			String json = HttpUtils.doPost(GCApplication.getUploadVideoThumbUrl(), msg.getVideoThumbFilePath());
			if(json != null){
				Map<String, String> pmap = new HashMap<String, String>();
				// The server receives the file name with .mp4 appended, so clip becomes clip.mp4,
				// and the video file under the upfile field.
				pmap.put("filename", msg.getFileName()+".mp4");
				Map<String, String> files = new HashMap<String, String>();
				files.put("upfile", msg.getVideoFilePath());
				json = HttpUtils.doPost(GCApplication.getUploadVideoUrl(),pmap,files, info.mRunnable, XApplication.getApplication().getMainThreadHandler(), info.mCancel);
				if(json != null){
					// A cancel during the video upload marks it failed even if the server replied.
					if(!info.mCancel.get()){
                        msg.setUploadSuccess(true);
                        msg.updateDB();
	                    event.setSuccess(true);
	                    // The event succeeds and IM_SendMessage is pushed only after both uploads
	                    // finish uncancelled.
	                    AndroidEventManager.getInstance().pushEvent(EventCode.IM_SendMessage, msg);
					}else{
					    // Each failure path marks the message sent with a failed upload and saves
					    // it.
					    msg.setSended();
					    msg.setUploadSuccess(false);
                        msg.updateDB();
					}
				}else{
				    msg.setSended();
				    msg.setUploadSuccess(false);
				    msg.updateDB();
				}
			}else{
			    msg.setSended();
			    msg.setUploadSuccess(false);
                msg.updateDB();
			}
			// Removed whatever the outcome, so a retry needs a new requestUpload.
			mMapIdToUploadInfo.remove(msg.getId());
		}
	}

	@Override
	protected void onPercentageChanged(UploadInfo info) {
	    AndroidEventManager.getInstance().runEvent(EventCode.UploadChatVideoPercentChanged, info.mMessage);
	}
	
}
