/*
 * Base for providers whose items are GoComPacket objects. handleRecentChat fills time and preview
 * from the packet's datetime and subject attributes; subclasses call it first and then set avatar,
 * type and name. Items from these providers never count as unread.
 */
package com.garbenor.recentchatprovider;

import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.improtocol.GoComPacket;
import com.garbenor.im.RecentChatProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class GoComPacketRecentChatProvider implements RecentChatProvider{

	/**
	 * Parses the packet's datetime attribute in the form "yyyy-MM-dd HH:mm:ss".
	 */
	protected static SimpleDateFormat DF_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
	
	
	@Override
	public boolean isUnread(Object item) {
		return false;
	}

	@Override
	public void handleRecentChat(RecentChat recentChat, Object item) {
		GoComPacket packet = (GoComPacket)item;
		// If the datetime attribute is missing or fails to parse, the stack trace is printed and
		// the time stays 0.
		long ltime = 0;
		try{
			Date date = DF_TIME.parse(packet.mAttris.getAttributeValue("datetime"));
			ltime = date.getTime();
		}catch(Exception e){
			e.printStackTrace();
		}
		recentChat.setTime(ltime);
		recentChat.setContent(packet.mAttris.getAttributeValue("subject"));
	}

}
