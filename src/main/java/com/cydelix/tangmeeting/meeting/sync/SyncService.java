/*
 * Keeps the meeting's data-sync and monitor state in one lazily created shared instance. init
 * reads the starting sync and monitor status from customized meeting data, and the onSync and
 * onMonitor callbacks switch those flags afterwards. onSyncChanged parses an incoming sync command
 * and refreshes the layout, current media, media list and sharing flags, then reports the video
 * user ids through the callback. sendSyncMessage goes the other way, serializing an outgoing
 * command with Gson into customized data. The other flags (host control, video monitoring, forced
 * video) are only set and read by callers, and the getters expose all of this state to the UI.
 */
package com.cydelix.tangmeeting.meeting.sync;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据同步功能逻辑层
 */
public class SyncService {

    private static final String TAG = "SyncService";
    private static SyncService instance = null;
    private SyncService() {
    }
    /**
     * The second null check inside the lock means that two threads which both pass the first check
     * still create only one instance.
     */
    public static SyncService get() {
        if (instance == null) {
            synchronized (SyncService.class) {
                if (instance == null) {
                    instance = new SyncService();
                }
            }
        }
        return instance;
    }

    /**
     * 同步中标识
     */
    private boolean isSyncOn;
    /**
     * 监看中标识
     */
    private boolean isMonitorOn;

    /**
     * 当前同步布局
     * 1-均分窗口
     * 2-抢占式 ／‘学习’模式
     */
    public static final int LAYOUT_EQUAL = 1;
    public static final int LAYOUT_LIST = 2;
    private int currentLayout = LAYOUT_EQUAL;
    /**
     * 当前会议是否有桌面共享
     */
    private boolean hasDesktopSharing = false;
    /**
     * 当前会议是否有文档共享
     */
    private boolean hasDocumentSharing = false;
    /**
     * 当前会议是否有媒体共享
     */
    private boolean hasMediaSharing = false;
    /**
     * 当前会议是否有白板共享
     */
    private boolean hasWhiteboardSharing = false;

    /**
     * 当前同步共享
     */
    private SyncMediaData currentSyncMedia;
    /**
     * 主持人操作视频标识
     */
    private boolean isHostControl;
    /**
     * 当前视频监看中
     */
    private boolean isVideoMonitoring = false;
    /**
     * 已统计的同步共享数量
     */
    int mediaCount = 0;
    /**
     * 当前同步列表
     */
    private List<SyncMediaData> syncMediaList = new ArrayList<>();
    private List<Long> videoWhiteList = new ArrayList<>();
    /**
     * 视频强制开启标识
     */
    private boolean isVideoForceOpen = false;

    public void setVideoForceOpen(boolean forceOpen) {
        isVideoForceOpen = forceOpen;
    }

    public boolean isVideoForceOpen() {
        return isVideoForceOpen;
    }

    /**
     * 视频是否已加入同步，当前总是返回 false
     *
     * @param userId  用户ID
     * @return boolean
     */
    public boolean isVideoSynchronizing(long userId) {
        return false;
    }

    /**
     * A flag is only ever switched on here: sync needs the value to be exactly "1" and monitor
     * needs exactly "start". Any other value, including null, leaves the flag as it was rather
     * than clearing it.
     */
    public void init() {
        String syncStatus = MainBusiness.getInstance().getCustomizedData(72L);
        if (TextUtils.equals("1", syncStatus)) {
            isSyncOn = true;
        }
        String monitorStatus = MainBusiness.getInstance().getCustomizedData(31L);
        if (TextUtils.equals("start", monitorStatus)) {
            isMonitorOn = true;
        }
    }

    public void onSyncStart(){
        isSyncOn = true;
    }

    public void onSyncEnd(){
        isSyncOn = false;
    }

    public void onMonitorStart(){
        isMonitorOn = true;
    }

    public void onMonitorEnd(){
        isMonitorOn = false;
    }


    /**
     * 指令消息
     * {"list":[{"jointime":325575,"userid":2,"id":3,"type":"video"},{"jointime":427889,"userid":0,"id":8,"type":"doc"}],
     * "layout":2,
     * "current":{"userid":2,"id":3,"type":"video"}}
     * @param data       消息content字段
     * @param callback   回调
     */
    public void onSyncChanged(String data, SyncCallback callback) {
        // These are reset before parsing, so they describe only this message. If the method
        // returns early or the JSON fails to parse, they stay false and zero.
        hasDesktopSharing = false;
        hasDocumentSharing = false;
        hasMediaSharing = false;
        hasWhiteboardSharing = false;
        mediaCount = 0;
        List<Long> videoList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            //自己作为主讲人发出的消息 不处理
            if (jsonObject.has("sender") && !jsonObject.isNull("sender")) {
                JSONObject object = jsonObject.getJSONObject("sender");
                long id = object.getLong("id");
                if (MainBusiness.getInstance().getconfMyUser() != null
                        && id == MainBusiness.getInstance().getconfMyUserId() && MainBusiness.getInstance().getconfMyUser().isRoleMainSpeaker()) {
                    callback.callBack(false, videoList);
                    return;
                }
            }
            // Any layout value other than 2 falls back to LAYOUT_EQUAL, so 0 or 3 both become 1.
            // If the key is absent, the previous layout is kept.
            if (jsonObject.has("layout")) {
                currentLayout = jsonObject.getInt("layout");
                if (currentLayout != LAYOUT_LIST) {
                    currentLayout = LAYOUT_EQUAL;
                }
            }

            // isNull is also true when the key is missing, so a message without "current" clears
            // currentSyncMedia. Any missing field falls back to id 0, type "" or userId -1.
            if (jsonObject.isNull("current")) {
                currentSyncMedia = null;
            } else {
                JSONObject current = jsonObject.getJSONObject("current");
                int id = 0;
                if (current.has("id")) {
                    id = current.getInt("id");
                }
                String type = "";
                if (current.has("type")) {
                    type = current.getString("type");
                }
                long userId = -1;
                if (current.has("userid")) {
                    userId = current.getLong("userid");
                }
                currentSyncMedia = new SyncMediaData(type, userId, id);

            }

            // When the current media is a video, only the first counted list entry updates the
            // flags; otherwise the first two do. For example, with a current video and a list
            // [video, doc], the video brings mediaCount to 1, the doc is skipped, and
            // hasDocumentSharing stays false.
            boolean areVideer = (currentSyncMedia!=null&&currentSyncMedia.isVideo());
            int showCount = 2;
            if(areVideer){
                showCount = 1;
            }
            // The stored list is replaced only when "list" is present and not null; otherwise the
            // previous list is kept. Because the list is cleared first, entries parsed before a
            // JSONException stay in it.
            if (jsonObject.has("list") && !jsonObject.isNull("list")) {
                syncMediaList.clear();
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                int videoPosition = -1;
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    // Each entry must have id and type, or a JSONException ends parsing with
                    // callback false; userid is optional and defaults to -1.
                    JSONObject jsonItem = (JSONObject) jsonArray.get(i);
                    int id = jsonItem.getInt("id");
                    String type = jsonItem.getString("type");
                    //只统计前 showCount 个共享
                    if(mediaCount < showCount){
                        updateFlags(type);
                    }
                    long userId = -1;
                    if (jsonItem.has("userid")) {
                        userId = jsonItem.getLong("userid");
                    }
                    // Video user ids are collected in list order, so an entry without userid adds
                    // -1.
                    if (TextUtils.equals("video", type)) {
                        if (videoPosition < 0){
                            videoPosition = i;
                        }
                        videoList.add(userId);
                    }
                    SyncMediaData mediaData = new SyncMediaData(type, userId, id);
                    syncMediaList.add(mediaData);
                }
            }
            callback.callBack(true, videoList);
        } catch (JSONException e) {
            LogUtil.i(TAG, "--> onSyncChanged() error:" + e.getCause() +"-->" +e.getMessage());
            callback.callBack(false, videoList);
        }
    }

    /**
     * Desktop and doc flags take the live sharing state from MainBusiness instead of just being
     * set to true. Whiteboard sets its flag without adding to mediaCount, so it never uses up the
     * showCount quota, and unknown types are ignored completely.
     */
    private void updateFlags(String type) {
        if (TextUtils.equals("desktop", type)) {
            hasDesktopSharing = MainBusiness.getInstance().isDesktopSharing() || MainBusiness.getInstance().isMyDesktopSharing();
            mediaCount += 1;
        } else if (TextUtils.equals("doc", type)) {
            hasDocumentSharing = MainBusiness.getInstance().hasDocSharing();
            mediaCount += 1;
        } else if (TextUtils.equals("media", type)) {
            hasMediaSharing = true;
            mediaCount += 1;
        } else if (TextUtils.equals("whiteboard", type)) {
            hasWhiteboardSharing = true;
        }else if (TextUtils.equals("video", type)) {
            mediaCount += 1;
        }
    }

    /**
     * 判断会前白名单是否包含指定视频
     * [{"userid":"1","jointime":"1000"},{"userid":"5","jointime":"akssds"}]
     * @param userId 用户ID
     * @return boolean
     */
    public boolean isInWhiteList(long userId) {
        // The stored value is a JSON array of objects, and the first item whose userid matches
        // returns true. getLong also accepts numeric strings such as "1". An item with a missing
        // or non-numeric userid throws, which makes the whole check return false.
        String localVideoWhiteListData = MainBusiness.getInstance().getCustomizedData(73L);
        if (TextUtils.isEmpty(localVideoWhiteListData)) {
            return false;
        }
        try {
            JSONArray data = new JSONArray(localVideoWhiteListData);
            int len = data.length();
            for (int i = 0; i < len; i++) {
                JSONObject eachItem = data.getJSONObject(i);
                if (userId == eachItem.getLong("userid")) {
                    return true;
                }
            }
            return false;
        } catch (JSONException e) {
            LogUtil.i(TAG, "--> parse white list failed. e:" + e.getCause());
        }
        return false;
    }

    /**
     * 发送同步指令消息
     *
     * @param mediaIds 同步列表，包含当前
     * @param gridStatus 共享布局
     * @param currentMedia 当前共享
     */
    public void sendSyncMessage(List<SyncMediaData> mediaIds, int gridStatus, SyncMediaData currentMedia) {

        // The sender map carries the local user id with the role "speaker". Together with the
        // layout, the media list and the current media, it is wrapped in SyncMedia, serialized
        // with Gson and written to customized data.
        Map<String, Object> senderJson = new HashMap<>();
        senderJson.put("id",MainBusiness.getInstance().getconfMyUserId());
        senderJson.put("role","speaker");
        SyncMedia syncMedia = new SyncMedia(gridStatus,mediaIds,currentMedia,senderJson);
        String syncJson = new Gson().toJson(syncMedia);

        MainBusiness.getInstance().setCustomizeData(71L, syncJson);
    }

    public boolean isSyncOn() {
        return isSyncOn;
    }

    public boolean isMonitorOn() {
        return isMonitorOn;
    }

    public int getCurrentLayout() {
        return currentLayout;
    }

    public SyncMediaData getCurrentSyncMedia() {
        return currentSyncMedia;
    }

    /**
     * Returns the live list itself, which onSyncChanged clears and refills in place, so a caller
     * holding it sees later changes.
     */
    public List<SyncMediaData> getSyncMediaList() {
        return syncMediaList;
    }

    public List<Long> getVideoWhiteList() {
        return videoWhiteList;
    }

    public boolean hasDesktopSharing() {
        return hasDesktopSharing;
    }

    public boolean hasDocumentSharing() {
        return hasDocumentSharing;
    }

    public boolean hasMediaSharing() {
        return hasMediaSharing;
    }

    public boolean hasWhiteboardSharing() {
        return hasWhiteboardSharing;
    }

    /**
     * Only drops the shared reference: the next get() builds a fresh instance with default state,
     * while references already held keep the old state.
     */
    public void release() {
        instance = null;
    }

    public void setHostControl(boolean hostControl) {
        isHostControl = hostControl;
    }

    public boolean isHostControl() {
        return isHostControl;
    }

    public void setVideoMonitoring(boolean videoMonitoring) {
        isVideoMonitoring = videoMonitoring;
    }

    public boolean isVideoMonitoring() {
        return isVideoMonitoring;
    }

}
