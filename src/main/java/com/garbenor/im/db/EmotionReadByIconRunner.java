/*
 * Looks up a custom emotion by its icon value and returns the first matching row as an Emotion
 * with success set, or a null return value when none matches.
 */
package com.garbenor.im.db;

import com.garbenor.core.Event;
import com.garbenor.gocom.improtocol.Emotion;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class EmotionReadByIconRunner extends EmotionBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	@Override
	public void onExecute(SQLiteDatabase database, Event event) {
		String id = (String)event.getParamAtIndex(0);
		try{
			Cursor c = database.query("emotion",
					null,"emotion_icon = ? AND emotion_message_type='custom'",new String[] {String.valueOf(id)}, null, null, null);
			managerCursor(c);
			if(c != null && c.moveToFirst()){
				event.addReturnParam(new Emotion(c));
				event.setSuccess(true);
			}else{
				event.addReturnParam(null);
			}
		}catch (Exception e) {
			// On a query failure no return value is added and success is not set.
			e.printStackTrace();
		}
	}
	
}
