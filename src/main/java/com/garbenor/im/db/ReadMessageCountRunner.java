/*
 * Counts the messages in one table and writes the count and a message_username value into the
 * DBReadMessageCountParam passed as the event's first parameter, rather than into the event's
 * return values.
 */
package com.garbenor.im.db;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.gocom.parampool.DBReadMessageCountParam;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ReadMessageCountRunner extends MessageBaseRunner{
	
	/**
	 * Set in onEventRun before requestExecute, and read by onExecute, so that order must hold.
	 */
	private DBReadMessageCountParam mParam = null;

	@Override
	public void onEventRun(Event event) throws Exception {
		mParam = (DBReadMessageCountParam)event.getParamAtIndex(0);
		requestExecute(true, event);
	}

	private static String tableLiteral(String name) {
		return "'" + String.valueOf(name).replace("'", "''") + "'";
	}

	@Override
	protected void onExecute(SQLiteDatabase sqLiteDatabase, Event event) {
		String tablename = mParam.mSid;
		// An empty mSid falls back to a name built from mId and mFromType; if that is empty too,
		// no query runs and the param keeps its earlier values.
		if(TextUtils.isEmpty(tablename)){
			tablename = getTableName(mParam.mId, mParam.mFromType);
		}
		Cursor c = null;
		try{
			if(!TextUtils.isEmpty(tablename)){
				c = sqLiteDatabase.query(tableLiteral(tablename), new String[]{"count(*)","message_username"}, null, null, null, null, null);
				managerCursor(c);
				if(c != null && c.moveToFirst()){
					mParam.mReturnCount = c.getInt(0);
					mParam.mName = c.getString(1);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			if(!tabbleIsExist(tablename, sqLiteDatabase)){
				createTableSql(tablename);
			}
			mParam.mReturnCount = 0;
		}finally{
			if(c != null){
				c.close();
			}
		}
	}

}
