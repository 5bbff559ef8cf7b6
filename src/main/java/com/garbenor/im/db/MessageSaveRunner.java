/*
 * Stores one GCMessage in a per-conversation table. The table is named by the message's sid, or by
 * an MD5 of its sender type and other-side id when the sid is empty, and is created if absent. A
 * message already stored is updated by its local id. A new one is inserted only when no row with
 * the same server id turns up among about the latest 500 rows, and is then marked stored.
 */
package com.garbenor.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.utils.StringUitls;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 保存本地表中数据接口
 *
 */
public class MessageSaveRunner extends MessageBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(false, event);
	}
	
	private static String getStackMsg(Exception e) {  
        
        StringBuffer sb = new StringBuffer();  
        StackTraceElement[] stackArray = e.getStackTrace();  
        for (int i = 0; i < stackArray.length; i++) {  
            StackTraceElement element = stackArray[i];  
            sb.append(element.toString() + "\n");  
        }  
        return sb.toString();  
    } 

	/**
	 * Wraps the name in single quotes and doubles any quote inside it, so ab'c becomes 'ab''c'. A
	 * null name becomes 'null'.
	 */
	private static String quoteTableName(String tableName) {
		return "'" + String.valueOf(tableName).replace("'", "''") + "'";
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		
		
		try{
			String tabbleName = null;
			GCMessage message = (GCMessage) event.getParamAtIndex(0);
			tabbleName = message.getSid();
			if(TextUtils.isEmpty(tabbleName)){
				 tabbleName = StringUitls.getMd5String(message.getFromType(),message.getOtherSideId());
			}
			
			
			if (!tabbleIsExist(tabbleName, db)) {
				db.execSQL(createTableSql(tabbleName));
			}
			
			if (!TextUtils.isEmpty(tabbleName)) {
				if (message.isStoraged()) { //如果已经存入了本地数据库，则为更新
					ContentValues values = message.getSaveContentValues();
					if (values.size() > 0) {
						db.update(quoteTableName(tabbleName), values, "message_msgid=?", new String[]{String.valueOf(message.getId())});
					}
				} else { //插入前从本地校验数据有无id相同才插入
					Cursor cursor = null;
					try{
						//校验最近500条数据，如果有相同的id，则不插入
						int number = 0;
						// On an empty table max() is NULL and getInt reads it as 0, so the
						// unbounded query below is used.
						cursor = db.rawQuery("select max(message_autoid) from "+quoteTableName(tabbleName), null);
						if(cursor != null && cursor.moveToFirst()){
							number = cursor.getInt(0);
							cursor.close();
						}
						String sql = null;
						// Example: with a highest autoid of 1200, only rows with autoid 700 and
						// above are checked for the server id.
						if(number>500){   //只有当本地保存超过500条，才限定查询范围
							sql = "select * from "+quoteTableName(tabbleName) + " where "+" message_autoid >=" + (number-500) + " and message_severid =?";
						}else{
							sql = "select * from "+quoteTableName(tabbleName) + " where message_severid =?";
						}
						// The server id is bound as a parameter. An empty result means there is no
						// duplicate, so the message is inserted.
						cursor = db.rawQuery(sql, new String[]{String.valueOf(message.getMsgIdOfServer())});

						if (cursor != null) {
							if (!cursor.moveToFirst()) {
								ContentValues values = message.getSaveContentValues();	
								try{
								    // A failed insert is printed and rethrown, so the message is not
								    // marked stored below.
								    db.insertOrThrow(quoteTableName(tabbleName), null, values);
								    }catch(Exception e){
								    	e.printStackTrace();
								    	throw e;
								    }
								if (!tabbleIsExist(tabbleName, db)) {
									db.execSQL(createTableSql(tabbleName));
									db.insert(quoteTableName(tabbleName), null, values);
								}
							}
							// Reached both after a fresh insert and when a duplicate was found, so
							// a duplicate is marked stored without being inserted again.
							message.setStoraged();
						}
					}catch(Exception e){
						//当时表结构不正确的时候执行下面
						ContentValues values = message.getSaveContentValues();
						// Any exception in the insert path lands here. The message is written and
						// marked stored only when the table is missing; otherwise it stays
						// unstored.
						if (!tabbleIsExist(tabbleName, db)) {
							db.execSQL(createTableSql(tabbleName));
							db.insert(quoteTableName(tabbleName), null, values);
							message.setStoraged();
						}
					}finally{
						if(cursor!=null){
							cursor.close();
						}
					}
				}
			}
		}finally{
		}
	}

	@Override
	protected String createTableSql() {
		return null;
		
	}

}
