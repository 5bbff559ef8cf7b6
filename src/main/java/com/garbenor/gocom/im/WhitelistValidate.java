/*
 * Holds one whitelist validation request: the requesting user id, sender and recipient names, a
 * reason text, a done flag and a time. It is built from a stored row, from the attributes of a
 * protocol Whitelist, or from explicit values; the last two give it a fresh random UUID as its own
 * id. Equality and hashing use only the user id, so repeated requests from one user count as one
 * in sets and maps.
 */
package com.garbenor.gocom.im;

import android.database.Cursor;

import com.garbenor.gocom.improtocol.Whitelist;

import java.io.Serializable;
import java.util.UUID;

public class WhitelistValidate implements Serializable {
    private static final long serialVersionUID = 1l;

    private final String mId;
    private final String mUserId;
    private String mToName;
    private String mFromName;
    private int mUnreadMessageCount;
    private String mReason;
    private int mLocalAvatar;
    /**
     * Stays 0 until setDone sets it to 1; no method here resets it.
     */
    private int mIsDone = 0;
    private long mTime;
    private int mActivityType;

    /**
     * The cursor must be on a row with id, userid, name, reason, havedone and datetime columns.
     * The name column fills the sender name, and the recipient name is not read, so it stays null.
     */
    public WhitelistValidate(Cursor c) {
        this.mId = c.getString(c.getColumnIndex("id"));
        this.mUserId = c.getString(c.getColumnIndex("userid"));
        this.mFromName = c.getString(c.getColumnIndex("name"));
        mReason = c.getString(c.getColumnIndex("reason"));
        mIsDone = c.getInt(c.getColumnIndex("havedone"));
        mTime = c.getInt(c.getColumnIndex("datetime"));
    }

    /**
     * Reads the userid, fromname, toname and reason attributes; time, done flag and unread count
     * stay 0.
     */
    public WhitelistValidate(Whitelist wl) {
        mId = UUID.randomUUID().toString();
        this.mUserId = wl.mAttris.getAttributeValue("userid");
        this.mFromName = wl.mAttris.getAttributeValue("fromname");
        mToName = wl.mAttris.getAttributeValue("toname");
        mReason = wl.mAttris.getAttributeValue("reason");
    }
    
    public WhitelistValidate(String userId,String fromName,String toName,String reason){
        mId = UUID.randomUUID().toString();
        this.mUserId = userId;
        this.mFromName = fromName;
        this.mToName = toName;
        mReason = reason;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o != null && o instanceof WhitelistValidate) {
            // Compares user ids only, ignoring the generated id, names and reason; this request's
            // user id must not be null.
            return getUserId().equals(((WhitelistValidate) o).getUserId());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: it hashes only mUserId and likewise needs it non-null.
        return mUserId.hashCode();
    }

    public String getUserId() {
        return mUserId;
    }
    
    public String getId(){
        return mId;
    }

    public String getFromName() {
        // Returns "" instead of null so the name can be shown without a null check.
        return mFromName == null ? "" : mFromName;
    }

    public int getUnreadMessageCount() {
        return mUnreadMessageCount;
    }

    public String getReason() {
        return mReason;
    }

    public boolean isLocalAvatar() {
        return mLocalAvatar != 0;
    }

    public int getLocalAvatar() {
        return mLocalAvatar;
    }

    public int getIsDone() {
        return mIsDone;
    }

    public long getTime() {
        return mTime;
    }

    public int getActivityType() {
        return mActivityType;
    }

    public void setFromName(String name) {
        mFromName = name;
    }

    public void setUnreadMessageCount(int count) {
        mUnreadMessageCount = count;
    }

    void addUnreadMessageCount() {
        mUnreadMessageCount++;
    }

    /**
     * Writes the reason field, which also serves as the request's content.
     */
    public void setContent(String content) {
        mReason = content;
    }

    public void setDone() {
        mIsDone = 1;
    }

    public void setLocalAvatar(int icon) {
        mLocalAvatar = icon;
    }

    public void setTime(long time) {
        mTime = time;

    }

    public void setActivityType(int type) {
        mActivityType = type;
    }

    public String getmToName() {
        return mToName;
    }

    public void setmToName(String mToName) {
        this.mToName = mToName;
    }
}
