/*
 * Converts server sessions into recent-chat objects and reconciles them with locally stored chats.
 * The stored delete flag, message id and sequence id decide which chats are shown and which state
 * carries over.
 */
package com.garbenor.gocom.utils;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.improtocol.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentChatUtils {

    /**
     * Shared buffer refilled on every getRecentChatList call. A caller that received it directly
     * sees it cleared on the next call.
     */
    public static List<RecentChat> mRecentChatList = new ArrayList<RecentChat>();

    public static List<RecentChat> getRecentChatListBySessionList(List<Session> sessions) {
        List<RecentChat> recentChats = new ArrayList<>();
        if (sessions.size() > 0) {
            for (Session session : sessions) {
                RecentChat recentChat = new RecentChat(session);
                recentChats.add(recentChat);
            }
        }
        return recentChats;
    }


    public static List<RecentChat> getRecentChatList(List<RecentChat> recentChatList) {
        mRecentChatList.clear();
        // The cleared list is passed to the DB_ReadRecentChat event, and the checks below rely on
        // that event filling it.
        AndroidEventManager.getInstance().runEvent(EventCode.DB_ReadRecentChat, mRecentChatList, "frommessage");
        List<RecentChat> chatList = new ArrayList<>();
        // If storage is empty, the input is returned unchanged; if the input is empty, the stored
        // list is returned. Otherwise an input chat is kept when storage has no record for its
        // session, the record's delete flag is 0, or the flag is 1 and its message id differs from
        // the input's. Any other flag value drops the chat.
        if (mRecentChatList.size() > 0) {
            if (recentChatList.size() == 0) {
                return mRecentChatList;
            } else {
                Map<String, RecentChat> ChatMap = new HashMap<>();
                for (RecentChat chat : mRecentChatList) {
                    ChatMap.put(chat.getSessionId(), chat);
                }

                for (RecentChat chat : recentChatList) {
                    if (ChatMap.get(chat.getSessionId()) != null) {

                        if (ChatMap.get(chat.getSessionId()).isDelete() == 0) {
                            chatList.add(chat);
                        } else if (ChatMap.get(chat.getSessionId()).isDelete() == 1) {

                            if (!chat.getMsgId().equals(ChatMap.get(chat.getSessionId()).getMsgId())){
                                chatList.add(chat);
                            }
                        }
                    } else {
                        chatList.add(chat);
                    }
                }
            }
            return chatList;
        }

        return recentChatList;
    }


    /**
     * Updates the given chats in place and returns the same list. A stored delete flag is kept
     * only while the stored sequence id equals the chat's; otherwise, or with no stored record,
     * the chat is marked not deleted. A stored draft also brings its own time.
     */
    public static List<RecentChat> getNewRecentChatList(List<RecentChat> recentChatList){

        for (RecentChat chat : recentChatList){
            String sessionId = chat.getSessionId();
            Event event = AndroidEventManager.getInstance().runEvent(EventCode.DB_ReadRecentChatBySid, sessionId);
            if (event.getReturnParamAtIndex(0) != null) {
                RecentChat dataChat = (RecentChat) event.getReturnParamAtIndex(0);
                if (dataChat.getSeqId() == chat.getSeqId()){
                    chat.setDelete(dataChat.isDelete());
                }else {
                    chat.setDelete(0);
                }
                if (!TextUtils.isEmpty(dataChat.getDraftText())){
                    chat.setDraftText(dataChat.getDraftText());
                    chat.setTime(dataChat.getTime());
                }

            }else {
                chat.setDelete(0);
            }
        }

        return recentChatList;
    }



}
