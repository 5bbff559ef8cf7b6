package net.sqlcipher.database;

import android.content.Context;

/**
 * Stand-in for SQLCipher's SQLiteOpenHelper over android.database.sqlite.SQLiteOpenHelper: the
 * same file name, version, onCreate and onUpgrade, and the hook's preKey/postKey on each open.
 * The password given to getWritableDatabase/getReadableDatabase is accepted and NOT used; the
 * database file is plain SQLite.
 */
public abstract class SQLiteOpenHelper {
	private final android.database.sqlite.SQLiteOpenHelper helper;

	public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		this(context, name, factory, version, null);
	}

	public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
			final SQLiteDatabaseHook hook) {
		helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
			@Override
			public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
				// preKey and postKey run back to back in Android's onConfigure, each on a new
				// wrapper of the same connection, with no key set between them. SQLCipher applies
				// the key between the two calls.
				if (hook != null) {
					hook.preKey(wrap(db));
					hook.postKey(wrap(db));
				}
			}

			@Override
			public void onCreate(android.database.sqlite.SQLiteDatabase db) {
				SQLiteOpenHelper.this.onCreate(wrap(db));
			}

			@Override
			public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
				SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
			}
		};
	}

	private static SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
		return new SQLiteDatabase(db);
	}

	public SQLiteDatabase getWritableDatabase(String password) {
		return wrap(helper.getWritableDatabase());
	}

	public SQLiteDatabase getReadableDatabase(String password) {
		return wrap(helper.getReadableDatabase());
	}

	public void close() {
		helper.close();
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
