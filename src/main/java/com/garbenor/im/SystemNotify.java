/*
 * Holds one system notification and records which fields have changed so they can be saved. Each
 * setter except setId stores its value and also puts it into a transient ContentValues under the
 * matching database column name, and onUpdateDB passes the object on as a save event only when
 * that buffer has entries. Rows loaded through the Cursor constructor start with an empty buffer.
 * The read and offline flags stay in memory only.
 */
package com.garbenor.im;

import android.content.ContentValues;
import android.database.Cursor;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.EventCode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.UUID;

public class SystemNotify implements Serializable{
    private String id;
    private int type;
    private String msgId;
    private String groupId;
    private String groupName;
    private String userId;
    private String userName;
    private long dateTime;
    private int checkState = 0;
    private String content;
    private boolean isReaded;
    private boolean isOfflineMsg;
    /**
     * Column-name to value pairs waiting to be saved; transient, so it is not serialized.
     */
    private transient ContentValues mContentValues = new ContentValues();

    /**
     * Default deserialization leaves the transient buffer null, so it is recreated here; without
     * this every setter would throw NullPointerException. Pending changes are not carried across
     * serialization.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        mContentValues = new ContentValues();
    }

    public static final int GROUP_ADD_MEMBER_CHECK = 1;

    /**
     * Returns a new random UUID string on each call; nothing in this class calls it.
     */
    public static String buildMessageId(){
        return UUID.randomUUID().toString();
    }

    /**
     * Both id and type go into the buffer at once, so a new notification is saved by onUpdateDB
     * even if no setter is called.
     */
    public SystemNotify(String id, int type) {
        if (id == null){
            throw new IllegalArgumentException("id can't be null");
        }
        this.id = id;
        this.type = type;
        mContentValues.put("id",id);
        mContentValues.put("type",type);
    }

    /**
     * Fields are read by column name without touching the buffer, so a loaded row is not saved
     * again until a setter changes something; isReaded and isOfflineMsg stay false.
     */
    public SystemNotify(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndex("id"));
        type = cursor.getInt(cursor.getColumnIndex("type"));
        msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
        groupId = cursor.getString(cursor.getColumnIndex("group_id"));
        groupName = cursor.getString(cursor.getColumnIndex("group_name"));
        userId = cursor.getString(cursor.getColumnIndex("user_id"));
        userName = cursor.getString(cursor.getColumnIndex("user_name"));
        dateTime = cursor.getLong(cursor.getColumnIndex("date_time"));
        checkState = cursor.getInt(cursor.getColumnIndex("check_state"));
        content = cursor.getString(cursor.getColumnIndex("content"));
    }

    public String getId() {
        return id;
    }

    /**
     * Unlike the other setters, this does not update the buffer, so a changed id is not part of
     * the saved values.
     */
    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
        mContentValues.put("type",type);
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
        mContentValues.put("msg_id",msgId);
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
        mContentValues.put("group_id",groupId);
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
        mContentValues.put("group_name",groupName);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        mContentValues.put("user_id",userId);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        mContentValues.put("user_name",userName);
    }

    public Long getDateTime() {
        return dateTime;
    }

    /**
     * The Long is unboxed into a primitive, so passing null throws NullPointerException.
     */
    public void setDateTime(Long dateTime) {
        this.dateTime = dateTime;
        mContentValues.put("date_time",dateTime);
    }

    public int getCheckState() {
        return checkState;
    }

    public void setCheckState(int checkState) {
        this.checkState = checkState;
        mContentValues.put("check_state",checkState);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        mContentValues.put("content",content);
    }

    /**
     * Returns the live buffer rather than a copy, and nothing here clears it, so entries stay in
     * it across saves.
     */
    public ContentValues getSaveContentValues(){
        return mContentValues;
    }

    public void setReaded(boolean isReaded){
        this.isReaded = isReaded;
    }

    public boolean isReaded(){
        return isReaded;
    }

    public void setOfflineMsg(boolean isOfflineMsg){
        this.isOfflineMsg = isOfflineMsg;
    }

    public boolean isOfflineMsg(){
        return isOfflineMsg;
    }

    /**
     * For example, new SystemNotify("a", 1) followed by setContent("x") leaves three entries (id,
     * type, content), so the event runs with this object.
     */
    public void onUpdateDB(){
        if (getSaveContentValues().size() > 0){
            AndroidEventManager.getInstance().runEvent(EventCode.SAVA_SYSTEM_NOTIFY,this);
        }
    }
}
