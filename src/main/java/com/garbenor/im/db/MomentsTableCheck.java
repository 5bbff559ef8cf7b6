/*
 * Makes sure the local user's moments table exists and has the given column. A table without the
 * column is recreated, which discards all of its rows. The event is then marked successful.
 */
package com.garbenor.im.db;

import com.garbenor.core.Event;
import com.garbenor.gocom.GCApplication;

import net.sqlcipher.database.SQLiteDatabase;

public class MomentsTableCheck extends MomentsBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		String column = (String) event.getParamAtIndex(0);
		String tableName = getTableName(GCApplication.getLocalUser());
		// A table lacking the column is dropped and created again.
		if (tabbleIsExist(tableName,db)) {
			if(!checkColumnExists(db, tableName, column)){
				dropTable(db, tableName);
				db.execSQL(createTableSql(tableName));
			}
		} else {
			db.execSQL(createTableSql(tableName));
		}
		event.setSuccess(true);
	}

}
