/*
 * Holds one chat message of the meeting: who sent it and to whom, by engine user id and by display
 * name, with its text, time text and chat type. The id is fixed when the message is made, and
 * setters fill in the rest.
 */
package com.cydelix.client.bean;

/**
 * A chat message of the meeting: to everybody when the receiver's name is "All", otherwise to one
 * participant.
 */
public class CbChatMessage {

    /**
     * Set only by the constructor and has no setter, so it names the message for its whole life.
     */
    private long msgId;
    private String msgContent;
    private String senderName;
    private String receiverName;
    /**
     * Kept as display text, not as a timestamp.
     */
    private String msgTime;
    private long senderId;
    private long receiverId;
    private long chatType;

    public CbChatMessage(long msgId) {
        this.msgId = msgId;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(long receiverId) {
        this.receiverId = receiverId;
    }

    public long getChatType() {
        return chatType;
    }

    public void setChatType(long chatType) {
        this.chatType = chatType;
    }
}
