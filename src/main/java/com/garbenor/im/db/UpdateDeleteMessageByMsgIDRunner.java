/*
 * Sets message_isdelete to 1 on rows whose message_severid equals the event's second parameter, in
 * the table named by the first. It creates that table when absent and returns the changed row
 * count.
 */
package com.garbenor.im.db;

import android.content.ContentValues;

import com.garbenor.core.Event;

import net.sqlcipher.database.SQLiteDatabase;

public class UpdateDeleteMessageByMsgIDRunner extends MessageBaseRunner {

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
			values.put("message_isdelete", 1);
			int result = db.update("'"+tableName+"'", values, "message_severid=?", new String[]{String.valueOf(msgId)});
			event.addReturnParam(result);
			event.setSuccess(true);
		}catch(Exception e){
			// Errors come back as a count of 0, with success still set.
			event.addReturnParam(0);
			event.setSuccess(true);
			e.printStackTrace();
		}
		
	}
	
	
}
