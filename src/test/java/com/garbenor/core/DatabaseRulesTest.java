/*
 * Tests how the IM database manager opens a user's encrypted database. A plain database from an
 * older install decides which tables are built encrypted, and each table gets its columns by its
 * name. An encrypted database at version 3 is upgraded. The version-8 step then moves recent chats
 * and per-user message tables into session tables, which are read back through events. Each test
 * prepares files under the app's database path, calls initial, and then reads through the helper's
 * writable database opened with the key "DBKEY".
 */
package com.garbenor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.im.TopRecentChatManager;
import com.garbenor.gocom.utils.DBManager;
import com.garbenor.im.IMDatabaseManager;
import com.garbenor.utils.StringUitls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's database over the SQLCipher stand-in: an older install's plain database gives the
 * table layout of the encrypted one, an older encrypted one is upgraded, and version 8 moves the
 * old recent chats and per-user message tables into session tables the runners read.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseRulesTest {

	/**
	 * Also the file name of the plain database under the app's database path; the encrypted one is
	 * the same name with "_Encrypt" appended, as the upgrade test builds it.
	 */
	private static final String USER = "alice@example";
	private GCApplication app;

	@Before
	public void setUp() {
		// Robolectric gives each test a fresh application, so initApp runs before every test; the
		// database calls below need it done first.
		app = (GCApplication) RuntimeEnvironment.getApplication();
		app.initApp();
		// Stored before any test touches a database, so every test's initial runs with USER as the
		// value under "user_encrypt".
		SharedPreferenceManager.putSPValue("user_encrypt", USER);
	}

	@After
	public void tearDown() {
		// as the transfer leaves them, for the next user's database
		IMDatabaseManager.tableNames = null;
		// Static like tableNames, so it is cleared here; otherwise the next test's initial would
		// start with this test's table names.
		IMDatabaseManager.tableNameslist.clear();
		// The first test pins bob, and the pinned list lives in a singleton, so it is emptied here
		// to keep later tests' recent chats in their unpinned order.
		TopRecentChatManager.getInstance().deleteTopRecent(null, "clearAll");
	}

	/**
	 * A plain, unencrypted SQLite file, as an older install left it; openOrCreateDatabase creates
	 * the file when it is absent.
	 */
	private static android.database.sqlite.SQLiteDatabase open(String path) {
		return android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null);
	}

	private static List<String> columns(net.sqlcipher.database.SQLiteDatabase db, String table) {
		// With limit 0 the cursor returns no rows but still names every column, so this reads the
		// table's layout without its data.
		Cursor c = db.rawQuery("select * from '" + table + "' limit 0", null);
		try {
			List<String> names = new ArrayList<String>();
			for (String n : c.getColumnNames()) {
				names.add(n);
			}
			return names;
		} finally {
			// Closed in finally, so an error while reading the names still closes the cursor.
			c.close();
		}
	}

	@Test
	public void anOlderInstallIsRebuiltEncryptedThenMovedToSessionTables() throws Exception {
		// The older install's plain database has four tables: recentchat, a message table for bob
		// named msgbob_example, cts1, and notes.
		android.database.sqlite.SQLiteDatabase plain = open(app.getDatabasePath(USER).getPath());
		plain.execSQL("CREATE TABLE recentchat (userid TEXT PRIMARY KEY, name TEXT, content TEXT, localavatar INTEGER, activitytype INTEGER, unreadcount INTEGER, updatetime INTEGER)");
		plain.execSQL("CREATE TABLE msgbob_example (autoid INTEGER PRIMARY KEY AUTOINCREMENT, messageid TEXT)");
		plain.execSQL("CREATE TABLE cts1 (id INTEGER)");
		plain.execSQL("CREATE TABLE notes (id INTEGER)");
		// Closed before initial, which reads this file to learn which tables to build in the
		// encrypted database.
		plain.close();

		// initial at the current DATABASE_VERSION builds the encrypted database and leaves the
		// static DatabaseManager.mEncryptDBHelper set; it is then opened with the key "DBKEY".
		IMDatabaseManager.getInstance().initial(app, USER, GCApplication.DATABASE_VERSION);
		net.sqlcipher.database.SQLiteDatabase db = DatabaseManager.mEncryptDBHelper.getWritableDatabase("DBKEY");
		// the layout of each table comes from its name
		assertTrue(columns(db, "msgbob_example").contains("janurary"));
		// The plain msgbob_example had only autoid and messageid, but the rebuilt table has the
		// full message layout, janurary included; cts1 likewise gets r_content.
		assertTrue(columns(db, "cts1").contains("r_content"));
		assertTrue(columns(db, "recentchat").contains("unreadcount"));
		// notes fits no known layout, so it is not carried over: sqlite_master holds 0 tables of
		// that name.
		Cursor c = db.rawQuery("select count(*) from sqlite_master where name='notes'", null);
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
		c.close();

		// the old rows, as the transfer leaves them in the encrypted database
		db.execSQL("INSERT INTO recentchat VALUES ('bob@example', 'Bob', 'hi', 0, 1, 2, 1700000000000)");
		// team's updatetime is 1700000001000, one second after bob's 1700000000000. activitytype
		// is 1 for bob and 2 for team, and these are the numbers the session ids are built from
		// below.
		db.execSQL("INSERT INTO recentchat VALUES ('team', 'Project team', 'ok', 0, 2, 0, 1700000001000)");
		// This insert names columns the plain table lacked, so it only works because the rebuilt
		// table has the full layout. msgidofserver "41" is the key DB_ReadMessageBySid looks the
		// row up by later.
		db.execSQL("INSERT INTO msgbob_example (messageid, messagetype, msgidofserver, userid, username, content, fromself, sendtime)"
				+ " VALUES ('m1', 1, '41', 'bob@example', 'Bob', 'hi', 0, 1700000000000)");
		// Pinned before the move, so the moved recent chat has to keep its pinned mark.
		TopRecentChatManager.getInstance().addTopRecent("bob@example");
		// The move is checked by this flag changing from true to false once the recentchat table
		// is gone.
		assertTrue(GCApplication.isRecentChatTableExist());

		DBManager.getInstanse().dealDataBaseVersion8();

		assertFalse(GCApplication.isRecentChatTableExist());
		List<RecentChat> chats = new ArrayList<RecentChat>();
		// The event fills the list passed in rather than returning one.
		AndroidEventManager.getInstance().runEvent(EventCode.DB_ReadAllRecentChat, chats, "frommessage");
		assertEquals(2, chats.size());
		// the chat put on top comes first although it is older
		RecentChat bob = chats.get(0);
		assertEquals("bob@example", bob.getId());
		assertTrue(bob.isTop());
		// The unreadcount of 2 from the old row carries over.
		assertEquals(2, bob.getUnreadMessageCount());
		// The session id is getMd5String of the old activitytype and the user id: 1 with
		// bob@example, and 2 with team.
		assertEquals(StringUitls.getMd5String(1, "bob@example"), bob.getSessionId());
		assertEquals(StringUitls.getMd5String(2, "team"), chats.get(1).getSessionId());

		// The message is read from bob's session by its server id, which is 41 from the old row.
		GCMessage moved = (GCMessage) AndroidEventManager.getInstance()
				.runEvent(EventCode.DB_ReadMessageBySid, bob.getSessionId(), "41").getReturnParamAtIndex(0);
		assertEquals("m1", moved.getId());
		assertEquals("hi", moved.getContent());
		// The old row had fromself 0; in the session table it reads back as from type 1.
		assertEquals(1, moved.getFromType());
	}

	@Test
	public void eachUsersOlderInstallKeepsItsMessageIdTable() throws Exception {
		// Two users in a row, so the second initial, for carol@example, runs after USER's database
		// has been set up.
		for (String user : new String[] {USER, "carol@example"}) {
			android.database.sqlite.SQLiteDatabase plain = open(app.getDatabasePath(user).getPath());
			plain.execSQL("CREATE TABLE msgid (id TEXT)");
			plain.close();
			IMDatabaseManager.getInstance().initial(app, user, GCApplication.DATABASE_VERSION);
			net.sqlcipher.database.SQLiteDatabase db = DatabaseManager.mEncryptDBHelper.getWritableDatabase("DBKEY");
			// msgid keeps just its single column id, unlike the message tables, which get the full
			// layout by name.
			assertEquals("[id]", columns(db, "msgid").toString());
		}
	}

	@Test
	public void markingOneSequenceIdReadLeavesTheOtherMessagesUnread() throws Exception {
		IMDatabaseManager.getInstance().initial(app, USER, GCApplication.DATABASE_VERSION);
		net.sqlcipher.database.SQLiteDatabase db = DatabaseManager.mEncryptDBHelper.getWritableDatabase("DBKEY");
		// createMsgTableSql gives the session table's layout, so message_seqid and
		// message_isreaded exist; the two messages have sequence ids 1 and 2.
		db.execSQL(DBManager.getInstanse().createMsgTableSql("s1"));
		db.execSQL("INSERT INTO s1 (message_msgid, message_seqid) VALUES ('m1', 1), ('m2', 2)");

		// The session id and the sequence id both go in as strings.
		AndroidEventManager.getInstance().runEvent(EventCode.DB_UpdateMessageBySeqId, "s1", "2");

		// Only m2, with sequence id 2, counts as read; m1 is left out.
		Cursor c = db.rawQuery("select message_msgid from s1 where message_isreaded = 1", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("m2", c.getString(0));
		c.close();
	}

	@Test
	public void anOlderEncryptedDatabaseIsUpgradedToTheCurrentVersion() throws Exception {
		// A file under the encrypted database's name, written as plain SQLite at version 3 with
		// two tables; initial has to upgrade it from 3 to DATABASE_VERSION.
		android.database.sqlite.SQLiteDatabase old = open(app.getDatabasePath(USER + "_Encrypt").getPath());
		old.execSQL("CREATE TABLE msgbob_example (autoid INTEGER PRIMARY KEY AUTOINCREMENT, messageid TEXT)");
		old.execSQL("CREATE TABLE folder (path TEXT PRIMARY KEY, name TEXT, filetype INTEGER)");
		old.setVersion(3);
		old.close();

		IMDatabaseManager.getInstance().initial(app, USER, GCApplication.DATABASE_VERSION);
		net.sqlcipher.database.SQLiteDatabase db = DatabaseManager.mEncryptDBHelper.getWritableDatabase("DBKEY");
		// The upgrade adds columns to the message table and to folder, and it creates emotion,
		// which the version-3 file did not have.
		List<String> msg = columns(db, "msgbob_example");
		assertTrue(msg.contains("groupid"));
		assertTrue(msg.contains("emotionid"));
		assertTrue(msg.contains("december"));
		assertTrue(columns(db, "folder").contains("sendtime"));
		assertTrue(columns(db, "emotion").contains("emotion_packageid"));
	}
}
