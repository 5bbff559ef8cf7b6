/*
 * Returns the number of emotion rows whose message type is not "group", or 0 when there are none.
 */
package com.garbenor.im.db;

import com.garbenor.core.Event;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class EmotionReadCountRunner extends EmotionBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		// Under SQL rules a NULL emotion_message_type fails the != test, so such rows are not
		// counted.
		Cursor c = db.query("emotion", 
				null,
				"emotion_message_type!='"+"group"+"'",
				null, null, null, null);
		managerCursor(c);
		if(c != null && c.moveToFirst()){
			event.addReturnParam(c.getCount());
		}else{
			event.addReturnParam(0);
		}
	
	}

}
