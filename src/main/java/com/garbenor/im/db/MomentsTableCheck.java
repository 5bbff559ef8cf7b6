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
		// A table lacking the column is dropped; the CREATE statement is only built, never
		// executed.
		if (tabbleIsExist(tableName,db)) {
			if(!checkColumnExists(db, tableName, column)){
				dropTable(db, tableName);
				createTableSql(tableName);
			}
		} else {
			createTableSql(tableName);
		}
		event.setSuccess(true);
	}

}
