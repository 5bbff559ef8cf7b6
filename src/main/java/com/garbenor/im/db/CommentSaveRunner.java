/*
 * Saves one comment to the local user's comment table. It counts rows with the comment's id,
 * inserts when there are none and otherwise updates that row. If an insert fails because the table
 * is absent, it creates the table and inserts again.
 */
package com.garbenor.im.db;

import android.content.ContentValues;
import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GComment;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CommentSaveRunner extends CommentBaseRunner{
	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(false,event);
	}

	@Override
	protected void onExecute(SQLiteDatabase database, Event event) {
		GComment comment = (GComment)event.getParamAtIndex(0);
		String userid = GCApplication.getLocalUser();
		String tableName = getTableName(userid);
		// With no local user there is no table name, so nothing is saved.
		if(TextUtils.isEmpty(tableName)) {
			return;
		}
		Cursor cursor = null;
		int count = 0;
		// The count runs only if the table exists; otherwise cursor stays null, which sends
		// control to the insert branch.
		if(tabbleIsExist(tableName, database)) {
			cursor =database.rawQuery("select count(*) from "+tableName+" where id=?", new String[]{String.valueOf(comment.getId())});
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		managerCursor(cursor);
		ContentValues values = comment.getSaveContentValues();
		if(cursor == null || count == 0) {
				long rowId = -1;
				try {
					rowId = database.insertOrThrow(tableName, null, values);
				} catch (Exception e) {
				}
				// 插入失败且表不存在时先建表再插入
				if (rowId == -1 && !tabbleIsExist(tableName, database)) {
					database.execSQL(createTableSql(tableName));
					database.insert(tableName, null, values);
			}
		}else{
			
			if(values.size() > 0) {
				database.update(tableName, values, "id=?", new String[]{String.valueOf(comment.getId())});
			}
		}
	}

	@Override
	protected String createTableSql() {
		return null;
	}
}
