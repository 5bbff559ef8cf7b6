/*
 * Maps one chat_message row through ORMLite, with each annotated field becoming a column. Every
 * column but id has a getter and a setter. The database generates id on insert and it has no
 * accessor, so callers tell rows apart by sessionId, conferenceId and msgTime.
 */
package com.cydelix.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A chat message of a meeting (table chat_message): its session (the chat partner, or all), the
 * conference, whether this user sent it, its read status (1 read) and its text.
 */
@DatabaseTable(tableName = "chat_message")
public class BeanChatMessage {
    /**
     * The database assigns this on insert. With no getter or setter, a message cannot be looked up
     * by it through this class.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;

    @DatabaseField(columnName = "cid", canBeNull = true)
    private String cid;

    @DatabaseField(columnName = "session_id", canBeNull = true)
    private String sessionId;

    @DatabaseField(columnName = "conference_id", canBeNull = true)
    private String conferenceId;

    /**
     * An int rather than a boolean, so the column holds whatever number the setter was given.
     */
    @DatabaseField(columnName = "is_send_msg")
    private int isSendMsg;

    @DatabaseField(columnName = "status")
    private int status;

    /**
     * A long, like sender_id in BeanChatUser, so the two tables can be joined on this column.
     */
    @DatabaseField(columnName = "sender_id")
    private long senderId;

    @DatabaseField(columnName = "sender_name", canBeNull = true)
    private String senderName;

    @DatabaseField(columnName = "content", canBeNull = true)
    private String content;

    /**
     * Stored as a long; nothing here converts it or checks its unit.
     */
    @DatabaseField(columnName = "msg_time")
    private long msgTime;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public int getIsSendMsg() {
        return isSendMsg;
    }

    public void setIsSendMsg(int isSendMsg) {
        this.isSendMsg = isSendMsg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }
}
