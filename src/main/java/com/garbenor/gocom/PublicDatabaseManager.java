/*
 * A singleton whose initial creates the helper once; after that, getDatabase hands runners this
 * shared database in place of the user's. The helper's create and upgrade steps do nothing, so
 * each runner must create its own tables, and a version change leaves them as they are.
 */
package com.garbenor.gocom;

import android.content.Context;

import com.garbenor.core.DatabaseManager;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * The database shared by every user of the app (not encrypted). The runners that keep their
 * tables in it create them on first use.
 */
public class PublicDatabaseManager extends DatabaseManager {

	private static final String DB_NAME = "public";
	private static final int DB_VERSION = 1;

	private static PublicDatabaseManager sInstance;

	public static synchronized PublicDatabaseManager getInstance() {
		if (sInstance == null) {
			sInstance = new PublicDatabaseManager();
		}
		return sInstance;
	}

	public void initial(Context context) {
		if (mDBHelper == null) {
			mDBHelper = new PublicDBHelper(context);
		}
	}

	@Override
	public SQLiteDatabase getDatabase() {
		// initial must have run first; otherwise mDBHelper is null and this throws.
		return mDBHelper.getWritableDatabase("");
	}

	private static class PublicDBHelper extends SQLiteOpenHelper {

		PublicDBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
