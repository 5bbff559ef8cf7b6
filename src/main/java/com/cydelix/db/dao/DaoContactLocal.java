/*
 * Manages the device address book copy in contact_local, along with a concurrent cache that maps
 * phone numbers, after country-code removal, to converted BeanContact objects. Each row carries a
 * puid owner: getAllContact returns the current meeting user's rows plus unowned ones, and
 * clearContactLocal(puid) drops rows owned by anyone else. Phone lookups check the cache first and
 * fill it from a LIKE query. The full clear resets the table, the cache and the stored address
 * book name together. SQLException is logged, and the method then returns an empty list, zero or
 * nothing.
 */
package com.cydelix.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanContact;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.cydelix.tangmeeting.util.Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DaoContactLocal {
    public final static String tag = "DaoContactLocal";
    private static DaoContactLocal instance = null;
    private Dao<BeanContactLocal, Integer> mContactLoaclDao = null;
    private Map<String, BeanContact> phoneNameMap;

    private DaoContactLocal() {
        try {
            mContactLoaclDao = TangSdkApp.getDbManager().getContractLocalDao();
            phoneNameMap = new ConcurrentHashMap<String, BeanContact>();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }


    }

    public static DaoContactLocal getInstance() {
        if (instance == null) {
            synchronized (DaoContactLocal.class) {
                instance = new DaoContactLocal();
            }
        }

        return instance;
    }

    public void addContactLocal(BeanContactLocal bean) {
        try {
            mContactLoaclDao.createOrUpdate(bean);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
    }

    /**
     * 本地通讯录表为空时才需要导入
     */
    public boolean isNeedSyncData() {
        long count = 0;
        try {
            count = mContactLoaclDao.countOf();

        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }

        // If the count fails it stays 0, which also reports that an import is needed.
        return count == 0;

    }

    public void clearContactLocal() {
        try {
            // The table, the phone cache and the addressBookName preference are reset together, so
            // no cached contact outlives the cleared rows.
            TableUtils.clearTable(mContactLoaclDao.getConnectionSource(), BeanContactLocal.class);
            phoneNameMap.clear();
            SharedUtils.remove(TangSdkApp.getAppContext(), "addressBookName");
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
    }

    /**
     * 清除数据已发生账户变化的通讯录
     * @param puid new meeting userid
     */
    public void clearContactLocal(String puid) {
        try {
            LogUtil.i(tag,"delete contact:"+puid);
            DeleteBuilder deleteBuilder = mContactLoaclDao.deleteBuilder();

            // Keeps rows owned by puid and rows with an empty puid. For example, with puid "7",
            // rows owned by "7" or "" stay and rows owned by "9" are deleted.
            deleteBuilder.where().not().eq("puid", puid).and().not().eq("puid", "");

            int delete = deleteBuilder.delete();

            LogUtil.i(tag,"delete number:"+delete);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }
    }

    public List<BeanContactLocal> getAllContact() {
        List<BeanContactLocal> result = new ArrayList<BeanContactLocal>();
        try {
            String userId = LoginContext.getInstance().getMeetingUserId();

            LogUtil.i(tag,"get all contacts with userId:"+userId);

            QueryBuilder<BeanContactLocal, Integer> qb = mContactLoaclDao.queryBuilder();
            // Uses the same ownership rule as clearContactLocal(puid): rows of the meeting user
            // plus unowned rows, sorted by szm and then letters.
            qb.where().eq("puid", userId).or().eq("puid","");
            qb.orderBy("szm", true);
            qb.orderBy("letters", true);
            result = qb.query();

        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }

        LogUtil.i(tag,"contact size:"+result.size());

        return result;
    }

    public long getContactCount() {
        try {
            // Counts every row regardless of puid, and returns 0 on error as well.
            return mContactLoaclDao.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return 0;
    }


    public List<BeanContactLocal> searchKeyWord(
            java.lang.String keyword) {
        List<BeanContactLocal> result = new ArrayList<BeanContactLocal>();
        try {
            QueryBuilder<BeanContactLocal, Integer> qb = mContactLoaclDao
                    .queryBuilder();
            Where<BeanContactLocal, Integer> where = qb.where();
            where.like("name", "%" + keyword + "%")
                    .or()
                    .like("phone", "%" + keyword + "%")
                    .or()
                    .like("letters", "%" + keyword + "%");
            qb.limit(10l);
            result = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }

        return result;
    }

    public List<BeanContact> localToBeanContact(List<BeanContactLocal> list) {
        List<BeanContact> temp = new LinkedList<BeanContact>();
        for (BeanContactLocal local : list) {
            temp.add(local.toBeanContact());
        }

        return temp;
    }

    public List<BeanContactLocal> getContactsByPage(long offset, long limit) {
        List<BeanContactLocal> result = new ArrayList<BeanContactLocal>();
        try {
            QueryBuilder<BeanContactLocal, Integer> qb = mContactLoaclDao
                    .queryBuilder();
            // No ordering or puid filter is applied, so pages follow the database's own order
            // across all owners.
            qb.limit(limit);
            qb.offset(offset);
            result = qb.query();

        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }

        return result;
    }

    public BeanContact getContactByPhoneNumber(String phone) {

        String purePhone = Util.removeCountryCode(phone);
        // The cache is keyed by the number after removeCountryCode, so the same number with or
        // without a country code shares one entry.
        BeanContact contact = phoneNameMap.get(purePhone);

        if (contact == null) {
            List<BeanContactLocal> datas = new ArrayList();
            try {
                QueryBuilder<BeanContactLocal, Integer> qb = mContactLoaclDao.queryBuilder();
                //使用like而不是equal
                qb.where().like("phone", "%" + purePhone + "%");
                qb.limit(1l);
                datas = qb.query();

            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(tag, e.getMessage());
            }

            // Only hits are cached. A miss returns null and queries again on the next call, and
            // cached entries change only through the full clear.
            if (datas.size() > 0) {
                contact = localToBeanContact(datas).get(0);
                phoneNameMap.put(purePhone, contact);
            }
        }
        return contact;
    }


    public List<BeanContactLocal> getContactsByOrgName(String name) {
        List<BeanContactLocal> result = new ArrayList<>();
        try {
            QueryBuilder<BeanContactLocal, Integer> qb = mContactLoaclDao.queryBuilder();
            qb.where().eq("org_name", name);
            // Exact org_name match, at most 1000 rows, in no set order.
            qb.limit(1000l);
            result = qb.query();

        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, e.getMessage());
        }

        return result;

    }

}
