/*
 * Turns a news packet into a recent-chat entry with the constant id "news". Time and subject come
 * from the base class, then avatar 4, the News type and a localized name are set.
 */
package com.garbenor.recentchatprovider;

import com.gocom.zhixuntong.R;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.im.RecentChat;

public class NewsRecentChatProvider extends GoComPacketRecentChatProvider{

	@Override
	public String getId(Object item) {
		return "news";
	}

	@Override
	public void handleRecentChat(RecentChat recentChat, Object item) {
		super.handleRecentChat(recentChat, item);
		recentChat.setLocalAvatar(4);
		recentChat.setActivityType(ActivityType.News);
		recentChat.setName(XApplication.getApplication().getString(R.string.news));
	}

}
