/*
 * Fills a UserBaseInfo that the caller passes in, reading the userbaseinfo table by IM user id and
 * creating the table first if it is absent. When no row matches, the object's fields stay
 * unchanged. Nothing is returned through the event; the caller reads the changed object.
 */
package com.garbenor.im.db;

import com.garbenor.core.Event;
import com.garbenor.im.UserBaseInfo;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ReadUserBaseInfoRunner extends UserBaseInfoBaseRunner {
	
	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase database, Event event) {
		UserBaseInfo userbase = (UserBaseInfo) event.getParamAtIndex(0);
		if(!tabbleIsExist("userbaseinfo", database)){
			database.execSQL(createTableSql());
		}
		Cursor cursor = database.query("userbaseinfo", 
    			null, "userid=?", new String[]{String.valueOf(userbase.getIMUserId())}, null, null, null);
		managerCursor(cursor);
		// Only the first matching row is used.
		if(cursor != null && cursor.moveToFirst()){
			userbase.setName(cursor.getString(cursor.getColumnIndex("name")));
			userbase.setAvatarUrl(cursor.getString(cursor.getColumnIndex("avatarurl")));
			userbase.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex("updatetime")));
		}
	}
}
