/*
 * Keeps the pinned conversation ids of the logged-in user as one comma-separated string in the
 * app's private "Gocom" SharedPreferences, under a key built from the local user id. A lazily
 * created single instance adds ids, removes one or all of them, and tests membership. Every write
 * uses commit(), so it is saved synchronously before the method returns.
 */
package com.garbenor.gocom.im;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbenor.core.XApplication;
import com.garbenor.gocom.GCApplication;

/*
 * 类描述：置顶消息管理类
 */
public class TopRecentChatManager {

    private static TopRecentChatManager sInstance;
    public SharedPreferences sp = XApplication.getApplication().getSharedPreferences("Gocom", Context.MODE_PRIVATE);

    private TopRecentChatManager() {
    }

    public static TopRecentChatManager getInstance() {

        if (sInstance == null) {
            sInstance = new TopRecentChatManager();
        }
        return sInstance;
    }

    /**
     * 描述：新增置顶消息
     * 
     * @param groupId
     */
    public void addTopRecent(String groupId) {
        // Appends with a leading comma, so an empty store becomes ",g1" and then ",g1,g2"; an id
        // that is already present is appended again.
        String topRecentId = sp.getString(getLocalId(), "");
        topRecentId += "," + groupId;
        sp.edit().putString(getLocalId(), topRecentId).commit();
    }

    /**
     * 描述：删除置顶消息
     * 
     * @param groupId
     */
    public void deleteTopRecent(String groupId, String type) {
        if ("clearAll".equals(type)) {
            // 清空
            sp.edit().putString(getLocalId(), "").commit();
        } else {
            String topRecentId = sp.getString(getLocalId(), "");
            // Removal and isTop both match whole comma-separated ids, and collapsing ",," leaves
            // at most single separators.
            String padded = "," + topRecentId + ",";
            // String.replace does not overlap matches, so ",a,a," becomes ",a," after one pass;
            // the loop repeats until no whole-id match is left. For example, stored ",a,b" with b
            // removed pads to ",,a,b,", becomes ",,a,", and trimming the padding gives ",a".
            while (padded.contains("," + groupId + ",")) {
                padded = padded.replace("," + groupId + ",", ",");
            }
            topRecentId = padded.substring(1, padded.length() - 1);
            topRecentId = topRecentId.replace(",,", ",");
            sp.edit().putString(getLocalId(), topRecentId).commit();
        }

    }

    /**
     * 描述：查询是否已置顶
     * 
     * @param groupId
     */
    public boolean isTop(String groupId) {
        String topRecentId = sp.getString(getLocalId(), "");
        // Padding both ends with commas means only whole ids match: with ",g12" stored, "g1" is
        // not found but "g12" is.
        return ("," + topRecentId + ",").contains("," + groupId + ",");
    }

    /**
     * 描述：获取当前登录用户的置顶记录键
     */
    private String getLocalId() {
        // Prefixing the local user id gives each account its own pinned list in the same
        // preferences file.
        return GCApplication.getLocalUser() + "toprecentchatid";
    }
}
