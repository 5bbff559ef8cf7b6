/*
 * Caches contacts per group in the BeanInvitationDepartment table, converting between response
 * contacts and stored beans in both directions. addOne writes a group's contacts only when that
 * group has no stored rows yet, using hasInvitationDepartment as the check. A second call for the
 * same group therefore leaves the stored list as it was until clearData empties the table.
 * getContactByDepartment reads one group back as response contacts, and the singleton holds one
 * DAO fetched from TangSdkApp's database manager at construction.
 */
package com.cydelix.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanInvitationDepartment;
import com.cydelix.http.biz.resp.GetAllContactsResp;
import com.cydelix.net.utils.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DaoInvitationDepartment {

    private static  DaoInvitationDepartment instance;
    public static final String TAG = "DaoInvitationDepartment";
    private Dao<BeanInvitationDepartment, Integer> mInvitationDepartmentDao = null;



    private DaoInvitationDepartment(){
        try {
            mInvitationDepartmentDao = TangSdkApp.getDbManager().getInvitationDepartment();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static DaoInvitationDepartment getInstance() {
        if (instance == null) {
            synchronized (DaoInvitationDepartment.class) {
                instance = new DaoInvitationDepartment();
            }
        }
        return instance;
    }

    /**
     * Returns at once when rows already exist for groupId, because hasInvitationDepartment returns
     * true only for a group with no rows.
     */
    public void addOne(final List<GetAllContactsResp.Contacts> list, final String groupId){
        boolean isEmpty = hasInvitationDepartment(groupId);
        if(!isEmpty){
            return;
        }
        try {
            // All beans are written in one transaction, so a failure part way through rolls back
            // the rows written before it; the exception is only logged at info level.
            TransactionManager.callInTransaction(TangSdkApp.getDbManager().getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            for (GetAllContactsResp.Contacts contacts : list) {
                                BeanInvitationDepartment bean = new BeanInvitationDepartment();
                                // Integer.valueOf throws NumberFormatException for a non-numeric
                                // id such as "a1", which aborts the whole transaction.
                                bean.setId(Integer.valueOf(contacts.getId()));
                                bean.setGroupId(groupId);
                                bean.setPhone(contacts.getPhone());
                                bean.setName(contacts.getName());
                                bean.setEmail(contacts.getEmail());
                                bean.setAvatar(contacts.getAvatar());
                                bean.setOrganization(contacts.getOrganization());
                                bean.setPosition(contacts.getPosition());
                                // Stored ids come from the contact ids, so a contact already
                                // stored under another group has its row updated and moved to this
                                // groupId.
                                mInvitationDepartmentDao.createOrUpdate(bean);
                            }
                            return null;
                        }
                    });
        } catch (Exception e) {
            LogUtil.i(TAG,e.getMessage());
        }

    }


    /**
     * Returns an empty list when the group has no rows or the query fails.
     */
    public List<GetAllContactsResp.Contacts> getContactByDepartment(String groupId){
        List<BeanInvitationDepartment> list = new ArrayList<BeanInvitationDepartment>();
        List<GetAllContactsResp.Contacts> invitationList = new ArrayList<GetAllContactsResp.Contacts>();
        try {
            QueryBuilder<BeanInvitationDepartment, Integer> b = mInvitationDepartmentDao.queryBuilder();
            b.where().eq("group_id",groupId);
            list = b.query();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.getMessage());
        }
        if(list == null){
            return null;
        }
        for(BeanInvitationDepartment bean:list){
            GetAllContactsResp.Contacts contacts = new GetAllContactsResp.Contacts();
            // The int id is turned back into a string, and from is set to 1 on every contact read
            // from this table.
            contacts.setId(bean.getId()+"");
            contacts.setEmail(bean.getEmail());
            contacts.setName(bean.getName());
            contacts.setPhone(bean.getPhone());
            contacts.setAvatar(bean.getAvatar());
            contacts.setOrganization(bean.getOrganization());
            contacts.setPosition(bean.getPosition());
            contacts.setFrom(1);
            invitationList.add(contacts);
        }
        return invitationList;
    }

    /**
     * Returns true when no rows have this groupId, and also when the query fails, because list
     * then stays the empty list made first.
     */
    private boolean hasInvitationDepartment(String groupId){
        List<BeanInvitationDepartment> list = new ArrayList<BeanInvitationDepartment>();
        try {
            QueryBuilder<BeanInvitationDepartment, Integer> b = mInvitationDepartmentDao.queryBuilder();
            b.where().eq("group_id",groupId);
            list = b.query();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.getMessage());
        }
        return list.size()>0?false:true;
    }

    public void clearData(){
        try {
            // A delete builder with no where clause removes every row of every group.
            DeleteBuilder<BeanInvitationDepartment, Integer> db = mInvitationDepartmentDao.deleteBuilder();
            db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
