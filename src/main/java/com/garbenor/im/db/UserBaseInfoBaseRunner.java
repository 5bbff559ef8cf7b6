/*
 * Base for userbaseinfo table runners, supplying its schema keyed by text userid with name,
 * avatarurl and integer updatetime.
 */
package com.garbenor.im.db;

public abstract class UserBaseInfoBaseRunner extends DBBaseRunner {
	@Override
	protected String createTableSql() {
		return "CREATE TABLE userbaseinfo (userid TEXT PRIMARY KEY, name TEXT, avatarurl TEXT, updatetime INTEGER);";
	}
	
}
