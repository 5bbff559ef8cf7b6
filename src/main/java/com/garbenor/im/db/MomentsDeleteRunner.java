/*
 * Deletes one moment from the moments table of the user given first in the event, matching by id
 * when one is given and by uuid otherwise.
 */
package com.garbenor.im.db;

import android.text.TextUtils;

import com.garbenor.core.Event;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 删除朋友圈数据
 *
 */
public class MomentsDeleteRunner extends MomentsBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(false, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		String userId = (String) event.getParamAtIndex(0);
		String id = (String) event.getParamAtIndex(1);
		String uuid = (String) event.getParamAtIndex(2);
		try {
			// With an empty id and uuid u1, the clause is uuid=? bound to u1. Errors are only
			// printed.
			db.delete(getTableName(userId), (TextUtils.isEmpty(id)?"uuid":"id") + "=?", new String[]{String.valueOf(!TextUtils.isEmpty(id)?id:uuid)});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
