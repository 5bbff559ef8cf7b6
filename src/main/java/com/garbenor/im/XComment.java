/*
 * Mutable holder for one comment: sender and receiver ids and names, content, a second content
 * field, type, timestamp and the read and from-self flags, each reached through plain getters and
 * setters.
 */
package com.garbenor.im;

public class XComment{
	protected int mCommentType;
	/**
	 * mId, mM_id and both Boolean flags are wrapper types, so they stay null until set, and
	 * unboxing a null one throws NullPointerException.
	 */
	protected Integer mId;
	protected Integer mM_id;
	protected String mFrom_userid;
	protected String mTo_userid;
	protected String mFrom_username;
	protected String mTo_username;
	protected String mContent;
	protected String m_rContent;
	/**
	 * mState starts at 1 and has no accessor here; only this class, subclasses and the package can
	 * read or change it.
	 */
	protected int mState = 1;
	/**
	 * mTimestemp and mCommentType stay 0 until their setters run.
	 */
	protected long mTimestemp;
	protected Boolean mIsReaded;
	protected Boolean mIsfromself;

	public XComment() {
	};

	public XComment(Integer id) {
		mId = id;
	}

	public Integer getId() {
		return mId;
	}

	public void setId(Integer id) {
		mId = id;
	}

	public Integer getM_id() {
		return mM_id;
	}

	public void setM_id(Integer mId) {
		mM_id = mId;
	}

	public String getFrom_userid() {
		return mFrom_userid;
	}

	public void setFrom_userid(String fromUserid) {
		mFrom_userid = fromUserid;
	}

	public String getTo_userid() {
		return mTo_userid;
	}

	public void setTo_userid(String toUserid) {
		mTo_userid = toUserid;
	}

	public String getFrom_username() {
		return mFrom_username;
	}

	public void setFrom_username(String mFromUsername) {
		mFrom_username = mFromUsername;
	}

	public String getTo_username() {
		return mTo_username;
	}

	public void setTo_username(String mToUsername) {
		mTo_username = mToUsername;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public String getM_rContent() {
		return m_rContent;
	}

	public void setM_rContent(String rContent) {
		m_rContent = rContent;
	}
	
	public long getTimestemp() {
		return mTimestemp;
	}

	public void setTimestemp(long timestemp) {
		mTimestemp = timestemp;
	}

	public Boolean getIsReaded() {
		return mIsReaded;
	}

	public void setIsReaded(Boolean isReaded) {
		mIsReaded = isReaded;
	}

	public Boolean getIsfromself() {
		return mIsfromself;
	}

	public void setIsfromself(Boolean isfromself) {
		mIsfromself = isfromself;
	}

	public int getCommentType() {
		return mCommentType;
	}

	public void setCommentType(int type) {
		mCommentType = type;
	}

}
