/*
 * Opens gnet_meeting.db through ORMLite and gives out one DAO per bean class. On a fresh install,
 * onCreate builds every table listed in TABLES. On a version change, onUpgrade drops them all and
 * builds them again, so every stored row is lost on upgrade. A new bean needs an entry in TABLES.
 * DATABASE_VERSION must also be raised, so that existing installs run onUpgrade and get the new
 * table.
 */
package com.cydelix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cydelix.db.bean.BeanChatMessage;
import com.cydelix.db.bean.BeanChatUser;
import com.cydelix.db.bean.BeanConfList;
import com.cydelix.db.bean.BeanContact;
import com.cydelix.db.bean.BeanContactInvitation;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.db.bean.BeanContactRecently;
import com.cydelix.db.bean.BeanContactServer;
import com.cydelix.db.bean.BeanInvitationDepartment;
import com.cydelix.db.bean.BeanLoginData;
import com.cydelix.db.bean.BeanPushMessage;
import com.cydelix.db.bean.BeanSearchHistory;
import com.cydelix.net.utils.LogUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The module's database: one table a bean. A new schema version drops the old tables; they hold
 * caches and histories only.
 */
public class DatabaseManager extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "DatabaseManager";
    private static final String DATABASE_NAME = "gnet_meeting.db";
    /**
     * Raising this value makes the open helper call onUpgrade on existing installs, which empties
     * every table.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Both onCreate and onUpgrade walk this list, so a bean left out of it gets no table, and
     * queries through its DAO fail.
     */
    private static final Class<?>[] TABLES = {BeanChatMessage.class, BeanChatUser.class,
            BeanConfList.class, BeanContact.class, BeanContactInvitation.class, BeanContactLocal.class,
            BeanContactRecently.class, BeanContactServer.class, BeanInvitationDepartment.class,
            BeanLoginData.class, BeanPushMessage.class, BeanSearchHistory.class};

    public DatabaseManager(Context context) {
        // The null cursor factory leaves cursor creation to the platform's default.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // The try wraps the whole loop, so one failing table stops the creation of the ones after
        // it. The error is only logged, and the database still opens.
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            LogUtil.e(TAG, "create tables failed", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // The true argument ignores errors, so a table that does not exist yet, such as
                // one newly added to TABLES, does not stop the loop.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            LogUtil.e(TAG, "drop tables failed", e);
        }
        // Runs even when dropping failed part way; createTableIfNotExists then leaves any table
        // that survived untouched.
        onCreate(database, connectionSource);
    }

    /**
     * Every getter here throws SQLException when ORMLite cannot build the DAO for its bean class.
     */
    public Dao<BeanChatMessage, Integer> getChatMessageDao() throws SQLException {
        return getDao(BeanChatMessage.class);
    }

    public Dao<BeanChatUser, Integer> getChatUserDao() throws SQLException {
        return getDao(BeanChatUser.class);
    }

    public Dao<BeanConfList, Integer> getConfListDao() throws SQLException {
        return getDao(BeanConfList.class);
    }

    public Dao<BeanContact, Integer> getContractDao() throws SQLException {
        return getDao(BeanContact.class);
    }

    public Dao<BeanContactInvitation, Integer> getContactInvitation() throws SQLException {
        return getDao(BeanContactInvitation.class);
    }

    public Dao<BeanContactLocal, Integer> getContractLocalDao() throws SQLException {
        return getDao(BeanContactLocal.class);
    }

    public Dao<BeanContactRecently, Integer> getContactRecentlyDao() throws SQLException {
        return getDao(BeanContactRecently.class);
    }

    public Dao<BeanContactServer, Integer> getContractServerDao() throws SQLException {
        return getDao(BeanContactServer.class);
    }

    public Dao<BeanInvitationDepartment, Integer> getInvitationDepartment() throws SQLException {
        return getDao(BeanInvitationDepartment.class);
    }

    public Dao<BeanLoginData, Integer> getLoginDataDao() throws SQLException {
        return getDao(BeanLoginData.class);
    }

    public Dao<BeanPushMessage, Integer> getPushMessageDao() throws SQLException {
        return getDao(BeanPushMessage.class);
    }

    public Dao<BeanSearchHistory, Integer> getSearchHistoryDao() throws SQLException {
        return getDao(BeanSearchHistory.class);
    }
}
