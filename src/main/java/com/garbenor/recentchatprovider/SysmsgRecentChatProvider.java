/*
 * Turns a system-message packet into a recent-chat entry under the fixed id "systemmsg". After the
 * base class fills time and subject, it adds avatar 6, the System_Msg type and a localized name.
 */
package com.garbenor.recentchatprovider;

import com.gocom.zhixuntong.R;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.im.RecentChat;

public class SysmsgRecentChatProvider extends GoComPacketRecentChatProvider{

	@Override
	public String getId(Object item) {
		return "systemmsg";
	}

	@Override
	public void handleRecentChat(RecentChat recentChat, Object item) {
		super.handleRecentChat(recentChat, item);
		recentChat.setLocalAvatar(6);
		recentChat.setActivityType(ActivityType.System_Msg);
		recentChat.setName(XApplication.getApplication().getString(R.string.system_msg));
	}

}
