/*
 * Keeps a per-account list of invited contacts in contact_invitation, keyed by the meeting user id
 * from LoginContext. saveContactRecord removes any row with the same name and phone before it
 * writes. getAllInvitation reads the current account's rows, highest gid first. delete empties the
 * table for every account.
 */
package com.cydelix.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanContactInvitation;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.state.LoginContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DaoContactInvitation {

    private static DaoContactInvitation instance;
    private Dao<BeanContactInvitation, Integer> mContactInvitationDao;
    public static final String TAG = "DaoContactInvitation";

    public static DaoContactInvitation getInstance() {
        if (instance == null) {
            synchronized (DaoContactInvitation.class) {
                instance = new DaoContactInvitation();
            }
        }

        return instance;
    }

    private DaoContactInvitation() {
        try {
            mContactInvitationDao = TangSdkApp.getDbManager().getContactInvitation();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public List<BeanContactInvitation> getAllInvitation(long size) {
        List<BeanContactInvitation> result = new ArrayList<BeanContactInvitation>();
        // cId is compared as a string built from the meeting user id.
        String cid = "" + LoginContext.getInstance().getMeetingUserId();
        try {
            QueryBuilder<BeanContactInvitation, Integer> qb = mContactInvitationDao.queryBuilder();
            qb.where().eq("cId",cid);
            // Descending gid together with the size cap returns at most size rows, from the
            // highest gid down.
            qb.orderBy("gid",false);
            qb.limit(size);
            result = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.i(TAG, e.getMessage());
        }

        return result;
    }

    public void saveContactRecord(BeanContactInvitation item) {
        try {
            DeleteBuilder<BeanContactInvitation, Integer> db = mContactInvitationDao.deleteBuilder();
            // The delete matches only name and phone, across all cIds. The item is written with
            // whatever cId the caller set, because it is not stamped here.
            db.where().eq("name", item.getName()).and().eq("phone", item.getPhone());
            db.delete();
            mContactInvitationDao.createOrUpdate(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public void delete() {
        try {
            mContactInvitationDao.executeRaw("delete from contact_invitation");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
