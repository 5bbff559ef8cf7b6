/*
 * Saves one recent chat into session_recentchat, updating its row or inserting one. The parameters
 * are the chat, a type string, a pull flag and an import flag. buildContentValues maps the chat
 * onto columns, the update matches by session_userid, and an insert follows when no row matched.
 * On an exception, the table is created if it is missing and the row is inserted. A "draft" type
 * fires RecentChatDraftChanged afterwards.
 */
package com.garbenor.im.db;

import android.content.ContentValues;
import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.utils.StringUitls;

import net.sqlcipher.database.SQLiteDatabase;

public class SaveRecentChatRunner extends RecentChatBaseRunner {

    @Override
    public void onEventRun(Event event) throws Exception {
        requestExecute(false, event);
    }

    @Override
    protected void onExecute(SQLiteDatabase db, Event event) {
        RecentChat recentchat = (RecentChat) event.getParamAtIndex(0);
        String type = (String) event.getParamAtIndex(1);
        // Parameters 2 and 3 default to false when absent.
        boolean pull = false;
        if (event.getParamAtIndex(2) != null) {
            pull = (boolean) event.getParamAtIndex(2);
        }
        boolean isImportMessage = false;
        if (event.getParamAtIndex(3) != null) {
            isImportMessage = (boolean) event.getParamAtIndex(3);
        }
        if (recentchat != null && TextUtils.isEmpty(recentchat.getSessionId())) {
            // The derived id is an MD5 of activity type and id. It is written back into the chat
            // object, so the caller sees it too.
            String sessionID = StringUitls.getMd5String(recentchat.getActivityType(), recentchat.getId());
            recentchat.setSessionId(sessionID);
        }
        ContentValues values = new ContentValues();
        try {
            if (recentchat != null) {
                buildContentValues(values, recentchat, pull, isImportMessage);
            } else {
                // With no chat, the values hold only a zero unread count. The update below then
                // has no where clause, so it resets the unread count of every row to 0.
                values.put("session_unreadcount", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            int rows = 0;
            if (recentchat == null) rows = db.update("session_recentchat", values, null, null);
            else rows = db.update("session_recentchat", values, "session_userid=?", new String[]{String.valueOf(recentchat.getId())});
            // Zero rows updated means no row exists yet for this user id, so the same values are
            // inserted as a new row.
            if (rows <= 0) {
                values.put("session_userid", recentchat.getId());
                values.put("session_activity_type", recentchat.getActivityType());
                safeInsert(db, "session_recentchat", values);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A missing table is the expected first-run failure; it is created and, for a chat,
            // the full row inserted directly.
            if (!tabbleIsExist("session_recentchat", db)) {
                if (recentchat != null) buildContentValues(values, recentchat, pull, isImportMessage);
                db.execSQL(createTableSql());
                if (recentchat != null) db.insert("session_recentchat", null, values);
            }
        } finally {
            // This runs in finally, so the draft notification fires even when the save failed.
            if ("draft".equals(type)) {
                //通知最近会话草稿已变更
                AndroidEventManager.getInstance().runEvent(EventCode.RecentChatDraftChanged);
            }
        }
    }

    /**
     * Fills values from the chat. During a pull, session_unreadcount is left out, so an update
     * keeps the stored count. For example, a pulled chat carrying 3 unread leaves the stored count
     * as it was.
     */
    private void buildContentValues(ContentValues values, RecentChat recentchat, boolean pull, boolean isImportMessage) {
        values.put("session_id", recentchat.getSessionId());
        values.put("session_seqid", recentchat.getSeqId());
        values.put("session_userid", recentchat.getId());
        values.put("session_name", recentchat.getName());
        values.put("session_updatetime", recentchat.getTime());
        values.put("session_lastseqid", recentchat.getLastSeqId());
        values.put("session_legacyid", recentchat.getLegacyId());
        values.put("session_msgid", recentchat.getMsgId());
        values.put("session_syid", recentchat.getSyId());
        values.put("session_activity_type", recentchat.getActivityType());
        values.put("session_msgtype", recentchat.getMessageType());
        values.put("session_istop", recentchat.isTop());
        values.put("session_type", recentchat.getSessionType());
        values.put("session_from", recentchat.getFrom());
        values.put("session_fromname", recentchat.getFromname());
        if (!pull) {
            values.put("session_unreadcount", recentchat.getUnreadMessageCount());
        }
        values.put("session_atmsgid", recentchat.getAtId());
        values.put("session_attype", recentchat.getAtType());
        values.put("session_isdelete", recentchat.isDelete());
        values.put("session_grptopmsgid", recentchat.getTopMsgId());
        values.put("session_confirmmsgid", recentchat.getConfirmId());
        values.put("session_haveconfirm", recentchat.haveComfirm());
        values.put("session_haveat", recentchat.haveAt());
        values.put("session_firstseqid", recentchat.getFirstseqid());
        values.put("session_isvalid", recentchat.isValid());
        values.put("session_isshieldremind", recentchat.isNotify());
        values.put("session_isban", recentchat.isBan());
        values.put("session_content", recentchat.getContent());
        values.put("session_avstatus",recentchat.getAvStatus());
        values.put("session_drafttext",recentchat.getDraftText());
        // session_extend and session_keyword_str1 are written only when the value is exactly "1".
        // Otherwise the column is omitted, and an update keeps whatever is stored.
        if(!TextUtils.isEmpty(recentchat.getIsBig())&&recentchat.getIsBig().equals("1")) {
            values.put("session_extend", recentchat.getIsBig());
        }
         /**
          用字段session_keyword_str1来标记用户的类型
          */
        if(!TextUtils.isEmpty(recentchat.getUserType())&&recentchat.getUserType().equals("1")) {
            values.put("session_keyword_str1", recentchat.getUserType());
        }
        //预留字段
        values.put("session_keyword_str2","");
        values.put("session_keyword_str3","");
        values.put("session_keyword_int1","");
        values.put("session_keyword_int2","");
    }
}
