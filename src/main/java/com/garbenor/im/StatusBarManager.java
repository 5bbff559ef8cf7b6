package com.garbenor.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.gocom.zhixuntong.R;
import com.google.gson.Gson;
import com.garbenor.base.utils.BadgeUtil;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.MainActivity;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.parampool.DBReadLastMessageParam;
import com.garbenor.gocom.utils.NotificationUtils;
import com.garbenor.im.messageviewprovider.ReplyModel;
import com.garbenor.im.messageviewprovider.TextViewLeftProvider;
import com.garbenor.utils.LogUtil;

import java.util.Collection;
import java.util.List;

/**
 * Singleton listener that turns UPDATE_NOTIFICATION_MESSAGE events into status bar notifications;
 * all notifications it posts share NOTIFY_ID_SINGLECHAT, so each new one replaces the last.
 */
public class StatusBarManager implements EventManager.OnEventListener {

    private static StatusBarManager sInstance;

    private static final int NOTIFY_ID_SINGLECHAT = 1;

    private static final int NOTIFY_ID_GROUPCHAT = 2;

    private static Boolean ifNotify = true;

    public static int mShortCutNum;

    private static String mActivityType = "";

    private NotificationManager mNotificationManager;

    private String msgid = null;

    /**
     * Lazy creation without synchronization; two threads calling this at once can each build an
     * instance, so the first call should happen on one thread.
     */
    public static StatusBarManager getInstance(){
        if(sInstance == null){
            sInstance = new StatusBarManager();
        }
        return sInstance;
    }

    /**
     * Must run before any event arrives or before notifyAction/clearStatusBar, otherwise
     * mNotificationManager is still null and those calls throw.
     */
    public void initial(){
        AndroidEventManager.getInstance().addEventListener(EventCode.UPDATE_NOTIFICATION_MESSAGE,this,false);
        mNotificationManager = (NotificationManager) XApplication.getApplication().
                getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Expects params in order: index 0 a RecentChat, index 1 the content String, index 2 the
     * GCMessage. A wrong type at index 1 or 2 throws ClassCastException before the checks below
     * run.
     */
    @Override
    public void onEventRunEnd(Event event) {
        int eventCode = event.getEventCode();
        if (eventCode == EventCode.UPDATE_NOTIFICATION_MESSAGE){
            Object object = event.getParamAtIndex(0);
            String content =(String) event.getParamAtIndex(1);
            GCMessage message = (GCMessage) event.getParamAtIndex(2);
            if (!(object instanceof RecentChat)){
                return;
            }
            RecentChat chat = (RecentChat) object;
            if(message == null){
                return;
            }
            // Messages without a server id are never notified, since that id is the key for the
            // duplicate check below.
            if(TextUtils.isEmpty(message.getMsgIdOfServer())){
                return;
            }
            // Only the last server id is remembered, so a repeat is dropped only when it directly
            // follows; an A, B, A order notifies A twice.
            if(message.getMsgIdOfServer().equals(msgid)){
                return;
            }
            // Recorded before the do-not-disturb and unread checks, so a message skipped below
            // still counts as seen and is not notified on redelivery.
            msgid = message.getMsgIdOfServer();
            LogUtil.log("zck_statusBarManager","收到应用消息通知");
            Collection<RecentChat> recentChatList = RecentChatManager.getInstance().getAllHasUnreadRecentChat();
            if(recentChatList.size() > 0){
                LogUtil.log("zck_statusBarManager","会话未读数大于0");
                if(!ConfigManager.getInstance().isMessageNotify(chat.getId())){
                    LogUtil.log("zck_statusBarManager","该会话消息免打扰=="+chat.getId());
                    return;
                }
                if(chat == null){
                    return;
                }
                // Activity types 1, 2 and 12 map to "user", "group" and "global"; any other type
                // keeps the previous event's mActivityType, because the field is static and not
                // reset.
                if(chat.getActivityType() == 1){
                    mActivityType = "user";
                }else if(chat.getActivityType() == 2){
                    mActivityType = "group";
                }else if(chat.getActivityType() == 12){
                    mActivityType = "global";
                }
                // Cached in the static ifNotify, which processMergeNotify reads later to decide on
                // sound and vibration.
                ifNotify = ConfigManager.getInstance().isReceiveNewMessageNotify(mActivityType
                        , chat.getId());
                int unreadTotalCount = calculateUnreadTotalCount(recentChatList);
                if(unreadTotalCount > 0){
                    // Parsed as (needNotify and content not empty) or notifyMessage, since &&
                    // binds tighter than ||; a notifyMessage chat notifies even with empty
                    // content.
                    if(chat.isNeedNotify() && !TextUtils.isEmpty(content) ||
                            chat.isNotifyMessage()){
                        LogUtil.log("zck_statusBarManager","开始显示通知");
                        pushMessage(chat,message);
                    }
                }
            }else{
                LogUtil.log("zck_statusBarManager","会话未读数等于0");
                if(chat == null){
                    return;
                }
                if(!ConfigManager.getInstance().isMessageNotify(chat.getId())){
                    LogUtil.log("zck_statusBarManager","该会话消息免打扰=="+chat.getId());
                    return;
                }
                if(chat.isShowNotification()){
                    LogUtil.log("zck_statusBarManager","开始显示通知");

                    pushMessage(chat,message);
                }else{
                    LogUtil.log("zck_statusBarManager","该消息不显示通知");

                    clearStatusBar();
                }

            }
        }
    }
    /**
     * getPushContent returns null for activity type 12, and that null is passed on as the text.
     */
    public void pushMessage(RecentChat recentChat,GCMessage message){
        if(recentChat != null){
            String content = getPushContent(message,recentChat);
            LogUtil.log("zck_statusBarManager","通知内容为:"+content);
            NotificationUtils.getInstance().showNotification(content,true,message.getMsgIdOfServer(),0);
        }
    }
    /**
     * Time of the last merged notification, used to rate-limit sound and vibration to one per 2
     * seconds.
     */
    private long mLastNotifyTime;

    /**
     * Builds one notification covering listRecentChat. multiNotifyCount above 1 gives a summary
     * across chats; otherwise the first chat in the collection is shown, with chat_current used
     * for title and alert rules.
     */
    protected void processMergeNotify(Collection<RecentChat> listRecentChat,
                                      int multiNotifyCount,RecentChat chat_current,GCMessage messageNotify) {
        RecentChat chat_display = chat_current;
        if (chat_current != null){
            LogUtil.e("zck_notify",getPushContent(messageNotify,chat_current));
        }
        boolean playSound = false;
        final long current = System.currentTimeMillis();
        // Sound is allowed only if more than 2000 ms passed since the previous call; the time is
        // updated even when no sound plays, so steady traffic every 1.5 s stays silent after the
        // first.
        if(current - mLastNotifyTime > 2 * 1000){
            playSound = true;
        }
        mLastNotifyTime = current;

        int unreadMsgCount = calculateUnreadTotalCount(listRecentChat);
        if(multiNotifyCount > 1){

            Notification n;
            // These two models get the transparent small icon; all other devices get the standard
            // one.
            if("Lenovo K50-t5".equals(Build.MODEL) || "Moto X Pro".equals(Build.MODEL)){
                Context context = XApplication.getApplication();
                n = new Notification.Builder(context).setContentTitle(context.getString(R.string.app_name))
                        .setContentText(context.getString(R.string.statusbar_multinotify, multiNotifyCount, unreadMsgCount))
                        .setContentIntent(MainActivity.getPendingIntent(context, null, null, null))
                        .setSmallIcon(R.drawable.ic_launcher_transparent).build();
            } else {
                Context context = XApplication.getApplication();
                n = new Notification.Builder(context).setContentTitle(context.getString(R.string.app_name))
                        .setContentText(context.getString(R.string.statusbar_multinotify, multiNotifyCount, unreadMsgCount))
                        .setContentIntent(MainActivity.getPendingIntent(context, null, null, null))
                        .setSmallIcon(R.drawable.ic_launcher).build();
            }

            n.number = unreadMsgCount;
            n.flags = Notification.FLAG_AUTO_CANCEL;
            // With chat_current null or at zero unread, no sound or vibration is added, even when
            // the chat settings allow it.
            boolean isBlockNotTime = chat_current == null || chat_current.getUnreadMessageCount() == 0;
            // Reached only if ifNotify is true when chat_current is null, because ||
            // short-circuits before the dereference.
            if (ifNotify || chat_current.isNotifyMessage()) {
                if (playSound) {
                    if ((ConfigManager.getInstance().isReceiveNewMessageSoundNotify() || chat_current.isNotifyMessage())  && !isBlockNotTime){
                        n.defaults |= Notification.DEFAULT_SOUND;
                    }
                    if ((ConfigManager.getInstance().isReceiveNewMessageVibrateNotify() || chat_current.isNotifyMessage()) && !isBlockNotTime){
                        n.defaults |= Notification.DEFAULT_VIBRATE;
                    }
                }
            }

            BadgeUtil.setBadgeCount(n,GCApplication.getApp(),unreadMsgCount);
            notifyAction(NOTIFY_ID_SINGLECHAT, n);
        }else{
            if(listRecentChat != null && listRecentChat.size() > 0){
                // Order of a Collection decides which chat is shown; with an unordered collection
                // this is any chat with unread messages.
                chat_display = listRecentChat.iterator().next();
            }

            Notification n;
            if("Lenovo K50-t5".equals(Build.MODEL) || "Moto X Pro".equals(Build.MODEL)){
                Context context = XApplication.getApplication();
                n = new Notification.Builder(context).setContentTitle(context.getString(R.string.app_name))
                        .setContentText(context.getString(R.string.statusbar_multinotify, multiNotifyCount, unreadMsgCount))
                        .setContentIntent(MainActivity.getPendingIntent(context, null, null, null))
                        .setSmallIcon(R.drawable.ic_launcher_transparent).build();
            } else {
                Context context = XApplication.getApplication();
                n = new Notification.Builder(context).setContentTitle(context.getString(R.string.app_name))
                        .setContentText(context.getString(R.string.statusbar_multinotify, multiNotifyCount, unreadMsgCount))
                        .setContentIntent(MainActivity.getPendingIntent(context, null, null, null))
                        .setSmallIcon(R.drawable.ic_launcher).build();
            }

            n.number = unreadMsgCount;
            n.flags = Notification.FLAG_AUTO_CANCEL;
            if (ifNotify || chat_current.isNotifyMessage()) {
                if (playSound) {
                    boolean isBlockNotTime = chat_current == null || chat_current.getUnreadMessageCount() == 0;
                    if ((ConfigManager.getInstance().isReceiveNewMessageSoundNotify() || chat_current.isNotifyMessage())  && !isBlockNotTime){
                        n.defaults |= Notification.DEFAULT_SOUND;
                    }
                    if ((ConfigManager.getInstance().isReceiveNewMessageVibrateNotify() || chat_current.isNotifyMessage()) && !isBlockNotTime){
                        n.defaults |= Notification.DEFAULT_VIBRATE;
                    }
                }
            }
            // The notification built just above is replaced in both branches below, so only the
            // rebuilt one is posted.
            Context context = XApplication.getApplication();
            if(unreadMsgCount > 1){
                // Activity type 10 always gets the fixed "服务号" title instead of the chat name.
                String title = chat_current.getActivityType() == 10 ? "服务号" : chat_display.getName();
                n = new Notification.Builder(context).setContentTitle(title)
                        .setContentText(context.getString(R.string.statusbar_single_contact_multimsg_notify, unreadMsgCount))
                        .setContentIntent(MainActivity.getPendingIntent(context, null, null, null))
                        .setSmallIcon(R.drawable.ic_launcher).build();
                n.number = unreadMsgCount;
                n.flags = Notification.FLAG_AUTO_CANCEL;
                if(ifNotify || chat_current.isNotifyMessage()) {
                    if (playSound) {
                        boolean isBlockNotTime = chat_current == null || chat_current.getUnreadMessageCount() == 0;
                        if ((ConfigManager.getInstance().isReceiveNewMessageSoundNotify() || chat_current.isNotifyMessage())&& !isBlockNotTime) {
                            n.defaults |= Notification.DEFAULT_SOUND;
                        }
                        if ((ConfigManager.getInstance().isReceiveNewMessageVibrateNotify() || chat_current.isNotifyMessage()) && !isBlockNotTime) {
                            n.defaults |= Notification.DEFAULT_VIBRATE;
                        }
                    }
                }
            }else{
                XMessage message = readLastMessage(chat_display.getId(), chat_display.getSessionId());
                // With no stored last message, type 1 (text) is assumed and the content is empty.
                int msgType = message == null?1:message.getType();
                String content = message == null?"": chat_display.getContent();
                String groupName = "";
                String jsonContent = content;
                //1、只有群聊需要加上群组名称，单聊不加；2、只有处理返回json的时候才需要加
                if (!content.startsWith("{") && content.contains(":{")) {
                    if (!TextUtils.isEmpty(message.getGroupId())) {
                        groupName = content.substring(0, content.indexOf(":") + 1);
                    }
                    jsonContent = content.substring(content.indexOf("{"));
                }
                if (!TextUtils.isEmpty(jsonContent) && TextViewLeftProvider.isGoodJson(jsonContent)) {
                    Gson gson = new Gson();
                    ReplyModel replyModel = gson.fromJson(jsonContent, ReplyModel.class);
                    if (!TextUtils.isEmpty(replyModel.getContent())) {
                        content = replyModel.getContent();
                    } else {
                        content = chat_display.getContent();
                    }
                    if (!TextUtils.isEmpty(groupName)) {
                        content = groupName + content;
                    }
                }
                // A revoked message is shown as just the revoke tip for type 1, and as "sender:"
                // plus the tip for type 2.
                if(content.contains(GCApplication.getApplication().getApplicationContext().getResources().getString(R.string.revoke_message_tip))){
                    if(chat_display.getActivityType() == 1){
                        content = GCApplication.getApplication().getApplicationContext().getResources().getString(R.string.revoke_message_tip);
                    }else if(chat_display.getActivityType() == 2){
                        content = chat_display.getFromname() + ":" + GCApplication.getApplication().getApplicationContext().getResources().getString(R.string.revoke_message_tip);
                    }
                }
                // Type 12 chats always show their stored content, overriding every rewrite above.
                if (chat_display.getActivityType() == 12) {
                    content = chat_display.getContent();
                }
                String title = chat_current.getActivityType() == 10 ? "服务号" : chat_display.getName();
                // The title string is picked by type: 2 voice, 4 video, anything else text.
                n = new Notification.Builder(context).
                        setContentTitle(context.getString(msgType == 2? R.string.statusbar_singleuservoicenotify:
                                        (msgType == 4? R.string.statusbar_singleuservideonotify :
                                                R.string.statusbar_singleusertextnotify)
                                , title))
                        .setContentText(content)
                        .setContentIntent(MainActivity.getPendingIntent(context,null,null,null))
                        .setSmallIcon(R.drawable.ic_launcher).build();
                n.number = unreadMsgCount;
                n.flags = Notification.FLAG_AUTO_CANCEL;

                if(ifNotify || chat_current.isNotifyMessage()) {
                    if (playSound) {
                        boolean isBlockNotTime = chat_current == null || chat_current.getUnreadMessageCount() == 0;
                        if ((ConfigManager.getInstance().isReceiveNewMessageSoundNotify() || chat_current.isNotifyMessage()) && !isBlockNotTime) {
                            n.defaults |= n.DEFAULT_SOUND;
                        }
                        if ((ConfigManager.getInstance().isReceiveNewMessageVibrateNotify() || chat_current.isNotifyMessage()) && !isBlockNotTime) {
                            n.defaults |= n.DEFAULT_VIBRATE;
                        }
                    }
                }
            }
            BadgeUtil.setBadgeCount(n,GCApplication.getApp(),unreadMsgCount);

            notifyAction(NOTIFY_ID_SINGLECHAT, n);
        }
    }
    /**
     * Every post increments the static shortcut counter; only clearStatusBar resets it.
     */
    public void notifyAction(int notifyId,Notification n){
        ++mShortCutNum;
        mNotificationManager.notify(notifyId, n);
    }
    /**
     * Returns 0 for null. When "channelfold" is on (the default is true), only types 1, 2 and 12
     * from the list count, plus every channel chat with unread messages.
     */
    protected int calculateUnreadTotalCount(Collection<RecentChat> listRecentChat) {
        if (listRecentChat == null) {
            return 0;
        }
        int unreadTotal = 0;
        Boolean isChannelFold = (Boolean)SharedPreferenceManager.getSPValue(null,
                "channelfold",true);
        if(isChannelFold){
            for (RecentChat chat : listRecentChat) {
                if (chat.getActivityType() == 1
                        || chat.getActivityType() == 2
                        || chat.getActivityType() == 12) {
                    unreadTotal += chat.getUnreadMessageCount();
                }
            }
            List<RecentChat> channelChat =  RecentChatManager.getInstance().getAllRecentChannelChat();
            for(int i=0;i<channelChat.size();i++){
                if(channelChat.get(i).getUnreadMessageCount() > 0){
                    unreadTotal += channelChat.get(i).getUnreadMessageCount();
                }
            }
        }else{
            for (RecentChat chat : listRecentChat) {
                unreadTotal += chat.getUnreadMessageCount();
            }
        }

        return unreadTotal;
    }

    /**
     * Cancels both ids and resets the shortcut count, even though only NOTIFY_ID_SINGLECHAT is
     * posted here.
     */
    public void clearStatusBar() {
        mNotificationManager.cancel(NOTIFY_ID_SINGLECHAT);
        mNotificationManager.cancel(NOTIFY_ID_GROUPCHAT);
        mShortCutNum = 0;
    }
    /**
     * Runs the DB event and reads the result back from the param object; this relies on runEvent
     * filling mMessageOut before it returns.
     */
    protected XMessage readLastMessage(String id,String sid){
        DBReadLastMessageParam param = new DBReadLastMessageParam();
        param.mId = id;
        param.mSid = sid;
        param.mSetMessage = true;
        AndroidEventManager.getInstance().runEvent(EventCode.DB_ReadLastMessage, param);
        return param.mMessageOut;
    }
    private String mTickerLast;


    /**
     * Builds the notification text as "sender: body". Returns null for type 12 chats, and for
     * message types not listed in the switch.
     */
    private String getPushContent(GCMessage messageIn,RecentChat chatIn) {
        String strText = null;
        int msgType = messageIn.getType();
        int activityType = chatIn.getActivityType();
        boolean ifGroup = false;
        String sender = null;
        if(activityType == 1){
            sender = messageIn.getUserName() + ": ";
        }else if(chatIn.getActivityType() == 2){
            ifGroup = true;
            //群消息通知新增团队名称
            if("msg".equals(messageIn.getSceneType())){
                sender = messageIn.getUserName() + "(" + truncate(messageIn.getGroupName(), 12) + "): ";
            }else{
                sender = messageIn.getmGroupAppName() + "(" + truncate(messageIn.getGroupName(), 12) + "): ";
            }
        }else if(chatIn.getActivityType() == 10){
            sender = messageIn.getUserName() + ": ";
        }else if(chatIn.getActivityType() == 12){
            return null;
        }
        switch (msgType){
            case 2:
                //语音
                strText = sender + "给" +
                        (ifGroup?"大家" : "您") +
                        "发送了一段语音";
                break;
            case 4:
                //视频
                strText = sender + "给" +
                        (ifGroup?"大家" : "您") +
                        "发送了一段视频";
                break;
            case 3:
                //图片
                strText = sender + "给" +
                        (ifGroup?"大家" : "您") +
                        "发送了一张图片";
                break;
            case 1:
                //文字
                strText = sender + getMessageContent(messageIn.getContent());

                break;
            case 8:
            case 11:
                //链接
                strText = sender +"[链接]"+ messageIn.getContent();

                break;
            case 10:
            case 16:
                // Types 10 and 16 give text only when the content holds the revoke phrase;
                // otherwise the result is null.
                if(!TextUtils.isEmpty(messageIn.getContent())
                        && messageIn.getContent().contains("撤回了一条消息")){
                    strText = sender + "撤回了一条消息";
                }
                break;
            case 5:
                //文件
                strText = sender + "给" +
                        (ifGroup?"大家" : "您") +
                        "发送了一个文件";
                break;
            case 12:
            case 15:
                strText = sender + messageIn.getContent();
                break;
            case 17:
                //位置
                strText = sender + "给" +
                        (ifGroup?"大家" : "您") +
                        "发送了一个位置";
                break;
            case 20:
                //动态表情
                strText = sender + "[动态表情]";
                break;
        }
        return strText;
    }

    /**
     * Text before the "!*~*!" marker wins; otherwise JSON is read for its content field, and empty
     * JSON content returns null. A parse failure is logged and also gives null.
     */
    public String getMessageContent(String strIn) {
        String strText = null;
        try{
            String strMsgContent = strIn;
            if(!TextUtils.isEmpty(strMsgContent) && strMsgContent.contains("!*~*!")){
                strText = strMsgContent.substring(0, strMsgContent.indexOf("!*~*!"));
            }else if(!TextUtils.isEmpty(strMsgContent) && TextViewLeftProvider.isGoodJson(strMsgContent)){
                Gson gson = new Gson();
                ReplyModel replyModel = gson.fromJson(strMsgContent, ReplyModel.class);//解析text文字消息
                if(!TextUtils.isEmpty(replyModel.getContent())){
                    strText = replyModel.getContent();
                }else{
                    return null;
                }
            }else{
                strText = strMsgContent;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return strText;
    }

    /**
     * Keeps max-1 characters plus "...", so a 20-character name with max 12 becomes 11 characters
     * and "...". Null or empty input comes back unchanged.
     */
    private String truncate(String source, int max) {
        if (TextUtils.isEmpty(source))
            return source;
        if (source.length() > max) {
            return source.substring(0, max - 1) + "...";
        }
        return source;
    }

}
