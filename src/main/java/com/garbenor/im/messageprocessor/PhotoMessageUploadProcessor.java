/*
 * Uploads the image and emotion attachments of chat messages, then passes each message on for
 * sending. requestUpload or requestShareUpload records an UploadInfo under the message id and
 * pushes UploadChatPhoto. The constructor registers onEventRun for that code; it posts the file
 * and routes the result to the multi-transfer events, the send queue, the emotion list or back to
 * the caller, then drops the record. Upload progress reaches onPercentageChanged through the
 * UploadInfo's runnable.
 */
package com.garbenor.im.messageprocessor;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.improtocol.Emotion;
import com.garbenor.im.XMessage;
import com.garbenor.utils.HttpUtils;

public class PhotoMessageUploadProcessor extends MessageUploadProcessor implements EventManager.OnEventRunner{
    
    private static PhotoMessageUploadProcessor sInstance;
    
    /**
     * Main-looper handler passed to HttpUtils.doPost together with each upload's progress
     * runnable.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    
    /**
     * Lazily created singleton; the first call runs the constructor, which registers this instance
     * as the UploadChatPhoto runner.
     */
    public static PhotoMessageUploadProcessor getInstance(){
        if(sInstance == null){
            sInstance = new PhotoMessageUploadProcessor();
        }
        return sInstance;
    }

    private PhotoMessageUploadProcessor(){
        AndroidEventManager.getInstance().registerEventRunner(EventCode.UploadChatPhoto, this);
    }
    
    @Override
    public void requestUpload(XMessage msg) {
        // Only types 3 and 17 are uploaded here, and a message id already in the map is ignored,
        // so a second request while one is pending does nothing.
        if((msg.getType() == 3 || msg.getType() == 17) && !mMapIdToUploadInfo.containsKey(msg.getId())){
            UploadInfo info = new UploadInfo(msg);
            mMapIdToUploadInfo.put(msg.getId(), info);
            AndroidEventManager.getInstance().pushEvent(EventCode.UploadChatPhoto, msg);
        }
    }
    public void requestShareUpload(XMessage msg,String channelId,String webShareId){
        // Only type 3 qualifies for a share upload; the channel and web share ids are pushed as
        // extra event params after the message.
        if((msg.getType() == 3)&& !mMapIdToUploadInfo.containsKey(msg.getId())){
            UploadInfo info = new UploadInfo(msg);
            mMapIdToUploadInfo.put(msg.getId(), info);
            AndroidEventManager.getInstance().pushEvent(EventCode.UploadChatPhoto, msg,channelId,webShareId);
    	}
    }
	
	@Override
	public void onEventRun(Event event) throws Exception {
		XMessage msg = (XMessage)event.getParamAtIndex(0);
		// With no record for this id, the event ends without being marked successful.
		UploadInfo info = mMapIdToUploadInfo.get(msg.getId());
		if(info != null){
			String json;
			// Emotion uploads go to the emotion URL with their own path; every other message uses
			// the photo URL and photo file path.
			if (msg.isUploadEmotion()) {
				json = HttpUtils.doPost(GCApplication.getUploadEmotionUrl(), msg.getUploadEmotionPath(), info.mRunnable, mHandler,null);
			}else{
				json = HttpUtils.doPost(GCApplication.getUploadPhotoUrl(), msg.getPhotoFilePath(), info.mRunnable, mHandler,null);
			}
			// A null or empty reply counts as failure; on success the raw JSON becomes return
			// param 0.
			if(!TextUtils.isEmpty(json)){
	            event.addReturnParam(json);
				// A cancelled upload leaves the message untouched and the event unsuccessful,
				// though its record is still removed below.
				if(!info.mCancel.get()){
	                if(msg.isUserMultiTransfer()){
	                    AndroidEventManager.getInstance().pushEvent(EventCode.MULTITRANSFORM_USER_UPLOADED, msg,true);
	                }else if(msg.isGroupMultiTransfer()){
	                    AndroidEventManager.getInstance().pushEvent(EventCode.MULTITRANSFORM_GROUP_UPLOADED, msg,true);
	                }else{
                        msg.setUploadSuccess(true);
                        msg.updateDB();    
                        // Plain messages go straight to IM_SendMessage; a message that has a
                        // getIfNeedSend or getIsFromWebShare value is instead handled here and its
                        // result returned to the caller.
                        if (msg.getIfNeedSend() == null && msg.getIsFromWebShare() == null) {
    	                    AndroidEventManager.getInstance().pushEvent(EventCode.IM_SendMessage, msg);
    	                }else{
    	                	if(msg.isUploadEmotion()){
    	                		// The result is read from the returned event right away: on
    	                		// success the Emotion is tagged custom before ADD_EMOTION is
    	                		// pushed.
    	                		Event emotionevent = AndroidEventManager.getInstance().runEvent(EventCode.UPLOAD_EMOTION, msg.getDisplayName());
            	                if (emotionevent.isSuccess()) {
    							Emotion emotion = (Emotion) emotionevent.getReturnParamAtIndex(0);
    							emotion.setEmotionType("custom");
    							AndroidEventManager.getInstance().pushEvent(EventCode.ADD_EMOTION, emotion);
    						      } 
    	                		
    	                	}else{
    	                		// File name and path follow the JSON as return params 1 and 2.
    	                		event.addReturnParam(msg.getFileName());
        	                    event.addReturnParam(msg.getPhotoFilePath());
    	                	}
    	                	
    	                }
	                }
					event.setSuccess(true);
				}
			}else{
			    // On failure the multi-transfer listeners get false, and in every failure case the
			    // message is also marked sent with a failed upload and saved.
			    if(msg.isUserMultiTransfer()){
                    AndroidEventManager.getInstance().pushEvent(EventCode.MULTITRANSFORM_USER_UPLOADED, msg,false);
                }else if(msg.isGroupMultiTransfer()){
                    AndroidEventManager.getInstance().pushEvent(EventCode.MULTITRANSFORM_GROUP_UPLOADED, msg,false);
                }
				msg.setSended();
				msg.setUploadSuccess(false);
				msg.updateDB();
			}
			// Removed in every path once a record was found, so a retry needs a new requestUpload.
			mMapIdToUploadInfo.remove(msg.getId());
		}
	}
	

	@Override
    protected void onPercentageChanged(UploadInfo info) {
	    // Notifies UploadChatPhotoPercentChanged listeners with the message whose upload
	    // progressed.
	    AndroidEventManager.getInstance().runEvent(EventCode.UploadChatPhotoPercentChanged, info.mMessage);
    }
}
