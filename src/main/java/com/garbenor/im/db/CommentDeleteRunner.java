/*
 * Removes comments from a user's comment table: every comment of one moment when only the moment
 * id is given, otherwise the single comment with the matching id.
 */
package com.garbenor.im.db;

import android.text.TextUtils;

import com.garbenor.core.Event;

import net.sqlcipher.database.SQLiteDatabase;

public class CommentDeleteRunner extends CommentBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(false,event);
	}

	@Override
	protected void onExecute(SQLiteDatabase database, Event event) {
		String userid = (String)event.getParamAtIndex(0);
		String id = (String) event.getParamAtIndex(1);
		String mid = (String) event.getParamAtIndex(2);
		try {
			// When both ids are present, the comment id wins.
			if(TextUtils.isEmpty(id) && !TextUtils.isEmpty(mid)) {
				database.delete(getTableName(userid), "m_id=?", new String[]{mid});
			}else{
				database.delete(getTableName(userid), "id=?", new String[]{id});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
