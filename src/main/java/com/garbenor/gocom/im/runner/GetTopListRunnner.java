/*
 * Syncs pinned chats from the server into local recent-chat state, then pushes
 * DB_TopRecentChatChanged and sets MessageActivity.isFromChat so the chat list reloads.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.activity.message_center.MessageActivity;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.im.TopRecentChatManager;
import com.garbenor.gocom.improtocol.Top;

import java.util.List;

/**
 * 获取置顶会话列表
 * */
public class GetTopListRunnner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		//获取置顶会话列表
		List<Top>topList = GCIMSystem.mConnection.getTopList();
		
		// A null list leaves local pin state untouched, while an empty list still clears every pin
		// and pushes the change event.
		if(topList != null){
			//进行对数据库的修改，包括 取消之前所有会话的置顶，然后再更新
			AndroidEventManager.getInstance().runEvent(EventCode.DB_CancelTopRecentChat);
			for(Top top: topList){
				// Only sessions already known to RecentChatManager are saved with top set to 1,
				// but every sid is added to TopRecentChatManager, even one with no local chat.
				RecentChat recentChat = RecentChatManager.getInstance().getRecentChat(top.getSid());
				if(null != recentChat){
					recentChat.setTop(1);
					AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveRecentChat, recentChat);
				}
				
				//更新全局变量
				TopRecentChatManager.getInstance().addTopRecent(top.getSid());
			}
			//发送消息置顶改变消息
			AndroidEventManager.getInstance().pushEvent(EventCode.DB_TopRecentChatChanged);
			//从服务端返回消息过后重新加载会话列表
			MessageActivity.isFromChat = true;
		}
		
		return true;
	}

}
