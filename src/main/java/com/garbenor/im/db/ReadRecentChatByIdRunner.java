/*
 * Looks up the recent-chat entry for a user id in the session_recentchat table, creating the table
 * first when it is missing. Only the first matching row is used, and it is returned unless its
 * delete flag equals 1. In every other case, errors included, a null return parameter is added.
 * Success is set true on each path, so callers tell "not found" by the null value.
 */
package com.garbenor.im.db;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.RecentChat;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ReadRecentChatByIdRunner extends RecentChatBaseRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		Cursor cursor = null;
		try {
			String UserId = (String) event.getParamAtIndex(0);
			if (!tabbleIsExist("session_recentchat", db)) {
				String sql = this.createTableSql();
				db.execSQL(sql);
			}
			StringBuilder sb = new StringBuilder();
			sb.append("session_userid").append("=?");
			// String.valueOf turns a null id into the text "null", which is then bound as the
			// parameter.
			cursor = db.query("session_recentchat", null, sb.toString(),
					new String[] { String.valueOf(UserId) },
					null, null, null);
			managerCursor(cursor);
			if (cursor != null && cursor.moveToFirst()) {
				RecentChat recentChat = new RecentChat(cursor);
				if (recentChat.isDelete() != 1) {
					event.addReturnParam(recentChat);
					event.setSuccess(true);
				} else {
					event.addReturnParam(null);
					event.setSuccess(true);
				}
			} else {
				event.addReturnParam(null);
				event.setSuccess(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			event.addReturnParam(null);
			event.setSuccess(true);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
