/*
 * Loads every message newer than a given seqid from one table into the caller's message list, in
 * ascending seqid then send-time order, and returns that same list through the event. The table
 * name is taken from mSid as is, and the table is created when it is missing.
 */
package com.garbenor.im.db;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.parampool.DBReadMessageParam;
import com.garbenor.im.XMessage;
import com.garbenor.utils.LogUtil;

import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ReadMessageFromSeqIdRunner extends MessageBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	private static String tableLiteral(String name) {
		return "'" + String.valueOf(name).replace("'", "''") + "'";
	}

	@Override
	protected void onExecute(SQLiteDatabase sqLiteDatabase, Event event) {
		DBReadMessageParam params = (DBReadMessageParam) event.getParamAtIndex(0);
		String sid = params.mId;
		String tableName = params.mSid;
		int type = params.mFromType;
		long seqid = params.lastSeqId;
		List<XMessage> messagelist = params.mMessages;
		if(!tabbleIsExist(tableName, sqLiteDatabase)){
			String sql = createTableSql(tableName);
			sqLiteDatabase.execSQL(sql);
		} 
		// The comparison is strictly greater, so the message at lastSeqId itself is excluded: a
		// lastSeqId of 10 reads 11, 12 and onward.
		String condition = "message_seqid>"+ seqid;
		
		String userString = "select * from "+tableLiteral(tableName) + " where "+condition +" order by "	
				+"message_seqid ASC , message_sendtime ASC";
		
		Cursor cursor = sqLiteDatabase.rawQuery(userString, null);
		// A null cursor leaves the event without success or a return value.
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					GCMessage message = new GCMessage(cursor);
					message.setFromType(type);
					// Any source type other than 1 marks the message as a group message whose
					// group id is mId.
					if(type != 1){
						message.setGroupId(sid);
					}
					LogUtil.e("zck_content", "seqid===="+message.getSeqId()+"===="+"content===="+message.getContent());
					messagelist.add(message);
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// The list is returned even when reading fails partway; success is marked here as
				// well.
				cursor.close();
				event.setSuccess(true);
				event.addReturnParam(messagelist);
			}
		}	
	}

}
