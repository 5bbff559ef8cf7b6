package net.sqlcipher.database;

import android.database.CursorWrapper;

import net.sqlcipher.Cursor;

/**
 * Part of the SQLCipher stand-in: an Android SQLite cursor handed out as SQLCipher's Cursor.
 */
class PlainCursor extends CursorWrapper implements Cursor {
	PlainCursor(android.database.Cursor cursor) {
		super(cursor);
	}
}
