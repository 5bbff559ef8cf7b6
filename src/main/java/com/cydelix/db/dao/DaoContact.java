/*
 * Maintains the contact table used in address book syncing. Rows can be added or replaced, cleared
 * in one statement, or bulk-copied from contact_server in SQL. Local rows have cId 0 and status
 * LOCAL: getContactsByPage fetches a batch of them, setStatus2Server flips matched rows to SERVER,
 * and getDiffCount counts rows by cId and status. Each method catches SQLException, prints and
 * logs it, and falls back to an empty list, zero or no change.
 */
package com.cydelix.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanContact;
import com.cydelix.net.utils.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/***
 * 通讯录信息
 */
public class DaoContact {
    public final static String tag = "DaoContact";
    /**
     * 单例模式
     */
    private static DaoContact instance = null;
    /**
     * 上下文对象
     */
    private Context mContext = null;
    /**
     * 数据库操作对象
     */
    private Dao<BeanContact, Integer> mContactDao = null;

    /**
     * 实例化方法
     *
     * @param context 对象
     */
    private DaoContact(Context context) {
        // Only the context from the first getInstance call is kept, because later calls return the
        // existing instance.
        mContext = context;
        //获取联系人数据库对象
        try {
            mContactDao = TangSdkApp.getDbManager().getContractDao();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
    }

    /**
     * 获取实例对象
     *
     * @param context 对象
     * @return DaoContract 返回数据
     */
    public static DaoContact getInstance(Context context) {
        if (instance == null) {
            synchronized (DaoContact.class) {
                instance = new DaoContact(context);
            }
        }
        return instance;
    }

    /**
     * 添加联系人信息
     *
     * @param bean 联系人
     */
    public void addContact(BeanContact bean) {
        try {
            mContactDao.createOrUpdate(bean);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
    }


    public void clearContact() {
        try {
            // Removes all rows, whatever their cId or status.
            mContactDao.executeRawNoArgs("delete from contact");
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
    }

    /**
     * 将服务器端通信录数据添加在本地通信录数据下面
     */
    public void addContractServer() {
        try {
            // The INSERT ... SELECT copies every contact_server row. Both thirteen-column lists
            // must stay in the same order, because values are matched by position. Rows are read
            // in szm then letters order.
            mContactDao.executeRawNoArgs("insert into "
                    + "contact"
                    + "(id,cId,name,nameAbb,phone,email,letters,company,szm,userId,avatar,rawDataId,status)"
                    + " select id,cId,name,nameAbb,phone,email,letters,company,szm,userId,avatar,rawDataId,status from "
                    + "contact_server"
                    + " order by szm,letters");
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }

    }

    /**
     * 统计指定cId和状态的联系人数量
     */
    public long getDiffCount(int cid, String status) {
        long count = 0;
        try {
            QueryBuilder<BeanContact, Integer> qb = mContactDao.queryBuilder();
            qb.where().eq("cId", cid).and().eq("status", status);
            // The count is the size of the loaded list, so every matching row is read into memory.
            // It stays 0 if the query fails.
            count = qb.query().size();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }

        return count;
    }

    /**
     * 获取cId为0的本地联系人，最多limit条
     */
    public List<BeanContact> getContactsByPage(long limit) {

        List<BeanContact> result = new ArrayList<BeanContact>();
        try {
            QueryBuilder<BeanContact, Integer> qb = mContactDao.queryBuilder();
            qb.where().eq("cId", 0).and().eq("status", "LOCAL");
            // No ordering or offset is set, so repeated calls return the same first rows until
            // setStatus2Server moves them out of the LOCAL set.
            qb.limit(limit);
            result = qb.query();

        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }

        return result;
    }

    public void setStatus2Server(BeanContact bean) {
        if (bean == null) {
            return;
        }
        try {
            UpdateBuilder<BeanContact, Integer> ub = mContactDao.updateBuilder();
            // Every row whose phone, email and name all match becomes SERVER, so identical
            // duplicates all change together.
            ub.updateColumnValue("status", "SERVER");
            Where<BeanContact, Integer> where = ub.where();
            where.eq("phone", bean.getPhone()).and()
                    .eq("email", bean.getEmail())
                    .and()
                    .eq("name", bean.getName());
            ub.update();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());

        }
    }

    /**
     * 查询与关键字匹配的联系人
     *
     * @param keyword 查询关键字
     * @return result 查询结果
     */
    public List<BeanContact> searchKeyWorkd(String keyword) {
        List<BeanContact> result = new ArrayList<BeanContact>();   //结果声明
        try {   //可能有异常
            //根据联系人的实例对象获取查询构造器对象
            QueryBuilder<BeanContact, Integer> queryBuilder =    //查询构造器对象
                    mContactDao.queryBuilder();
            Where<BeanContact, Integer> where = queryBuilder.where();  //条件查询
            //name、phone、letters以关键字开头的联系人信息 最多显示10条匹配数据
            where.like("name", (keyword + "%")).or().like("phone", (keyword + "%"))
                    .or().like("letters", keyword + "%");
            queryBuilder.limit(10l);
            //获取查询数据
            result = queryBuilder.query();
        } catch (SQLException e) {    //抓取异常信息,并记录
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
        return result;   //返回与关键字匹配的结果
    }
}
