/*
 * Turns a validation item into a recent-chat entry under the fixed id "validate". The base class
 * sets time and subject, then avatar 8, the Validate type and a localized name are set.
 */
package com.garbenor.recentchatprovider;

import com.gocom.zhixuntong.R;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.im.RecentChat;

public class ValidateRecentChatProvider extends GoComPacketRecentChatProvider{

	@Override
	public String getId(Object item) {
		return "validate";
	}

	@Override
	public void handleRecentChat(RecentChat recentChat, Object item) {
		super.handleRecentChat(recentChat, item);
		recentChat.setLocalAvatar(8);
		recentChat.setActivityType(ActivityType.Validate);
		recentChat.setName(XApplication.getApplication().getString(R.string.validate));
		
		// The item is also cast to GCMessage, and its content replaces the subject set by the base
		// class.
		GCMessage msg = (GCMessage)item;
		recentChat.setContent(msg.getContent());
	}

}
