/*
 * Returns a seqid from a message table through the event: either the table's largest
 * message_seqid, or the seqid of the row whose message_msgid matches a given id. The table is
 * named by parameter 1, or else derived from the id and source type, and is created first when
 * missing. A miss or any exception returns 0 with success set.
 */
package com.garbenor.im.db;

import android.text.TextUtils;

import com.garbenor.core.Event;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ReadMessageBySeqIdRunner extends MessageBaseRunner {
	
	/**
	 * getParam0:fromid 分库用到
	 * getParam1:表名 可填null
	 * getParam2:消息来源类型
	 * getParam3:serverid 可填null
	 * 
	 */
	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	private static String tableLiteral(String name) {
		return "'" + String.valueOf(name).replace("'", "''") + "'";
	}

	@Override
	protected void onExecute(SQLiteDatabase sqLiteDatabase, Event event) {
		Cursor c = null;
		long seqid = 0;
		String tableName = null;
		try{
			String id = (String)event.getParamAtIndex(0);
			tableName = (String) event.getParamAtIndex(1);
			int type = (Integer)event.getParamAtIndex(2);
			String serverid = event.getParamAtIndex(3)!=null?(String) event.getParamAtIndex(3): null;
			if(TextUtils.isEmpty(tableName)){
				tableName = getTableName(id, type);
			}
			if(!tabbleIsExist(tableName, sqLiteDatabase)){
				String sql = createTableSql(tableName);
				sqLiteDatabase.execSQL(sql);
			} 
			String selection = null;
			String[] selectionArgs = null;
			// Filtering by msgid drops the row limit, so every match is read, but only the first
			// one, which has the highest seqid in descending order, is used.
			if (!TextUtils.isEmpty(serverid)) {
				selection = "message_msgid=?";
				selectionArgs = new String[]{serverid};
			}
			// With no filter, limit 1 on the descending order yields the top seqid: stored seqids
			// 3, 7 and 5 give 7.
			String limit = selection == null ? "1" : null;
			c = sqLiteDatabase.query(tableLiteral(tableName),null ,
					selection, selectionArgs, null, null,
					"message_seqid desc , message_sendtime desc", limit);
			managerCursor(c);
			if ( c!= null&&c.moveToFirst()) {
				seqid = c.getLong(c.getColumnIndex("message_seqid"));
				event.addReturnParam(seqid);
				event.setSuccess(true);
			}else {
				// The miss value is added as an int, while a hit adds a long.
				event.addReturnParam(0);
				event.setSuccess(true);
			}
		}catch(Exception e){
			if(!tabbleIsExist(tableName, sqLiteDatabase)){
				createTableSql(tableName);
			} 
			event.addReturnParam(0);
			event.setSuccess(true);
		}finally{
			if(c != null){
				c.close();
			}
		}
	}

}
