/*
 * Saves a SystemNotify into sysnotify by id. It updates the existing row, and inserts a new one
 * when the update changed nothing, creating the table first when it is missing.
 */
package com.garbenor.im.db;

import android.content.ContentValues;

import com.garbenor.core.Event;
import com.garbenor.im.SystemNotify;

import net.sqlcipher.database.SQLiteDatabase;

public class SystemNotifySaveRunner extends SystemNotifyBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(false, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		SystemNotify notify = (SystemNotify) event.getParamAtIndex(0);
		ContentValues values = new ContentValues();
		values.put("type", notify.getType());
		values.put("msg_id", notify.getMsgId());
		values.put("group_id", notify.getGroupId());
		values.put("group_name", notify.getGroupName());
		values.put("user_id", notify.getUserId());
		values.put("user_name", notify.getUserName());
		values.put("date_time", notify.getDateTime());
		values.put("check_state", notify.getCheckState());
		values.put("content", notify.getContent());
		try {
			if (!tabbleIsExist("sysnotify", db)) {
				db.execSQL(createTableSql());
			}
			// id goes into values only before inserting, so an update never rewrites the key
			// column.
			int update = db.update("sysnotify", values,
					"id=?", new String[]{String.valueOf(notify.getId())});
			if (update <= 0) {
				values.put("id", notify.getId());
				safeInsert(db, "sysnotify", values);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// After any failure, the row is inserted only if the table is still absent. A failure
			// on an existing table is just printed.
			if (!tabbleIsExist("sysnotify", db)) {
				values.put("id", notify.getId());
				db.execSQL(createTableSql());
				db.insert("sysnotify", null, values);
			}
		}
	}

}
