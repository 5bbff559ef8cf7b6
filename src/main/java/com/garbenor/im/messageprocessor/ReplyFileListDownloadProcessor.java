/*
 * Downloads group reply files to local paths. requestDownload stores a fresh DownloadInfo and
 * pushes DOWNLOAD_REPLYFILE. onEventRun downloads the file, records it in the folder database and
 * tells the chat adapter, or reports failure to the handler given through setHandler. Progress
 * goes out under the same event code with "false" as the second param, and onEventRun skips such
 * events.
 */
package com.garbenor.im.messageprocessor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.improtocol.GrpFile;
import com.garbenor.im.IMFilePathManager;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.HttpUtils;

public class ReplyFileListDownloadProcessor extends ReplyFileDownloadProcessor implements EventManager.OnEventRunner{
	private static ReplyFileListDownloadProcessor sInstance;
	/**
	 * Receives message 1 when a download fails without being cancelled; assigned only through
	 * setHandler.
	 */
	private Handler mHandler;
	public static ReplyFileListDownloadProcessor getInstance(){
		if(sInstance == null){
			sInstance = new ReplyFileListDownloadProcessor();
		}
		return sInstance;
	}

	/**
	 * 群文件下载
	 */
	private ReplyFileListDownloadProcessor() {
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DOWNLOAD_REPLYFILE, this);
	}
	
	
	/**
	 * Replaces any existing entry for the id, so an earlier cancel flag is dropped.
	 */
	public void requestDownload( GrpFile grpFile) {
		
		mMapIdToDownloadInfo.put(grpFile.getId(), new DownloadInfo(grpFile));
		AndroidEventManager.getInstance().pushEvent(EventCode.DOWNLOAD_REPLYFILE, grpFile);
	}
	/**
	 * Registers the entry without pushing an event, so isDownloading reports true but nothing
	 * downloads until a DOWNLOAD_REPLYFILE event arrives for the file.
	 */
	public  void addDownLoadData( GrpFile grpFile){
		mMapIdToDownloadInfo.put(grpFile.getId(), new DownloadInfo(grpFile));
		}

	@Override
	protected void onPercentageChanged(DownloadInfo info) {
		// The "false" flag marks this as a progress notice for DOWNLOAD_REPLYFILE listeners;
		// onEventRun ignores it rather than starting another download.
		AndroidEventManager.getInstance().pushEvent(EventCode.DOWNLOAD_REPLYFILE, info.grpFile,"false");
	}
	
	@Override
	public void onEventRun(Event event) throws Exception {
		int code = event.getEventCode();
		if (code == EventCode.DOWNLOAD_REPLYFILE) {
			GrpFile grpFile = (GrpFile)event.getParamAtIndex(0);
			String flags=(String)event.getParamAtIndex(1);
			DownloadInfo info = mMapIdToDownloadInfo.get(grpFile.getId());
			if(info != null){
				// The event from requestDownload has no second param, so flags is null, passes
				// this check and the download starts.
				if(!"false".equals(flags)){
				String path = grpFile.getUrl();
                // Target path is built from the file tag, group id, file name and file message id.
                String filepath = IMFilePathManager.getInstance().getGrpFileListPath(grpFile.getFileTag(),grpFile.getGroupId(),grpFile.getFileName(),grpFile.getFileMsgId());
                if(HttpUtils.doDownload(path, filepath, info.mRunnable, XApplication.getApplication().getMainThreadHandler(), info.mCancel)){
                	AndroidEventManager.getInstance().pushEvent(EventCode.NOTIFY_CHAT_ADAPTER);
                	// The upload time string is converted with DateUtils.stringtoLong and stored
                	// with the path, name, type and sender.
                	AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveToFolder, filepath, grpFile.getFileName(), grpFile.getFileType(), grpFile.getFromName(), DateUtils.stringtoLong(grpFile.getUpTime()));
					event.setSuccess(true);
					mMapIdToDownloadInfo.remove(grpFile.getId());
                }else{
                	 // A cancelled download sends no failure message.
                	 if(info.mCancel == null || !info.mCancel.get()){
                		 if(!"false".equals(flags)){
                     	 mHandler.sendEmptyMessage(1);
                		 }
                		mMapIdToDownloadInfo.remove(grpFile.getId());
                      }
                	mMapIdToDownloadInfo.remove(grpFile.getId()); 
                   }
				Context context = GCApplication.getApplication();
				SharedPreferences sp = SharedPreferenceManager.getSharedPreferences(context);
				// Whatever the download outcome, the preference keyed by the file id is set to
				// false and committed synchronously.
				sp.edit().putBoolean(grpFile.getId(), false).commit();
				}
			}
		
			
		}
	}
	public void setHandler(Handler mhandler){
		mHandler=mhandler;
	}
}
