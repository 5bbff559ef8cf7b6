/*
 * Marks recent chat entries deleted by setting session_isdelete to 1 in session_recentchat: every
 * row when the first event parameter is empty or null, otherwise only rows whose session_userid
 * matches it.
 */
package com.garbenor.im.db;

import android.content.ContentValues;
import android.text.TextUtils;

import com.garbenor.core.Event;

import net.sqlcipher.database.SQLiteDatabase;

public class DeleteRecentChatRunner extends RecentChatBaseRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(false, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		String userId = (String)event.getParamAtIndex(0);
		if(TextUtils.isEmpty(userId)){
			ContentValues contentValues = new ContentValues();
			contentValues.put("session_isdelete", 1);
			db.update("session_recentchat",contentValues, null,null);
		}else{
			ContentValues contentValues = new ContentValues();
			contentValues.put("session_isdelete", 1);
			// Rows stay in the table; only the flag changes.
			db.update("session_recentchat",contentValues,"session_userid = ?",new String[] {userId});
		}
	}
}
