/*
 * Reads one row, using limit 1 with no ordering, from the given message table. It builds a
 * GCMessage from that row and returns the row's send time formatted by DateUtils.getDate.
 */
package com.garbenor.im.db;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.utils.DateUtils;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 从数据库中读取通知数据
 * 
 */
public class ReadFirstMessageRunner extends MessageBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	private static String quoteTableName(String tableName) {
		return "'" + String.valueOf(tableName).replace("'", "''") + "'";
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		Cursor cursor = null;
		try {
			String tableNmae = (String) event.getParamAtIndex(0);
			String sql = "select * from " + quoteTableName(tableNmae) + " limit 1";
			cursor = db.rawQuery(sql, null);
			managerCursor(cursor);
			String time = null;
			if (cursor != null && cursor.moveToFirst()) {
				GCMessage message = new GCMessage(cursor);
				time = DateUtils.getDate(message.getSendTime());
			}
			// An empty table still succeeds and returns null. When the query throws, neither
			// success nor a return value is set.
			event.setSuccess(true);
			event.addReturnParam(time);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
