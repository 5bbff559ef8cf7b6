/*
 * Deletes emotions from a list in the first parameter, or empties the table when no list is given
 * and the second parameter is "deleteTable".
 */
package com.garbenor.im.db;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.gocom.improtocol.Emotion;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class EmotionDeleteRunner extends EmotionBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(false, event);
	}
	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		
		@SuppressWarnings("unchecked")
		List<Emotion> emotions = (List<Emotion>) event.getParamAtIndex(0);
		// The table is created first so the deletes below never hit a missing table.
		if(!tabbleIsExist("emotion", db)){
			db.execSQL(createTableSql());
		}
		if(emotions != null){
			for(Emotion e : emotions){
				// One element with an empty id wipes the whole table, whatever the other elements
				// hold.
				if(TextUtils.isEmpty(e.getId())){
					db.delete("emotion", null, null);
				}else{
					db.delete("emotion", "emotion_id = ?", new String[] {e.getId()});
					// An id also removes every emotion whose package id equals it, so deleting a
					// package removes its members.
					db.delete("emotion", "emotion_packageid = ?", new String[] {e.getId()});
				}
			}
		}else if("deleteTable".equals((String)event.getParamAtIndex(1))){
			// Only this path marks the event successful.
			db.delete("emotion", null, null);
			event.setSuccess(true);
		}
	}
}
