/*
 * Registers three runners with the event manager in initial, which must run before any of the
 * three events is pushed. The runners share the folder table's schema through FolderBaseRunner and
 * create the table first thing in onExecute, so each works on a fresh database. The read runner
 * passes true to requestExecute and the write runners pass false. Rows are keyed by path.
 */
package com.garbenor.gocom;

import android.content.ContentValues;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.im.db.DBBaseRunner;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * The user's file folder: the files received, downloaded or imported, kept in the folder table
 * of the user's database. Owns the events DB_SaveToFolder (path, name, file type, sender, send
 * time), DB_ReadFolder (fills the list it is given) and DB_DeleteFileItem (the items to drop).
 */
public class FolderManager {

	private static final String TABLE = "folder";

	private static FolderManager sInstance;

	/**
	 * Created on first call; synchronized so concurrent first calls get one instance.
	 */
	public static synchronized FolderManager getInstance() {
		if (sInstance == null) {
			sInstance = new FolderManager();
		}
		return sInstance;
	}

	public void initial() {
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_SaveToFolder, new SaveToFolderRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadFolder, new ReadFolderRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_DeleteFileItem, new DeleteFileItemRunner());
	}

	private static abstract class FolderBaseRunner extends DBBaseRunner {

		@Override
		protected String createTableSql() {
			return "CREATE TABLE IF NOT EXISTS folder (path TEXT PRIMARY KEY, name TEXT, filetype INTEGER, sender TEXT, sendtime TEXT);";
		}

		@Override
		protected boolean useIMDatabase() {
			return true;
		}
	}

	private static class SaveToFolderRunner extends FolderBaseRunner {

		@Override
		public void onEventRun(Event event) throws Exception {
			requestExecute(false, event);
		}

		@Override
		protected void onExecute(SQLiteDatabase db, Event event) {
			db.execSQL(createTableSql());
			ContentValues cv = new ContentValues();
			cv.put("path", (String) event.getParamAtIndex(0));
			cv.put("name", (String) event.getParamAtIndex(1));
			Object fileType = event.getParamAtIndex(2);
			Object sender = event.getParamAtIndex(3);
			Object sendTime = event.getParamAtIndex(4);
			// The file type is required and may be an Integer or a numeric string, since it goes
			// through toString and parseInt; null or a non-number throws. Sender and send time are
			// optional and are stored as text.
			cv.put("filetype", Integer.parseInt(fileType.toString()));
			cv.put("sender", sender == null ? null : sender.toString());
			cv.put("sendtime", sendTime == null ? null : sendTime.toString());
			// replace on the path key keeps one row per file. Saving the same path again drops the
			// old row and inserts a new one with a new rowid, which moves it to the top of
			// DB_ReadFolder's order.
			db.replace(TABLE, null, cv);
			event.setSuccess(true);
		}
	}

	private static class ReadFolderRunner extends FolderBaseRunner {

		@Override
		public void onEventRun(Event event) throws Exception {
			requestExecute(true, event);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onExecute(SQLiteDatabase db, Event event) {
			db.execSQL(createTableSql());
			// Appends to the caller's list without clearing it; rowid DESC puts the most recently
			// saved file first.
			List<FileItem> items = (List<FileItem>) event.getParamAtIndex(0);
			Cursor cursor = db.query(TABLE, null, null, null, null, null, "rowid DESC");
			try {
				while (cursor.moveToNext()) {
					items.add(new FileItem(cursor.getString(cursor.getColumnIndex("path")),
							cursor.getString(cursor.getColumnIndex("name")),
							cursor.getInt(cursor.getColumnIndex("filetype")),
							cursor.getString(cursor.getColumnIndex("sender")),
							cursor.getString(cursor.getColumnIndex("sendtime"))));
				}
			} finally {
				cursor.close();
			}
			event.setSuccess(true);
		}
	}

	private static class DeleteFileItemRunner extends FolderBaseRunner {

		@Override
		public void onEventRun(Event event) throws Exception {
			requestExecute(false, event);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onExecute(SQLiteDatabase db, Event event) {
			db.execSQL(createTableSql());
			// Deletes by path only: items not in the table delete nothing, and an empty collection
			// still ends in success.
			for (FileItem item : (Collection<FileItem>) event.getParamAtIndex(0)) {
				db.delete(TABLE, "path=?", new String[]{item.getPath()});
			}
			event.setSuccess(true);
		}
	}
}
