/*
 * Records contacts the logged-in user recently used in contact_recently, keeping one row per name,
 * phone and email combination. addContactRecently removes any earlier match and then writes the
 * bean stamped with the login user id. getAllContactRecently returns that user's rows, highest gid
 * first, trimmed to five. clearContactRecently empties the table for every user.
 */
package com.cydelix.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanContactRecently;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.state.LoginContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DaoContactRecently {
    public final static String tag = "DaoContactRecently";
    private static DaoContactRecently instance = null;
    private Context mContext = null;
    private Dao<BeanContactRecently, Integer> mContactRecentlyDao = null;

    private DaoContactRecently(Context context) {
        mContext = context;

        try {
            mContactRecentlyDao = TangSdkApp.getDbManager().getContactRecentlyDao();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }

    }

    /**
     * Later calls ignore the context argument and return the first instance.
     */
    public static DaoContactRecently getInstance(Context context) {
        if (instance == null) {
            synchronized (DaoContactRecently.class) {
                instance = new DaoContactRecently(context);
            }
        }

        return instance;
    }

    public void addContactRecently(BeanContactRecently  bean) {
       if (bean==null){
           return ;
       }
        try {
            DeleteBuilder<BeanContactRecently, Integer> db = mContactRecentlyDao.deleteBuilder();
            // The earlier match is removed whatever its cId, so only the row written below remains
            // for that name, phone and email.
            db.where().eq("name",bean.getName()).and().eq("phone",bean.getPhone()).and().eq("email",bean.getEmail());
            db.delete();
            // cId is set between the delete and the write, as the login user id in string form.
            bean.setcId(""+ LoginContext.getInstance().getLoginUserId());
            mContactRecentlyDao.createOrUpdate(bean);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());

        }


    }

    public void clearContactRecently() {
        try {
            TableUtils.clearTable(mContactRecentlyDao .getConnectionSource(), BeanContactRecently.class);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
    }


    public List<BeanContactRecently> getAllContactRecently() {
        List<BeanContactRecently> result = new ArrayList<BeanContactRecently>();
        String cId=""+LoginContext.getInstance().getLoginUserId();
        try {
            QueryBuilder<BeanContactRecently, Integer> qb = mContactRecentlyDao
                    .queryBuilder();
            qb.where().eq("cId",cId);
            qb.orderBy("gid",false);
            result = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());

        }

        // More than four rows gives the first five by descending gid; eight rows, for example,
        // yield the five highest gids. Four or fewer rows return unchanged. subList returns a view
        // backed by the queried list.
        if (result.size()>4){
            return result.subList(0,5);
        }

        return result;
    }

}
