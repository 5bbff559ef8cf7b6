package net.sqlcipher.database;

/**
 * Stand-in for SQLCipher's hook around keying a database: preKey and postKey run each time a
 * database is opened, before and after the (here unused) key would be applied.
 */
public interface SQLiteDatabaseHook {
	void preKey(SQLiteDatabase database);

	void postKey(SQLiteDatabase database);
}
