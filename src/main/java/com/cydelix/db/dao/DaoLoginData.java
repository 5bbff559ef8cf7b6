/*
 * Keeps login records in the BeanLoginData table, with lookups by userId or userName and
 * single-column updates for the avatar url and the user name. addLoginData keeps one row per
 * userId by clearing that user's rows before writing. A singleton holds the DAO fetched from
 * TangSdkApp's database manager. Errors are printed and logged; reads then return null and updates
 * return false.
 */
package com.cydelix.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanLoginData;
import com.cydelix.net.utils.LogUtil;

import java.sql.SQLException;

public class DaoLoginData {

    public static final String tag = "DaoLoginData";

    private Dao<BeanLoginData, Integer> mLoginDataDao = null;
    private static DaoLoginData instance = null;

    private DaoLoginData() {
        try {
            mLoginDataDao = TangSdkApp.getDbManager().getLoginDataDao();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag,e.getMessage());
        }
    }

    public static DaoLoginData getInstance() {
        if (instance == null) {
            synchronized (DaoContactLocal.class) {
                instance = new DaoLoginData();
            }
        }
        return instance;
    }

    /**
     * 更新用户登录数据
     */
    public void addLoginData(BeanLoginData bean) {
        try {
            // Removing every row with this userId before createOrUpdate leaves one row per user,
            // even when the bean's id differs from the stored row's id.
            DeleteBuilder<BeanLoginData, Integer> deleteBuilder = mLoginDataDao.deleteBuilder();
            Where<BeanLoginData, Integer> wh = deleteBuilder.where();
            wh.eq("userId", bean.getUserId());
            deleteBuilder.delete();
            mLoginDataDao.createOrUpdate(bean);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }

    }

    /**
     * 通过用户id获取登录数据
     */
    public BeanLoginData getLoginDataByUserId(String userId) {
        BeanLoginData data = null;
        try {
            QueryBuilder<BeanLoginData, Integer> queryBuilder = mLoginDataDao.queryBuilder();
            Where<BeanLoginData, Integer> wh = queryBuilder.where();
            wh.eq("userId", userId);
            // queryForFirst gives the first matching row, or null when none matches; null is also
            // returned when the query fails.
            data = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
        return data;
    }


    /**
     * 通过用户名获取登录数据
     */
    public BeanLoginData getLoginDataByUserName(String userName) {
        BeanLoginData data = null;
        try {
            QueryBuilder<BeanLoginData, Integer> queryBuilder = mLoginDataDao.queryBuilder();
            Where<BeanLoginData, Integer> wh = queryBuilder.where();
            // Matched on the exact userName; when several rows share a name, only the first one
            // returned is given back.
            wh.eq("userName", userName);
            data = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
        return data;
    }
    /**
     * 更新用户头像
     */
    public boolean updateHeadImageByUserId(int userId, String iconUrl) {
        try {
            UpdateBuilder<BeanLoginData, Integer> updateBuilder = mLoginDataDao.updateBuilder();
            // Only the icon_url column of rows with this userId changes; true means at least one
            // row was updated, and false means none matched or the update failed.
            updateBuilder.where().eq("userId", userId);
            updateBuilder.updateColumnValue("icon_url", iconUrl);
            int i = updateBuilder.update();
            return (i >= 1);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
            return false;
        }
    }

    /**
     * 更新用户名
     */
    public boolean updateUserNameByUserId(int userId, String userName) {
        try {
            UpdateBuilder<BeanLoginData, Integer> updateBuilder = mLoginDataDao.updateBuilder();
            updateBuilder.where().eq("userId", userId);
            updateBuilder.updateColumnValue("userName", userName);
            // Same rule as the avatar update: an updated row count of 1 or more gives true.
            return updateBuilder.update() >= 1;
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
            return false;
        }
    }

}
