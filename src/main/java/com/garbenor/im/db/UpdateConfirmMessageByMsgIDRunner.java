/*
 * Marks messages as confirmed and read in the per-conversation table named by the event's first
 * parameter. Rows match when message_severid equals the second parameter, and the changed row
 * count is returned.
 */
package com.garbenor.im.db;

import android.content.ContentValues;

import com.garbenor.core.Event;

import net.sqlcipher.database.SQLiteDatabase;

public class UpdateConfirmMessageByMsgIDRunner extends MessageBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true,event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		try{
			String tableName = (String)event.getParamAtIndex(0);
			String msgId = (String)event.getParamAtIndex(1);
			if (!tabbleIsExist(tableName, db)) {
				db.execSQL(createTableSql(tableName));
			}
			ContentValues values = new ContentValues();
			values.put("message_isconfirmed", "true");
			values.put("message_isreaded", 1);
			int result = db.update("'"+tableName+"'", values, "message_severid=?", new String[]{String.valueOf(msgId)});
			event.addReturnParam(result);
			event.setSuccess(true);
		}catch(Exception e){
			// A failure still reports success, with 0 as the row count the caller reads.
			event.addReturnParam(0);
			event.setSuccess(true);
			e.printStackTrace();
		}
		
	}
}
