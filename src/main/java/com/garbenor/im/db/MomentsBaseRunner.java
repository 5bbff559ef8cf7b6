/*
 * Shared base for the moments runners on the IM database. It derives each user's moments table
 * name and builds its CREATE statement, while the no-argument createTableSql returns null, so
 * subclasses pass a name.
 */
package com.garbenor.im.db;

import android.text.TextUtils;

public abstract class MomentsBaseRunner extends DBBaseRunner {

	@Override
	protected String createTableSql() {
		return null;
	}
	
	protected String createTableSql(String tableName) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(tableName).append(" (id INTEGER UNIQUE, uuid TEXT, userid TEXT, username TEXT, content TEXT,");
		sb.append(" fromself BOOLEAN, sendsuccess BOOLEAN, releasetime INTEGER, timestemp INTEGER, momenttype TEXT, receivertype TEXT,");
		sb.append(" receiverid TEXT, receivername TEXT, extstring TEXT, extstring2 TEXT, picurl TEXT);");
		return sb.toString();
	}
	
	protected String getTableName(String id) {
		if (TextUtils.isEmpty(id)) {
			return null;
		}
		// Example: id a-b{c}@d.e gives mtsabc_de. A null or empty id gives null.
		return "mts" + id.replaceAll("-", "").replace("{", "").replace("}", "").replace("@", "_").replace(".", "");
	}

	@Override
	protected boolean useIMDatabase() {
		return true;
	}
	
}
