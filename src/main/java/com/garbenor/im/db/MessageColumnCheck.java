/*
 * Adds a column to the recentchat table when that table exists and lacks it. Any other table name,
 * or a missing table, is reported as success without any change.
 */
package com.garbenor.im.db;

import com.garbenor.core.Event;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 检查表中字段方法
 *
 */
public class MessageColumnCheck extends MessageBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		try {
			String tableName = (String) event.getParamAtIndex(0);
			String column = (String) event.getParamAtIndex(1);
			if ("recentchat".equals(tableName)) {
				if (tabbleIsExist(tableName,db)) {
					if(!checkColumnExists(db, tableName, column)){
						addColumn2Table(db, tableName, column);
					}
				}
				event.setSuccess(true);
			}else{
				event.setSuccess(true);
			}
		} catch (Exception e) {
			// A failure is only printed, so the event's success flag is left as it was.
			e.printStackTrace();
		} finally {
		}
	}
}
