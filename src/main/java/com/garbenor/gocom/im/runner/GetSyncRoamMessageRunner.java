/*
 * Pulls one batch of roamed messages for the sync pass described by the SyncModel at param 0,
 * optionally saves the batch, and tells the caller whether to stop pulling. Every path marks the
 * event successful and pushes RefreshSyncRoamMessageProgress so the screen updates. A return param
 * of 1 means stop. It is added when the batch is empty or holds a message older than
 * GCApplication.selectTime. No return param is added when the fetch gives null or when the sync
 * should continue.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.Session;
import com.garbenor.gocom.improtocol.SyncModel;
import com.garbenor.gocom.utils.SessionUtils;
import com.garbenor.im.XMessage;
import com.garbenor.utils.LogUtil;

import java.util.List;

public class GetSyncRoamMessageRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		SyncModel syncModel = (SyncModel) event.getParamAtIndex(0);
		
		String sid = syncModel.getSid();
		long fromid = syncModel.getSeqid();
		int count = syncModel.getCout();
		int direction = syncModel.getDirection();
		
		List<Session> sessionList = GCIMSystem.mConnection.getRoamMessageList(sid, fromid+"",count,direction);
		if(sessionList != null){
			List<XMessage> msgList = SessionUtils.getXMessageList(sessionList,0);//若有消息则处理，无则返回新列表
			if(msgList.size() > 0){
				int dbIsBreak = 0 ;
				// Walks the batch from last to first; the stop check runs on every message, so one
				// old message anywhere sets the flag.
				for (int i = msgList.size()-1;i>=0;i--) {
					XMessage msg = msgList.get(i);
					// Messages are saved, through DB_SaveSyncMessage, only when syncDataType is 1;
					// otherwise the batch serves just the stop check.
					if(GCApplication.syncDataType==1){
						msg.setSended();
						msg.setSendSuccess(true);
						msg.setReaded(true);
						msg.setUploadSuccess(true);
						AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveSyncMessage,msg);
						LogUtil.e("zck_sync_RefreshSync_time","===local==="+GCApplication.selectTime+"===server==="+msg.getSendTime());
					}
				
					if(msg.getSendTime()<GCApplication.selectTime){//同步结束条件
						dbIsBreak = 1 ;//标记同步结束
						LogUtil.e("zck_sync_RefreshSync_breake","===local==="+GCApplication.selectTime+"===server==="+msg.getSendTime());
					}
				}
				if(dbIsBreak == 1){
					//通知停止拉取消息
					event.addReturnParam(1);
				 }
				event.setSuccess(true);
				AndroidEventManager.getInstance().pushEvent(EventCode.RefreshSyncRoamMessageProgress);//界面刷新
			}else{
				event.addReturnParam(1);//同步消息为空  则跳出同步消息
				event.setSuccess(true);
				AndroidEventManager.getInstance().pushEvent(EventCode.RefreshSyncRoamMessageProgress);//界面刷新
			}
		}else{
			//获取失败也置为true
			event.setSuccess(true);
			AndroidEventManager.getInstance().pushEvent(EventCode.RefreshSyncRoamMessageProgress);//界面刷新
		}
		return true;
	}

}
