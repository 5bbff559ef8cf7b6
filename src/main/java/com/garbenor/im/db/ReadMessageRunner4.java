/*
 * Loads the 20 most recently sent messages of a conversation whose sequence id is zero and returns
 * them oldest first. The table is created when missing. The query sorts by send time descending to
 * pick the newest rows, and the list is reversed afterwards so callers receive them in
 * chronological order.
 */
package com.garbenor.im.db;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

// 获取最底下的20条seqid == 0
public class ReadMessageRunner4 extends MessageBaseRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		String tableName = (String) event.getParamAtIndex(0);
		if (!tabbleIsExist(tableName, db)) {
			String sql = createTableSql(tableName);
			db.execSQL(sql);
		}
		List<GCMessage> messages = new ArrayList<GCMessage>();
		
		StringBuilder sb = new StringBuilder();
		// The seqid is compared with the quoted text '0' rather than with a number.
		sb.append("message_seqid=").append("'"+"0"+"'");
		Cursor cursor = db.rawQuery("select * from '" + tableName + "' where "
				+ sb + " order by message_sendtime desc limit 20", null);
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
				if(messages.size()>0){
					// With 25 matching rows, the query yields the 20 newest, newest first;
					// reversing puts the oldest of those 20 at index 0.
					Collections.reverse(messages);
				}
				event.addReturnParam(messages);
				event.setSuccess(true);
			}
		}
	}
}
