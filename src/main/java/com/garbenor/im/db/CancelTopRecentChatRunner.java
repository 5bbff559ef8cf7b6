/*
 * Clears the pinned flag on every row of the recent-chat session table, then tells
 * TopRecentChatManager to drop all its in-memory pinned entries, so the stored and cached states
 * match.
 */
package com.garbenor.im.db;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.TopRecentChatManager;

import net.sqlcipher.database.SQLiteDatabase;

public class CancelTopRecentChatRunner extends RecentChatBaseRunner{
	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(false, event);
	}
	
	@Override
	protected void onExecute(SQLiteDatabase database, Event event) {
		database.execSQL("update session_recentchat set session_istop =0");
		//删除内存缓存中的置顶数据
		TopRecentChatManager.getInstance().deleteTopRecent(null, "clearAll");
	}

}
