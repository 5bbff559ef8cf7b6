package com.garbenor.im;

import com.garbenor.gocom.im.RecentChat;

/**
 * Turns one kind of item (a message, a notice ...) into the latest entry of its recent chat; the
 * RecentChatManager keeps one provider per item class.
 */
public interface RecentChatProvider {

	/** The id of the recent chat the item belongs to. */
	String getId(Object item);

	/** Whether the item counts as unread in its chat. */
	boolean isUnread(Object item);

	/** Writes the item's name, content and kind into the chat. */
	void handleRecentChat(RecentChat recentChat, Object item);
}
