/*
 * Looks up a message by its msgid tag in the table named by the first parameter, creating that
 * table when it is missing, and returns the match as a GCMessage or null, with success set in
 * every case.
 */
package com.garbenor.im.db;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCMessage;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ReadMessageByTagRunner extends MessageBaseRunner{
	

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	private static String tableLiteral(String name) {
		return "'" + String.valueOf(name).replace("'", "''") + "'";
	}

	@Override
	protected void onExecute(SQLiteDatabase sqLiteDatabase, Event event) {
		Cursor c = null;
		try{
			String sid = (String) event.getParamAtIndex(0);
			String tag = (String) event.getParamAtIndex(1);
			if(!tabbleIsExist(sid, sqLiteDatabase)){
				String sql = createTableSql(sid);
				sqLiteDatabase.execSQL(sql);
			} 
			// The tag is matched against message_msgid, not message_severid; a null tag is bound
			// as the text "null", and only the first match is used.
			c = sqLiteDatabase.query(tableLiteral(sid), null, "message_msgid=?", new String[]{String.valueOf(tag)},
					null, null, null);
			managerCursor(c);
			if (c != null && c.moveToFirst()) {
				GCMessage message = new GCMessage(c);
				event.addReturnParam(message);
				event.setSuccess(true);
			} else {
				event.addReturnParam(null);
				event.setSuccess(true);
			}
		}catch(Exception e){
			e.printStackTrace();
			event.addReturnParam(null);
			event.setSuccess(true);
		}finally{
			if(c != null){
				c.close();
			}
		}
	}

}
