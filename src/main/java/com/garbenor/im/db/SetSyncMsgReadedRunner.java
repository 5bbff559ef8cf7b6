/*
 * Collects one session's messages whose msgidofserver lies in a given range and returns them as a
 * list in the event's return parameter.
 */
package com.garbenor.im.db;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCMessage;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 *
 *  查询同步数据指定范围内的消息
 */
public class SetSyncMsgReadedRunner extends MessageBaseRunner{

	@Override
	 public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		String sid = (String) event.getParamAtIndex(0);
		String sentPos = (String) event.getParamAtIndex(1);
		String receivePos = (String) event.getParamAtIndex(2);
		List<GCMessage> messageList = new ArrayList<GCMessage>();
		String where = "select * from " + getTableName(sid) + " where " +
				"msgidofserver" + " between ? and ?";

		try {
			// BETWEEN is inclusive and takes the lower bound first, so receivePos is bound as the
			// lower end and sentPos as the upper. If receivePos is greater than sentPos, no rows
			// match.
			Cursor cursor = db.rawQuery(where, new String[]{String.valueOf(receivePos), String.valueOf(sentPos)});
			managerCursor(cursor);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					GCMessage message = new GCMessage(cursor);
					// When the session id contains no '@', it is stored on each message as its
					// group id.
					if (!sid.contains("@")) message.setGroupId(sid);
					messageList.add(message);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The list is returned even after an exception, so it may be empty or only partly filled.
		event.addReturnParam(messageList);
	}
}
