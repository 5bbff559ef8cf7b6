/*
 * Finds the server message ids at both ends of a conversation, leaving out messages of type 10.
 * The table used is the RecentChat's session id, or, when that is empty, a name derived from
 * parameter 0 and the chat's activity type. When no row is found or reading fails, the values 0
 * and 0 are returned instead.
 */
package com.garbenor.im.db;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.im.XMessage;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ReadMessageUnreadIdRunner extends MessageBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		String tableName = (String) event.getParamAtIndex(0);
		List<XMessage> messages = new ArrayList<XMessage>();
		RecentChat recentChat = (RecentChat) event.getParamAtIndex(1);
		String sessionId = recentChat.getSessionId();
		if (TextUtils.isEmpty(sessionId)) {
			sessionId = getTableName(tableName, recentChat.getActivityType());
		}
		Cursor cursor = null;
		try {
			cursor = db.query("'" + sessionId + "'", null,
					"message_msgtype != 10", null, null,
					null, "message_seqid DESC", null);
			managerCursor(cursor);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					GCMessage message = new GCMessage(cursor);
					messages.add(message);
				} while (cursor.moveToNext());
			}
			if (messages.size() > 0) {
				// Rows are sorted by seqid descending, so the last entry holds the lowest seqid
				// and the first the highest. For seqids 7, 5 and 3, the server id of row 3 is
				// returned first, then that of row 7.
				event.addReturnParam(messages.get(messages.size() - 1)
						.getMsgIdOfServer());
				event.addReturnParam(messages.get(0).getMsgIdOfServer());
			} else {
				event.addReturnParam(0);
				event.addReturnParam(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			event.addReturnParam(0);
			event.addReturnParam(0);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
