/*
 * SQLCipher database hook that, once the key has been applied, runs cipher_migrate so that a
 * database in an older SQLCipher format is upgraded to the current one.
 */
package com.garbenor.core;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

public class SqlcipherUpdateHook implements SQLiteDatabaseHook {

	private static final boolean needMigrate  = true;
	private Context context;
	private String dbname;
	
	public SqlcipherUpdateHook(Context context,String dbname) {
		this.context = context;
		this.dbname = dbname;
	}
	
	@Override
	public void preKey(SQLiteDatabase database) {
	}

	@Override
	public void postKey(SQLiteDatabase database) {
			// Runs on every open that uses this hook, and it must come after keying because
			// migration needs the key.
			database.rawExecSQL("PRAGMA cipher_migrate;");
	}

}
