/*
 * Shared base for the comment runners: they use the IM database and keep one comment table per
 * user, named from that user's id.
 */
package com.garbenor.im.db;

import android.text.TextUtils;

public abstract class CommentBaseRunner extends DBBaseRunner {
	
	@Override
	protected boolean useIMDatabase() {
		return true;
	}

	@Override
	protected String createTableSql(){
		return null;
	}
	
	protected String createTableSql(String tablename){
		return "CREATE TABLE " +tablename +" (id INTEGER PRIMARY KEY  NOT NULL, m_id INTEGER, timestemp INTEGER, comment_type INTEGER, readed BOOLEAN, isfromself BOOLEAN, from_userid TEXT, content TEXT, r_content TEXT, from_username TEXT, to_username TEXT, to_userid TEXT);";
	}
	
	protected String getTableName(String uid){
		if(TextUtils.isEmpty(uid)){
			return null;
		}else{
			return  ("cts"+uid.replaceAll("-", "").replace("{", "").replace("}", "").replace("@", "_").replace(".", ""));
		}
	}
}
