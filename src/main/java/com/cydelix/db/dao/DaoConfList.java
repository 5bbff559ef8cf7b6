/*
 * Keeps conference records per logged-in user. Each write stamps the current login user id, and
 * each read or delete filters on it, so these calls only touch the current account's rows. The Dao
 * comes from the app's database manager in the single instance's constructor, and SQLException
 * only prints a stack trace.
 */
package com.cydelix.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanConfList;
import com.cydelix.tangmeeting.state.LoginContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 会议记录
 */

public class DaoConfList {
    private static DaoConfList instance;
    private Dao<BeanConfList, Integer> mConfListDao = null;

    private DaoConfList() {
        try {
            mConfListDao = TangSdkApp.getDbManager().getConfListDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static DaoConfList getInstance() {
        if (instance == null) {
            synchronized (DaoConfList.class) {
                instance = new DaoConfList();
            }
        }

        return instance;
    }

    public void addConfList(BeanConfList item) {
        try {
            // The owner is set before the write. createOrUpdate then inserts a new row or replaces
            // the row that has the same id.
            item.setUserId(LoginContext.getInstance().getLoginUserId());
            mConfListDao.createOrUpdate(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<BeanConfList> getConfList() {
        List<BeanConfList> result = new ArrayList<BeanConfList>();
        int userId = LoginContext.getInstance().getLoginUserId();
        QueryBuilder<BeanConfList, Integer> qb = mConfListDao.queryBuilder();

        try {
            qb.where().eq("userId", userId);

            // If the query fails, the empty list created above is returned.
            result = qb.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void deleteAll() {
        try {
            int userId = LoginContext.getInstance().getLoginUserId();
            DeleteBuilder<BeanConfList, Integer> db = mConfListDao.deleteBuilder();
            // Only the current user's rows are deleted; rows of other accounts remain.
            db.where().eq("userId", userId);
            db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }


}
