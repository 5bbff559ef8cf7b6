/*
 * Downloads video messages (type 4) and their thumbnails. requestDownload puts a DownloadInfo into
 * either the thumbnail map or the video map and pushes the matching event code. onEventRun,
 * registered for both codes, downloads from the channel URL or the message's own URL, records
 * finished videos and marks them downloaded, then drops the map entry. The two maps let a
 * thumbnail and a full video of the same message be tracked at once, and onPercentageChanged uses
 * the info's thumb flag to pick the progress event.
 */
package com.garbenor.im.messageprocessor;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.im.XMessage;
import com.garbenor.utils.HttpUtils;

public class VideoMessageDownloadProcessor extends MessageDownloadProcessor implements EventManager.OnEventRunner{
	
	private static VideoMessageDownloadProcessor sInstance;
	private SharedPreferences sp;
	/**
	 * The callback returns true for every message and does nothing else; Handler(Callback) binds
	 * to the looper of the thread that first calls getInstance.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;

			default:
				break;
			}
			return true;
		}
	});
	
	/**
	 * Lazy singleton; the first call registers this instance as runner for both download codes.
	 */
	public static VideoMessageDownloadProcessor getInstance(){
		if(sInstance == null){
			sInstance = new VideoMessageDownloadProcessor();
		}
		return sInstance;
	}
	
	private VideoMessageDownloadProcessor(){
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DownloadChatVideo, this);
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DownloadChatVideoThumb, this);
	}
	
	@Override
	public void requestDownload(XMessage msg, boolean isThumb) {
		// Messages of any other type are ignored.
		if(msg.getType() == 4 ){
		  if (isThumb){
		      // A repeat request replaces the earlier entry and pushes another event.
		      mMapIdToThumbDownloadInfo.put(msg.getId(), new DownloadInfo(msg,true));
		      AndroidEventManager.getInstance().pushEvent(EventCode.DownloadChatVideoThumb, msg);
		    }else{
                 mMapIdToDownloadInfo.put(msg.getId(), new DownloadInfo(msg,false));
                 AndroidEventManager.getInstance().pushEvent(EventCode.DownloadChatVideo, msg);
		    }
		}
	}

    @Override
    public void onEventRun(Event event) throws Exception {
        XMessage msg = (XMessage)event.getParamAtIndex(0);
        int code = event.getEventCode();
        // Messages of other types are skipped even if an event arrives for them.
        if(msg.getType() == 4){
            if(code == EventCode.DownloadChatVideoThumb){
            	DownloadInfo info = mMapIdToThumbDownloadInfo.get(msg.getId());
                if(info != null){
                	SharedPreferenceManager.putSPValue("channelfileurl_encrypt", "");
                    // The thumbnail result is not checked: nothing is saved or marked, and the
                    // entry is removed either way.
                    HttpUtils.doDownload(GCApplication.getVideoThumbDownloadUrl(msg), msg.getVideoThumbFilePath(), info.mRunnable, XApplication.getApplication().getMainThreadHandler(), info.mCancel);
                    mMapIdToThumbDownloadInfo.remove(msg.getId());
                }
            }else if(code == EventCode.DownloadChatVideo){
                DownloadInfo info = mMapIdToDownloadInfo.get(msg.getId());
                if(info != null){
                	// Messages whose user id is exactly "channel" use the channel video URL and
                	// doDownload; all others use their own download URL through doDownloadVideo.
                	if(!TextUtils.isEmpty(msg.getUserId()) && msg.getUserId().equals("channel")){
                		if(HttpUtils.doDownload(GCApplication.getChannelVideoDownloadUrl(), msg.getVideoFilePath(), info.mRunnable, XApplication.getApplication().getMainThreadHandler(), info.mCancel)){
                            // In both branches, success lists the file in the folder database as
                            // type 4 with the sender's user name and the send time as a string,
                            // then marks the message downloaded and saves it.
                            AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveToFolder,msg.getVideoFilePath(),msg.getDisplayName(), 4 , msg.getUserName(),String.valueOf(msg.getSendTime()));
                            msg.setDownloaded();
                            msg.updateDB();
                        }
                	}else{
                		if(HttpUtils.doDownloadVideo(msg.getVideoDownloadUrl(), msg.getVideoFilePath(), info.mRunnable, XApplication.getApplication().getMainThreadHandler(), info.mCancel)){
                            AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveToFolder,msg.getVideoFilePath(),msg.getDisplayName(), 4 , msg.getUserName(),String.valueOf(msg.getSendTime()));
                            msg.setDownloaded();
                            msg.updateDB();
                        }
                	}
                    // The entry is removed whatever the download result, so a failure needs a new
                    // request to retry.
                    mMapIdToDownloadInfo.remove(msg.getId());
                }
            }
        }
    }
    @Override
    protected void onPercentageChanged(DownloadInfo info) {
        // The thumb flag set in requestDownload decides whether the thumbnail or the video
        // progress listeners hear about this message.
        AndroidEventManager.getInstance().runEvent(info.mIsDownloadThumb ? EventCode.DownloadChatVideoThumbPerChanged : EventCode.DownloadChatVideoPerChanged, info.mMessage);
    }
}
