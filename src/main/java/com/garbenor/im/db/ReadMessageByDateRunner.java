/*
 * Looks up the first non-deleted message sent on a given day in one message table and returns it
 * as a GCMessage through the event, or null when none matches or any step throws; success is
 * reported either way.
 */
package com.garbenor.im.db;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.utils.DateUtils;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ReadMessageByDateRunner extends MessageBaseRunner{
	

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
			String sid = (String)event.getParamAtIndex(0);
			String date = (String)event.getParamAtIndex(1);
			// Both bounds are inclusive: a date string D is widened to "D 00:00:00" and "D
			// 23:59:59", and a NULL or 0 delete flag counts as not deleted.
			String condition = "message_sendtime >= "+DateUtils.stringtoLong(date + " 00:00:00")+" and message_sendtime <= "
						+DateUtils.stringtoLong(date + " 23:59:59")+" and ( message_isdelete IS NULL or message_isdelete==0 )";
			// Ascending order with limit 1 keeps only the lowest seqid sent that day.
			c = sqLiteDatabase.rawQuery("select * from "+tableLiteral(sid) + " where "+condition +" order by "	
					+"message_seqid ASC , message_sendtime ASC limit 1 ", null);
			managerCursor(c);
			if (c != null && c.moveToFirst()) {
				GCMessage message = new GCMessage(c);
				event.addReturnParam(message);
			} else {
				event.addReturnParam(null);
			}
			event.setSuccess(true);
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
