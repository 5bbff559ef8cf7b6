/*
 * Loads a page of roamed chat history for one session, saves each message to the local database
 * through the DB_SaveMessage event, and reports whether more history may exist. Params are session
 * id, starting sequence id, count and direction, and each is optional, with defaults null, 0,
 * MessageConfig.messageCount and 0. Both outcomes add three return params: first seq id, last seq
 * id, and a moreMessage flag of 0 or 1. The event is marked successful even when the fetch gives
 * null.
 */
package com.garbenor.gocom.im.runner;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.config.MessageConfig;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.Session;
import com.garbenor.gocom.utils.SessionUtils;
import com.garbenor.im.XMessage;
import com.garbenor.utils.LogUtil;

import java.util.List;

public class GetRoamMessageRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		LogUtil.e("zck_getRoamMessage","=======");
		//获取历史记录
		int moreMessage = 0 ;
		
		String sid=null;
		if(event.getParamAtIndex(0) != null)
			sid = (String) event.getParamAtIndex(0);
		
		long fromid=0;
		if(event.getParamAtIndex(1) != null)
			fromid = (Long) event.getParamAtIndex(1);
		
		int count=MessageConfig.messageCount;
		if(event.getParamAtIndex(2) != null)
			count = (Integer) event.getParamAtIndex(2);
		
		int direction = 0;
		if(event.getParamAtIndex(3) != null)
			direction = (Integer) event.getParamAtIndex(3);
		
		// fromid is sent as its decimal string, so the default 0 goes as "0".
		List<Session> sessionList = GCIMSystem.mConnection.getRoamMessageList(sid, fromid+"",count,direction);
		if(sessionList != null){
			long lastseqid =0;
			long firstseqid =0;
			if(sessionList.size()>0){
				Session session = sessionList.get(0);
				// Only the first session's sequence bounds are read; a non-numeric value makes
				// parseLong throw out of onExecute.
				firstseqid = Long.parseLong(session.getFirstseqid());
				lastseqid = Long.parseLong(session.getLastseqid());
			}
			List<XMessage> msgList = SessionUtils.getXMessageList(sessionList,0);//若有消息则处理，无则返回新列表
			if(msgList.size() > 0){
				if(direction==0){
					// For direction 0, more history is flagged when the first message's seq id
					// differs from the session's first seq id; for example, a first seq id of 100
					// with a first message at 120 gives moreMessage 1.
					if(!TextUtils.isEmpty(msgList.get(0).getSeqId()) && firstseqid != Long.parseLong(msgList.get(0).getSeqId())){
						moreMessage = 1;
					}
				}else if(direction==1){
					if(!TextUtils.isEmpty(msgList.get(msgList.size()-1).getSeqId()) && lastseqid != Long.parseLong(msgList.get(msgList.size()-1).getSeqId())){
						moreMessage = 1;
					}
				}else{
					moreMessage = 1;
				}
				for (int i = 0;i<msgList.size();i++) {
					XMessage msg = msgList.get(i);
					// Any message without a seq id clears the flag, overriding the direction
					// checks above.
					if (TextUtils.isEmpty(msg.getSeqId())) {
						moreMessage = 0;
					}
					msg.setSended();
					msg.setSendSuccess(true);
					msg.setReaded(true);
					msg.setUploadSuccess(true);
					
					AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMessage,msg);
				}
			}
			event.setSuccess(true);
			event.addReturnParam(firstseqid);
			event.addReturnParam(lastseqid);
			event.addReturnParam(moreMessage);
		}else{
			event.setSuccess(true);//获取失败也置为true
			event.addReturnParam(0L);
			event.addReturnParam(0L);
			event.addReturnParam(moreMessage);
		}
		return true;
	}

}
