/*
 * Collects the local user's moments whose sendsuccess is 0 into the map passed in the event, keyed
 * by uuid. The moments table is created first if it is missing.
 */
package com.garbenor.im.db;

import com.garbenor.core.Event;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCMoments;

import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class MomentsUnSendRunner extends MomentsBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		try {
			String loginId = GCApplication.getLocalUser();
			Map<String, GCMoments> maps = (Map<String, GCMoments>) event.getParamAtIndex(0);
			Cursor cursor = null;
			try {
				String tableName = getTableName(loginId);
				if (!tabbleIsExist(tableName, db)) {
					db.execSQL(createTableSql(tableName));
				}
				// Rows come newest first, so if two rows share a uuid, put keeps the later, older
				// one.
				cursor = db.query(tableName, null, "sendsuccess=0", null, null, null, "releasetime DESC", null);
				managerCursor(cursor);
				if (cursor != null && cursor.moveToFirst()) {
					do {
						GCMoments moment = new GCMoments(cursor);		
						maps.put(moment.getUUID(), moment);
					} while (cursor.moveToNext());
				} 
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// Success is set even when the query throws, because that error is caught and printed
			// inside.
			event.setSuccess(true);
		} finally {
		}
	}

}
