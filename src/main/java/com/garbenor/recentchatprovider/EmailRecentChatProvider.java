/*
 * Turns an email packet into a recent-chat entry under the fixed id "email". After the base class
 * sets time and subject, it assigns local avatar 5, the Email type and a localized name.
 */
package com.garbenor.recentchatprovider;

import com.gocom.zhixuntong.R;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.im.RecentChat;

public class EmailRecentChatProvider extends GoComPacketRecentChatProvider{

	@Override
	public String getId(Object item) {
		return "email";
	}

	@Override
	public void handleRecentChat(RecentChat recentChat, Object item) {
		super.handleRecentChat(recentChat, item);
		recentChat.setLocalAvatar(5);
		recentChat.setActivityType(ActivityType.Email);
		recentChat.setName(XApplication.getApplication().getString(R.string.email));
	}

}
