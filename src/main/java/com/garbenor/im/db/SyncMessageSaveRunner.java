/*
 * Saves a synced message into its per-session table, creating the table when needed. If the
 * message has no session id, one is made from an MD5 of the sender type and the other side's id.
 * If a row with the same server message id already exists, the row is updated by message_msgid;
 * otherwise a strict insert runs. After a successful write, the message's seq id is recorded as
 * the sync position for its session.
 */
package com.garbenor.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.utils.LogUtil;
import com.garbenor.utils.StringUitls;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 保存消息到数据库中
 */
public class SyncMessageSaveRunner extends MessageBaseRunner {

    @Override
    public void onEventRun(Event event) throws Exception {
        requestExecute(false, event);
    }

    @Override
    protected void onExecute(SQLiteDatabase db, Event event) {
        GCMessage message = (GCMessage) event.getParamAtIndex(0);
        String sid = message.getSid();
        if (TextUtils.isEmpty(sid)) {
            sid = StringUitls.getMd5String(
                    message.getFromType(),
                    message.getOtherSideId()
            );
        }
        if (!tabbleIsExist(sid, db)) {
            db.execSQL(createTableSql(sid));
        }
        Cursor cursor = db.rawQuery("select * from "
                + quoteTable(sid) + " where " + "message_severid"
                + " =?", new String[]{String.valueOf(message.getMsgIdOfServer())});
        try {
            ContentValues values = message.getSaveContentValues();
            // A row found by server id leads to an update keyed by message_msgid. Empty values
            // skip the update entirely.
            if (cursor != null && cursor.getCount() > 0) {
                if (values.size() > 0) {
                    int update = db.update(quoteTable(sid), values, "message_msgid=?", new String[]{String.valueOf(message.getId())});
                    LogUtil.e("zck_sync_saveMessage111", "====" + update);
                }
            } else {
                // insertOrThrow makes a failed insert jump to the catch, which also skips
                // recording the seq id.
                long id = db.insertOrThrow(quoteTable(sid), null, values);
                LogUtil.e("zck_sync_saveMessage222", "====" + id);
            }
            // Long.parseLong throws on a non-numeric seq id. That lands in the catch and leaves
            // the stored sync position unchanged.
            long seqId = Long.parseLong(message.getSeqId());
            SharedPreferencesUtils.getInstance().setSynchronousSeqId(message.getSid(), seqId);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("zck_sync_saveMessage333", "====");
        } finally {
            cursor.close();
        }
    }

    /**
     * Doubles embedded quotes and wraps the result in quotes, so ab'c becomes 'ab''c'.
     * String.valueOf makes a null name 'null'.
     */
    private static String quoteTable(String name) {
        return "'" + String.valueOf(name).replace("'", "''") + "'";
    }
}
