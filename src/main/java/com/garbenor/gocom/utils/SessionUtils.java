/*
 * Converts server session data into the app's recent-chat and message objects and maps a chat
 * summary to a display label. It also plans message history sync. initSyncDataList does this on a
 * new thread: it takes the server's recent chats, or the local ones when the server list is empty,
 * and turns each into sequence-id checkpoints through createList. It then stores the checkpoints
 * in GCApplication.syncList and starts the sync, with the checkpoint count as the progress
 * maximum.
 */
package com.garbenor.gocom.utils;

import android.text.TextUtils;

import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.gocom.config.MessageConfig;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.improtocol.Message;
import com.garbenor.gocom.improtocol.Session;
import com.garbenor.gocom.improtocol.Sessions;
import com.garbenor.gocom.improtocol.SyncModel;
import com.garbenor.im.XMessage;
import com.garbenor.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SessionUtils {


    //会话转成空内存会话
    public static List<RecentChat> getSessionList(List<Session> sessions){
        // Wraps each session in a RecentChat and keeps the order. An empty list gives an empty
        // result.
        List<RecentChat> recentChats = new ArrayList<>();
        if(sessions.size() > 0){
            for (Session session : sessions) {
                RecentChat recentChat = new RecentChat(session);
                recentChats.add(recentChat);
            }
        }
        return recentChats;
    }


    //接口消息转成内存消息
    public static List<XMessage> getXMessageList(Sessions sessions,int isFirst) {
        // Flattens the messages of all sessions into one list in session order. Each source
        // Message is stamped with isFirst before it is wrapped, so the caller's objects change
        // too.
        List<XMessage> xMessages = new ArrayList<>();
        if (sessions.getSessionList().size() > 0) {
            for (Session session : sessions.getSessionList()) {
                if (session.getMessageList().size() > 0) {
                    for (Message message : session.getMessageList()) {
                        message.setIsFirst(isFirst);
                        GCMessage gcMessage = new GCMessage(message);
                        xMessages.add(gcMessage);
                    }
                }
            }
        }
        return xMessages;
    }


    //接口消息转成内存消息
    public static List<XMessage> getXMessageList(List<Session> sessionList,int isFirst) {
        // Same flattening as the overload above, but taking the session list directly.
        List<XMessage> xMessages = new ArrayList<>();
        if (sessionList.size() > 0) {
            for (Session session : sessionList) {
                if (session.getMessageList().size() > 0) {
                    for (Message message : session.getMessageList()) {
                        message.setIsFirst(isFirst);
                        GCMessage gcMessage = new GCMessage(message);
                        xMessages.add(gcMessage);
                    }
                }
            }
        }
        return xMessages;
    }

    //转义消息内容
    public static String getRealRecentChatContent(String content,String frommessage){
        if (TextUtils.isEmpty(content)){
            return "[系统消息]";
        }
        if (content.contains("文件接收成功") || content.contains("撤回了一条消息")){
            return content;
        }
        // Call-status text becomes a voice or video call label only when frommessage equals the
        // configured audio or video code as a string. Other call text, and every unmatched
        // content, falls through to the generic label.
        if (content.contains("发起了通话") || content.contains("接受了通话") || content.contains("拒绝了通话")
            || content.contains("取消了通话") || content.contains("结束了通话") ){
            if (!TextUtils.isEmpty(frommessage)){
                if (frommessage.equals(String.valueOf(MessageConfig.audioMessage))){
                    return "[语音通话]";
                }

                if (frommessage.equals(String.valueOf(MessageConfig.videoMessage))){
                    return "[视频通话]";
                }
            }
        }

        return "[系统消息]";
    }


    public static  void initSyncDataList(){


        Thread mThread = new Thread(new Runnable() {

            @Override
            public void run() {

                List<RecentChat> totalList = new ArrayList<RecentChat>();

                // A null or empty server list falls back to all locally stored recent chats.
                if(GCApplication.serverRecentChatList != null && GCApplication.serverRecentChatList.size() > 0) {

                    totalList.addAll(GCApplication.serverRecentChatList);

                }else {

                    List<RecentChat>  allRecentChat = RecentChatManager.getInstance().getAllRecentChat();
                    totalList.addAll(allRecentChat);
                }




                // A new list replaces GCApplication.syncList before it is filled, so the previous
                // plan is discarded even when nothing is added.
                GCApplication.syncList = new ArrayList<SyncModel>();

                if (totalList != null && totalList.size() > 0) {

                    for (RecentChat recentChat : totalList) {

                        if (recentChat.getActivityType() != 12) {

                            createList(recentChat, GCApplication.syncList);

                        }
                    }

                    // Sync starts only when at least one checkpoint was produced.
                    if (GCApplication.syncList.size() > 0) {

                        GCApplication.MaxProgress = GCApplication.syncList.size();

                        GCApplication.getSyncMessage();
                    }

                }

            }

        });

        mThread.start();

    }


    /**
     * Splits a chat's history into checkpoints spaced by AppConfig.syncCount, newest first. A
     * nonzero getSynchronousSeqId value for the session replaces the chat's sequence id. Example
     * with a batch size of 20, seqid 45 and firstseqid 5: number is 2 and alone is 5, giving 45,
     * 25 and 5. Only 45 and 25 are added, because 5 is not above firstseqid. A seqid below one
     * batch yields one checkpoint without that check, and 0 or less yields none. A firstseqid that
     * does not parse as a long throws NumberFormatException.
     */
    private static void createList(RecentChat recentChat, List<SyncModel> syncList) {

        SyncModel syncModel;
        String sid = recentChat.getSessionId();
        long firstseqid = Long.parseLong(recentChat.getFirstseqid());
        long seqid = recentChat.getSeqId();
        if (seqid> 0) {
            if(SharedPreferencesUtils.getInstance().getSynchronousSeqId(recentChat.getSessionId()) != 0) {
                seqid = SharedPreferencesUtils.getInstance().getSynchronousSeqId(recentChat.getSessionId());
            }
            int number = (int) (seqid / AppConfig.syncCount);
            int alone = (int) (seqid % AppConfig.syncCount);
            if (number > 0) {
                for (int i = number; i >= 0; i--) {
                    int inseqid = (alone + (i * AppConfig.syncCount));

                    if(inseqid>firstseqid){
                        syncModel = new SyncModel();
                        syncModel.setSid(sid);
                        syncModel.setSeqid(inseqid);
                        syncModel.setName(recentChat.getName());
                        syncList.add(syncModel);
                        LogUtil.e("zck_sync_data","sid===="+recentChat.getName()+"===maxseqid==="+seqid+"===minseqid==="+firstseqid+"===in_seqid==="+inseqid);
                    }
                }
            } else {
                syncModel = new SyncModel();
                syncModel.setSid(sid);
                syncModel.setSeqid(seqid);
                syncModel.setName(recentChat.getName());
                syncList.add(syncModel);
                LogUtil.e("zck_sync_data","sid===="+recentChat.getName()+"===seqid==="+seqid+"===minseqid==="+firstseqid+"===in_seqid==="+seqid);
            }
        }

    }


}
