/*
 * Tracks who is speaking for the audio-wave indicator. updateSpeakingUserList adds a user at once
 * when the SDK reports speaking. When the user stops, it posts a removal on the main thread after
 * DELAY_MS, and speaking again before then cancels it. Each change to the set broadcasts
 * onCbSpeakingIdsChanged with the current ids, and released SpeakingBean objects go into tempQueue
 * for getNewBean to reuse.
 */
package com.cydelix.client.tangsdkwapper;

import android.os.Handler;
import android.os.Looper;

import com.cydelix.client.bean.CbTangUser;
import com.cydelix.net.utils.LogUtil;
import com.tang.gnettangsdk.IGNetTangUser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SpeakingStateMgr {
    public static final String tag = "SpeakingStateMgr";
    private Handler mHandler;

    /** 延时去除用户，用于音浪指示 */
    public static final int DELAY_MS = 2000;

    /** 正在说话的用户（用于音浪指示） */
    private ConcurrentHashMap<Long, SpeakingBean> speakingUserMap = new ConcurrentHashMap<Long, SpeakingStateMgr.SpeakingBean>();
    /**
     * Pool of released beans, fed by clear, removeSpeakingUser and the delayed runnable, and
     * drained by getNewBean.
     */
    private ConcurrentLinkedQueue<SpeakingBean> tempQueue = new ConcurrentLinkedQueue<SpeakingStateMgr.SpeakingBean>();

    public void clear() {
        // Returns every bean to the pool and empties the map without broadcasting and without
        // removing timers already posted.
        for (Map.Entry<Long, SpeakingBean> entry : speakingUserMap.entrySet()) {
            tempQueue.add(entry.getValue());
        }
        speakingUserMap.clear();
    }

    public void updateSpeakingUserList(IGNetTangUser user) {
        CbTangUser cbUser = CbTangUser.makeUser(user, -1);
        long srcId = user.getUserID();
        // A speaking report adds the user or cancels a pending removal; otherwise only a user
        // already in the map gets a delayed removal, and an unknown user is ignored.
        if (CbTangUser.IsSpeaking.isSpeaking(user)) {
            // The name is broadcast on every speaking report, even for a user already in the map.
            MainBusiness.getInstance().broadcastAudio("onCbSpeakingNamesChanged", cbUser.getUserName().trim());
            if (speakingUserMap.containsKey(srcId)) {
                SpeakingBean bean = speakingUserMap.get(srcId);
                // removeCallbacks drops every pending copy of this runnable, so several
                // not-speaking reports followed by a speaking one leave no removal behind; for
                // example, mute at 0 s and speak at 1.5 s keeps the user.
                getHandler().removeCallbacks(bean.getRunnable());
                LogUtil.d(tag, "updateSpeakingUserList() userId=" + srcId + ",name=" + bean.getName() + ",speaking,cancel timer");
            } else {
                speakingUserMap.put(srcId, getNewBean(srcId, cbUser.getUserName().trim()));
                notifySpeakingNamesChanged();
                LogUtil.d(tag, "updateSpeakingUserList() ADD: userId=" + srcId + ",name=" + user.getUserName() + ",change to speaking");
            }
        } else {
            /** 不再说话的用户延时移除，用于音浪指示 */
            delayRemoveSpeakingUser(srcId);
        }

    }

    /** 从音浪列表中，强行删除该用户 */
    public void removeSpeakingUser(long userId) {
        LogUtil.d(tag, "removeSpeakingUser() DEL: userId=" + userId);

        // Removes the user immediately instead of waiting DELAY_MS.
        SpeakingBean bean = speakingUserMap.remove(userId);
        if (null == bean) {
            LogUtil.d(tag, "removeSpeakingUser() null==bean userId=" + userId);
            return;
        }

        tempQueue.add(bean);
        notifySpeakingNamesChanged();
    }

    /** 延时删除该成员（别人闭麦后，在规定时间内，前端还是有显示该用户：用于音浪指示） */
    private boolean delayRemoveSpeakingUser(long userId) {
        LogUtil.d(tag, "delayRemoveSpeakingUser() userId=" + userId);

        if (speakingUserMap.containsKey(userId)) {
            SpeakingBean bean = speakingUserMap.get(userId);
            // Covers the user being removed by another thread between containsKey and get.
            if (null == bean) {
                LogUtil.d(tag, "delayRemoveSpeakingUser() null==bean");
                return false;
            }

            LogUtil.d(tag, "delayRemoveSpeakingUser() begin timer,name=" + bean.getName() + ",DELAY_MS=" + DELAY_MS);
            getHandler().postDelayed(bean.getRunnable(), DELAY_MS);
            return true;
        } else {
            LogUtil.d(tag, "delayRemoveSpeakingUser() not in map, userId=" + userId);
            return false;
        }
    }

    /** 通知说话用户列表变化 */
    private void notifySpeakingNamesChanged() {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<Long, SpeakingBean> entry : speakingUserMap.entrySet()) {
            SpeakingBean bean = entry.getValue();
            long srcId = bean.getUserId();
            if (null == MainBusiness.getInstance().getUserByID(srcId)) {
                // Users no longer known to MainBusiness are dropped here, which ConcurrentHashMap
                // allows during iteration; these beans are not returned to the pool.
                speakingUserMap.remove(srcId);
                LogUtil.d(tag, "notifySpeakingNamesChanged() not in cache, so DEL: userId=" + srcId);
                continue;
            }

            sb.append(bean.getUserId()).append(",");
        }
        // Strips the trailing comma, so ids 5 and 9 give 5,9, in map iteration order.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        LogUtil.d(tag, "notifySpeakingNamesChanged() ids=[" + sb.toString() + "]");
        MainBusiness.getInstance().broadcastAudio("onCbSpeakingIdsChanged", sb.toString());
    }

    /** get bean instance. 尝试从queue中得到可用对象,否则new */
    private SpeakingBean getNewBean(long userId, String name) {
        SpeakingBean bean = tempQueue.poll();
        if (null == bean) {
            bean = new SpeakingBean(userId, name);
        } else {
            // A pooled bean keeps its cached runnable, which reads userId when it runs and so acts
            // on the new user.
            bean.init(userId, name);
        }
        return bean;
    }

    private Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    /**
     * <pre>
     * 正在说话用户对象（用于音浪指示）
     *
     *</pre>
     */
    public class SpeakingBean {
        private long userId;
        private String name;

        private Runnable removeRunnable;

        public SpeakingBean(long userId, String name) {
            init(userId, name);
        }

        public void init(long userId, String name) {
            this.userId = userId;
            this.name = name;
        }

        public long getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public Runnable getRunnable() {
            if (null == removeRunnable) {
                removeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Removes by the bean's current userId; a null result means the user was
                        // already removed, so this path does not pool the bean a second time.
                        SpeakingBean bean = speakingUserMap.remove(SpeakingBean.this.userId);
                        if (null == bean) {
                            return;
                        }

                        tempQueue.add(bean);
                        LogUtil.d(tag, "runnable() DEL: userId=" + userId + ",name=" + SpeakingBean.this.name + ",change to mute");
                        notifySpeakingNamesChanged();
                    }
                };
            }
            return removeRunnable;
        }
    }
}
