/*
 * Shows a background notification for an incoming chat message and skips messages it has already
 * recorded, matching by server message id or, when no id is given, by content hash.
 * showNotification first calls isShowMessage and then builds the notification into the shared
 * static field. It then applies sound and vibration throttling and the unread badge, posts the
 * notification and records the message through addMessageToLocal. setUnreadCount reads that static
 * notification, so it must run after one has been built. The public methods lock the single
 * instance from getInstance, so both seen-message lists change under one lock.
 */
package com.garbenor.gocom.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.gocom.zhixuntong.R;
import com.garbenor.base.utils.BadgeUtil;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.MainActivity;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.im.ConfigManager;
import com.garbenor.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collection;

public class NotificationUtils {
    private static NotificationUtils instance;
    private static NotificationManager manager;
    private static Notification notification;

    public String NOTIFICATION_CHANNEL_ID;
    // The user-visible name of the channel.
    public String channelName;
    private long mLastNotifyTime;
    /**
     * Seen server message ids, oldest first. The oldest is dropped only once the size exceeds 200,
     * so the list holds at most 201 entries.
     */
    ArrayList<String> messageIdList = new ArrayList<>();
    /**
     * Content hash codes of seen messages that arrived without an id, oldest first, at most 50
     * entries.
     */
    ArrayList<Integer> messageList = new ArrayList<>();
    public NotificationUtils(){
        manager = (NotificationManager)GCApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NOTIFICATION_CHANNEL_ID = GCApplication.getInstance().getPackageName() + "消息通道";
        channelName = GCApplication.getInstance().getString(R.string.app_name)+"消息通道";
        // Notification channels exist only from API 26. High importance lets the platform play
        // sound and show messages as heads-up.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mNotificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(mNotificationChannel);
        }
    }

    public static NotificationUtils getInstance(){
        if(instance == null){
            synchronized (NotificationUtils.class){
                instance = new NotificationUtils();
            }
        }
        return instance;
    }
    /**
     * Empty content, an already recorded message, or isBackground false all return early, posting
     * and recording nothing. A foreground message therefore stays unrecorded and can still be
     * shown later.
     */
    public synchronized void showNotification(String content, boolean isBackground, String messageId, int CountOfServer) {
        if (TextUtils.isEmpty(content)) {
            LogUtil.log("zck_notification", "消息内容为空");
            return;
        }
        if (!isShowMessage(content, messageId)) {
            LogUtil.log("zck_notification", "该消息以显示，不在显示");
            return;
        }

        if (!isBackground) {
            return;
        }
        long i = System.currentTimeMillis();
        boolean playSound = true;
        // Bursts share one alert. If the previous notification came at 10,000 ms and this one at
        // 11,500 ms, the 1,500 ms gap is within 2,000, so this one is silent. The timestamp is
        // updated even for silent notifications, so messages arriving every 1.5 s stay silent
        // after the first.
        if ((i - mLastNotifyTime) <= 2000) {
            playSound = false;
        }
        mLastNotifyTime = i;


        // The channel-aware builder is needed on API 26 and later, where a notification without a
        // channel is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new NotificationCompat.Builder(GCApplication.getInstance(), NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(GCApplication.getInstance().getString(R.string.app_name))
                    .setContentText(content)//设置通知内容
                    .setWhen(System.currentTimeMillis())     //设置通知时间
                    .setSmallIcon(R.drawable.ic_launcher)//设置通知小ICON（这里需要透明）
                    .setContentIntent(MainActivity.getPendingIntent(GCApplication.getInstance(), null, null, null))
                    .build();
        } else {
            notification = new NotificationCompat.Builder(GCApplication.getInstance())
                    .setContentTitle(GCApplication.getInstance().getString(R.string.app_name))
                    .setContentText(content)//设置通知内容
                    .setWhen(System.currentTimeMillis())     //设置通知时间
                    .setSmallIcon(R.drawable.ic_launcher)//设置通知小ICON（这里需要透明）
                    .setContentIntent(MainActivity.getPendingIntent(GCApplication.getInstance(), null, null, null))
                    .build();
        }
        // This assignment replaces any flags the builder set. Auto-cancel removes the notification
        // when it is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // Sound and vibration are each added only when the user setting allows it and the throttle
        // has not silenced this message.
        if (playSound) {
            if (ConfigManager.getInstance().isReceiveNewMessageSoundNotify()) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if (ConfigManager.getInstance().isReceiveNewMessageVibrateNotify()) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
        }

        if (isBackground) {
            setUnreadCount();
        }else {
            if (CountOfServer>0){
                //设置当前未读消息个数
                BadgeUtil.setBadgeCount(notification, GCApplication.getApp(), CountOfServer);
            }
        }

        // With the fixed id 1, each new message replaces the previous notification instead of
        // stacking.
        manager.notify(1, notification);
        //将消息内容存入List列表
        addMessageToLocal(content,messageId);
        LogUtil.log("zck_notification","消息通知已显示，消息id："+messageId);
    }

    /**
     * Works as a toggle: a key already in its list is removed, otherwise it is appended, so
     * recording the same message twice forgets it. Messages without an id are keyed by content
     * hash, so two messages with equal text count as one.
     */
    public synchronized void addMessageToLocal(String content,String messageId){
        LogUtil.log("addMessageToLocal",content+"==="+messageId);
        if (TextUtils.isEmpty(messageId)){
            if (messageList.contains(content.hashCode())){
                messageList.remove(Integer.valueOf(content.hashCode()));
            }else {
                if (messageList.size()>=50){
                    messageList.remove(0);
                }
                messageList.add(content.hashCode());
            }
        }else {
            if (messageIdList.contains(messageId)){
                messageIdList.remove(messageId);
            }else {
                if (messageIdList.size()>200){
                    messageIdList.remove(0);
                }
                messageIdList.add(messageId);
            }
        }

        if (messageList.size()>0){
            String message = null;
            for (int messageStr : messageList){
                message = message+","+messageStr+",";
            }
            LogUtil.log("addMessageToLocal:messageList",message);
        }
        if (messageIdList.size()>0){
            String stringId = null;
            for (String id : messageIdList){
                stringId = stringId+","+id+",";
            }
            LogUtil.log("addMessageToLocal:messageIdList",stringId);
        }
    }

    /**
     * Returns true when the message is not yet recorded, checking by server id when one is given
     * and otherwise by content hash. Content must be non-null when messageId is empty.
     */
    public synchronized boolean isShowMessage(String content,String messageId){
        LogUtil.log("isShowMessage",content+"==="+messageId);
        if (messageList.size()>0){
            String message = null;
            for (int messageStr : messageList){
                message = message+","+messageStr+",";
            }
            LogUtil.log("isShowMessage:messageList",message);
        }
        if (messageIdList.size()>0){
            String stringId = null;
            for (String id : messageIdList){
                stringId = stringId+","+id+",";
            }
            LogUtil.log("isShowMessage:messageIdList",stringId);
        }

        if (TextUtils.isEmpty(messageId)){
            return !messageList.contains(content.hashCode());
        }else {
            return !messageIdList.contains(messageId);
        }
    }

    /**
     * Writes the badge onto the current static notification. With zero unread it leaves the badge
     * untouched.
     */
    public synchronized void setUnreadCount(){
        int unreadCount = getUnreadCount();
        LogUtil.log("zck_notification","当前未读消息数："+unreadCount);
        if (unreadCount > 0){
            //设置当前未读消息个数
            BadgeUtil.setBadgeCount(notification, GCApplication.getApp(), unreadCount);
        }
    }

    /**
     * Sums the unread counts of chats, skipping activity type 11. For chats with 3 and 4 unread
     * plus a type-11 chat with 5, the result is 7. An exception returns the partial sum gathered
     * so far.
     */
    public synchronized int getUnreadCount(){
        int unreadCount = 0;//总未读消息数
        try {
            Collection<RecentChat> allHasUnreadRecentChats = RecentChatManager.getInstance().getAllHasUnreadRecentChat();
            if(allHasUnreadRecentChats.size() > 0){
                for(RecentChat m : allHasUnreadRecentChats){
                    if(m.getUnreadMessageCount() > 0 && m.getActivityType() != 11){
                        unreadCount += m.getUnreadMessageCount();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unreadCount;
    }

    /**
     * Returns the last notification built by showNotification, or null before the first one.
     */
    public Notification getNotification(){
        return notification;
    }
}
