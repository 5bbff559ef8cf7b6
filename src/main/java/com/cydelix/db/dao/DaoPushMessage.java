/*
 * Stores push messages in the BeanPushMessage table through a singleton holding a DAO from
 * TangSdkApp's database manager, and looks up a stored row's local id by its message id. Errors
 * are only printed, so failed adds and clears give the caller no signal.
 */
package com.cydelix.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanPushMessage;

import java.sql.SQLException;

public class DaoPushMessage {

    private Context mContext = null;
    private Dao<BeanPushMessage, Integer> mPushMsgDao = null;
    private static DaoPushMessage instance = null;

    private DaoPushMessage(Context context) {
        mContext = context;
        try {
            mPushMsgDao = TangSdkApp.getDbManager().getPushMessageDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The context from the first call is kept; later ones are ignored.
     */
    public static DaoPushMessage getInstance(Context context) {
        if (instance == null) {
            synchronized (DaoPushMessage.class) {
                instance = new DaoPushMessage(context);
            }
        }
        return instance;
    }

    public void addPushMessage(BeanPushMessage message){
        try {
            // Updates the row with the same id, or inserts a new one.
            mPushMsgDao.createOrUpdate(message);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据消息id 获取本地记录id，不存在时返回空串
     */
    public String getMessageByMid(String msgId){
        String id ="";
        try {
            QueryBuilder<BeanPushMessage, Integer> queryBuilder = mPushMsgDao.queryBuilder();
            queryBuilder.where().eq("MsgID", msgId);
            // Only the first row with this MsgID is used; a query failure also leaves the empty
            // string.
            BeanPushMessage message = queryBuilder.queryForFirst();
            if (message != null){
                id = message.getId()+"";
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return id;
    }

    public void clearPushMessage() {
        try {
            // This raw SQL delete removes every row of the table named here.
            mPushMsgDao.executeRawNoArgs("delete from PushMessageTable111");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
