/*
 * Turns a bulletin packet into a recent-chat entry: the base class fills time and subject, then
 * this adds a drawable avatar, the Bulletin type and a localized name.
 */
package com.garbenor.recentchatprovider;

import com.gocom.zhixuntong.R;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.im.RecentChat;

public class BulletinRecentChatProvider extends GoComPacketRecentChatProvider{

	@Override
	public String getId(Object item) {
		return "posts";
	}

	@Override
	public void handleRecentChat(RecentChat recentChat, Object item) {
		super.handleRecentChat(recentChat, item);
		recentChat.setLocalAvatar(R.drawable.avatar_notice);
		recentChat.setActivityType(ActivityType.Bulletin);
		recentChat.setName(XApplication.getApplication().getString(R.string.bulletin));
	}

}
