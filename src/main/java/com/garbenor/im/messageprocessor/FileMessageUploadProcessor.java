/*
 * Uploads file messages through a single instance that registers itself for UploadChatFile events
 * when created. requestUpload stores an UploadInfo under the message id and pushes the event.
 * onEventRun then builds the upload file name, picks a URL by from type, posts the file through
 * upFileUrl and drops the map entry. upFileUrl reports the outcome in one of three ways:
 * multi-transfer events, a saved upload flag (plus IM_SendMessage except for Mail), or a handler
 * message on failure. For that last case, setHandler must be called before any upload can fail.
 */
package com.garbenor.im.messageprocessor;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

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

public class FileMessageUploadProcessor extends MessageUploadProcessor implements EventManager.OnEventRunner{
	private static FileMessageUploadProcessor sInstance;
	/**
	 * Keeps IM_SendMessage from being sent twice for the same message after its upload; a resend
	 * still passes.
	 */
	private String id; // 记录上一次id
	private Handler mHandler;

	public static FileMessageUploadProcessor getInstance(){
		if(sInstance == null)
			sInstance = new FileMessageUploadProcessor();
		return sInstance;
	}
	private FileMessageUploadProcessor(){
		AndroidEventManager.getInstance().registerEventRunner(EventCode.UploadChatFile, this);
	}
	
	@Override
	public void requestUpload(XMessage msg){
		// Other message types are ignored, and no map entry is made for them.
		if(msg.getType()==5){//文件消息
			UploadInfo info = new UploadInfo(msg);
			mMapIdToUploadInfo.put(msg.getId(), info);
			AndroidEventManager.getInstance().pushEvent(EventCode.UploadChatFile,msg);
		}
	}
	
	@Override
	protected void onPercentageChanged(UploadInfo info) {
		AndroidEventManager.getInstance().pushEvent(EventCode.UploadChatFilePerChanged,info.mMessage);
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		if(event.getEventCode() == EventCode.UploadChatFile){
			XMessage msg = (XMessage) event.getParamAtIndex(0);
			// No entry means the upload was never requested here or was already handled, so the
			// event is dropped.
			UploadInfo info = mMapIdToUploadInfo.get(msg.getId());
			if(info != null){
				Map<String, String> path = new HashMap<String, String>();
				String fileName = msg.getDisplayName();
				String fileTagName = msg.getFileTagName();
				// The tag name gets the display name's extension only when it has none itself.
				// Display name report.pdf with tag abc gives abc.pdf, while a tag already holding
				// a dot is kept. A display name whose only dot is its first character counts as
				// having no extension.
				if (fileName.lastIndexOf(".") > 0) {
					if (fileTagName.lastIndexOf(".") > 0) {
						path.put("filename", msg.getFileTagName());
					} else {
						path.put("filename", msg.getFileTagName()+ "."
										+ fileName.substring(fileName.lastIndexOf(".") + 1));
					}
				} else {
					path.put("filename", msg.getFileTagName());
				}
				Map<String, String> paramFile = new HashMap<String, String>();
				paramFile.put("upfile", msg.getFilePath());
				// Mail messages go to the single-chat URL whatever their from type. From types
				// other than 1, 2 and 5 are not uploaded, but their entry is still removed.
				if(msg.getFromType()== 1 || msg.getUserId().equals("Mail")){//单聊
					String url = GCApplication.getUploadFileUrl();
					upFileUrl(event, msg, info, path, paramFile, url);
				}else if(msg.getFromType() == 2){//组聊
					String url = GCApplication.getUploadGrpFileUrl();
					upFileUrl(event, msg, info, path, paramFile, url);
				}else if(msg.getFromType() == 5){//多对多传输
					String url = GCApplication.getUploadFileUrl();
					upFileUrl(event, msg, info, path, paramFile, url);
				}
				mMapIdToUploadInfo.remove(msg.getId());
			}
		}
	}
	
	private void upFileUrl(Event event, XMessage msg, UploadInfo info,
			Map<String, String> path, Map<String, String> paramFile,
			String url) {
		String ret = HttpUtils.doPost(url, path, paramFile, info.mRunnable, XApplication.getApplication().getMainThreadHandler(), info.mCancel);
		if(ret != null){
			if(msg.isUserMultiTransfer()){
				AndroidEventManager.getInstance().pushEvent(EventCode.MULTITRANSFORM_USER_UPLOADED,msg,true);
			}else if(msg.isGroupMultiTransfer()){
				AndroidEventManager.getInstance().pushEvent(EventCode.MULTITRANSFORM_GROUP_UPLOADED,msg,true);
			}else{
				msg.setUploadSuccess(true);
				msg.updateDB();
				if (!msg.getUserId().equals("Mail")) {
					event.setSuccess(true);
					String tempId = msg.getId();
					// Pushes the notice for a new id; for the same id, it pushes only when the
					// resend time is not "0".
					if(TextUtils.isEmpty(id)){
						id = tempId;
						AndroidEventManager.getInstance().pushEvent(EventCode.IM_SendMessage,msg);//添加提醒
					}else if(!id.equals(tempId)){
						id = tempId;//记录上次获取的id
						AndroidEventManager.getInstance().pushEvent(EventCode.IM_SendMessage,msg);
					}else if(!msg.getResendTime().equals("0")){//重发时再次提醒
						AndroidEventManager.getInstance().pushEvent(EventCode.IM_SendMessage,msg);
					}
				}
			}
		}else{
			if(msg.isUserMultiTransfer()){
				AndroidEventManager.getInstance().pushEvent(EventCode.MULTITRANSFORM_USER_UPLOADED,msg,false);
			}else if(msg.isGroupMultiTransfer()){
				AndroidEventManager.getInstance().pushEvent(EventCode.MULTITRANSFORM_GROUP_UPLOADED,msg,false);
			}
			// Cancelled uploads skip the failure message.
			if(info.mCancel == null || !info.mCancel.get()){
				 Message m = mHandler.obtainMessage();
				 m.what = 3;
				 m.obj = msg;
				 mHandler.sendMessage(m);
			}
		}
	}
	public void setHandler(Handler handler){
		mHandler = handler;
	}
	
	
}
