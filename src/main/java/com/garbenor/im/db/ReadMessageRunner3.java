/*
 * Reads the messages of one conversation table within a range of local auto ids and returns them
 * ordered by sequence id, then by send time. It creates the table when it is absent, builds the
 * range filter, turns each row into a GCMessage and adds the list to the event's return
 * parameters.
 */
package com.garbenor.im.db;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ReadMessageRunner3 extends MessageBaseRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		String tableName = (String) event.getParamAtIndex(0);
		long fauto_id = 0;// 截止的消息id
		long startSid = 0;// 起始消息id
		if(event.getParamAtIndex(1)!=null){
			// The bounds must already be Long objects here, not strings, so a value of any other
			// type fails the cast.
			fauto_id = (Long) event.getParamAtIndex(1);
		}
		if(event.getParamAtIndex(2)!=null){
			long is = (Long) event.getParamAtIndex(2);
			// A negative start is ignored, which leaves the lower bound at 0.
			if(is>=0){
				startSid = (Long) event.getParamAtIndex(2);
			}
		}
		
		if (!tabbleIsExist(tableName, db)) {
			String sql = createTableSql(tableName);
			db.execSQL(sql);
		}
		List<GCMessage> messages = new ArrayList<GCMessage>();
		
		StringBuilder sb = new StringBuilder();
		// Here the upper bound is exclusive and the lower inclusive: end 50 and start 30 select
		// autoids 30 to 49. The rows still come back sorted by seqid, not by autoid.
		sb.append("message_autoid < ").append(fauto_id);
		sb.append(" and ");
		sb.append("message_autoid>=").append(startSid);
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
				cursor.close();
				event.addReturnParam(messages);
				event.setSuccess(true);
			}
		}
	}
}
