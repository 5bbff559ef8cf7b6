/*
 * Finds the highest numeric message id recorded across all recent chats and returns it as a
 * string, or "0" when none is usable. Every row of session_recentchat is read, and the table is
 * created first when missing. Ids are parsed as int, sorted ascending and the last element taken,
 * so the SQL ordering does not decide the result.
 */
package com.garbenor.im.db;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.RecentChat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ReadRecentChatLastMsgIdRunner extends RecentChatBaseRunner{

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
			List<Integer> msgListId = new ArrayList<Integer>();
			cursor = db.query("session_recentchat", null, null, null, null,
					null, "session_msgid desc");
			managerCursor(cursor);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					RecentChat recentChat = new RecentChat(cursor);
					try {
						if(!TextUtils.isEmpty(recentChat.getMsgId())){
							// Empty ids are skipped. An id that fails to parse, such as one beyond
							// int range, is dropped by the inner catch without stopping the loop.
							msgListId.add(Integer.parseInt(recentChat.getMsgId()));
						}
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
				Collections.sort(msgListId);
				if (msgListId.size() > 0) {
					// Ids "9", "12" and "" give the sorted list [9, 12], which is returned as
					// "12".
					event.addReturnParam(msgListId.get(msgListId.size() - 1)+"");
					event.setSuccess(true);
				}else{
					event.addReturnParam("0");
					event.setSuccess(true);
				}
			}else{
				event.addReturnParam("0");
				event.setSuccess(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			event.addReturnParam("0");
			event.setSuccess(true);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
