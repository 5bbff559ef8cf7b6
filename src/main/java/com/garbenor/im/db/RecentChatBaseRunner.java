/*
 * Shared base for recent-chat runners. It takes the session_recentchat schema from DBManager and
 * returns true from useIMDatabase.
 */
package com.garbenor.im.db;

import com.garbenor.gocom.utils.DBManager;

public abstract class RecentChatBaseRunner extends DBBaseRunner {

    @Override
    public String createTableSql() {
        return DBManager.getInstanse().createNewRecentChatTableSql();
    }

    @Override
    protected boolean useIMDatabase() {
        return true;
    }
}
