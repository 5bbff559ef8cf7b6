/*
 * Marks as read the rows of the named table whose message_seqid equals the event's second
 * parameter. It creates the table when absent and returns the number of rows changed.
 */
package com.garbenor.im.db;

import android.content.ContentValues;

import com.garbenor.core.Event;
import com.garbenor.utils.LogUtil;

import net.sqlcipher.database.SQLiteDatabase;

public class UpdateMessageBySeqIDRunner extends MessageBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true,event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		try{
			String tableName = (String)event.getParamAtIndex(0);
			String seqId = (String)event.getParamAtIndex(1);
			if (!tabbleIsExist(tableName, db)) {
				db.execSQL(createTableSql(tableName));
			}
			ContentValues values = new ContentValues();
			values.put("message_isreaded",  1);
			int result = db.update("'"+tableName+"'", values, "message_seqid=?", new String[]{String.valueOf(seqId)});
			// Logs the changed row count; 0 means no row carried that seq id.
			LogUtil.e("zck_updateMessageByMsgId", "============="+result);
			event.addReturnParam(result);
			event.setSuccess(true);
		}catch(Exception e){
			// Errors report 0, with success still set.
			event.addReturnParam(0);
			event.setSuccess(true);
			e.printStackTrace();
		}
		
	}
}
