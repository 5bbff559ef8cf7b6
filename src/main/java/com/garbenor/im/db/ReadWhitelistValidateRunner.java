/*
 * Reads every whitelist row, newest datetime first, into a list returned as the event's return
 * parameter.
 */
package com.garbenor.im.db;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.WhitelistValidate;

import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ReadWhitelistValidateRunner extends WhitelistValidateBaseRunner {
	
	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase database, Event event) {
		List<WhitelistValidate> whiteValidates = new LinkedList<WhitelistValidate>();
		Cursor cursor = null;
		try {
			// This runner does no table-existence check, so a missing table makes the query throw
			// and takes the catch path.
			cursor = database.query("whitelist", null, null, null, null, null, "datetime DESC");
			managerCursor(cursor);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					whiteValidates.add(new WhitelistValidate(cursor));
				} while (cursor.moveToNext());
			}
			event.addReturnParam(whiteValidates);
			event.setSuccess(true);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the event is still marked successful, but its return value is null.
			// Callers must check for null rather than rely on the success flag.
			event.addReturnParam(null);
			event.setSuccess(true);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
