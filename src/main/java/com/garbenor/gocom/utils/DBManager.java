/*
 * Builds the schema SQL for the session list table and the per-session message tables, and moves
 * an older database into them. The dealDataBaseVersion8 method first creates the session table and
 * copies every recentchat row into it, recording the session id for each user id. It then drops
 * recentchat and copies each older message table's rows into the table named by that session id,
 * creating that table on first use. All work goes through the one writable encrypted database
 * returned by getDatabase, and the class is a singleton created on first call.
 */
package com.garbenor.gocom.utils;

import android.content.ContentValues;

import com.garbenor.core.DatabaseManager;
import com.garbenor.gocom.im.TopRecentChatManager;
import com.garbenor.im.DBColumns.Msg;
import com.garbenor.im.DBColumns.SessionRecentChatDB;
import com.garbenor.utils.StringUitls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * The tables of database version 8: one session_recentchat table and one message table per
 * session (named by the session id), and the move of an older database (recentchat and one
 * "msg" + user id table per chat) into them.
 */
public class DBManager {

	private static DBManager sInstance;

	/**
	 * Synchronized so that two threads making the first call at once still get the same single
	 * instance.
	 */
	public static synchronized DBManager getInstanse() {
		if (sInstance == null) {
			sInstance = new DBManager();
		}
		return sInstance;
	}

	public String createNewRecentChatTableSql() {
		// The user id column is the primary key, so a second insert for the same user id is
		// rejected for that row. IF NOT EXISTS lets the statement run again without error once the
		// table exists. The flag and count columns default to 0, so rows inserted without them
		// read as 0, not null.
		return "CREATE TABLE IF NOT EXISTS " + SessionRecentChatDB.TABLENAME + " ("
				+ SessionRecentChatDB.COLUMN_SESSION_USER_ID + " TEXT PRIMARY KEY, "
				+ SessionRecentChatDB.COLUMN_SESSION_SYID + " TEXT, "
				+ SessionRecentChatDB.COLUMN_SESSION_ID + " TEXT, "
				+ SessionRecentChatDB.COLUMN_SESSION_TIME + " INTEGER, "
				+ SessionRecentChatDB.COLUMN_SESSION_TYPE + " TEXT, "
				+ SessionRecentChatDB.COLUMN_SESSION_NAME + " TEXT, "
				+ SessionRecentChatDB.COLUMN_SESSION_ISTOP + " INTEGER DEFAULT 0, "
				+ SessionRecentChatDB.COLUMN_SESSION_ISVALID + " INTEGER DEFAULT 0, "
				+ SessionRecentChatDB.COLUMN_SESSION_ISDELETE + " INTEGER DEFAULT 0, "
				+ SessionRecentChatDB.COLUMN_SESSION_ISNOTIFY + " INTEGER DEFAULT 0, "
				+ SessionRecentChatDB.COLUMN_SESSION_ISBAN + " INTEGER DEFAULT 0, "
				+ SessionRecentChatDB.COLUMN_SESSION_ATMSGID + " TEXT, "
				+ SessionRecentChatDB.COLUMN_SESSION_ATTYPE + " TEXT, "
				+ SessionRecentChatDB.COLUMN_SESSION_HAVE_AT + " INTEGER DEFAULT 0, "
				+ SessionRecentChatDB.COLUMN_SESSION_HAVE_CONFIRM + " INTEGER DEFAULT 0, "
				+ SessionRecentChatDB.COLUMN_SESSION_CONFIRM_ID + " TEXT, "
				+ SessionRecentChatDB.COLUMN_SESSION_ACTIVITYTYPE + " INTEGER, "
				+ SessionRecentChatDB.COLUMN_SESSION_MSGID + " TEXT, "
				+ SessionRecentChatDB.COLUMN_SESSION_MSGTYPE + " TEXT, "
				+ SessionRecentChatDB.COLUMN_SESSION_CONTENT + " TEXT, "
				+ SessionRecentChatDB.COLUMN_SESSION_EXTEND + " TEXT, "
				+ SessionRecentChatDB.COLUMN_SESSION_FROM + " TEXT, "
				+ SessionRecentChatDB.COLUMN_SESSION_FROMNAME + " TEXT, "
				+ SessionRecentChatDB.COLUMN_SESSION_UNREADCONT + " INTEGER DEFAULT 0, "
				+ SessionRecentChatDB.COLUMN_SESSION_DRAFT + " TEXT, "
				+ SessionRecentChatDB.COLUMN_SESSION_AV_STATUS + " TEXT, "
				+ SessionRecentChatDB.COLUMN_SESSION_TOP_MSG_ID + " TEXT, "
				+ SessionRecentChatDB.COLUMN_SESSION_SEQ_ID + " INTEGER DEFAULT 0, "
				+ SessionRecentChatDB.COLUMN_SESSION_FIRST_SEQ_ID + " INTEGER DEFAULT 0, "
				+ SessionRecentChatDB.COLUMN_SESSION_LAST_SQE_ID + " INTEGER DEFAULT 0, "
				+ SessionRecentChatDB.COLUMN_SESSION_KEYWORD_STR1 + " TEXT, "
				+ SessionRecentChatDB.COLUMN_SESSION_KEYWORD_STR2 + " TEXT, "
				+ SessionRecentChatDB.COLUMN_SESSION_KEYWORD_STR3 + " TEXT, "
				+ SessionRecentChatDB.COLUMN_SESSION_KEYWORD_STR4 + " INTEGER, "
				+ SessionRecentChatDB.COLUMN_SESSION_KEYWORD_STR5 + " INTEGER, "
				+ SessionRecentChatDB.COLUMN_SESSION_LOCAL_LEGACYID + " TEXT);";
	}

	/**
	 * The name is quoted: a session id is an md5 string and may start with a digit.
	 */
	public String createMsgTableSql(String tableName) {
		// Single quotes in the name are doubled; for example, a'b becomes 'a''b'. The autoid
		// column autoincrements, and scenetype defaults to 'msg' for rows that do not set it.
		return "CREATE TABLE IF NOT EXISTS '" + tableName.replace("'", "''") + "' ("
				+ Msg.COLUMN_MSG_AUTOID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Msg.COLUMN_MSG_ID + " TEXT, "
				+ Msg.COLUMN_MSG_SEVERID + " TEXT, "
				+ Msg.COLUMN_MSG_SID + " TEXT, "
				+ Msg.COLUMN_MSG_SEQID + " INTEGER DEFAULT 0, "
				+ Msg.COLUMN_MSG_LOCALID + " TEXT, "
				+ Msg.COLUMN_MSG_USERID + " TEXT, "
				+ Msg.COLUMN_MSG_USERNAME + " TEXT, "
				+ Msg.COLUMN_MSG_FROM + " TEXT, "
				+ Msg.COLUMN_MSG_FROM_NAME + " TEXT, "
				+ Msg.COLUMN_MSG_TYPE + " INTEGER, "
				+ Msg.COLUMN_TYPE + " TEXT, "
				+ Msg.COLUMN_MSG_SESSION_TYPE + " TEXT, "
				+ Msg.COLUMN_MSG_STATUS + " TEXT, "
				+ Msg.COLUMN_MSG_STATUS_MID_BEGIN + " INTEGER DEFAULT 0, "
				+ Msg.COLUMN_MSG_PROCESS + " INTEGER, "
				+ Msg.COLUMN_MSG_SCENETYPE + " TEXT DEFAULT 'msg', "
				+ Msg.COLUMN_MSG_FROMSELF + " INTEGER, "
				+ Msg.COLUMN_MSG_ISREADED + " INTEGER DEFAULT 0, "
				+ Msg.COLUMN_MSG_ISDELETE + " INTEGER DEFAULT 0, "
				+ Msg.COLUMN_MSG_ISREPLYMSG + " INTEGER DEFAULT 0, "
				+ Msg.COLUMN_MSG_CONFIRM + " TEXT, "
				+ Msg.COLUMN_MSG_ISCONFIRMED + " TEXT, "
				+ Msg.COLUMN_MSG_CONTENT + " TEXT, "
				+ Msg.COLUMN_MSG_LENGTH + " INTEGER, "
				+ Msg.COLUMN_MSG_ANDROID_URL + " TEXT, "
				+ Msg.COLUMN_MSG_IOS_URL + " TEXT, "
				+ Msg.COLUMN_MSG_WEB_URL + " TEXT, "
				+ Msg.COLUMN_MSG_VIDEOTHUMB + " TEXT, "
				+ Msg.COLUMN_MSG_LATITUDE + " TEXT, "
				+ Msg.COLUMN_MSG_LONGITUDE + " TEXT, "
				+ Msg.COLUMN_MSG_SCALE + " INTEGER, "
				+ Msg.COLUMN_MSG_LOCATION_ADDRESS + " TEXT, "
				+ Msg.COLUMN_MSG_SENDTIME + " INTEGER, "
				+ Msg.COLUMN_MSG_SENDINGTIME + " INTEGER, "
				+ Msg.COLUMN_MSG_EXTSTR + " TEXT, "
				+ Msg.COLUMN_MSG_EXTSTR2 + " TEXT, "
				+ Msg.COLUMN_MSG_EMOTIONID + " TEXT, "
				+ Msg.COLUMN_MSG_EMOTIONICON + " TEXT, "
				+ Msg.COLUMN_MSG_EXTENSION + " INTEGER, "
				+ Msg.COLUMN_MSG_GROUPID + " TEXT, "
				+ Msg.COLUMN_MSG_GROUPNAME + " TEXT, "
				+ Msg.COLUMN_MSG_GROUPAPPID + " TEXT, "
				+ Msg.COLUMN_MSG_GROUPAPPNAME + " TEXT, "
				+ Msg.COLUMN_MSG_MARKDOWN_TAG + " INTEGER, "
				+ Msg.COLUMN_MSG_ADD_MEMBER_CHECK_FLAG + " INTEGER);";
	}

	/**
	 * The message tables of the older layout: "msg" + user id (the table "msgid" holds ids only).
	 */
	public List<String> getMsgTableNames() {
		List<String> names = new ArrayList<String>();
		// LIKE 'msg%' matches every table whose name starts with msg; the separate name check
		// removes msgid from the result.
		Cursor cursor = getDatabase().rawQuery("select name from sqlite_master where type = 'table' "
				+ "and name like 'msg%' and name != 'msgid'", null);
		try {
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
			}
		} finally {
			// Closed in finally so the cursor is released even if reading a row throws.
			cursor.close();
		}
		return names;
	}

	/**
	 * Moves an older database to version 8: each recentchat row becomes a session_recentchat row
	 * whose session id is the md5 of its activity type and user id, and the rows of each
	 * "msg" + user id table go to the table named by that session id. Each table moves in one
	 * transaction; recentchat is dropped once its rows are moved.
	 */
	public void dealDataBaseVersion8() {
		SQLiteDatabase db = getDatabase();
		// Created before the transaction so the inserts below always have a target table.
		db.execSQL(createNewRecentChatTableSql());
		Map<String, String> mapUserIdToSid = new HashMap<String, String>();
		// One transaction covers reading every row, inserting it and dropping recentchat. If
		// anything throws, setTransactionSuccessful is never reached, the whole step rolls back
		// and recentchat stays.
		db.beginTransaction();
		Cursor cursor = db.query("recentchat", null, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				String userId = cursor.getString(cursor.getColumnIndex("userid"));
				int activityType = cursor.getInt(cursor.getColumnIndex("activitytype"));
				// The session id depends only on activity type and user id, so the same pair
				// always maps to the same message table name.
				String sid = StringUitls.getMd5String(activityType, userId);
				// The map later routes each message row to its session table; if a user id appears
				// twice, the later row's session id wins.
				mapUserIdToSid.put(userId, sid);
				ContentValues cv = new ContentValues();
				cv.put(SessionRecentChatDB.COLUMN_SESSION_USER_ID, userId);
				cv.put(SessionRecentChatDB.COLUMN_SESSION_ID, sid);
				cv.put(SessionRecentChatDB.COLUMN_SESSION_NAME, cursor.getString(cursor.getColumnIndex("name")));
				cv.put(SessionRecentChatDB.COLUMN_SESSION_CONTENT, cursor.getString(cursor.getColumnIndex("content")));
				cv.put(SessionRecentChatDB.COLUMN_SESSION_ACTIVITYTYPE, activityType);
				cv.put(SessionRecentChatDB.COLUMN_SESSION_UNREADCONT, cursor.getInt(cursor.getColumnIndex("unreadcount")));
				cv.put(SessionRecentChatDB.COLUMN_SESSION_TIME, cursor.getLong(cursor.getColumnIndex("updatetime")));
				// getColumnIndex gives -1 when an older schema lacks drafttext; the draft is then
				// left unset instead of failing the row.
				int draftIndex = cursor.getColumnIndex("drafttext");
				if (draftIndex >= 0) {
					cv.put(SessionRecentChatDB.COLUMN_SESSION_DRAFT, cursor.getString(draftIndex));
				}
				// The top flag is taken from TopRecentChatManager, not from the recentchat row,
				// and stored as 1 or 0.
				cv.put(SessionRecentChatDB.COLUMN_SESSION_ISTOP, TopRecentChatManager.getInstance().isTop(userId) ? 1 : 0);
				db.insert(SessionRecentChatDB.TABLENAME, null, cv);
			}
			// Dropped inside the transaction, so the drop is committed only together with all the
			// inserts.
			db.execSQL("drop table recentchat");
			db.setTransactionSuccessful();
		} finally {
			cursor.close();
			db.endTransaction();
		}
		// Runs after the session rows are committed. Each message table moves in its own
		// transaction, so a failure rolls back only that table's move and leaves the tables
		// already moved in place.
		for (String table : getMsgTableNames()) {
			moveMsgTable(db, table, mapUserIdToSid);
		}
	}

	/** old column of a "msg" + user id table, then its column in a session table */
	private static final String[][] MSG_COLUMNS = {
			{"messageid", Msg.COLUMN_MSG_ID}, {"messagetype", Msg.COLUMN_MSG_TYPE},
			{"scenetype", Msg.COLUMN_MSG_SCENETYPE}, {"groupname", Msg.COLUMN_MSG_GROUPNAME},
			{"groupappid", Msg.COLUMN_MSG_GROUPAPPID}, {"groupappname", Msg.COLUMN_MSG_GROUPAPPNAME},
			{"msgidofserver", Msg.COLUMN_MSG_SEVERID}, {"userid", Msg.COLUMN_MSG_USERID},
			{"username", Msg.COLUMN_MSG_USERNAME}, {"content", Msg.COLUMN_MSG_CONTENT},
			{"fromself", Msg.COLUMN_MSG_FROMSELF}, {"sendtime", Msg.COLUMN_MSG_SENDTIME},
			{"sendingtime", Msg.COLUMN_MSG_SENDINGTIME}, {"extension", Msg.COLUMN_MSG_EXTENSION},
			{"extstring", Msg.COLUMN_MSG_EXTSTR}, {"extstring2", Msg.COLUMN_MSG_EXTSTR2},
			{"vediothumb", Msg.COLUMN_MSG_VIDEOTHUMB}, {"weburl", Msg.COLUMN_MSG_WEB_URL},
			{"androidurl", Msg.COLUMN_MSG_ANDROID_URL}, {"iosurl", Msg.COLUMN_MSG_IOS_URL},
			{"markdownusing", Msg.COLUMN_MSG_MARKDOWN_TAG}, {"latitude_x", Msg.COLUMN_MSG_LATITUDE},
			{"longitude_y", Msg.COLUMN_MSG_LONGITUDE}, {"map_scale", Msg.COLUMN_MSG_SCALE},
			{"location_adress", Msg.COLUMN_MSG_LOCATION_ADDRESS},
			{"add_member_check_flag", Msg.COLUMN_MSG_ADD_MEMBER_CHECK_FLAG},
			{"msg_isReaded", Msg.COLUMN_MSG_ISREADED}, {"m_process", Msg.COLUMN_MSG_PROCESS},
			{"m_status", Msg.COLUMN_MSG_STATUS}, {"groupid", Msg.COLUMN_MSG_GROUPID},
			{"emotionid", Msg.COLUMN_MSG_EMOTIONID}, {"emotionicon", Msg.COLUMN_MSG_EMOTIONICON},
			{"janurary", Msg.COLUMN_MSG_CONFIRM}, {"march", Msg.COLUMN_MSG_ISCONFIRMED}};

	/**
	 * A group chat's table is found by its group id, a one-to-one chat's by the user id.
	 */
	private void moveMsgTable(SQLiteDatabase db, String table, Map<String, String> mapUserIdToSid) {
		// One transaction per source table; the old table itself is only read here and is left in
		// place.
		db.beginTransaction();
		Cursor cursor = db.query("'" + table + "'", null, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
				// A non-empty group id takes precedence; otherwise the user id names the chat. For
				// example, a row with groupid g1 goes to the session of the recentchat row whose
				// userid is g1.
				String chatId = groupId != null && groupId.length() > 0
						? groupId : cursor.getString(cursor.getColumnIndex("userid"));
				String sid = mapUserIdToSid.get(chatId);
				// A row whose chat had no recentchat entry has no session id, so it is skipped and
				// not copied.
				if (sid == null) {
					continue;
				}
				ContentValues cv = new ContentValues();
				for (String[] column : MSG_COLUMNS) {
					int index = cursor.getColumnIndex(column[0]);
					if (index >= 0) {
						cv.put(column[1], cursor.getString(index));
					}
				}
				// Set after the column copy so that every moved row carries the session id of its
				// new table.
				cv.put(Msg.COLUMN_MSG_SID, sid);
				// Runs for every row, but IF NOT EXISTS means only the first row for a session
				// creates the table.
				db.execSQL(createMsgTableSql(sid));
				db.insert("'" + sid + "'", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			cursor.close();
			db.endTransaction();
		}
	}

	private SQLiteDatabase getDatabase() {
		// Always the writable database from the encrypted helper; every method here uses this same
		// database.
		return DatabaseManager.mEncryptDBHelper.getWritableDatabase("DBKEY");
	}
}
