/*
 * Reads the messages of one conversation table whose sequence id falls in a range and returns them
 * on the event, oldest first. onEventRun asks for execution through requestExecute. onExecute then
 * gets the database, creates the table if it is missing, turns each row into a GCMessage and adds
 * the list as a return parameter.
 */
package com.garbenor.im.db;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ReadMessageRunner2 extends MessageBaseRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		String tableName = (String) event.getParamAtIndex(0);
		long fseqid = 0L;// 截止的消息id
		long startSid = 0L;// 起始消息id
		if(event.getParamAtIndex(1)!=null){
			// Parameters 1 and 2 arrive as decimal strings, so a non-numeric value throws
			// NumberFormatException before any query runs.
			fseqid = Long.parseLong((String) event.getParamAtIndex(1));
		}
		if(event.getParamAtIndex(2)!=null){
			startSid = Long.parseLong((String) event.getParamAtIndex(2));
		}
		
		if (!tabbleIsExist(tableName, db)) {
			String sql = createTableSql(tableName);
			db.execSQL(sql);
		}
		List<GCMessage> messages = new ArrayList<GCMessage>();
		
		StringBuilder sb = new StringBuilder();
		// The lower bound is exclusive and the upper inclusive: end 120 and start 100 select
		// seqids 101 to 120. Left at their 0 defaults, the bounds become "seqid <= 0 and seqid >
		// 0", which matches no row.
		sb.append("message_seqid <= ").append(fseqid);
		sb.append(" and ");
		sb.append("message_seqid>").append(startSid);
		Cursor cursor = db.rawQuery("select * from '" + tableName + "' where "
				+ sb + " order by message_seqid ASC , message_sendtime ASC", null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					GCMessage message = new GCMessage(cursor);
					messages.add(message);
					LogUtil.e("zck_ReadMessageRunner2", "name===="+message.getFromname()+"===="+"content===="+message.getContent()); 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Once the cursor exists, the list is returned and success is set even when
				// reading a row threw, so the list may be partial.
				cursor.close();
				event.addReturnParam(messages);
				event.setSuccess(true);
			}
		}
	}
}
