/*
 * Returns the full RecentChat rows for one session id, or for all sessions when parameter 0 is
 * null, ordered by seqid descending. Each row becomes its own return parameter, so the chat with
 * the highest seqid comes first. A filter that matches no rows adds no parameter, while a null
 * cursor or an exception adds a single null.
 */
package com.garbenor.im.db;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.RecentChat;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ReadRecentChatLastSeqIdRunner2 extends RecentChatBaseRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		Cursor cursor = null;
		try {
			if (!tabbleIsExist("session_recentchat", db)) {
				String sql = this.createTableSql();
				db.execSQL(sql);
			}
			StringBuilder sb = null;
			String[] args = null;
			if (event.getParamAtIndex(0) != null) {
				sb = new StringBuilder();
				sb.append("session_id").append("=?");
				args = new String[] { (String) event.getParamAtIndex(0) };
				
			}
			cursor = db.query("session_recentchat", null,
					sb != null ? sb.toString() : null, args, null, null,
					"session_seqid desc");
			if (cursor != null) {
				// Rows are appended in turn, so an unfiltered query returns one parameter per
				// stored chat.
				while (cursor.moveToNext()) {
					RecentChat recentChat = new RecentChat(cursor);
					if (recentChat != null) {
						event.addReturnParam(recentChat);
						event.setSuccess(true);
					} else {
						event.addReturnParam(null);
						event.setSuccess(true);
					}
				}
			}else{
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
