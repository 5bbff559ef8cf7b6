/*
 * Base for system-notification runners. It defines the sysnotify table and returns true from
 * useIMDatabase.
 */
package com.garbenor.im.db;

public abstract class SystemNotifyBaseRunner extends DBBaseRunner {
	@Override
	protected String createTableSql() {
		StringBuffer sb = new StringBuffer();
		// id is TEXT PRIMARY KEY, so a second row with the same id is rejected.
		sb.append("CREATE TABLE sysnotify")
		.append(" (")
		.append("id TEXT PRIMARY KEY, ")
		.append("type INTEGER, ")
		.append("msg_id TEXT, ")
		.append("group_id TEXT, ")
		.append("group_name TEXT, ")
		.append("user_id TEXT, ")
		.append("user_name TEXT, ")
		.append("date_time INTEGER, ")
		.append("check_state INTEGER, ")
		.append("content TEXT")
		.append(");");
		
		return sb.toString();
	}
	
	@Override
	protected boolean useIMDatabase() {
		return true;
	}
}
