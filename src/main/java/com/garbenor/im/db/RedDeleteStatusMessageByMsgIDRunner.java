/*
 * Looks up a message in a per-session table by its status begin id, optionally narrowed by
 * message_process, and returns the matching row with the highest message_seqid. The parameters are
 * the session id (which is also the table name), the status id and an optional process id. The
 * table is created first whenever the session id is non-empty.
 */
package com.garbenor.im.db;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCMessage;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 根据客户端的状态Id查询单条消息
 */
public class RedDeleteStatusMessageByMsgIDRunner extends MessageBaseRunner {

      @Override
    public void onEventRun(Event event) throws Exception {
        requestExecute(true, event);
    }

    @Override
    protected void onExecute(SQLiteDatabase db, Event event) {
        Cursor cursor = null;
        try {
            String sid = (String) event.getParamAtIndex(0);
            String ID = (String) event.getParamAtIndex(1);
            String msgID = null;
            if (event.getParamAtIndex(2) != null) {
                msgID = (String) event.getParamAtIndex(2);
            }
            if (!TextUtils.isEmpty(sid)) {
                if (!tabbleIsExist(sid, db)) {
                    db.execSQL(createTableSql(sid));
                }
            }
            StringBuffer strBuffer = new StringBuffer();
            strBuffer.append("message_status_beginid=?");
            // String.valueOf turns a null ID into the text "null", so the query still runs with
            // that argument.
            String[] args = new String[]{String.valueOf(ID)};
            if (!TextUtils.isEmpty(msgID)) {
                strBuffer.append(" and message_process=?");
                args = new String[]{String.valueOf(ID), msgID};
            }
            // The table name is wrapped in single quotes with embedded quotes doubled, so a
            // session id ab'c becomes 'ab''c'. Sorting descending and reading the first row picks
            // the latest match; only then are a result and success set.
            cursor = db.query("'" + String.valueOf(sid).replace("'", "''") + "'", null, strBuffer.toString(), args, null, null, "message_seqid DESC ");
            managerCursor(cursor);
            if (cursor != null && cursor.moveToFirst()) {
                event.addReturnParam(new GCMessage(cursor));
                event.setSuccess(true);
            }
        } catch (Exception e) {
            event.addReturnParam(null);
            event.setSuccess(true);
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
    }
}
