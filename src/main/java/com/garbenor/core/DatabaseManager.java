/*
 * Gives database runners one place to get their database. The public static helpers must be set
 * before use, and getDatabase, which subclasses may override, opens the signed-in user's encrypted
 * database.
 */
package com.garbenor.core;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Holds the open helpers of the app's databases. The signed-in user's database is encrypted with
 * the key "DBKEY"; a plain database of an older install is only read while it is copied over.
 */
public class DatabaseManager {

	/** the signed-in user's encrypted database */
	public static SQLiteOpenHelper mEncryptDBHelper;

	/** the plain database of an older install, open while DBTransferActivity copies it */
	public static SQLiteDatabase mUnEncryptDBHelper;

	/** the plain database this manager opened itself */
	protected SQLiteOpenHelper mDBHelper;

	/**
	 * The database the runners of this manager work on: the user's encrypted one.
	 */
	public SQLiteDatabase getDatabase() {
		// The helper is asked on every call; mEncryptDBHelper must already be set, or this throws.
		return mEncryptDBHelper.getWritableDatabase("DBKEY");
	}
}
