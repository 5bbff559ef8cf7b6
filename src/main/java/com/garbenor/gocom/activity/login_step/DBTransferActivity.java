/*
 * Runs a one-time database migration behind a progress screen, then starts the IM service and the
 * main screen. Type 0 copies the known tables, row by row, from a plain database file into the
 * encrypted database on a worker thread, while a 20 ms timer copies the row counter into the
 * progress bar. Type 1 works inside the encrypted database: it rebuilds the recent-chat list as
 * session_recentchat and copies each message table into a per-session table. Both paths report
 * through the handler: message 0 sets the bar's maximum, 1 updates it, and 2 ends the migration.
 * The recent-chat step must run before the message tables, because it fills the user-id to
 * session-id map that decides where each message table's rows go.
 */
package com.garbenor.gocom.activity.login_step;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appsee.Appsee;
import com.gocom.zhixuntong.R;
import com.garbenor.core.DatabaseManager;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.MainActivity;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.MomentsManager;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.im.TopRecentChatManager;
import com.garbenor.gocom.utils.AppUtils;
import com.garbenor.gocom.utils.DBManager;
import com.garbenor.im.IMDatabaseManager;
import com.garbenor.utils.StringUitls;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Started through launch with a type extra; a type other than 0 or 1 shows the screen but starts
 * no work, so no message 2 ever leaves it.
 */
public class DBTransferActivity extends Activity {

	/**
	 * Points at IMDatabaseManager.tableNames itself once transferEncryptTable runs, so clearing it
	 * also empties that shared list.
	 */
	protected List<String> tableNames;
	/**
	 * Encrypted database opened in onCreate for both types; the transfer methods read and write
	 * through it, and it is closed by the worker thread for type 0 or by handler message 2 for
	 * type 1.
	 */
	protected SQLiteDatabase sldb;

	protected int type;
	private ProgressBar dbtransfer_pb;
	private TextView dbtransfer_number;
	/**
	 * Maps each recent-chat user id to its session id; filled by transferRecentChatTable and read
	 * by transferNewTable, so it is empty until that step has run. A repeated user id keeps the
	 * session id of its last row.
	 */
	protected HashMap<String, String> tableNamesMap = new HashMap<>();
	/**
	 * Value the handler shows, copied from downloadCount by the timer for type 0 or after each
	 * step for type 1.
	 */
	private int downLoadSize;
	/**
	 * Counts inserted rows for type 0 and completed steps for type 1 (one for the recent-chat
	 * table plus one per message table).
	 */
	private int downloadCount;
	/**
	 * Total the progress is measured against: the number of table names for type 0, the
	 * message-table count plus one for type 1.
	 */
	private int DBSize;
	/**
	 * Set by any table whose copy throws; it keeps the plain database file from being deleted.
	 */
	private boolean transferFailed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dbtransfer);

		Appsee.start("test");

		initView();
		type = getIntent().getIntExtra("type", 0);
		// Opened before branching so both paths share the same handle.
		sldb = DatabaseManager.mEncryptDBHelper.getReadableDatabase("DBKEY");
		if (type == 0) {
			DBSize = IMDatabaseManager.tableNames.size();
			new Thread() {
				public void run() {
					super.run();
					transferEncryptTable();
					// Message 2 is posted before the databases below are closed, so the handler
					// may start the next screen while this thread is still closing them.
					handler.sendEmptyMessage(2);
					DatabaseManager.mUnEncryptDBHelper.close();
					sldb.close();
					DatabaseManager.mEncryptDBHelper.close();
					// The plain database file is deleted after a complete copy, so a later launch
					// takes the early-return path in transferEncryptTable.
					if (!transferFailed) {
						deleteDatabase(IMDatabaseManager.username);
					}
					// These transfer flags are cleared whether or not the copy succeeded.
					StartActivity.isTransfer = false;
					NewLoginActivity.istran=false;
				}
			}.start();
			// Only the type 0 path uses the polling timer; type 1 posts progress from its transfer
			// methods.
			setData();
		} else if (type == 1) {
			new Thread() {
				public void run() {
					super.run();
					transferNewTable();
				}
			}.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Appsee.startScreen(GCApplication.getInstance().getClassName(this));
	}

	/**
	 * Binds the bar and its label and starts the bar at zero.
	 */
	private void initView() {
		dbtransfer_pb = (ProgressBar) findViewById(R.id.dbtransfer_pb);
		dbtransfer_number=(TextView)findViewById(R.id.dbtransfer_number);
		dbtransfer_pb.setProgress(0);
		
	}

	/**
	 * Copies each listed table from the plain database file into sldb, choosing a column mapping
	 * by table name; names matching no branch are queried and skipped. If the file is missing it
	 * returns at once, leaving the table-name lists and the managers untouched. Each branch
	 * empties the target table before its transaction begins, so a failing copy rolls back its
	 * inserts but leaves the table empty; it sets transferFailed and the loop goes on with the
	 * next table.
	 */
	protected void transferEncryptTable() {
		tableNames = IMDatabaseManager.tableNames;
		boolean isUnEncryptDB = false;
		Cursor mcursor;
		File file = getDatabasePath(IMDatabaseManager.username);
		isUnEncryptDB = file.exists();
		if (isUnEncryptDB) {
			// The plain file is only read here; the caller deletes it after a complete copy.
			DatabaseManager.mUnEncryptDBHelper = SQLiteDatabase.openDatabase(
					file.getAbsolutePath(), "", null,
					SQLiteDatabase.OPEN_READONLY);
		} else {
			return;
		}

		for (String table : tableNames) {
			mcursor = DatabaseManager.mUnEncryptDBHelper.query(table, null,
					null, null, null, null, null);
			// Tables whose names start with "msg" (except "msgid") are caught here; "msgid" is
			// handled by its own branch below.
			if (table.startsWith("msg") && !table.equals("msgid")) {
				sldb.delete(table, null, null);
				sldb.beginTransaction();
				try {
					while (mcursor.moveToNext()) {

						ContentValues values = new ContentValues();
						values.put("messageid", mcursor.getString(1));
						values.put("messagetype", mcursor.getInt(2));
						// rows whose third column holds no user id ("@") carry an extra scenetype column
						if (TextUtils.isEmpty(mcursor.getString(3))
								|| !(mcursor.getString(3).contains("@"))) {
							values.put("scenetype", mcursor.getString(3));
							values.put("userid", mcursor.getString(4));
							values.put("username", mcursor.getString(5));
							values.put("content", mcursor.getString(6));
							values.put("fromself", mcursor.getInt(7));
							values.put("sendtime", mcursor.getString(8));
							values.put("extension", mcursor.getInt(9));
							values.put("extstring", mcursor.getString(10));
						} else {
							values.put("userid", mcursor.getString(3));
							values.put("username", mcursor.getString(4));
							values.put("content", mcursor.getString(5));
							values.put("fromself", mcursor.getInt(6));
							values.put("sendtime", mcursor.getString(7));
							values.put("extension", mcursor.getInt(8));
							values.put("extstring", mcursor.getString(9));
                       }
						// With 12 or more columns extstring2 comes from index 11, with fewer from
						// index 10.
						if(mcursor.getColumnCount()>11)
						values.put("extstring2", mcursor.getString(11));
						else
						values.put("extstring2", mcursor.getString(10));	
						sldb.insert(table, null, values);
						// Each inserted row adds one; the timer thread reads this value every 20
						// ms.
						downloadCount++;
					}
					sldb.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
					transferFailed = true;
				} finally {
					sldb.endTransaction();
				}
			} else if (table.equals("recentchat")) {
				sldb.delete(table, null, null);
				sldb.beginTransaction();
				try {
					while (mcursor.moveToNext()) {
						ContentValues values = new ContentValues();
						values.put("userid", mcursor.getString(0));
						values.put("name", mcursor.getString(1));
						values.put("content", mcursor.getString(2));
						values.put("localavatar", mcursor.getInt(3));
						values.put("activitytype", mcursor.getInt(4));
						values.put("unreadcount", mcursor.getString(5));
						values.put("updatetime", mcursor.getString(6));
						sldb.insert(table, null, values);
						
						downloadCount++;
					}
					sldb.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
					transferFailed = true;
				} finally {
					sldb.endTransaction();
				}
			} else if (table.startsWith("cts")) {
				sldb.delete(table, null, null);
				sldb.beginTransaction();
				try {
					while (mcursor.moveToNext()) {
						ContentValues values = new ContentValues();
						values.put("id", mcursor.getInt(0));
						values.put("m_id", mcursor.getInt(1));
						values.put("timestemp", mcursor.getInt(2));
						values.put("comment_type", mcursor.getInt(3));
						// Source columns 4 and 5 are not copied.
						values.put("from_userid", mcursor.getString(6));
						values.put("content", mcursor.getString(7));
						values.put("r_content", mcursor.getString(8));
						values.put("from_username", mcursor.getString(9));
						values.put("to_username", mcursor.getString(10));
						values.put("to_userid", mcursor.getString(11));
						sldb.insert(table, null, values);
						
						downloadCount++;
					}
					sldb.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
					transferFailed = true;
				} finally {
					sldb.endTransaction();
				}
			} else if (table.startsWith("mts")) {
				sldb.delete(table, null, null);
				sldb.beginTransaction();
				try {
					while (mcursor.moveToNext()) {
						ContentValues values = new ContentValues();
						values.put("id", mcursor.getInt(0));
						values.put("uuid", mcursor.getString(1));
						values.put("userid", mcursor.getString(2));
						values.put("username", mcursor.getString(3));
						values.put("content", mcursor.getString(4));
						// Source column 5 is not copied.
						values.put("sendsuccess", mcursor.getInt(6));
						values.put("releasetime", mcursor.getString(7));
						values.put("timestemp", mcursor.getInt(8));
						values.put("momenttype", mcursor.getString(9));
						values.put("receivertype", mcursor.getString(10));
						values.put("receiverid", mcursor.getString(11));
						values.put("receivername", mcursor.getString(12));
						values.put("extstring", mcursor.getString(13));
						values.put("extstring2", mcursor.getString(14));
						values.put("picurl", mcursor.getString(15));
						sldb.insert(table, null, values);
						
						downloadCount++;
					}
					sldb.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
					transferFailed = true;
				} finally {
					sldb.endTransaction();
				}
			} else if (table.equals("folder")) {
				sldb.delete(table, null, null);
				sldb.beginTransaction();
				try {
					while (mcursor.moveToNext()) {
						ContentValues values = new ContentValues();
						values.put("path", mcursor.getString(0));
						values.put("name", mcursor.getString(1));
						values.put("filetype", mcursor.getInt(2));
						sldb.insert(table, null, values);
						downloadCount++;
					}

					sldb.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
					transferFailed = true;
				} finally {
					sldb.endTransaction();
				}
			} else if (table.equals("msgid")) {
				sldb.delete(table, null, null);
				sldb.beginTransaction();
				try {
					while (mcursor.moveToNext()) {
						ContentValues objVar = new ContentValues();
						objVar.put("id", mcursor.getString(0));

						sldb.insert(table, null, objVar);
						downloadCount++;
					}
					sldb.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
					transferFailed = true;
				} finally {
					sldb.endTransaction();
				}
			} else if (table.equals("whitelist")) {
				sldb.delete(table, null, null);
				sldb.beginTransaction();
				try {
					while (mcursor.moveToNext()) {
						ContentValues values = new ContentValues();
						values.put("id", mcursor.getString(0));
						values.put("userid", mcursor.getString(1));
						values.put("name", mcursor.getString(2));
						values.put("havedone", mcursor.getInt(3));
						values.put("datetime", mcursor.getInt(4));
						values.put("reason", mcursor.getString(5));
						sldb.insert(table, null, values);
						downloadCount++;
					}
					sldb.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
					transferFailed = true;
				} finally {
					sldb.endTransaction();
				}

			}
			mcursor.close();
		}
		// Clearing the shared lists means a later call finds no tables to copy.
		tableNames.clear();
		IMDatabaseManager.tableNameslist.clear();
		
		// The managers are initialised only after a run that found the plain file.
		RecentChatManager.getInstance().initial();
		MomentsManager.getInstance().initial("getUnRead");
		
	}

	/**
	 * Example with three message tables: DBSize is 4, the recent-chat step brings downloadCount to
	 * 1, each message table adds one, and the third brings it to 4, so transferMsgTable sends
	 * message 2. With no message tables DBSize is 1 and message 2 is sent directly.
	 */
	protected void transferNewTable() {
		if (!tabbleIsExist("session_recentchat", sldb)) {
			String createRecentChatTableSql = DBManager.getInstanse()
					.createNewRecentChatTableSql();
			sldb.execSQL(createRecentChatTableSql);
		}
		transferRecentChatTable();

		List<String> msgTablenames = DBManager.getInstanse().getMsgTableNames();
		if (msgTablenames != null && msgTablenames.size() > 0) {
			DBSize = msgTablenames.size() + 1;
			for (int i = 0; i < msgTablenames.size(); i++) {
				String tableNameMsg = msgTablenames.get(i);
				Cursor msgCursor = sldb.query(tableNameMsg, null, null, null,
						null, null, null);

				// If the table has no rows, sid stays empty and transferMsgTable runs over zero
				// rows, still counting one step.
				String sid = "";
				if (msgCursor != null && msgCursor.moveToFirst()) {
					String userid = msgCursor.getString(msgCursor
							.getColumnIndex("userid"));
					String groupid = msgCursor.getString(msgCursor
							.getColumnIndex("groupid"));
					// A non-empty groupid replaces userid as the lookup key, so group
					// conversations map to the group's session.
					if (!TextUtils.isEmpty(groupid)) {
						userid = groupid;
					}

					// A user id with no recent-chat entry yields null, which makes
					// transferMsgTable copy nothing but still count the step.
					sid = tableNamesMap.get(userid);
					if (sid != null && !tabbleIsExist(sid, sldb)) {
						String createMsgTableSql = DBManager.getInstanse()
								.createMsgTableSql(sid);
						sldb.execSQL(createMsgTableSql);
					}
					msgCursor.close();
				}

				transferMsgTable(sldb, tableNameMsg, sid);

			}
		} else {
			DBSize = 1;
			sendMsg(2);
		}
	}

	/**
	 * Counts sqlite_master entries of type table with the trimmed name; any exception, including
	 * one from a null name, yields false.
	 */
	protected boolean tabbleIsExist(String tableName, SQLiteDatabase db) {
		boolean result = false;
		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ? ";
			cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return result;
	}

	/**
	 * Copies each recentchat row into session_recentchat with its session id, zeroed sequence ids
	 * and the pinned flag from TopRecentChatManager, records user id to session id in
	 * tableNamesMap, then drops the old table. Source column 3 is not copied.
	 */
	private void transferRecentChatTable() {
		Cursor cursor = null;
		sldb.beginTransaction();
		try {
			cursor = sldb.query("recentchat", null, null, null, null, null,
					null);
			while (cursor.moveToNext()) {
				ContentValues objVar = new ContentValues();
				objVar.put("session_userid",
						cursor.getString(0));
				objVar.put("session_name", cursor.getString(1));
				objVar.put("session_content",
						cursor.getString(2));
				objVar.put("session_activity_type",
						cursor.getInt(4));
				objVar.put("session_unreadcount",
						cursor.getString(5));
				objVar.put("session_updatetime",
						cursor.getLong(6));
				// the recentchat table of the encrypted database (IMDatabaseManager) has no drafttext
				objVar.put("session_drafttext",
						cursor.getColumnCount() > 7 ? cursor.getString(7) : null);

				String userid = cursor.getString(0);
				int activity_type = cursor.getInt(4);
				// The session id depends on both activity type and user id, and transferNewTable
				// uses the same value as the name of that conversation's message table.
				String tableName = StringUitls.getMd5String(activity_type,
						userid);
				objVar.put("session_id", tableName);

				objVar.put("session_seqid", 0);
				objVar.put("session_firstseqid", 0);
				objVar.put("session_lastseqid", 0);
				objVar.put("session_isdelete", 0);
				tableNamesMap.put(userid, tableName);
				boolean isTop = TopRecentChatManager.getInstance().isTop(
						userid);
				objVar.put("session_istop", isTop ? 1 : 0);

				sldb.insert("session_recentchat", null, objVar);
			}

			sldb.setTransactionSuccessful();
			// The drop runs inside the same transaction, after it was marked successful.
			String dropTableRecentChat = "drop table recentchat";
			sldb.execSQL(dropTableRecentChat);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sldb.endTransaction();
			if (cursor != null) {
				cursor.close();
			}
			// Runs even when the copy failed, so this step always counts as one.
			++downloadCount;
				downLoadSize = downloadCount;
				sendMsg(1);
		}
	}

	/**
	 * Copies every row of an old message table into the table named by sid, mapping columns by
	 * name and adding message_sid and zeroed sequence fields. A null sid skips every row, but the
	 * transaction still commits with nothing inserted.
	 */
	private void transferMsgTable(SQLiteDatabase db, String tableName,
			String sid) {
		db.beginTransaction();
		Cursor cursor = db.query(tableName, null, null, null, null, null, null);
		try {
			while (sid != null && cursor.moveToNext()) {
				ContentValues objVar = new ContentValues();
				objVar.put(
						"message_msgid",
						cursor.getString(cursor
								.getColumnIndex("messageid")));
				objVar.put(
						"message_msgtype",
						cursor.getInt(cursor
								.getColumnIndex("messagetype")));
				objVar.put(
						"message_scenetype",
						cursor.getString(cursor
								.getColumnIndex("scenetype")));
				objVar.put(
						"message_groupname",
						cursor.getString(cursor
								.getColumnIndex("groupname")));
				objVar.put(
						"message_groupappid",
						cursor.getString(cursor
								.getColumnIndex("groupappid")));
				objVar.put(
						"message_groupappname",
						cursor.getString(cursor
								.getColumnIndex("groupappname")));
				objVar.put(
						"message_severid",
						cursor.getString(cursor
								.getColumnIndex("msgidofserver")));
				objVar.put(
						"message_userid",
						cursor.getString(cursor
								.getColumnIndex("userid")));
				objVar.put(
						"message_username",
						cursor.getString(cursor
								.getColumnIndex("username")));
				objVar.put(
						"message_content",
						cursor.getString(cursor
								.getColumnIndex("content")));
				objVar.put(
						"message_fromself",
						cursor.getInt(cursor
								.getColumnIndex("fromself")));
				objVar.put(
						"message_sendtime",
						cursor.getLong(cursor
								.getColumnIndex("sendtime")));
				objVar.put(
						"message_sendingtime",
						cursor.getInt(cursor
								.getColumnIndex("sendingtime")));
				objVar.put(
						"message_extension",
						cursor.getInt(cursor
								.getColumnIndex("extension")));
				objVar.put(
						"message_extstring",
						cursor.getString(cursor
								.getColumnIndex("extstring")));
				objVar.put(
						"message_extstring2",
						cursor.getString(cursor
								.getColumnIndex("extstring2")));
				objVar.put(
						"message_videothumb",
						cursor.getString(cursor
								.getColumnIndex("vediothumb")));
				objVar.put(
						"message_weburl",
						cursor.getString(cursor
								.getColumnIndex("weburl")));
				objVar.put(
						"message_androidurl",
						cursor.getString(cursor
								.getColumnIndex("androidurl")));
				objVar.put(
						"message_iosurl",
						cursor.getString(cursor
								.getColumnIndex("iosurl")));
				objVar.put(
						"message_markdownusing",
						cursor.getInt(cursor
								.getColumnIndex("markdownusing")));
				objVar.put(
						"message_latitude_x",
						cursor.getString(cursor
								.getColumnIndex("latitude_x")));
				objVar.put(
						"message_longitude_y",
						cursor.getString(cursor
								.getColumnIndex("longitude_y")));
				objVar.put(
						"message_map_scale",
						cursor.getString(cursor
								.getColumnIndex("map_scale")));
				objVar.put(
						"message_location_address",
						cursor.getString(cursor
								.getColumnIndex("location_adress")));
				objVar.put(
						"message_add_member_check_flag",
						cursor.getInt(cursor
								.getColumnIndex("add_member_check_flag")));
				objVar.put(
						"message_isreaded",
						cursor.getInt(cursor
								.getColumnIndex("msg_isReaded")));
				objVar.put(
						"message_process",
						cursor.getString(cursor
								.getColumnIndex("m_process")));
				objVar.put(
						"message_status",
						cursor.getString(cursor
								.getColumnIndex("m_status")));
				objVar.put(
						"message_groupid",
						cursor.getString(cursor
								.getColumnIndex("groupid")));
				objVar.put(
						"message_emotionid",
						cursor.getString(cursor
								.getColumnIndex("emotionid")));
				objVar.put(
						"message_emotionicon",
						cursor.getString(cursor
								.getColumnIndex("emotionicon")));
				objVar.put(
						"message_confirm",
						cursor.getString(cursor
								.getColumnIndex("janurary")));
				objVar.put(
						"message_isconfirmed",
						cursor.getString(cursor
								.getColumnIndex("march")));
				objVar.put("message_sid", sid);
				objVar.put("message_seqid", 0);
				objVar.put("message_status_beginid", 0);

				db.insert("'" + sid + "'", null, objVar);

			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			cursor.close();
			// Counting in finally means a failed table still advances the count; message 2 is sent
			// only when the count exactly equals DBSize.
			++downloadCount;
			downLoadSize = downloadCount;
			sendMsg(1);
			if (downLoadSize == DBSize) {
				sendMsg(2);
			}
		}
	}

	/**
	 * On its own thread sends message 0 to set the bar's maximum, then every 20 ms copies
	 * downloadCount into downLoadSize and posts message 1, stopping both task and timer once
	 * DBSize is reached, with the value capped at DBSize.
	 */
	private void setData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				sendMsg(0);
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {

							downLoadSize = downloadCount;
							sendMsg(1);
						if (downLoadSize >= DBSize) {
							downLoadSize = DBSize;
							cancel();
							timer.cancel();
						}
					}
				}, 0, 20);
			}
			
		}).start();;
		
	}

	/**
	 * Created on the main thread, so it handles messages there, and it is the only code that
	 * touches the views; worker and timer threads reach it through sendMsg.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dbtransfer_pb.setMax(DBSize);
				break;
			case 1:
				try {
					dbtransfer_pb.setProgress(downLoadSize);
					// Integer percentage, e.g. downLoadSize 3 of DBSize 8 gives 300 / 8 = 37; a
					// zero DBSize throws and the catch leaves the text unchanged.
					long progress=downLoadSize*100/DBSize;
					dbtransfer_number.setText("正在进行数据迁移...( "+progress+"% )");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					dbtransfer_pb.setProgress(100);
					dbtransfer_number.setText("正在进行数据迁移...( 100% )");
					// For type 1 the managers are initialised and the databases closed here; for
					// type 0 transferEncryptTable and the worker thread do both.
					if (type == 1) {
						RecentChatManager.getInstance().initial();
						MomentsManager.getInstance().initial("getUnRead");
						sldb.close();
						DatabaseManager.mEncryptDBHelper.close();
						StartActivity.isTransfer = false;
					}
					// Restarts the IM service with login and reconnect set, then opens the main
					// screen and closes this one.
					Intent intent = new Intent(DBTransferActivity.this,
							GCIMSystem.class);
					intent.putExtra("login", true);
					intent.putExtra("reconnect", true);
					AppUtils.startGCIMSystemService(GCApplication.getInstance(),
							intent);

					MainActivity.launch(DBTransferActivity.this);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Posts a message with the given code to the handler; it is called from worker, timer and
	 * transfer threads.
	 */
	private void sendMsg(int what) {
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}

	/**
	 * Type 0 copies the plain database into the encrypted one; type 1 migrates tables inside the
	 * encrypted database.
	 */
	public static void launch(Activity activity, int type) {
		Intent intent = new Intent(activity, DBTransferActivity.class);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}
}
