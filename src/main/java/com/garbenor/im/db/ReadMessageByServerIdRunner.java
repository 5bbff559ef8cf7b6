/*
 * Finds the local message with a given server id in the table named by the first parameter,
 * creating that table when it is missing. It returns the match as a GCMessage, or null, and sets
 * success on every path.
 */
package com.garbenor.im.db;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCMessage;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/*
 * 通过serverid 查询本地消息
 */
public class ReadMessageByServerIdRunner extends MessageBaseRunner {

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
			String sid = null;
			if (event.getParamAtIndex(0)!=null) {
				sid = (String) event.getParamAtIndex(0);
			}
			String severid = (String) event.getParamAtIndex(1);
			// A table created here has no rows yet, so the query that follows finds nothing and
			// null is returned.
			if(!tabbleIsExist(sid, sqLiteDatabase)){
				String sql = createTableSql(sid);
				sqLiteDatabase.execSQL(sql);
			} 
			c = sqLiteDatabase.query(tableLiteral(sid), null, "message_severid=?",
					new String[]{String.valueOf(severid)},
					null, null, null);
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
