/*
 * Fetches one message by its server id from a chat table chosen by the first parameter, tags it
 * with the caller's source type, and returns it through the event.
 */
package com.garbenor.im.db;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCMessage;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ReadMessageByIdRunner extends MessageBaseRunner{
	

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	private static String tableLiteral(String name) {
		return "'" + String.valueOf(name).replace("'", "''") + "'";
	}

	@Override
	protected void onExecute(SQLiteDatabase sqLiteDatabase, Event event) {
		String sid = null;
		if (event.getParamAtIndex(0)!=null) {
			sid = (String) event.getParamAtIndex(0);
		}
		String severid = (String)event.getParamAtIndex(1);
		int type = (Integer)event.getParamAtIndex(2);
		// 1: single chat table, 2: group table
		int sidtype = TextUtils.isEmpty(sid)?1:2;
		Cursor c = null;
		try {
			c = sqLiteDatabase.query(
					tableLiteral(getTableName(sid, sidtype)), null, "message_severid=?",
					new String[]{String.valueOf(severid)}, null,
					null, null);
			managerCursor(c);
			// With no matching row, nothing is added to the event and success stays unset; only an
			// exception adds a null result. A type other than 1 also stores sid as the group id.
			if (c != null && c.moveToFirst()) {
				GCMessage message = new GCMessage(c);
				message.setFromType(type);
				if(type != 1){
					message.setGroupId(sid);
				}
				event.addReturnParam(message);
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
