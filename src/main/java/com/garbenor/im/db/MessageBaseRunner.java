package com.garbenor.im.db;

import android.text.TextUtils;

import com.garbenor.gocom.utils.DBManager;
import com.garbenor.utils.StringUitls;

public abstract class MessageBaseRunner extends DBBaseRunner{

	protected String createTableSql(String tableName){
		return DBManager.getInstanse().createMsgTableSql(tableName);
	}

	/**
	 * Table name built from an MD5 digest of the id.
	 * @param aStringID
	 * @param mode
	 * @return
	 */
	protected String getTableName(String aStringID, int mode){
		// The mode value is passed straight through to StringUitls.getMd5String.
		return StringUitls.getMd5String(mode, aStringID);
	}
	
	protected String getTableName(String userId){
		// An empty id yields null and no table name.
		if(TextUtils.isEmpty(userId)){
			return null;
		}
		// Strips characters that are not usable in a table name
		return  "msg" + userId.replaceAll("-", "").replace("{", "").replace("}", "").replace("@","_").replace(".","").replace(":","");
	}

	@Override
	protected String createTableSql() {
		// Message tables are per conversation, so there is no single create statement; use the
		// overload that takes a name.
		return null;
	}

	@Override
	protected boolean useIMDatabase() {
		return true;
	}
}
