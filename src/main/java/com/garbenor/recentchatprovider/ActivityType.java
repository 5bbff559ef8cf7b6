/*
 * Defines the integer codes that classify a recent-chat entry and maps each code to the fully
 * qualified name of the activity class that opens it. DiscussionChat shares the group chat screen,
 * and Bulletin, News, Email and System_Msg share the message web view.
 */
package com.garbenor.recentchatprovider;

import com.garbenor.gocom.activity.message_center.BusinessChatActivity;
import com.garbenor.gocom.activity.message_center.ChannelChatActivity;
import com.garbenor.gocom.activity.message_center.GroupChatActivity;
import com.garbenor.gocom.activity.message_center.MessageWebViewActivity;
import com.garbenor.gocom.activity.message_center.SingleChatActivity;
import com.garbenor.gocom.activity.personal_center.whitelists.WhiteListValidateActivity;

public class ActivityType {
	
	public static final int SingleChat = 1;
	public static final int GroupChat = 2;
	public static final int DiscussionChat = 3;
	public static final int Bulletin = 4;
	public static final int News = 5;
	public static final int Email = 6;
	public static final int System_Msg = 7;
	public static final int BIZ = 8;
	public static final int Validate = 9;
	public static final int Channel = 10;
	public static final int ChannelFold = 11;
	public static final int SystemNotifyFold = 12;

	/**
	 * The checks run in order. ChannelFold, SystemNotifyFold and any unlisted value fall through
	 * to null, so callers must handle a missing class name.
	 */
	public static String getActivityClassName(int type){
		if(type == SingleChat)
			return SingleChatActivity.class.getName();
		else if(type == GroupChat || type == DiscussionChat)
			return GroupChatActivity.class.getName();
		else if(type == Bulletin || type == News || type == Email ||type == System_Msg )
			return MessageWebViewActivity.class.getName();
		else if(type == BIZ)
			return BusinessChatActivity.class.getName();
		else if(type == Validate)
			return WhiteListValidateActivity.class.getName();
		else if(type == Channel)
			return ChannelChatActivity.class.getName();
		else
			return null;
	}
}
