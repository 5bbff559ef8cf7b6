/*
 * Holds one entry of the recent-chat list: a conversation's id, display name, last message text
 * and time, unread count, draft, and the session fields that are saved to SQLite. An entry is
 * built from a stored row, from a protocol Session, or from just an id (optionally with a name and
 * type). After that its state changes only through the setters and the package-private unread
 * counters. Equality and hashing use only the id, so a set or map holds at most one entry per
 * conversation, and a bare-id instance can be used to find a full entry.
 */
package com.garbenor.gocom.im;

import android.database.Cursor;
import android.text.TextUtils;

import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.improtocol.Session;

public class RecentChat {

    /**
     * Starts true and is read neither from the cursor nor from the Session, so every entry counts
     * as needing notification until setIsNeedNotify(false) is called.
     */
    private boolean isNeedNotify = true;
    /**
     * Protocol type string; the Session constructor maps "p2p", "grp", "b2g", "g2b" and "sys" to
     * an activity type and treats any other value as unknown.
     */
    private String sessionType;
    private String from;
    private String fromname;// 最新消息来源用户名
    private String firstseqid;
    private String isBig;
    private String userType = "0";// 如果是"1",表明是供应商，否则不是
    /**
     * Conversation key used by equals and hashCode; for a p2p Session the constructor chooses it
     * so the local user's own id is not used when the local user is the sender.
     */
    private String mId;
    private String mName;
    private int mUnreadMessageCount;
    private String mStateType;
    private String mContent;
    private int mLocalAvatar;
    private long mTime;
    /**
     * Display category derived from sessionType: 1 for p2p; 2 for grp, b2g and g2b; 12 for sys; 10
     * for anything else. The three-argument constructor and setActivityType set it directly.
     */
    private int mActivityType;
    private String draftText = "";// 草稿内容
    private boolean isShowNotification = false;
    private boolean isNotifyMsg;// 是否是通知消息
    // 存入sqlite的字段
    private String mSessionId;
    /**
     * Numeric sequence id of the latest message; the Session constructor uses it as the upper
     * bound for mLastSeqid.
     */
    private long mSeqId;
    /**
     * Kept as a string; getLastSeqId reports "0" when it is null or empty.
     */
    private String mLastSeqid;
    private String mLegacyId;
    private String mMsgId;
    private String mSyId;
    private String mMessageType;
    private int mIsTop;
    private String mAtId;
    private String mAtType;
    private int mIsDelete;
    private String mTopMsgId;
    private String mConfirmId;
    private int mHaveConfrim;
    private int mHaveAt;
    /**
     * Comes from getIsdisabled() on a Session and from the session_isvalid column on a cursor.
     */
    private int mIsvalid;
    /**
     * Filled from the session_isshieldremind column, so it holds that column's flag.
     */
    private int mIsNotify;
    private int mIsBan;
    private String mAvStatus;

    /**
     * Reads one row of the recent-session table. The cursor must already be on a row, and the
     * query must select every session_* column named here. Fields the table does not hold, such as
     * state type, local avatar and the notification flags, keep their field defaults.
     */
    public RecentChat(Cursor c) {
        this.mId = c.getString(c.getColumnIndex("session_userid"));
        this.mName = c.getString(c.getColumnIndex("session_name"));
        this.mUnreadMessageCount = c.getInt(c.getColumnIndex("session_unreadcount"));
        this.mContent = c.getString(c.getColumnIndex("session_content"));
        this.mActivityType = c.getInt(c.getColumnIndex("session_activity_type"));
        this.mTime = c.getLong(c.getColumnIndex("session_updatetime"));
        this.draftText = c.getString(c.getColumnIndex("session_drafttext"));
        this.mSessionId = c.getString(c.getColumnIndex("session_id"));
        this.mSeqId = c.getLong(c.getColumnIndex("session_seqid"));
        this.mLastSeqid = c.getString(c.getColumnIndex("session_lastseqid"));
        this.mLegacyId = c.getString(c.getColumnIndex("session_legacyid"));
        this.mMsgId = c.getString(c.getColumnIndex("session_msgid"));
        this.mSyId = c.getString(c.getColumnIndex("session_syid"));
        this.mMessageType = c.getString(c.getColumnIndex("session_msgtype"));
        this.mIsTop = c.getInt(c.getColumnIndex("session_istop"));
        this.mAtId = c.getString(c.getColumnIndex("session_atmsgid"));
        this.mAtType = c.getString(c.getColumnIndex("session_attype"));
        this.mIsDelete = c.getInt(c.getColumnIndex("session_isdelete"));
        this.mTopMsgId = c.getString(c.getColumnIndex("session_grptopmsgid"));
        this.mConfirmId = c.getString(c.getColumnIndex("session_confirmmsgid"));
        this.mHaveConfrim = c.getInt(c.getColumnIndex("session_haveconfirm"));
        this.mHaveAt = c.getInt(c.getColumnIndex("session_haveat"));
        this.mIsvalid = c.getInt(c.getColumnIndex("session_isvalid"));
        this.mIsNotify = c.getInt(c.getColumnIndex("session_isshieldremind"));
        this.mIsBan = c.getInt(c.getColumnIndex("session_isban"));
        this.mAvStatus = c.getString(c.getColumnIndex("session_avstatus"));
        sessionType = c.getString(c.getColumnIndex("session_type"));
        from = c.getString(c.getColumnIndex("session_from"));
        fromname = c.getString(c.getColumnIndex("session_fromname"));
        firstseqid = c.getString(c.getColumnIndex("session_firstseqid"));
        // session_extend carries isBig, and session_keyword_str1 carries userType; a null column
        // replaces the default "0", and isSupplier then reports false.
        isBig = c.getString(c.getColumnIndex("session_extend"));
        userType = c.getString(c.getColumnIndex("session_keyword_str1"));
    }

    /**
     * Converts a protocol Session into an entry. Ids, times and flags are copied first. Then the
     * peer fields are set from to/toname and from/fromname and rewritten for p2p sessions, and
     * finally the activity type is chosen from the session type.
     */
    public RecentChat(Session session) {
        mContent = session.getContent();
        mTime = session.getSendtime();
        mSessionId = session.getSid();
        mSeqId = session.getSeqid();
        mLegacyId = session.getLegencyid();
        mMsgId = session.getMsgid();
        mIsTop = session.getIstop();
        mAtId = session.getAtmsgid();
        mTopMsgId = session.getTopmsgid();
        mConfirmId = session.getConfirmmsgid();
        mIsvalid = session.getIsdisabled();
        mLastSeqid = session.getLastseqid();
        // Caps the last sequence id at the current one: with seqid 40 and lastseqid "55" the
        // stored value becomes "40", while "30" stays. A null or empty lastseqid is left as is; a
        // non-numeric one makes Long.parseLong throw NumberFormatException out of the constructor.
        if (!TextUtils.isEmpty(mLastSeqid) && mSeqId < Long.parseLong(mLastSeqid)) {
            mLastSeqid = String.valueOf(mSeqId);
        }
        sessionType = session.getType();
        firstseqid = session.getFirstseqid();
        isBig = session.getIsbig();

        // Defaults used for non-p2p sessions: the entry is keyed by the recipient, and
        // from/fromname keep the sender of the latest message.
        this.mId = session.getTo();
        this.mName = session.getToname();
        this.from = session.getFrom();
        this.fromname = session.getFromname();
        this.userType = session.getUserType();
        if ("p2p".equals(sessionType)) {
            mActivityType = 1;
            // For p2p the entry is keyed by the other user. If the local user sent the message,
            // the recipient stays the key. Otherwise the sender becomes the key and name, and
            // from/fromname are swapped to the recipient. For example, local user u1 receiving
            // from u2 gets mId u2 and from u1. getFrom() must not be null here.
            if (session.getFrom().equals(GCApplication.getLocalUser())) {
                mId = session.getTo();
                mName = session.getToname();
                this.from = session.getFrom();
                this.fromname = session.getFromname();

            } else {
                mId = session.getFrom();
                mName = session.getFromname();
                from = session.getTo();
                fromname = session.getToname();
            }
        } else if ("grp".equals(sessionType)) {
            mActivityType = 2;
        } else if ("b2g".equals(sessionType)) {
            mActivityType = 2;
        } else if ("g2b".equals(sessionType)) {
            mActivityType = 2;
        } else if ("sys".equals(sessionType)) {
            mActivityType = 12;
        } else {
            mActivityType = 10;// 未知类型
        }
        if (mIsTop == 1) {
            setTop(1);
        }
    }

    public RecentChat(String user) {
        mId = user;
    }

    public RecentChat(String user, String name, int icon) {
        mId = user;
        mName = name;
        mActivityType = icon;
    }

    /**
     * Two entries are equal when their ids are equal, whatever their other fields hold; this
     * entry's id must not be null, or getId().equals throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o != null && o instanceof RecentChat) {
            return getId().equals(((RecentChat) o).getId());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only mId, so it also requires a non-null id.
        return mId.hashCode();
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        // Returns "" instead of null so callers can display or concatenate the name without a null
        // check.
        return mName == null ? "" : mName;
    }

    public int getUnreadMessageCount() {
        return mUnreadMessageCount;
    }

    public void setStateType(String stateType) {
        mStateType = stateType;
    }

    public String getFirstseqid() {
        // A null or empty first sequence id is reported as "0", so callers can parse the result as
        // a number.
        if (TextUtils.isEmpty(firstseqid)) {
            return "0";
        }
        return firstseqid;
    }

    public void setFirstseqid(String firstseqid) {
        this.firstseqid = firstseqid;
    }

    public String getStateType() {
        return mStateType;
    }

    public String getContent() {
        return mContent;
    }

    /**
     * Any non-zero resource value counts as a local avatar; 0 means none was set.
     */
    public boolean isLocalAvatar() {
        return mLocalAvatar != 0;
    }

    public int getLocalAvatar() {
        return mLocalAvatar;
    }

    public long getTime() {
        return mTime;
    }

    public int getActivityType() {
        return mActivityType;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setUnreadMessageCount(int count) {
        mUnreadMessageCount = count;
    }

    /**
     * Package-private, so only classes in this package move the count one step at a time; other
     * code replaces it with setUnreadMessageCount.
     */
    void addUnreadMessageCount() {
        mUnreadMessageCount++;
    }

    void removeUnreadMessageCount() {
        mUnreadMessageCount--;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setLocalAvatar(int icon) {
        mLocalAvatar = icon;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public boolean isShowNotification() {
        return isShowNotification;
    }

    public void setShowNotification(boolean isShowNotification) {
        this.isShowNotification = isShowNotification;
    }

    public void setActivityType(int type) {
        mActivityType = type;
    }

    public boolean isNeedNotify() {
        return isNeedNotify;
    }

    public void setIsNeedNotify(boolean isNeedNotify) {
        this.isNeedNotify = isNeedNotify;
    }

    public void setDraftText(String draft) {
        draftText = draft;
    }

    public String getDraftText() {
        return draftText;
    }

    public void setNotifyMsg(boolean isNotifyMsg) {
        this.isNotifyMsg = isNotifyMsg;
    }

    public boolean isNotifyMessage() {
        return isNotifyMsg;
    }

    public void setSessionId(String mSessionId) {
        this.mSessionId = mSessionId;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSeqId(long mSeqId) {
        this.mSeqId = mSeqId;
    }

    public long getSeqId() {
        return mSeqId;
    }

    public void setLastSeqId(String mLastSeqId) {
        this.mLastSeqid = mLastSeqId;
    }

    public String getLastSeqId() {
        if (TextUtils.isEmpty(mLastSeqid)) {
            return "0";
        }
        return mLastSeqid;
    }

    public void setLegacyId(String mLegacyId) {
        this.mLegacyId = mLegacyId;
    }

    public String getLegacyId() {
        return mLegacyId;
    }

    public void setMsgId(String mMsgId) {
        this.mMsgId = mMsgId;
    }

    public String getMsgId() {
        return mMsgId;
    }

    public void setSyId(String mSyId) {
        this.mSyId = mSyId;
    }

    public String getSyId() {
        return mSyId;
    }

    public void setMessageType(String mMessageType) {
        this.mMessageType = mMessageType;
    }

    public String getMessageType() {
        return mMessageType;
    }

    /**
     * Stored as an int; isTop treats only the value 1 as pinned and any other value as not pinned.
     */
    public void setTop(int mIsTop) {
        this.mIsTop = mIsTop;
    }

    public boolean isTop() {
        return mIsTop == 1;
    }

    public void setAtId(String mAtId) {
        this.mAtId = mAtId;
    }

    public String getAtId() {
        return mAtId;
    }

    public void setAtType(String mAtType) {
        this.mAtType = mAtType;
    }

    public String getAtType() {
        return mAtType;
    }

    public void setDelete(int mIsDelete) {
        this.mIsDelete = mIsDelete;
    }

    /**
     * Like the other flag getters below, this returns the raw stored int rather than a boolean, so
     * callers compare against the stored values themselves.
     */
    public int isDelete() {
        return mIsDelete;
    }

    public void setTopMsgId(String mTopMsgId) {
        this.mTopMsgId = mTopMsgId;
    }

    public String getTopMsgId() {
        return mTopMsgId;
    }

    public void setConfirmId(String mConfirmId) {
        this.mConfirmId = mConfirmId;
    }

    public String getConfirmId() {
        return mConfirmId;
    }

    public void setHaveConfirm(int mHaveConfrim) {
        this.mHaveConfrim = mHaveConfrim;
    }

    public int haveComfirm() {
        return mHaveConfrim;
    }

    public void setHaveAt(int mHaveAt) {
        this.mHaveAt = mHaveAt;
    }

    public int haveAt() {
        return mHaveAt;
    }

    public void setValid(int mIsvalid) {
        this.mIsvalid = mIsvalid;
    }

    public int isValid() {
        return mIsvalid;
    }

    public void setNotify(int mIsNotify) {
        this.mIsNotify = mIsNotify;
    }

    public int isNotify() {
        return mIsNotify;
    }

    public void setBan(int mIsBan) {
        this.mIsBan = mIsBan;
    }

    public int isBan() {
        return mIsBan;
    }

    public void setAvStatus(String mAvStatus) {
        this.mAvStatus = mAvStatus;
    }

    public String getAvStatus() {
        return mAvStatus;
    }

    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFromname() {
        return fromname;
    }

    public void setFromname(String fromname) {
        this.fromname = fromname;
    }

    public String getIsBig() {
        return isBig;
    }

    public void setIsBig(String isBig) {
        this.isBig = isBig;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * True only for the exact string "1"; null, empty, the default "0" or any other value means
     * not a supplier.
     */
    public boolean isSupplier() {
        return !TextUtils.isEmpty(userType) && userType.equals("1");
    }
}
