/*
 * Reads and writes chat message rows through one ORMLite Dao, fetched once when the single
 * instance is first built. The operations are insert, a full wipe, lookup by cid, paged reads per
 * session and read-flag updates, and each is one statement. Each method catches SQLException, logs
 * it and returns its default (null, an empty list or false), so a failure looks the same as an
 * empty result.
 */
package com.cydelix.db.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanChatMessage;
import com.cydelix.net.utils.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DaoChatMessage {
    public final static String tag = "DaoChatMessage";
    private static DaoChatMessage instance = null;
    private Dao<BeanChatMessage, Integer> mChatMessageDao = null;

    private DaoChatMessage() {
        try {
            mChatMessageDao = TangSdkApp.getDbManager().getChatMessageDao();
        } catch (SQLException e) {
            LogUtil.e(tag, e.getMessage());
        }
    }


    public static DaoChatMessage getInstance() {
        if (instance == null) {
            instance = new DaoChatMessage();
        }

        return instance;
    }


    public void insert(BeanChatMessage bean) {
        try {
            mChatMessageDao.create(bean);
        } catch (SQLException e) {
            LogUtil.e(tag, e.getMessage());
        }
    }


    public void delete() {
        try {
            // Raw SQL removes every row of chat_message for all sessions. A failure here only
            // prints a stack trace and is not logged.
            mChatMessageDao.executeRaw("delete from chat_message");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public BeanChatMessage selectByCid(String cid) {
        BeanChatMessage result = null;
        try {
            QueryBuilder<BeanChatMessage, Integer> qb = mChatMessageDao.queryBuilder();
            qb.where().eq("cid", cid);
            // Returns the first row whose cid equals the argument, or null when nothing matches or
            // the query throws.
            result = qb.queryForFirst();
        } catch (SQLException e) {
            LogUtil.e(tag, e.getMessage());
        }

        return result;
    }


    public List<BeanChatMessage> select(String sessionId, long offset, long limit) {
        List<BeanChatMessage> result = new ArrayList<BeanChatMessage>();
        try {
            QueryBuilder<BeanChatMessage, Integer> qb = mChatMessageDao.queryBuilder().offset(offset).limit(limit);

            String conId = TangSdkApp.getmCmdLine().getCid();
            Log.i("TAG", "conId--->"+ conId);
            // With a null sessionId no filter is added, so the page spans all sessions and
            // conferences. Otherwise a row must match both the session and the conference id read
            // above.
            if (sessionId != null) {
              Where<BeanChatMessage, Integer> qcb = qb.where();
              qcb.and(qcb.eq("session_id", sessionId),qcb.eq("conference_id", conId));
            }

            // Newest first by id, so offset 0 gives the latest rows. For example, with ids 1 to
            // 50, offset 0 and limit 20, the query returns 50 down to 31.
            qb.orderBy("id", false);
            if (offset >= 0) {
                qb.offset(offset);
            }
            if (limit > 0) {
                qb.limit(limit);
            }
            result = qb.query();
        } catch (SQLException e) {
            LogUtil.e(tag, e.getMessage());
        }
        // Reversing puts the page in chronological order, 31 up to 50 in the example above.
        Collections.reverse(result);

        return result;
    }


    public boolean updateReadFlag(String sessionId,boolean isRead){
        boolean flat=false;
        try {
            final UpdateBuilder<BeanChatMessage, Integer> updateBuilder = mChatMessageDao.updateBuilder();
            Where<BeanChatMessage, Integer> where = updateBuilder.where();
            where.eq("session_id", sessionId).and().eq("is_send_msg", 0);
            int statusFlag=0;
            if (isRead){
               statusFlag=1;
            }
            updateBuilder.updateColumnValue("status",statusFlag);
            int updateCount = updateBuilder.update();
            // True means at least one row changed. A session with no matching rows returns false,
            // the same as an exception does.
            if (updateCount>=1){
                flat=true;
            }
        } catch (SQLException e) {
            LogUtil.e(tag, e.getMessage());
        }

        return flat;
    }

	public List<BeanChatMessage> selectAllBySession(String sessionId, int offset,
                                                    int limit) {
        // The int bounds widen to long and go straight to select, so the same filter, ordering and
        // reversal apply.
        List<BeanChatMessage> result = select(sessionId, offset, limit);
		return result;
	}

}
