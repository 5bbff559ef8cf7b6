/*
 * Lets meeting presenters take the engine's conference, audio and media callbacks. They inherit
 * empty handlers for the end of a desktop view and of a whiteboard. They also inherit one fixed
 * chat handling: each received message becomes a BeanChatMessage row written through
 * DaoChatMessage. That row carries the conference id from TangSdkApp's command line.
 */
package com.cydelix.core.base;

import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbChatMessage;
import com.cydelix.client.tangsdkwapper.ISdkAudioListener;
import com.cydelix.client.tangsdkwapper.ISdkConfListener;
import com.cydelix.client.tangsdkwapper.ISdkMediaListener;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.db.bean.BeanChatMessage;
import com.cydelix.db.dao.DaoChatMessage;

/**
 * Base of the meeting presenter: the engine callbacks it leaves alone, and the chat history every
 * received message is kept in (table chat_message, one session per chat partner, "All" for the
 * public chat).
 */
public abstract class MeetingBasePresenter implements ISdkConfListener, ISdkAudioListener, ISdkMediaListener {

    /**
     * Called when the meeting screen starts; subclasses join the conference here.
     */
    public void start() {
    }

    /**
     * Called when the meeting screen goes away for good.
     */
    public void stop() {
    }

    /**
     * Keeps the message, unread, in the chat history of its session: the public chat for a
     * message to "All", the sender otherwise.
     */
    @Override
    public void onCbChatMessageReceived(CbChatMessage msg) {
        // A message counts as sent by this user when its sender id matches the user's own id; a
        // private one then belongs to the receiver's session, not the sender's.
        boolean isSend = msg.getSenderId() == MainBusiness.getInstance().getconfMyUserId();
        BeanChatMessage bean = new BeanChatMessage();
        bean.setCid(String.valueOf(msg.getMsgId()));
        if ("All".equals(msg.getReceiverName())) {
            bean.setSessionId("All");
        } else {
            bean.setSessionId(String.valueOf(isSend ? msg.getReceiverId() : msg.getSenderId()));
        }
        bean.setConferenceId(TangSdkApp.getmCmdLine().getCid());
        bean.setIsSendMsg(isSend ? 1 : 0);
        // Status follows isSend, 1 for the user's own messages and 0 for received ones.
        bean.setStatus(isSend ? 1 : 0);
        bean.setSenderId(msg.getSenderId());
        bean.setSenderName(msg.getSenderName());
        bean.setContent(msg.getMsgContent());
        long time;
        // msgTime must be a plain number, so "12345" is kept as 12345; null or any other text
        // throws NumberFormatException and the receive time is stored instead.
        try {
            time = Long.parseLong(msg.getMsgTime());
        } catch (NumberFormatException e) {
            time = System.currentTimeMillis();
        }
        bean.setMsgTime(time);
        DaoChatMessage.getInstance().insert(bean);
    }

    @Override
    public void onCBDesktopViewStopped(Long userId) {
    }

    @Override
    public void onCbWhiteboardStopped(Integer timestamp) {
    }
}
