/*
 * Reads one page of local messages from a chat table into the caller's list, choosing the page by
 * a seqid window around a reference seqid. The first parameter carries the table, source type,
 * seqid and target list, and the second says whether to page backward. Results are appended to
 * params.mMessages, and nothing is added to the event.
 */
package com.garbenor.im.db;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.garbenor.core.Event;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.config.MessageConfig;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.parampool.DBReadMessageParam;
import com.garbenor.im.XMessage;
import com.garbenor.utils.LogUtil;

import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 获取本地消息
 */
public class ReadMessageRunner extends MessageBaseRunner {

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
		boolean isBefore = (Boolean) event.getParamAtIndex(1);
		String sid = params.mId;
		String tableName = params.mSid;
		int type = params.mFromType;
		int position = params.mReadPosition;
		int count = params.mReadCount;
		long seqid = params.mSeqId;
		List<XMessage> messagelist = params.mMessages;
		long seqid1 = 0, seqid2 = 0;
		// Backward paging uses the window (seqid - messageCount, seqid], with the low end floored
		// at 0; forward paging uses (seqid, seqid + messageCount]. With seqid 50 and a count of
		// 20, backward reads seqids 31 to 50 and forward reads 51 to 70.
		if (isBefore) {
			seqid1 = seqid - MessageConfig.messageCount;
			if (seqid1 < 0) {
				seqid1 = 0;
			}
			seqid2 = seqid;
		} else {
			seqid1 = (seqid >= 0 ? seqid : 0);
			seqid2 = seqid + MessageConfig.messageCount;
		}

		// An empty mSid falls back to a name derived from mId and the type, and the table is
		// created if it is missing.
		if (TextUtils.isEmpty(tableName)) {
			tableName = getTableName(sid, type);
		}
		
		if (!tabbleIsExist(tableName, sqLiteDatabase)) {
			String sql = createTableSql(tableName);
			sqLiteDatabase.execSQL(sql);
		}
		String condition = "";
		/*
		 * 当前显示消息seqid2 最大，小于seqid2的消息必然小于seqid2 ,所以只需两个条件:
		 * 1、seqid2就是我们想要显示消息的最大seqid
		 * 2、seqid1就是本页消息的最小seqid，用来过滤最小seqid的问题，本质也是上次消息的最大seqid
		 */
		condition = "message_seqid <= " + seqid2 + " and message_seqid>"
				+ seqid1;

		String userString = "select * from " + tableLiteral(tableName) + " where " + condition + " order by "
				+ "message_seqid ASC , message_sendtime ASC";

		Cursor cursor = sqLiteDatabase.rawQuery(userString, null);
		LogUtil.e("zck_sql", "查询本地消息sql语句===="+userString);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					GCMessage message = new GCMessage(cursor);
					message.setFromType(type);
					if (type != 1) {
						message.setGroupId(sid);
					}
					if(GCApplication.isOpenTestModel) {
						LogUtil.saveLog("查询出来本地的消息:" + new Gson().toJson(message));
					}
					messagelist.add(message);
				}
			} catch (Exception e) {
				// Rows read before a failure stay in the list.
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
	}

}
