/*
 * Returns the largest session seqid in session_recentchat as a long. It covers one session id
 * given as parameter 0, or all sessions when that parameter is null. Only the seqid column is
 * fetched, sorted descending, so the first row holds the maximum. An empty result or an error
 * yields 0L, and success is set in each case.
 */
package com.garbenor.im.db;

import com.garbenor.core.Event;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ReadRecentChatLastSeqIdRunner extends RecentChatBaseRunner {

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
			// Leaving the selection and its args null makes the query unfiltered.
			if (event.getParamAtIndex(0) != null) {
				sb = new StringBuilder();
				sb.append("session_id").append("=?");
				args = new String[] { (String) event.getParamAtIndex(0) };

			}
			cursor = db.query("session_recentchat", new String[]{"session_seqid"},
					sb == null ? null : sb.toString(), args, null,
					null, "session_seqid desc");
			managerCursor(cursor);
			if (cursor != null && cursor.moveToFirst()) {
				int column = cursor.getColumnIndex("session_seqid");
				event.addReturnParam(cursor.getLong(column));
				event.setSuccess(true);
			} else {
				event.addReturnParam(0L);
				event.setSuccess(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			event.addReturnParam(0L);
			event.setSuccess(true);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
