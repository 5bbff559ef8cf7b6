/*
 * Loads recent chat sessions from session_recentchat into the list passed first in the event.
 * Pinned sessions come first, then the rest, and each group is ordered newest update time first.
 * onEventRun stores the list in a field before requestExecute, and onExecute runs the two queries
 * that append to it in that order.
 */
package com.garbenor.im.db;

import com.garbenor.core.Event;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.im.RecentChat;

import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 从数据库中读取全部的通知数据
 *
 * 
 */
public class ReadAllRecentChatRunner extends RecentChatBaseRunner {
	
	/**
	 * Must be set by onEventRun before onExecute runs; getRecentList appends to it without
	 * clearing it.
	 */
	private List<RecentChat> mRecentChats;

	@Override
	public void onEventRun(Event event) throws Exception {
		mRecentChats = (List<RecentChat>) event.getParamAtIndex(0);
		requestExecute(true, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		getRecentList(db, "session_istop ==1", event);
		getRecentList(db, "session_istop !=1", event);

	}

	private void getRecentList(SQLiteDatabase db, String ischeck, Event event) {
		Cursor cursor = null;
		StringBuffer sb = new StringBuffer();
		sb.append("select ");
		sb.append("*");
		sb.append(" from ");
		sb.append("session_recentchat");
		String from = "";
		if (event.getParamAtIndex(1) != null) {
			from = (String) event.getParamAtIndex(1);
		}
		try {
			// With channelfold on, frommessage selects sessions whose activity type is not 10, and
			// fromchannellist selects those whose type is 10. Any other value, including the empty
			// default, runs no query and adds nothing. Sessions marked deleted are filtered out
			// only when channelfold is off.
			if ((Boolean) SharedPreferenceManager.getSPValue(null, "channelfold", true)) {

				if (from.equals("frommessage")) {
					sb.append(" where session_activity_type !=" + 10);
					sb.append(" and " + ischeck);
					sb.append(" order by session_updatetime desc");
					cursor = db.rawQuery(sb.toString(), null);
				} else if (from.equals("fromchannellist")) {
					sb.append(" where session_activity_type==" + 10);
					sb.append(" and " + ischeck);
					sb.append(" order by session_updatetime desc");
					cursor = db.rawQuery(sb.toString(), null);
				}

			} else {
				sb.append(" where " + ischeck);
				sb.append(" and session_isdelete !=1");
				sb.append(" order by session_updatetime desc");
				cursor = db.rawQuery(sb.toString(), null);
			}

			managerCursor(cursor);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					RecentChat recentChat = new RecentChat(cursor);
					mRecentChats.add(recentChat);
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
