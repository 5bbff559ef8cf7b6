/*
 * Looks for messages sent on or after the start of a given day in a table. It returns the first
 * one by seqid and then send time, or null when none matches.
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
public class ReadMessageByDate2Runner extends MessageBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	private static String quoteTableName(String tableName) {
		return "'" + String.valueOf(tableName).replace("'", "''") + "'";
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		try {

			String tableNmae = (String) event.getParamAtIndex(0);
			String data = (String) event.getParamAtIndex(1);
			// The day string gets the time 00:00:00 appended, so the lower bound is that day's
			// midnight as parsed by DateUtils.stringtoLong.
			String where = "message_sendtime >= " + DateUtils.stringtoLong(data + " 00:00:00");
			String sql = "select * from " + quoteTableName(tableNmae) + " where " + where + "message_seqid ASC , message_sendtime ASC";

			String[] columns = { "message_seqid", "message_sendtime" };
			// Only message_seqid and message_sendtime are fetched, so the GCMessage built below is
			// filled from those two columns alone.
			Cursor cursor = db.query(quoteTableName(tableNmae), columns, where, null, null, null, "message_seqid ASC , message_sendtime ASC");
			managerCursor(cursor);
			if (cursor != null && cursor.moveToFirst()) {

				GCMessage message = new GCMessage(cursor);
				event.addReturnParam(message);
			} else {
				event.addReturnParam(null);
			}
			event.setSuccess(true);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {

		}
	}

}
