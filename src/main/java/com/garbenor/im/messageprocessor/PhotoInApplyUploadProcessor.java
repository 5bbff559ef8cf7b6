/*
 * Uploads chat photos for type-3 messages through the event manager. requestUpload records an
 * UploadInfo under the message id and pushes an UploadChatPhoto event. The singleton registered as
 * that event's runner then posts the photo and returns the JSON response, and upload progress is
 * sent out as a separate event.
 */
package com.garbenor.im.messageprocessor;

import android.os.Handler;
import android.os.Looper;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.activity.NewNetAppWebViewActivity;
import com.garbenor.im.XMessage;
import com.garbenor.utils.HttpUtils;

public class PhotoInApplyUploadProcessor extends MessageUploadProcessor implements EventManager.OnEventRunner{
    private Handler mHandler = new Handler(Looper.getMainLooper()) ;
    private static PhotoInApplyUploadProcessor sInstance;

    /**
     * The instance is created lazily, and that first call also registers the runner, so
     * getInstance must run before any UploadChatPhoto event is pushed.
     */
    public static PhotoInApplyUploadProcessor getInstance() {
        if(sInstance == null) {
            sInstance = new PhotoInApplyUploadProcessor();
        }
        return sInstance;
    }

    private PhotoInApplyUploadProcessor(){
        AndroidEventManager.getInstance().registerEventRunner(EventCode.UploadChatPhoto, this);
    }

    @Override
    public void requestUpload(XMessage message) {
        // An id already in the map is skipped, so repeat requests while an upload is pending push
        // no second event.
        if(message.getType() == 3 && !mMapIdToUploadInfo.containsKey(message.getId())){
            UploadInfo info = new UploadInfo(message);
            mMapIdToUploadInfo.put(message.getId(), info);
            AndroidEventManager.getInstance().pushEvent(EventCode.UploadChatPhoto, message);
        }
    }

    @Override
    public void onEventRun(Event event) throws Exception {
        XMessage message = (XMessage) event.getParamAtIndex(0);
        
        UploadInfo info = mMapIdToUploadInfo.get(message.getId());
        // A null info means no request is pending for this id, and the event finishes with no
        // return param.
        if(info != null){
        	//capture
            try {
                // ".png" is appended to the message's photo path, and the info's runnable and the
                // main-looper handler are passed to the helper.
                String resultJson = HttpUtils.doUploadCapture(NewNetAppWebViewActivity.postUrl, message.getPhotoFilePath() + ".png", info.mRunnable, mHandler, null);
                if(resultJson != null)
                    event.addReturnParam(resultJson);
            } finally {
                // The entry is removed in finally, so it is cleared even when the upload throws
                // and the message can be requested again.
                mMapIdToUploadInfo.remove(message.getId());
            }
        }
    }

    @Override
    protected void onPercentageChanged(UploadInfo info) {
        AndroidEventManager.getInstance().runEvent(EventCode.UploadChatPhotoPercentChanged, info.mMessage);
    }

}
