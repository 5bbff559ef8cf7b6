/*
 * Base for whitelist table runners: it supplies the schema keyed by text id and overrides
 * useIMDatabase to return true.
 */
package com.garbenor.im.db;

public abstract class WhitelistValidateBaseRunner extends DBBaseRunner {
	@Override
	public String createTableSql(){
		return "CREATE TABLE whitelist (id TEXT PRIMARY KEY, userid TEXT, name TEXT, havedone INTEGER, datetime INTEGER, reason TEXT);";
	}

	@Override
	protected boolean useIMDatabase() {
		return true;
	}
}
