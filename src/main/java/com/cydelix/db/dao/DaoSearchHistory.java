/*
 * Records search history per type in the BeanSearchHistory table, ordered by the text of
 * last_time. saveData is the entry point: it refreshes the time of an entry with the same text, or
 * inserts a new one through insert. insert trims old rows through deleteOldestRecord once the
 * count for the bean's type passes getMaxSaveCount. The select methods build ORMLite queries with
 * an optional text filter and raw ordering, and errors are logged and turned into empty lists or a
 * count of 0.
 */
package com.cydelix.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanSearchHistory;
import com.cydelix.net.utils.LogUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DaoSearchHistory {

    public static final String tag = "DaoSearchHistory";

    private Dao<BeanSearchHistory, Integer> mSearchHistoryDao = null;
    private static DaoSearchHistory instance = null;

    /**
     * Maps a type to its row limit; only type 0 is listed, and getMaxSaveCount falls back to 8 for
     * any other type.
     */
    private static Map<Integer, Integer> maxCountMap = new HashMap<Integer, Integer>();
    static {
        // 各类型最多保存的记录条数
        maxCountMap.put(0, 8);
    }

    private DaoSearchHistory() {
        try {
            mSearchHistoryDao = TangSdkApp.getDbManager().getSearchHistoryDao();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, "DaoSearchHistory() SQLException: "+e.getMessage());
        }
    }
    
    public static DaoSearchHistory getInstance() {
        if (instance == null) {
            instance = new DaoSearchHistory();
        }
        return instance;
    }
    
    /**
     * 根据不同类型获取最多存储的数据条数
     */
    public int getMaxSaveCount(int type) {
        // With the current map every type gives 8: type 0 from the map, all others from the
        // default.
        if (maxCountMap.containsKey(type)) {
            return maxCountMap.get(type);
        }
        return 8;
        
    }

    /**
     * 将一條搜索记录插入到数据库中
     * 
     * @param bean
     */
    public void insert(BeanSearchHistory bean) {
        try {
            mSearchHistoryDao.createOrUpdate(bean);
            int maxSaveCount = getMaxSaveCount(bean.getType());
            // The count is checked after the write, so with a limit of 8 the ninth row makes the
            // count 9 and triggers trimming; a failed count returns 0 and skips the trimming.
            if (getCountByType(bean.getType()) > maxSaveCount) {
                deleteOldestRecord(maxSaveCount); // 删除超过指定的最多搜索数多余的
            }
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            LogUtil.e(tag, "insert() SQLException: "+sqle.getMessage());
        }
    }

    /**
     * @param maxSaveCount
     *            保留的数量，从0开始计数
     */
    private void deleteOldestRecord(int maxSaveCount) {
        // The list is newest first, so deleting from index maxSaveCount to the end keeps the first
        // maxSaveCount rows; with 8 kept and 10 listed, indexes 8 and 9 are removed. A failed
        // delete stops the loop and leaves the later rows in place.
        List<BeanSearchHistory> list = selectAll(0);
        int size = list.size();
        for (int i = maxSaveCount; i < size; i++) {
            try {
                mSearchHistoryDao.delete(list.get(i));
            } catch (SQLException e) {
                LogUtil.e(tag, "deleteOldestRecord: SQLException " + e.getMessage());
                return;
            }
        }
    }

    /**
     * 根据类别和搜索条件获取搜索历史记录
     */
    public List<BeanSearchHistory> select(int type, String searchData, String orderBy) {
        List<BeanSearchHistory> list = new ArrayList<BeanSearchHistory>();
        try {
            QueryBuilder<BeanSearchHistory, Integer> b = mSearchHistoryDao.queryBuilder();
            Where<BeanSearchHistory, Integer> wh = b.where();
            wh.eq("type", type);
            // A null or empty searchData matches every row of the type.
            if (searchData != null && searchData.length() > 0) {
                wh.and().eq("search_data", searchData);
            }
            if (orderBy != null){
                // orderBy is inserted as raw SQL; null leaves the database's default order.
                b.orderByRaw(orderBy);
            }
            list = b.query();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            LogUtil.e(tag, "select() SQLException: "+sqle.getMessage());
        }
        return list;
    }
    
    public List<BeanSearchHistory> selectAll(int type) {
        // last_time holds yyyy-MM-dd HH:mm:ss text, whose string order matches time order, so desc
        // lists the newest rows first.
        return select(type, null, "last_time desc");
    }

    /**
     * 清除指定类型的全部搜索记录
     */
    public void clearAll(int type) {
        DeleteBuilder<BeanSearchHistory, Integer> deleteBuilder = mSearchHistoryDao.deleteBuilder();
        Where<BeanSearchHistory, Integer> wh = deleteBuilder.where();
        try {
            wh.eq("type", type);
            // Deletes only rows of this type.
            mSearchHistoryDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(tag, "clearAll() SQLException: "+e.getMessage());
        }
    }

    public long getCountByType(int type) {
        try {
            QueryBuilder<BeanSearchHistory, Integer> b = mSearchHistoryDao.queryBuilder();
            // setCountOf makes the prepared query return a row count, which countOf reads.
            b.setCountOf(true);
            b.where().eq("type", type);
            return mSearchHistoryDao.countOf(b.prepare());
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            LogUtil.e(tag, "getCountByType() SQLException: "+sqle.getMessage());
        }
        return 0;
    }

    /**
     * 保存搜索记录
     * @param searchData 搜索内容
     */
    public void saveData(int type, String searchData) {
        BeanSearchHistory bean = new BeanSearchHistory();
        // Stored as zero-padded text so that string sorting on last_time follows time order.
        bean.setLastTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        bean.setSearchData(searchData);
        bean.setType(type);

        // Matches type and exact text with no ordering; the first match, if any, supplies the id
        // to reuse.
        List<BeanSearchHistory> list = select(type, searchData, null); // 判断是否存在相同的数据
        if (list.size() > 0) { // 已存在则更新此条数据
            // Reusing the found id turns the save into an update of that row, so a repeated search
            // refreshes last_time instead of adding a duplicate, and no trimming is needed because
            // the count is unchanged.
            bean.setId(list.get(0).getId());
            try {
                mSearchHistoryDao.update(bean);
            } catch (SQLException e) {
                e.printStackTrace();
                LogUtil.e(tag, "saveData()update SQLException: " + e.getMessage());
            }

        } else {
            insert(bean);
        }
    }


}
