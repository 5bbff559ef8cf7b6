/*
 * Saves a UserBaseInfo's name and avatar URL into userbaseinfo, keyed by IM user id, and sets
 * updatetime to the current time rather than the object's own time. An update is tried first, and
 * an insert follows when no row matched. If an exception occurs and the table is missing, the
 * table is created and the row inserted directly.
 */
package com.garbenor.im.db;

import android.content.ContentValues;

import com.garbenor.core.Event;
import com.garbenor.im.UserBaseInfo;

import net.sqlcipher.database.SQLiteDatabase;

public class SaveUserBaseInfoRunner extends UserBaseInfoBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(false, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase database, Event event) {
		UserBaseInfo userbase = (UserBaseInfo) event.getParamAtIndex(0);
		ContentValues values = new ContentValues();
		values.put("name", userbase.getName());
		values.put("avatarurl", userbase.getAvatarUrl());
		values.put("updatetime", System.currentTimeMillis());

		try {
			if(database.update("userbaseinfo", values, "userid=?", new String[]{String.valueOf(userbase.getIMUserId())})<=0){
				// userid is added only for the insert, since the update already selects rows by
				// it.
				values.put("userid", userbase.getIMUserId());
				safeInsert(database, "userbaseinfo", values);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(!tabbleIsExist("userbaseinfo", database)){
				values.put("userid", userbase.getIMUserId());
                database.execSQL(createTableSql());
                database.insert("userbaseinfo", null, values);
			}
		}
	}
}
