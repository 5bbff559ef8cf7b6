/*
 * Base for runners on the IM database whose table is msgid, holding a single TEXT id column.
 */
package com.garbenor.im.db;

/**
 * 保存本地表id
 *
 */
public abstract class MessageIdRunner extends DBBaseRunner {

	@Override
	protected String createTableSql() {
		return "CREATE TABLE msgid (id TEXT);";
	}

	@Override
	protected boolean useIMDatabase() {
		return true;
	}
	

}
