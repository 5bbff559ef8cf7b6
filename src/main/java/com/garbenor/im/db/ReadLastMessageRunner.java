/*
 * onEventRun passes the event to requestExecute, which holds the database lock, selects the public
 * database since useIMDatabase is not overridden, and closes the query's cursor after the row has
 * been turned into a GCMessage.
 */
package com.garbenor.im.db;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.parampool.DBReadLastMessageParam;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads the newest message of a chat (table mSid, or the single chat table of mId): returned as the
 * event's first return param and, when mSetMessage is set, written into the param's mMessageOut.
 */
public class ReadLastMessageRunner extends MessageBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		DBReadLastMessageParam param = (DBReadLastMessageParam) event.getParamAtIndex(0);
		String tableName = param.mSid;
		if (TextUtils.isEmpty(tableName)) {
			// Without a sid the table name comes from getTableName(mId, 1).
			tableName = getTableName(param.mId, 1);
		}
		GCMessage message = null;
		// A missing table is not an error: the event still succeeds and carries a null message.
		if (tabbleIsExist(tableName, db)) {
			// Single quotes in the name are doubled so it stays one quoted identifier; the row
			// picked has the highest seqid, with send time and then autoid breaking ties.
			Cursor c = db.rawQuery("select * from '" + tableName.replace("'", "''")
					+ "' order by message_seqid DESC, message_sendtime DESC, message_autoid DESC limit 1", null);
			managerCursor(c);
			if (c != null && c.moveToFirst()) {
				message = new GCMessage(c);
			}
		}
		if (param.mSetMessage) {
			param.mMessageOut = message;
		}
		event.addReturnParam(message);
		event.setSuccess(true);
	}
}
