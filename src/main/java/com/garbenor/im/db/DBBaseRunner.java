/*
 * Runners handle an event on the event manager's thread, call requestExecute, and do their SQL in
 * onExecute while holding the monitor of the SQLiteDatabase object, so two runners on the same
 * database never run onExecute at the same time. Helpers around that call check whether a table
 * exists, create the runner's table on the first insert, test and add columns, and drop tables.
 * Subclasses supply createTableSql and may switch the database through useIMDatabase.
 */
package com.garbenor.im.db;

import android.content.ContentValues;

import com.garbenor.core.DatabaseManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.PublicDatabaseManager;
import com.garbenor.im.IMDatabaseManager;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Base of the database runners: requestExecute hands onExecute the signed-in user's database
 * (useIMDatabase) or the shared public one, and closes the cursors the runner handed to
 * managerCursor once onExecute returns.
 */
public abstract class DBBaseRunner implements EventManager.OnEventRunner {

	/**
	 * Holds the cursors registered by managerCursor that are not closed yet; requestExecute drains
	 * only the entries added during its own onExecute call.
	 */
	private final List<Cursor> mCursors = new ArrayList<Cursor>();

	protected void requestExecute(boolean isRead, Event event) {
		DatabaseManager manager = useIMDatabase() ? IMDatabaseManager.getInstance()
				: PublicDatabaseManager.getInstance();
		SQLiteDatabase db = manager.getDatabase();
		synchronized (db) {
			// Recording the size first lets a nested requestExecute close only its own cursors:
			// with 2 already listed and 3 added during onExecute, the loop below closes the last 3
			// and leaves the first 2.
			int first = mCursors.size();
			try {
				onExecute(db, event);
			} finally {
				// Runs in finally, so the cursors are closed even when onExecute throws, newest
				// first; null or already closed entries are removed without another close.
				while (mCursors.size() > first) {
					Cursor c = mCursors.remove(mCursors.size() - 1);
					if (c != null && !c.isClosed()) {
						c.close();
					}
				}
			}
		}
	}

	protected abstract void onExecute(SQLiteDatabase db, Event event);

	protected abstract String createTableSql();

	/**
	 * Defaults to the public database; a runner overrides this to return true to get
	 * IMDatabaseManager's database instead.
	 */
	protected boolean useIMDatabase() {
		return false;
	}

	protected void managerCursor(Cursor cursor) {
		mCursors.add(cursor);
	}

	protected boolean tabbleIsExist(String tableName, SQLiteDatabase db) {
		if (tableName == null) {
			return false;
		}
		// The name is bound as a parameter, so quotes in it need no escaping; a null name returns
		// false before any query runs.
		Cursor c = db.rawQuery("select count(*) from sqlite_master where type='table' and name=?",
				new String[] { tableName });
		try {
			return c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}

	/** Inserts the row, creating the runner's table first when it is missing. */
	protected long safeInsert(SQLiteDatabase db, String tableName, ContentValues values) {
		// createTableSql must create the table named by tableName, otherwise the insert still
		// fails; the result is the insert's row id.
		if (!tabbleIsExist(tableName, db)) {
			db.execSQL(createTableSql());
		}
		return db.insert(tableName, null, values);
	}

	protected boolean checkColumnExists(SQLiteDatabase db, String tableName, String column) {
		// A select with limit 0 returns no rows but still carries the column names, so
		// getColumnIndex yields -1 for a column the table lacks.
		Cursor c = db.rawQuery("select * from '" + tableName + "' limit 0", null);
		try {
			return c.getColumnIndex(column) >= 0;
		} finally {
			c.close();
		}
	}

	protected void addColumn2Table(SQLiteDatabase db, String tableName, String column) {
		// Columns added here are always TEXT, and rows that already exist get NULL in the new
		// column.
		db.execSQL("ALTER TABLE '" + tableName + "' ADD COLUMN " + column + " TEXT");
	}

	protected void dropTable(SQLiteDatabase db, String tableName) {
		db.execSQL("DROP TABLE IF EXISTS '" + tableName + "'");
	}
}
