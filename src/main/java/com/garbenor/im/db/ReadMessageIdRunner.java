/*
 * Checks whether a server message id is recorded in the msgid table; success is set only when a
 * row with that id exists, and is not set otherwise.
 */
package com.garbenor.im.db;

import com.garbenor.core.Event;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ReadMessageIdRunner extends MessageIdRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase sqLiteDatabase, Event event) {
		String severid = (String) event.getParamAtIndex(0);		
		Cursor c = sqLiteDatabase.query("msgid", null,
				"id=?", new String[]{String.valueOf(severid)},
				null, null, null);
		managerCursor(c);
		if (c != null && c.moveToFirst()) {
			event.setSuccess(true);
		}
	}

}
