/*
 * Saves each Emotion as an upsert: all fields are mapped to columns, an update by emotion_id is
 * tried, and a new row is inserted through safeInsert when no row changed. Table existence is
 * checked again for every element.
 */
package com.garbenor.im.db;

import android.content.ContentValues;

import com.garbenor.core.Event;
import com.garbenor.gocom.improtocol.Emotion;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class EmotionSaveRunner extends EmotionBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(false, event);
	}

	@Override
	public void onExecute(SQLiteDatabase database, Event event) {
		@SuppressWarnings("unchecked")
		List<Emotion> list = (List<Emotion>)event.getParamAtIndex(0);
		// Elements are saved in order, so a later element with the same id overwrites the earlier
		// one through the update path.
		for(Emotion e : list){
			ContentValues contentValues = new ContentValues();
			contentValues.put("emotion_id", e.getId());
			contentValues.put("emotion_icon", e.getIcon());
			contentValues.put("emotion_name", e.getName());
			contentValues.put("emotion_type", e.getType());
			contentValues.put("emotion_message_type", e.getEmotionType());
			contentValues.put("emotion_description", e.getDescription());
			contentValues.put("emotion_subscriped", e.getSubscribed());
			contentValues.put("emotion_fromid", e.getFromId());
			contentValues.put("emotion_count", e.getTotalCount());
			contentValues.put("emotion_firstid", e.getFirstId());
			contentValues.put("emotion_lastid", e.getLastId());
			contentValues.put("emotion_packageid", e.getPackageId());
			
			if(!tabbleIsExist("emotion", database)){
				database.execSQL(createTableSql());
			}
		
			try {
				// A null id becomes the text "null", which matches no stored id, so each save of
				// such an emotion inserts another row.
				int p = database.update("emotion", contentValues, "emotion_id = ?", new String[] {String.valueOf(e.getId())});
				// p is the number of rows updated; 0 means the id is new.
				if(p <= 0){
					contentValues.put("emotion_id", e.getId());
					safeInsert(database, "emotion", contentValues);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				// After a failure, the table is created and the row inserted with a plain insert
				// only when the table is missing; otherwise this element is skipped and the loop
				// goes on.
				if(!tabbleIsExist("emotion", database)){
					contentValues.put("emotion_id", e.getId());
					database.execSQL(createTableSql());
					database.insert("emotion", null, contentValues);
				}
			}
		}
	}
}
