/*
 * Loads recent-chat rows from the IM database into a list the caller supplies. onEventRun stores
 * the list from parameter 0, then requestExecute leads to onExecute. onExecute creates the
 * session_recentchat table if needed and queries it twice: pinned rows first, then the rest, each
 * sorted newest update first. Parameter 1 and the "channelfold" preference decide how rows with
 * activity type 10 are handled: they are left out, returned alone, or not filtered at all.
 */
package com.garbenor.im.db;

import com.garbenor.core.Event;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.im.RecentChat;

import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ReadRecentChatRunner extends RecentChatBaseRunner {

    /**
     * The caller's own list. getRecentList appends to it in place, and no result is added to the
     * event.
     */
    private List<RecentChat> mRecentChats;

    @Override
    public void onEventRun(Event event) throws Exception {
        mRecentChats = (List<RecentChat>) event
                .getParamAtIndex(0);
        requestExecute(true, event);
    }

    @Override
    protected void onExecute(SQLiteDatabase database, Event event) {
        if (!tabbleIsExist("session_recentchat", database)) {
            database.execSQL(createTableSql());
        }
        // Two passes keep pinned chats ahead of unpinned ones even when an unpinned chat was
        // updated more recently. A single query sorted by time would mix them together.
        getRecentList(database, "session_istop ==1", event);
        getRecentList(database, "session_istop !=1", event);
    }

    private void getRecentList(SQLiteDatabase db, String condition,
                               Event event) {
        StringBuffer Sql = new StringBuffer();
        Sql.append("select *");
        Sql.append(" from ").append("session_recentchat");
        String str;
        // A null parameter 1 becomes "", which matches neither named branch below.
        if (event.getParamAtIndex(1) == null) str = "";
        else str = (String) event.getParamAtIndex(1);
        Cursor cursor = null;
        try {
            // With folding on, and str being anything other than the two names (including the ""
            // from a null parameter), no query runs, cursor stays null and nothing is added.
            if ((Boolean) SharedPreferenceManager.getSPValue(null, "channelfold", true)) {
                if (str.equals("frommessage")) {
                    Sql.append(" where ").append("session_activity_type !=")
                            .append(10).append(" and ").
                            append(condition).append(" and session_isdelete !=1");
                    Sql.append(" order by ").append("session_updatetime desc");
                    cursor = db.rawQuery(Sql.toString(), null);
                } else if (str.equals("fromchannellist")) {
                    Sql.append(" where ").append("session_activity_type==")
                            .append(10).append(" and ").
                            append(condition).append(" and session_isdelete !=1");
                    Sql.append(" order by ").append("session_updatetime desc");
                    cursor = db.rawQuery(Sql.toString(), null);
                }
            } else {
                Sql.append(" where ").append(condition).append(" and session_isdelete !=1");
                Sql.append(" order by ").append("session_updatetime desc");
                cursor = db.rawQuery(Sql.toString(), null);
            }
            managerCursor(cursor);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    RecentChat recentChat = new RecentChat(cursor);
                    mRecentChats.add(recentChat);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
    }
}
