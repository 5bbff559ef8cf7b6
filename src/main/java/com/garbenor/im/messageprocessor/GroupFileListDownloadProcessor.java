/*
 * Downloads a group file from the file list on the DOWNLOAD_GROUPFILE event and records it through
 * DB_SaveToFolder. The same event code carries two kinds of event. requestDownload pushes it with
 * only the file, which starts a download; onPercentageChanged pushes it with "false" as the second
 * parameter, which is a progress notice and downloads nothing. Either way, a DownloadInfo must
 * already be registered for the file id, or the event is ignored.
 */
package com.garbenor.im.messageprocessor;

import android.os.Handler;
import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.improtocol.GrpFile;
import com.garbenor.im.IMFilePathManager;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.HttpUtils;

/**
 * 文件列表下载
 */
public class GroupFileListDownloadProcessor extends GroupFileDownloadProcessor implements EventManager.OnEventRunner{
	private static GroupFileListDownloadProcessor sInstance;
	private Handler mHandler;

	public static GroupFileListDownloadProcessor getInstance(){
		if(sInstance == null)
			sInstance = new GroupFileListDownloadProcessor();
		return sInstance;
	}
	private GroupFileListDownloadProcessor(){
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DOWNLOAD_GROUPFILE, this);
	}
	
	@Override
	public void requestDownload(GrpFile grpFile){
		DownloadInfo info = new DownloadInfo(grpFile);
		mMapIdToDownloadInfo.put(grpFile.getId(), info);
		AndroidEventManager.getInstance().pushEvent(EventCode.DOWNLOAD_GROUPFILE,grpFile);
	}
	
	@Override
	protected void onPercentageChanged(DownloadInfo info) {
		AndroidEventManager.getInstance().pushEvent(EventCode.DOWNLOAD_GROUPFILE,info.grpFile,"false");
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		if(event.getEventCode() == EventCode.DOWNLOAD_GROUPFILE){
			GrpFile grpFile = (GrpFile) event.getParamAtIndex(0);
			// Null for a download request, "false" for a progress notice.
			String type  =  (String)event.getParamAtIndex(1);
			DownloadInfo info = mMapIdToDownloadInfo.get(grpFile.getId());
			if(info != null){
				if(!"false".equals(type)){
					String url = grpFile.getUrl();
					if (TextUtils.isEmpty(url)) {
						url = GoComConnection.httpAndPort;
					}
					if(!TextUtils.isEmpty(url) && url.startsWith("https")){
						url = url + "/groupfile/"+ grpFile.getFileTag();
					}else{
						url = "http://" + url + "/groupfile/"+grpFile.getFileTag();
					}
					String filePath = IMFilePathManager.getInstance().getGrpFileListPath(grpFile.getFileTag(),grpFile.getGroupId(),grpFile.getFileName(),grpFile.getFileMsgId());
					//下载得到文件
					boolean success = HttpUtils.doDownload(url, filePath, info.mRunnable, XApplication.getApplication().getMainThreadHandler(), info.mCancel);
					// On success, the chat adapter is notified and DB_SaveToFolder runs with path,
					// name, type, sender and upload time as a long.
					if(success){
						AndroidEventManager.getInstance().pushEvent(EventCode.NOTIFY_CHAT_ADAPTER);
						//存入群文件列表
						AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveToFolder,filePath,grpFile.getFileName(),grpFile.getFileType(),
								grpFile.getFromName(),DateUtils.stringtoLong(grpFile.getUpTime()));
						event.setSuccess(true);
						mMapIdToDownloadInfo.remove(grpFile.getId());
					}else{
						// A failure that was not cancelled sends message 1 to mHandler, so
						// setHandler must have been called first.
						if((info.mCancel==null || !info.mCancel.get()) && !"false".equals(type)){
							mHandler.sendEmptyMessage(1);
						}
						mMapIdToDownloadInfo.remove(grpFile.getId());
					}
					// After success or failure, the file id is stored as false in shared
					// preferences.
					SharedPreferenceManager.getSharedPreferences(GCApplication.getApplication()).edit()
							.putBoolean(grpFile.getId(), false).commit();
				}
			}
		}
	}

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
}
