/*
 * Reads every emotion row into a list, creating the table first when it is absent so a first run
 * returns an empty list instead of failing.
 */
package com.garbenor.im.db;

import com.garbenor.core.Event;
import com.garbenor.gocom.improtocol.Emotion;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class EmotionReadRunner extends EmotionBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		List<Emotion> list_emotion = new ArrayList<Emotion>();
		if(!tabbleIsExist("emotion", db)){
			db.execSQL(createTableSql());
		}
		
		Cursor	c = db.query("emotion", null, null, null, null, null, null);
		managerCursor(c);
		if(c != null && c.moveToFirst()){
			do{
				list_emotion.add(new Emotion(c));
			}while(c.moveToNext());
		}
		// The list is always returned, empty when no rows exist.
		event.addReturnParam(list_emotion);
	}

}
