/*
 * Saves one GCMoments into the local user's moments table. A stored moment is updated by id, or by
 * uuid when it has one. A new one is inserted, and the table is created and the insert retried if
 * the table was missing. The moment is then marked stored unless the insert still fails.
 */
package com.garbenor.im.db;

import android.content.ContentValues;
import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCMoments;

import net.sqlcipher.database.SQLiteDatabase;

public class MomentsSaveRunner extends MomentsBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(false, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		GCMoments moments = (GCMoments) event.getParamAtIndex(0);
		String tableName = getTableName(GCApplication.getLocalUser());
		if (!TextUtils.isEmpty(tableName)) {    // need to check error,when has no login.
			if (moments.isStoraged()) {
		        ContentValues values = moments.getSaveContentValues();
		        if (values.size() > 0) {
		        	try {
		        		if (TextUtils.isEmpty(moments.getUUID())) {
		        			db.update(tableName, values, "id=?", new String[]{String.valueOf(moments.getId())});
		        		} else {
		        			db.update(tableName, values, "uuid=?", new String[]{String.valueOf(moments.getUUID())});
		        		}
		        	}catch (Exception ex) {
		        		ex.printStackTrace();
		        	}
		        }
			} else {
				ContentValues values = moments.getSaveContentValues(); 
				long ret = -1;
				try{
				    ret = db.insertOrThrow(tableName, null, values);
				}catch(Exception ex) {
					// insert failed, the table is created below
					ex.printStackTrace();
				}
				// A failed insertOrThrow leaves ret at -1. The table is created and the insert
				// retried only when the table does not exist, so any other failure returns without
				// marking the moment stored.
				if (ret == -1 && !tabbleIsExist(tableName, db)) {
					db.execSQL(createTableSql(tableName));
					ret = db.insert(tableName, null, values);
				}
				if (ret == -1) {
					return;
				}
			}
			// Set once the moment has been saved or updated.
			moments.setStorage(true);
		}
	}

	@Override
	protected String createTableSql() {
		return null;
	}

}
