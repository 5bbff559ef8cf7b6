/*
 * Acts as the single database manager for IM data. Its constructor ties each database event code
 * to a runner on the shared AndroidEventManager, so callers reach storage by firing events.
 * initial closes any open helpers and records the user name. If a database file with that name
 * already exists, initial opens it and collects its table names into the static tableNames list.
 * It then builds the SQLCipher hook and the helper for the "_Encrypt" database. When that
 * encrypted database is created, its onCreate rebuilds one empty table per collected name,
 * choosing a layout by name prefix or exact name. Version changes are handed to
 * DatabaseUpdatePresenter.
 */
package com.garbenor.im;

import android.content.Context;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.DatabaseManager;
import com.garbenor.core.SqlcipherUpdateHook;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.presenter.DatabaseUpdatePresenter;
import com.garbenor.im.db.CancelTopRecentChatRunner;
import com.garbenor.im.db.CommentDeleteRunner;
import com.garbenor.im.db.CommentReadRunner;
import com.garbenor.im.db.CommentSaveRunner;
import com.garbenor.im.db.DeleteMessageRunner;
import com.garbenor.im.db.DeleteRecentChatRunner;
import com.garbenor.im.db.DeleteRevokeMessageRunner;
import com.garbenor.im.db.DeleteWhitelistValidateRunner;
import com.garbenor.im.db.EmotionDeleteRunner;
import com.garbenor.im.db.EmotionReadByIconRunner;
import com.garbenor.im.db.EmotionReadCountRunner;
import com.garbenor.im.db.EmotionReadRunner;
import com.garbenor.im.db.EmotionSaveRunner;
import com.garbenor.im.db.MessageColumnCheck;
import com.garbenor.im.db.MessageSaveRunner;
import com.garbenor.im.db.MomentsDeleteRunner;
import com.garbenor.im.db.MomentsReadRunner;
import com.garbenor.im.db.MomentsSaveRunner;
import com.garbenor.im.db.MomentsTableCheck;
import com.garbenor.im.db.MomentsUnSendRunner;
import com.garbenor.im.db.ReadAllRecentChatRunner;
import com.garbenor.im.db.ReadFirstMessageRunner;
import com.garbenor.im.db.ReadLastMessageRunner;
import com.garbenor.im.db.ReadMessageByDateRunner;
import com.garbenor.im.db.ReadMessageByIdRunner;
import com.garbenor.im.db.ReadMessageBySeqIdRunner;
import com.garbenor.im.db.ReadMessageByServerIdRunner;
import com.garbenor.im.db.ReadMessageBySidRunner;
import com.garbenor.im.db.ReadMessageByTagRunner;
import com.garbenor.im.db.ReadMessageCountRunner;
import com.garbenor.im.db.ReadMessageFromSeqIdRunner;
import com.garbenor.im.db.ReadMessageIdRunner;
import com.garbenor.im.db.ReadMessageRunner;
import com.garbenor.im.db.ReadMessageRunner2;
import com.garbenor.im.db.ReadMessageRunner3;
import com.garbenor.im.db.ReadMessageRunner4;
import com.garbenor.im.db.ReadMessageUnreadIdRunner;
import com.garbenor.im.db.ReadPhotosMessageRunner;
import com.garbenor.im.db.ReadRecentChatByIdRunner;
import com.garbenor.im.db.ReadRecentChatLastMsgIdRunner;
import com.garbenor.im.db.ReadRecentChatLastSeqIdRunner;
import com.garbenor.im.db.ReadRecentChatLastSeqIdRunner2;
import com.garbenor.im.db.ReadRecentChatRunner;
import com.garbenor.im.db.ReadWhitelistValidateRunner;
import com.garbenor.im.db.RedDeleteStatusMessageByMsgIDRunner;
import com.garbenor.im.db.SaveMessageIdRunner;
import com.garbenor.im.db.SaveRecentChatRunner;
import com.garbenor.im.db.SaveWhitelistValidateRunner;
import com.garbenor.im.db.SetSyncMsgReadedRunner;
import com.garbenor.im.db.SyncMessageSaveRunner;
import com.garbenor.im.db.SystemNotifyDeleteRunner;
import com.garbenor.im.db.SystemNotifyReadByIdRunner;
import com.garbenor.im.db.SystemNotifyReadRunner;
import com.garbenor.im.db.SystemNotifySaveRunner;
import com.garbenor.im.db.UpdateConfirmMessageByMsgIDRunner;
import com.garbenor.im.db.UpdateDeleteMessageByMsgIDRunner;
import com.garbenor.im.db.UpdateDeleteStatusMessageByMsgIDRunner;
import com.garbenor.im.db.UpdateMessageBySeqIDRunner;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/** 
 *@Description:数据库管理 IMDatabaseManager
 */
public class IMDatabaseManager extends DatabaseManager {

    /**
     * Built on the first getInstance call and reused after that. The constructor is private and is
     * called only from getInstance, so the runner registrations run once for each instance held
     * here.
     */
    private static IMDatabaseManager sInstance;
    /**
     * Set by initial to the database name it was given. The encrypted database file is this name
     * with "_Encrypt" appended.
     */
    public static String username;
    /**
     * Stays null until initial finds an existing database file. After that it refers to the same
     * list object as tableNameslist, because getTableName returns that list. initial does not
     * reset it when no old file exists, so a value from an earlier call stays in place.
     * EncryptDBUserHelper.onCreate reads it to decide which tables to create.
     */
    public static List<String> tableNames;
    /**
     * 数据库表名
     */
    public static List<String> tableNameslist = new ArrayList<>();
    /**
     * Assigned in initial just before EncryptDBUserHelper is constructed. That constructor reads
     * this field and passes it to its superclass, so the hook must exist first.
     */
    SqlcipherUpdateHook sqlcipherUpdateHook;

    /**
     * Creates the instance lazily, which also performs every event-runner registration in the
     * constructor.
     */
    public static IMDatabaseManager getInstance(){
        if(sInstance == null){
            sInstance = new IMDatabaseManager();
        }
        return sInstance;
    }

    private IMDatabaseManager(){
        super();
        // Each registration binds one event code to one runner instance, and that object then
        // handles every event of its code. The groups that follow are messages, recent chats,
        // whitelist validation, message ids, moments and comments, system notifications,
        // read-state sync and emotions. After those come lookups by date, by first message and by
        // sequence id.
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_SaveMessage, new MessageSaveRunner());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_SaveSyncMessage, new SyncMessageSaveRunner());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadMessageCount, new ReadMessageCountRunner());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_DeleteMessage, new DeleteMessageRunner());

        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_DeleteRevokeMessage, new DeleteRevokeMessageRunner());

        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadLastMessage, new ReadLastMessageRunner());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadMessage, new ReadMessageRunner());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadMessageFromSeqId, new ReadMessageFromSeqIdRunner());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadMessage2, new ReadMessageRunner2());
        // The auto-id reads are served by the numbered ReadMessageRunner3 and ReadMessageRunner4,
        // not by runners named after auto ids.
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadMessageByAutoId, new ReadMessageRunner3());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadOldMessageByAutoId, new ReadMessageRunner4());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadMessageByMsgId, new ReadMessageByIdRunner());
        // DB_ReadMessageByMsgId2 is served by the server-id runner, while DB_ReadMessageByMsgId
        // above uses ReadMessageByIdRunner.
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadMessageByMsgId2, new ReadMessageByServerIdRunner());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadMessageBySid, new ReadMessageBySidRunner());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadMessageByTag, new ReadMessageByTagRunner());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadPhotosMessage, new ReadPhotosMessageRunner());

        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadRecentChat, new ReadRecentChatRunner());

        // DB_ReadRecentChatBySid is handled by ReadRecentChatLastSeqIdRunner2.
        // ReadRecentChatByIdRunner serves DB_ReadRecentChatById further down.
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadRecentChatBySid, new ReadRecentChatLastSeqIdRunner2());

        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadAllRecentChat, new ReadAllRecentChatRunner());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_SaveRecentChat, new SaveRecentChatRunner());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_DeleteRecentChat, new DeleteRecentChatRunner());
        // Column checking is registered as an event runner like the data runners, so it runs only
        // when DB_MessageColumnCheck is fired.
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_MessageColumnCheck, new MessageColumnCheck());

        AndroidEventManager.getInstance().registerEventRunner(EventCode.updateDeleteMessage, new UpdateDeleteMessageByMsgIDRunner());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.updateDeleteStstusMessage, new UpdateDeleteStatusMessageByMsgIDRunner());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.readDeleteStstusMessage, new RedDeleteStatusMessageByMsgIDRunner());

        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_CancelTopRecentChat, new CancelTopRecentChatRunner());

        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadWhitelistValidate, new ReadWhitelistValidateRunner());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_SaveWhitelistValidate, new SaveWhitelistValidateRunner());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_DeleteWhitelistValidate, new DeleteWhitelistValidateRunner());

        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_SaveMessageId, new SaveMessageIdRunner());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadMessageId, new ReadMessageIdRunner());

        //动态与评论
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_SaveMoments, new MomentsSaveRunner());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_DeleteMoments, new MomentsDeleteRunner());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadMoments, new MomentsReadRunner());
        // The moments table check is also event-driven and runs only when DB_MomentsTableCheck is
        // fired.
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_MomentsTableCheck, new MomentsTableCheck());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_MomentsUnSend, new MomentsUnSendRunner());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_SaveComments, new CommentSaveRunner());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_DeleteComments, new CommentDeleteRunner());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadComments, new CommentReadRunner());

        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadRecentChatById, new  ReadRecentChatByIdRunner());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadMsgUnreadCountId, new ReadMessageUnreadIdRunner());

        //系统通知表操作
        AndroidEventManager.getInstance().registerEventRunner(EventCode.SAVA_SYSTEM_NOTIFY, new SystemNotifySaveRunner());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.READ_SYSTEM_NOTIFY, new SystemNotifyReadRunner());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DELETE_SYSTEM_NOTIFY, new SystemNotifyDeleteRunner());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.READ_SYSTEM_NOTIFY_BY_ID, new SystemNotifyReadByIdRunner());

        //同步消息已读状态
        AndroidEventManager.getInstance().registerEventRunner(EventCode.SYNC_SETMSG_READED, new SetSyncMsgReadedRunner());


        AndroidEventManager.getInstance().registerEventRunner(EventCode.SAVE_DB_EMOTION, new EmotionSaveRunner());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.READ_DB_EMOTION, new EmotionReadRunner());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DELETE_DB_EMOTION, new EmotionDeleteRunner());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.READ_EMOTION_BYICON, new EmotionReadByIconRunner());
        AndroidEventManager.getInstance().registerEventRunner(EventCode.READ_EMOTION_COUNT, new EmotionReadCountRunner());


        //按日期查找记录
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadMessageByDate, new ReadMessageByDateRunner());

        //读取第一条消息
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadFirstMessage, new ReadFirstMessageRunner());

        AndroidEventManager.getInstance().registerEventRunner(EventCode.Read_RecentChat_lastId, new ReadRecentChatLastMsgIdRunner());

        //根据SessionId查找近一次聊天的SequeceId
        AndroidEventManager.getInstance().registerEventRunner(EventCode.Read_RecentChat_lastSeqId, new ReadRecentChatLastSeqIdRunner());

        //根据SessionId查找本次最后一次聊天的SequeceId
        AndroidEventManager.getInstance().registerEventRunner(EventCode.Read_Message_lastSeqId, new ReadMessageBySeqIdRunner());

        //根据SequeceId更新消息
        AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_UpdateMessageBySeqId, new UpdateMessageBySeqIDRunner());

        AndroidEventManager.getInstance().registerEventRunner(EventCode.updateConfirmMessage, new UpdateConfirmMessageByMsgIDRunner());
    }

    /**
     * Switches the manager to the database named by name, for example a per-user name.
     */
    public void initial(Context context,String name,int version) {
        // Closes helpers left from an earlier call before new ones replace them, so repeating
        // initial for another name does not leave old connections open.
        release();
        username = name;
        boolean isOldVersion = false;
        // An existing plain file under this name is what marks an old database whose tables must
        // be carried into the encrypted one.
        if (context.getDatabasePath(name).exists()) {
            isOldVersion = true;
        }
        if (isOldVersion) {
            mDBHelper = new DBUserHelper(context, name,version);
            // Reading the old database here fills tableNames. The helper stays in mDBHelper until
            // release closes it.
            tableNames = getTableName(mDBHelper.getReadableDatabase(""));
        }
        // Must come before the next line, because the EncryptDBUserHelper constructor passes this
        // field to SQLCipher.
        sqlcipherUpdateHook = new SqlcipherUpdateHook(context,name+"_Encrypt");
        // Only builds the helper. The encrypted file is created, and onCreate runs, when a
        // database is first requested from it, and tableNames is read at that point.
        mEncryptDBHelper = new EncryptDBUserHelper(context, name+"_Encrypt",version);
    }



    /**
     * 获取所有表名。
     *
     * @param db SQLiteDatabase
     * @return 表名的list集合
     */
    public List<String> getTableName(SQLiteDatabase db) {

        // Lists every table recorded in sqlite_master, sorted by name. This can include SQLite's
        // own tables, such as sqlite_sequence when AUTOINCREMENT was used.
        Cursor cursor = null;
        // Empties the shared list first so names from an earlier database do not carry over.
        tableNameslist.clear();
        try {
            // 查询所有表名的sql语句
            String sql = "select name from sqlite_master where type='table' order by name ";
            cursor = db.rawQuery(sql, null);

            // The null check lets a query that returned no cursor fall through to an empty result.
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(0);//列的下标从0开始

                // Null names are skipped, so every entry in the list is a non-null string.
                if (tableName != null) {
                    tableNameslist.add(tableName);
                }
            }
        } catch (Exception e) {
            // Errors are printed and swallowed. A failed query returns whatever names were added
            // before the failure, possibly none.
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released on both success and failure.
            if(cursor != null){
                cursor.close();
            }
        }
        // This returns the shared static list itself, not a copy. It is emptied at the start of
        // each call, so it holds only the names found in this call.
        return tableNameslist;
    }


    /**
     * Opens the unencrypted database only so its table names can be read. Its onCreate and
     * onUpgrade are empty, so it never creates or changes tables.
     */
    private class DBUserHelper extends SQLiteOpenHelper {

        public DBUserHelper(Context context, String name,int version) {

            // Passes a null cursor factory, so the library's default cursor type is used.
            super(context, name, null, version);
        }

        public void onCreate(SQLiteDatabase db) {

        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


        }


    }

    /**
     * Helper for the "_Encrypt" database. It creates the tables on first creation and routes later
     * version changes to DatabaseUpdatePresenter.
     */
    private class EncryptDBUserHelper extends SQLiteOpenHelper {

        public EncryptDBUserHelper(Context context, String name, int version) {
            // The hook is handed to the SQLCipher helper, so it applies each time this helper
            // opens the encrypted file.
            super(context, name, null, version,sqlcipherUpdateHook);
        }
        /*
         按旧库中的表名在加密库中重建表：
         表名前缀为 msg 消息表
         表名前缀为 cts 评论表
         表名前缀为 mts 动态表
        */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // With no old database, tableNames is null and the new database gets no tables here.
            // Only table definitions are created; no rows are copied. For example, old names
            // cts_1, folder, msg_abc, msgid and sqlite_sequence produce a comment table, the
            // folder table, a message table and a one-column msgid table. sqlite_sequence matches
            // no branch and is skipped.
            if (tableNames != null) {
                for (int i = 0; i < tableNames.size(); i++) {
                    // The prefix checks run before the exact-name checks, so any table whose name
                    // begins with "msg", other than msgid, gets the message layout.
                    if (tableNames.get(i).startsWith("msg") && !tableNames.get(i).equals("msgid")) {
                        StringBuilder b = new StringBuilder();
                        // The name is placed in the SQL text as it is. It must therefore be a
                        // usable SQL identifier, which holds for names read from the old
                        // database's sqlite_master.
                        b.append("CREATE TABLE ").append(tableNames.get(i)).append(" ");
                        // autoid is the AUTOINCREMENT key, so SQLite creates its own sequence
                        // table once the first message table exists.
                        b.append("(autoid INTEGER PRIMARY KEY AUTOINCREMENT, messageid TEXT, messagetype INTEGER, scenetype TEXT DEFAULT 'msg', groupappid TEXT, groupappname TEXT, "
                                + "groupname TEXT, msgidofserver TEXT, vediothumb TEXT, userid TEXT, username TEXT, content TEXT, weburl TEXT, " +
                                "androidurl TEXT, iosurl TEXT, fromself INTEGER, sendtime INTEGER, extension INTEGER, extstring TEXT, extstring2 TEXT, markdownusing INTEGER, " +
                                "latitude_x TEXT, longitude_y TEXT, map_scale INTEGER, location_adress TEXT, add_member_check_flag INTEGER, sendingtime INTEGER,m_process INTEGER, " +
                                "m_status TEXT, msg_isReaded INTEGER, groupid TEXT, emotionid TEXT, emotionicon TEXT, " +
                                "janurary TEXT, february TEXT, march TEXT);");
                        db.execSQL(b.toString());
                    } else if (tableNames.get(i).startsWith("cts")) {
                        StringBuilder b = new StringBuilder();
                        b.append("CREATE TABLE ").append(tableNames.get(i)).append(" ")
                                .append("(id INTEGER PRIMARY KEY  NOT NULL, m_id INTEGER, timestemp INTEGER, comment_type INTEGER, readed BOOLEAN, " +
                                        "isfromself BOOLEAN, from_userid TEXT, content TEXT, r_content TEXT, from_username TEXT, to_username TEXT, to_userid TEXT);");
                        db.execSQL(b.toString());
                    } else if (tableNames.get(i).startsWith("mts")) {
                        StringBuilder b = new StringBuilder();
                        b.append("CREATE TABLE ").append(tableNames.get(i)).append(" ")
                                .append("(id INTEGER UNIQUE, uuid TEXT, userid TEXT, username TEXT, content TEXT, " +
                                        "fromself BOOLEAN, sendsuccess BOOLEAN, releasetime INTEGER, timestemp INTEGER, momenttype TEXT, receivertype TEXT, " +
                                        "receiverid TEXT, receivername TEXT, extstring TEXT, extstring2 TEXT, picurl TEXT);");
                        db.execSQL(b.toString());
                    } else if (tableNames.get(i).equals("folder")) {
                        // The remaining branches match exact names only. A name such as
                        // "folder_old" gets no table.
                        db.execSQL("CREATE TABLE folder (path TEXT PRIMARY KEY, name TEXT, filetype INTEGER);");
                    } else if (tableNames.get(i).equals("msgid")) {
                        // msgid must be matched here by its exact name, since the first branch
                        // excludes it from the message layout.
                        db.execSQL("CREATE TABLE msgid (id TEXT);");
                    } else if (tableNames.get(i).equals("recentchat")) {
                        db.execSQL("CREATE TABLE recentchat (userid TEXT PRIMARY KEY, name TEXT, content TEXT, localavatar INTEGER, activitytype INTEGER, unreadcount INTEGER, updatetime INTEGER);");
                    } else if (tableNames.get(i).equals("whitelist")) {
                        db.execSQL("CREATE TABLE whitelist (id TEXT PRIMARY KEY, userid TEXT, name TEXT, havedone INTEGER, datetime INTEGER, reason TEXT);");
                    } else if (tableNames.get(i).equals("sysnotify")) {
                        //系统通知表
                        db.execSQL("CREATE TABLE sysnotify (id TEXT PRIMARY KEY, type INTEGER, msg_id TEXT, group_id TEXT, group_name TEXT, user_id TEXT, user_name TEXT, date_time INTEGER, check_state INTEGER, content TEXT);");
                    }
                }
            }
        }

        /**
         * Called on a version change of the encrypted database. The work is done by a new
         * DatabaseUpdatePresenter on each call.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            DatabaseUpdatePresenter databaseUpdatePresenter = new DatabaseUpdatePresenter();
            // A lower target version goes to onDowngrade. An equal version would still take the
            // onUpgrade branch.
            if(newVersion>= oldVersion) {
                databaseUpdatePresenter.onUpgrade(db,oldVersion,newVersion);
            } else {
                databaseUpdatePresenter.onDowngrade(db,oldVersion,newVersion);
            }
        }
    }


    /**
     * Closes up to three helpers inherited from DatabaseManager. Each is checked for null because
     * initial creates mDBHelper only when an old file exists. The fields are not cleared, so they
     * still refer to the closed helpers until initial assigns new ones.
     */
    public void release(){
        if(mUnEncryptDBHelper != null){
            mUnEncryptDBHelper.close();
        }
        if(mDBHelper != null){
            mDBHelper.close();
        }
        if(mEncryptDBHelper != null){
            mEncryptDBHelper.close();
        }
    }
}
