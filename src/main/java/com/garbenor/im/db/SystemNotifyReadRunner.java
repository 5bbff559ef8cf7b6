/*
 * Reads every row of sysnotify, newest date_time first, and returns them to the event as one list
 * of SystemNotify.
 */
package com.garbenor.im.db;

import com.garbenor.core.Event;
import com.garbenor.im.SystemNotify;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SystemNotifyReadRunner extends SystemNotifyBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		List<SystemNotify> list = new ArrayList<SystemNotify>();
		String sql = "date_time DESC";
		Cursor cursor = db.query("sysnotify", null, null, null,
				null, null, sql);
		managerCursor(cursor);
		if(cursor != null && cursor.moveToFirst()){
			do{
				SystemNotify sysnotify = new SystemNotify(cursor);
				list.add(sysnotify);
			}while(cursor.moveToNext());
		}
		// The list is returned even when the table has no rows, so callers get an empty list
		// rather than no value; success is not set here.
		event.addReturnParam(list);
	}
	
	
}
