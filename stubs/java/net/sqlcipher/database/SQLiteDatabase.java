package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;

import net.sqlcipher.Cursor;

/**
 * Stand-in for SQLCipher's SQLiteDatabase (the served AAR's native library cannot load here). It
 * hands every call on to android.database.sqlite.SQLiteDatabase, so the rows are real rows in a
 * plain SQLite file. The password is accepted and NOT used: nothing is encrypted, and the
 * SQLCipher-only statements sent through rawExecSQL (such as "PRAGMA cipher_migrate") are unknown
 * pragmas to SQLite and do nothing.
 */
public class SQLiteDatabase {
	public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;

	private final android.database.sqlite.SQLiteDatabase db;

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	/** SQLCipher loads its native library here; plain SQLite needs nothing loaded. */
	public static void loadLibs(Context context) {
	}

	/**
	 * The password and factory are ignored. SQLCipher keys the file with the password and fails on
	 * a wrong one, but here any password opens an unencrypted file, and an encrypted file is not a
	 * database to plain SQLite.
	 */
	public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
		return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
	}

	/** SQLCipher's factory for custom cursors; none is made here, the argument must be null. */
	public interface CursorFactory {
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		db.execSQL(sql, bindArgs);
	}

	public void rawExecSQL(String sql) {
		db.execSQL(sql);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return new PlainCursor(db.rawQuery(sql, selectionArgs));
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		return new PlainCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		return new PlainCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
	}

	public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return new PlainCursor(db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy,
				limit));
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
		return db.insertOrThrow(table, nullColumnHack, values);
	}

	public long replace(String table, String nullColumnHack, ContentValues values) {
		return db.replace(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}

	public void beginTransaction() {
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
	}

	public String getPath() {
		return db.getPath();
	}

	public void close() {
		db.close();
	}
}
