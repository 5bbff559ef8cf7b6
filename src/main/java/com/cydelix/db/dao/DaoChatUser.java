/*
 * Stores avatar image paths per chat sender in the chat_user table and keeps a static map from
 * sender id to path beside it. insert uses query against that map to skip senders already
 * recorded. delete empties both the table and the map, while queryImagePath reads only the table.
 */
package com.cydelix.db.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanChatUser;
import com.cydelix.net.utils.LogUtil;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 聊天关联用户数据库操作类
 */
public class DaoChatUser {
    public final static String tag = "DaoChatUser";
    private static DaoChatUser instance = null;
    private Dao<BeanChatUser, Integer> mChatMessageDao = null;
    private static Map<Long, String> senderIdMap;

    private DaoChatUser() {
        try {
            mChatMessageDao = TangSdkApp.getDbManager().getChatUserDao();
        } catch (SQLException e) {
            LogUtil.i("LEOO","DaoChatUser con exception" + e.getMessage());
        }
    }

    public static DaoChatUser getInstance() {
        if (instance == null) {
            instance = new DaoChatUser();
            senderIdMap=new HashMap<>();
        }

        return instance;
    }


    public void insert(BeanChatUser bean) {
        // The write is skipped when the map already holds a non-empty path for the sender, or when
        // the bean has no image path. So only the first path seen per sender is stored until
        // delete runs.
        if (!query(bean.getSenderId())||TextUtils.isEmpty(bean.getImagePath())){
            LogUtil.i("LEOO","not insert");
            return;
        }
        try {
            senderIdMap.put(bean.getSenderId(),bean.getImagePath());
            mChatMessageDao.create(bean);
        } catch (SQLException e) {
            LogUtil.i("LEOO","DaoChatUser insert exception" + e.getMessage());
        }
    }

    public void delete() {
        try {
            mChatMessageDao.executeRaw("delete from chat_user");
            // The map is cleared only after the raw delete succeeds. A failed delete therefore
            // leaves the table and the map unchanged.
            senderIdMap.clear();
        } catch (SQLException e) {
            LogUtil.i("LEOO","DaoChatUser delete exception" + e.getMessage());
        }
    }

    public boolean query(long senderId){
         // True means the sender is not cached yet: either the map doesn't exist or it holds no
         // non-empty path for that id.
         return senderIdMap==null||TextUtils.isEmpty(senderIdMap.get(senderId));
    }

    public String queryImagePath(long  senderId){
        String imagePath="";
        QueryBuilder<BeanChatUser, Integer> qb = mChatMessageDao.queryBuilder();
        try {
            qb.where().eq("sender_id", senderId);
            BeanChatUser result = qb.queryForFirst();

            if (result!=null){
                imagePath=result.getImagePath();
            }
        } catch (SQLException e) {
        }
        // Returns an empty string when no row matches or the query throws. The map is neither read
        // nor filled here.
        return imagePath;
    }
}
