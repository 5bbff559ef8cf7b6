/*
 * Wraps the ORMLite DAO for BeanContactServer rows in a lazily created singleton. It reads, sorts
 * and deletes those rows, and copies rows over from the contact_local table with raw SQL. The DAO
 * is fetched once from TangSdkApp's database manager in the constructor; if that fails, the field
 * stays null. Every SQLException is printed and logged rather than thrown, so callers get an empty
 * list, or nothing happens, instead of an error.
 */
package com.cydelix.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanContactServer;
import com.cydelix.net.utils.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DaoContactServer {
    public static final String tag = "DaoContactServer";

    private Context mContext = null;
    private Dao<BeanContactServer, Integer> mContactServerDao = null;
    private static DaoContactServer instance = null;

    private DaoContactServer(Context context) {
        mContext = context;
        try {
            mContactServerDao = TangSdkApp.getDbManager().getContractServerDao();

        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
    }

    /**
     * Only the context passed on the first call is kept; later calls return the same instance and
     * ignore their argument.
     */
    public static DaoContactServer getInstance(Context context) {
        if (instance == null) {
            synchronized (DaoContactServer.class) {
                instance = new DaoContactServer(context);
            }
        }
        return instance;
    }

    public void addContactServer(BeanContactServer bean) {
        try {
            // Inserts when no row has the bean's id yet; otherwise updates that row.
            mContactServerDao.createOrUpdate(bean);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
    }

    public void clearContactLocal() {
        try {
            // Empties the whole BeanContactServer table, whatever each row's status.
            TableUtils.clearTable(mContactServerDao.getConnectionSource(), BeanContactServer.class);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
    }

    /**
     * 获取本地所有大拿联系人
     */
    public List<BeanContactServer> getContactServers() {
        List<BeanContactServer> contractServerList = new ArrayList<>();
        try {
            QueryBuilder<BeanContactServer, Integer> b = mContactServerDao.queryBuilder();
            // Rows are sorted by szm first, then by letters within equal szm, both ascending; on
            // failure the empty list made above is returned.
            b.orderBy("szm", true);
            b.orderBy("letters", true);
            contractServerList = b.query();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
        return contractServerList;
    }

    /**
     * 删除从本地联系人导入的数据
     */
    public void deleteContactLocal() {
        try {
            DeleteBuilder<BeanContactServer, Integer> b = mContactServerDao.deleteBuilder();
            // Only rows whose status column is exactly LOCAL are removed; all other rows stay.
            b.where().eq("status", "LOCAL");
            b.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
    }

    /**
     * 从本地联系人拷贝导入到邀请联系人
     */
    public void addContractLocal() {
        try {
            // Copies each contact_local row that has no contact_server row with the same name,
            // phone, email and company. ifnull turns nulls into empty strings so that two nulls
            // count as equal, which a plain = would not do. For example, a local row with a null
            // email matches a server row with a null email, and where s.id is null then keeps only
            // the local rows left unmatched.
            mContactServerDao.executeRawNoArgs("insert into contact_server(id,cId,name,nameAbb,phone,email,letters,company,szm,userId,avatar,rawDataId,status) "
                    + "select l.id,l.cId,l.name,l.nameAbb,l.phone,l.email,l.letters,l.company,l.szm,l.userId,l.avatar,l.rawDataId,l.status from contact_local l "
                    + "left join contact_server s on ifnull(s.name,\"\")=ifnull(l.name,\"\") and ifnull(s.phone,\"\")=ifnull(l.phone,\"\") "
                    + "and ifnull(s.email,\"\")=ifnull(l.email,\"\") and ifnull(s.company,\"\")=ifnull(l.company,\"\") "
                    + "where s.id is null");
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
    }

}
