/*
 * Fills the caller's list inside DBReadCommentsParam from the user's comment table, in a mode
 * picked by the second event parameter. Null reads one moment's comments in id order.
 * "getUnReadAndUpdate" first marks all unread rows read and then queries unread rows. "getUnRead"
 * reads unread rows, newest first. Any other value reads nothing.
 */
package com.garbenor.im.db;

import android.content.ContentValues;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GComment;
import com.garbenor.gocom.parampool.DBReadCommentsParam;

import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CommentReadRunner extends CommentBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true,event);
	}

	@Override
	protected void onExecute(SQLiteDatabase database, Event event) {
		DBReadCommentsParam params = (DBReadCommentsParam) event
				.getParamAtIndex(0);
		final String momentId = params.mMomentId;
		final String userid = params.mUserId;
		final List<GComment> list = params.mComments;
		Object flag = event.getParamAtIndex(1);
		Cursor cursor = null;
		try {
			if (flag == null) {
				cursor = database.query(getTableName(userid), null,
						"m_id=?", new String[]{momentId}, null, null,
						"id asc", null);
				// Rows are appended to the caller's list rather than returned, so that list must
				// be non-null.
				addCommentList(list, cursor);
			} else if (flag.equals("getUnReadAndUpdate")) {
				//更新为已读
				ContentValues values = new ContentValues();
				values.put("readed", true);
				database.update(getTableName(userid), values, "readed=0", null);
				cursor = database.query(getTableName(userid), null,
						"readed=0", null, null, null,
						"timestemp DESC", null);
				addCommentList(list, cursor);
			} else if (flag.equals("getUnRead")) {
				String tablename = getTableName(userid);
				// Only this mode creates a missing table, so it yields an empty list. In the other
				// modes a missing table throws, and the catch below leaves the list unchanged.
				if(!tabbleIsExist(tablename, database)) {
					database.execSQL(createTableSql(tablename));
				}
				cursor = database.query(tablename, null,
						"readed=0", null, null, null,
						"timestemp DESC", null);
				addCommentList(list, cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		managerCursor(cursor);
	}

	/**
	 * Builds one GComment per cursor row; a null or empty cursor adds nothing.
	 */
	protected void addCommentList(List<GComment> list, Cursor cursor) {
		if (cursor != null && cursor.moveToFirst()) {
			do {
				list.add(new GComment(cursor));
			} while (cursor.moveToNext());
		}
	}

}
