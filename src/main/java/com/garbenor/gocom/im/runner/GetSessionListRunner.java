package com.garbenor.gocom.im.runner;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.improtocol.Session;
import com.garbenor.gocom.utils.RecentChatUtils;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.utils.LogUtil;

import java.util.List;

public class GetSessionListRunner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		try {
			//获取会话
			String sessionCode = (String) event.getParamAtIndex(0);
			// An empty session code becomes "0", which asks the server for the full session list.
			if(TextUtils.isEmpty(sessionCode)){
				sessionCode = "0";
			}
			List<Session> sessionList=GCIMSystem.mConnection.getSessionList(sessionCode);
			if(sessionList!=null){
				if(sessionList.size()>0){
					// The first session's version is stored as the next session code, so the next
					// call sends it back to the server.
					SharedPreferencesUtils.getInstance().setSessionCode(sessionList.get(0).getVersion());
					List<RecentChat> serverRecentChatList=RecentChatUtils.getRecentChatListBySessionList(sessionList);
					//给服务端最近会话list赋值
					GCApplication.serverRecentChatList.clear();
					GCApplication.serverRecentChatList.addAll(serverRecentChatList);
					RecentChatUtils.getNewRecentChatList(serverRecentChatList);//获取最新的最近会话
					// The unread count is the seq gap, seqId minus lastSeqId, floored at 0. Each
					// local message that is from self, shows the revoke text or is deleted then
					// takes one off. For example, a gap of 5 with one own message gives 4. Several
					// rules can hit one message, and the result can drop below zero.
					if(serverRecentChatList.size()>0){
						//遍历最近会话集合 据 chatId 从数据库找消息
						//查询频道最近会话
						RecentChat channelFold = (RecentChat) AndroidEventManager.getInstance().runEvent(EventCode.DB_ReadRecentChatById,"channelfold").getReturnParamAtIndex(0);
						for(RecentChat newRecent : serverRecentChatList){
							// Each chat has its own catch, so one bad record, such as a
							// non-numeric id, is skipped and the rest still get processed.
							try {
								if(!newRecent.getSessionType().equals("sys")){
									//通过最近对话id 获取消息
									List<GCMessage> gcMessageList = (List<GCMessage>) AndroidEventManager.getInstance().runEvent(EventCode.DB_ReadMessage2,newRecent.getSessionId(), newRecent.getSeqId()+"", newRecent.getLastSeqId()+"").getReturnParamAtIndex(0);
									if(TextUtils.isEmpty(newRecent.getContent())){
										if(gcMessageList != null && gcMessageList.size() > 0)
											newRecent.setContent(gcMessageList.get(gcMessageList.size()-1).getContent());
									}
									if(newRecent.getActivityType() == 2){
										// For activity type 2, a sender without "@" gets the
										// group-app prefix; otherwise the sender name goes first.
										if(!newRecent.getFrom().contains("@")){
											newRecent.setContent("[群应用]:"+newRecent.getContent());
										}else{
											newRecent.setContent(newRecent.getFromname()+":"+newRecent.getContent());
										}
									}
									String str = newRecent.getContent();
									//气泡数
									long seqIdLong = newRecent.getSeqId() - Long.parseLong(newRecent.getLastSeqId());
									int dot_count=0;
									if(seqIdLong > 0){
										dot_count = (int) seqIdLong;
									}
									//减去自己发送、撤回和已删除的消息
									if(gcMessageList != null && gcMessageList.size() > 0){
										for (GCMessage message : gcMessageList) {
											if(message.isFromSelf()){
												dot_count--;
											}
											if(message.getContent().contains("撤回了一条消息")){
												dot_count--;
											}
											if(message.isMsgDelete()){
												dot_count--;
											}
										}
										//消息的服务端id范围
										long min_server_id = TextUtils.isEmpty(gcMessageList.get(0).getMsgIdOfServer())?0:Long.parseLong(gcMessageList.get(0).getMsgIdOfServer());
										long max_server_id = TextUtils.isEmpty(gcMessageList.get(gcMessageList.size()-1).getMsgIdOfServer())?0:Long.parseLong(gcMessageList.get(gcMessageList.size()-1).getMsgIdOfServer());
										// Tags take priority as confirm, then @-mention, then
										// draft. Confirm and @ ids count only if they are positive
										// and inside the loaded messages' server id range.
										if(Long.parseLong(newRecent.getConfirmId()) >= min_server_id && Long.parseLong(newRecent.getConfirmId()) <= max_server_id && Long.parseLong(newRecent.getConfirmId()) > 0){
											str = "[确认消息]"+newRecent.getContent();
										}else if(Long.parseLong(newRecent.getAtId()) >= min_server_id && Long.parseLong(newRecent.getAtId()) <= max_server_id && Long.parseLong(newRecent.getAtId()) > 0){
											str = "[有人@我]"+newRecent.getContent();
										}else if(!TextUtils.isEmpty(newRecent.getDraftText())){
											str = "[草稿]"+newRecent.getContent();
										}
									}
									
									newRecent.setContent(str);
									newRecent.setUnreadMessageCount(dot_count);
									
									// Saving stops for the whole list once logout has begun, so
									// nothing is written for a user who has left.
									if(!GCApplication.isLogout){
										// Chats with seqId above 0 pass a last flag that depends
										// on whether the content is empty. Chats with no seq id
										// are saved with different extra args.
										if(newRecent.getSeqId() > 0){
											//数据库会话
											if(TextUtils.isEmpty(newRecent.getContent())){
												AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveRecentChat, newRecent,"",false,true);
											}else{
												AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveRecentChat, newRecent,"",false,false);
											}
										}else{
											AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveRecentChat, newRecent,"",true);
										}
									}else{
										break;
									}
								}
								
								//合并重要通知
								if(channelFold != null){
									// The channel fold takes the newest activity-type-10 chat's
									// time and "name:content" as its summary.
									if(newRecent.getActivityType() == 10){
										if(channelFold.getTime() < newRecent.getTime()){
											channelFold.setTime(newRecent.getTime());
											channelFold.setContent(newRecent.getName()+":"+newRecent.getContent());
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if(channelFold != null){
							AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveRecentChat, channelFold);
						}
						// The manager is rebuilt from the database before the change events fire,
						// so listeners read the saved state.
						RecentChatManager.getInstance().initial();
						AndroidEventManager.getInstance().runEvent(EventCode.RecentChatChanged);
						AndroidEventManager.getInstance().runEvent(EventCode.UnreadMessageCountChanged,null,"true");
						
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("zck_error",e.getMessage());
		}
		
		return true;
	}
}
