/*
 * Sets message_isdelete to 1 on rows of the named table whose message_status_beginid equals the
 * event's second parameter and whose message_process is '62'. It returns how many rows changed.
 */
package com.garbenor.im.db;

import android.content.ContentValues;

import com.garbenor.core.Event;

import net.sqlcipher.database.SQLiteDatabase;

public class UpdateDeleteStatusMessageByMsgIDRunner extends MessageBaseRunner {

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
			// Both conditions must hold; only the begin id is bound as an argument, and
			// message_process is compared as text.
			String where = "message_status_beginid=? and message_process='62'";
			int result = db.update("'"+tableName+"'", values,where, new String[]{String.valueOf(msgId)});
			event.addReturnParam(result);
			event.setSuccess(true);
		}catch(Exception e){
			// On error the count is 0, and success is still set.
			event.addReturnParam(0);
			event.setSuccess(true);
			e.printStackTrace();
		}
		
	}
}
