/*
 * Looks up the sysnotify row whose msg_id equals the event's first parameter and returns it to the
 * event as a SystemNotify.
 */
package com.garbenor.im.db;

import com.garbenor.core.Event;
import com.garbenor.im.SystemNotify;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SystemNotifyReadByIdRunner extends SystemNotifyBaseRunner {
	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		String msgId = (String) event.getParamAtIndex(0);
		Cursor cursor = db
				.query("sysnotify",
						null,
						"msg_id=?",
						new String[]{String.valueOf(msgId)}, null, null, null);
		managerCursor(cursor);
		// Only the first matching row is read. With no match, nothing is returned and success is
		// not set here.
		if (cursor != null && cursor.moveToFirst()) {
			SystemNotify notify = new SystemNotify(cursor);
			event.addReturnParam(notify);
			event.setSuccess(true);
		}
	}

}
