/*
 * Reads the message with a given server id from the table named by the first parameter, creating
 * the table first if it is missing. A match comes back as a GCMessage, and a miss or any exception
 * returns null, with success set every time.
 */
package com.garbenor.im.db;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCMessage;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/*
 * 获取本地消息
 */
public class ReadMessageBySidRunner extends MessageBaseRunner{
	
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
		try {
			String sid = (String) event.getParamAtIndex(0);
			String severid = (String) event.getParamAtIndex(1);
			if(!tabbleIsExist(sid, sqLiteDatabase)){
				String sql = createTableSql(sid);
				sqLiteDatabase.execSQL(sql);
			} 
			// Only the first matching row is read; any later rows with the same server id are
			// ignored.
			c = sqLiteDatabase.query(tableLiteral(sid), null, "message_severid=?",
					new String[]{String.valueOf(severid)},
					null, null, null);
			managerCursor(c);
			if (c != null && c.moveToFirst()) {
				GCMessage message = new GCMessage(c);
				event.addReturnParam(message);
				event.setSuccess(true);
			}else {
				event.addReturnParam(null);
				event.setSuccess(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			event.addReturnParam(null);
			event.setSuccess(true);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

}
