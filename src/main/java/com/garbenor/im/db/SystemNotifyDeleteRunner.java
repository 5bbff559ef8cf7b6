/*
 * Deletes system notifications from sysnotify: one row by id, or every row when the id is null or
 * empty.
 */
package com.garbenor.im.db;

import android.text.TextUtils;

import com.garbenor.core.Event;

import net.sqlcipher.database.SQLiteDatabase;

public class SystemNotifyDeleteRunner extends SystemNotifyBaseRunner {
	
	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(false, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase database, Event event) {
		String ID = (String) event.getParamAtIndex(0);
		String where = null;
		if (TextUtils.isEmpty(ID)) {
			// A null where clause removes all rows in the table.
			database.delete("sysnotify", where, null);
		} else {
			where = "id=?";
			database.delete("sysnotify", where, new String[]{ID});
		}
	}
}
