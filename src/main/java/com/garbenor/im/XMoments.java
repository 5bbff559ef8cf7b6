/*
 * Abstract record of one posted item: author, text content, a combined picture URL string, release
 * time and timestamp, receiver details, send state and a stored-locally flag. Identity rests only
 * on mId, which equals and hashCode both use, so two instances with the same id count as equal
 * whatever their other fields hold. Subclasses supply onUpdateDB, which is reached only through
 * updateDB while the stored flag is set. The content field is shared with the thumbnail and file
 * download URL accessors, so setting either URL replaces the text content.
 */
package com.garbenor.im;

public abstract class XMoments {
    protected String mId;
	protected String mUserId;
	protected String mUserName;
	protected String mContent;
    /** 是否是自己发的,针对他人的消息置为false*/
	protected boolean mIsFromSelf;
	
	/** 发布时间*/
	protected long mReleaseTime;
	
	/** 图片的网络路径组合 */
	protected String mPicUrls;
	
	/**消息的发送状态*/
	protected int mState;

	/**是否存储到本地数据库中*/
	protected boolean mStoraged;
	
	protected long mTimestemp;
	protected String mMomentType;
	// 接收方ID
	protected String mReceiverid;
	//接收方名字
	protected String mReceiverName;
	
	protected String mReceiverDomain;
	
	protected boolean mSendSuccess;
	
	//消息唯一ID
	protected String mUUID;
	//接受者的类型
	protected String mReceiverType;
	
    /**
     * Leaves mId null, so setId must run before equals or hashCode, which both dereference the id.
     */
    protected XMoments(){
        
    }
	
	/**
	 * The id is assigned before the check, but a null id still aborts construction with
	 * IllegalArgumentException.
	 */
	public XMoments(String id){
	    mId = id;
	    if(mId == null){
	        throw  new IllegalArgumentException("id can't be null");
	    }
	}
	
	@Override
	public boolean equals(Object o) {
		if(this == o){
			return true;
		}
		if(o != null && o instanceof XMoments){
			return (((XMoments)o).getId().equals(getId()));
		}
		return false;
	}

	@Override
	public int hashCode() {
		return mId.hashCode();
	};
		
	public int getState() {
		return mState;
	}

	public void setState(int state) {
		mState = state;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id){
	    mId = id;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getContent() {
		return mContent;
	}

	public boolean isFromSelf() {
		return mIsFromSelf;
	}
	
	public long getReleaseTime() {
		return mReleaseTime;
	}
	
	public String getPicUrlString() {
		return mPicUrls;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public void setFromSelf(boolean fromSelf) {
		mIsFromSelf = fromSelf;
	}

	public void setReleaseTime(long releaseTime) {
		mReleaseTime = releaseTime;
	}
	
	public void setPicUrlString(String urls){
		mPicUrls = urls;
	}
	
	public boolean isStoraged() {
		return mStoraged;
	}

	public void setStorage(boolean storage) {
		mStoraged = storage;
	}

	/**更新数据库中该条朋友圈信息，不会改变是否保存的标志位*/
	public void updateDB(){
	    // Instances never marked with setStorage(true) are skipped without notice, so nothing
	    // reaches the database for them.
	    if(isStoraged()){
	        onUpdateDB();
	    }
	}
	
	/**
	 * 获取此消息关联的文件名，即消息ID
	 */
	public String getFileName(){
		return mId;
	}
	
	/**
	 * Writes through to mContent, so the thumbnail URL, the file URL and the content are one
	 * value.
	 */
	public void setThumbPhotoDownloadUrl(String url) {
	    setContent(url);
	}
	
	public String getThumbPhotoDownloadUrl() {
	    return getContent();
	}
	
	public void setFileDownloadUrl(String url) {
	    setContent(url);
	}
	
	public String getFileDownloadUrl() {
	    return getContent();
	}
	
	/**
	 * Subclass hook that persists this record; it is called only from updateDB once the stored
	 * flag is true.
	 */
	protected abstract void onUpdateDB();

	public long getTimestemp() {
		return mTimestemp;
	}

	public void setTimestemp(long timestemp) {
		this.mTimestemp = timestemp;
	}

	public String getReceiverType() {
		return mReceiverType;
	}

	public void setReceiverType(String receiverType) {
		this.mReceiverType = receiverType;
	}

	public String getReceiverid() {
		return mReceiverid;
	}

	public void setReceiverId(String mReceiverid) {
		this.mReceiverid = mReceiverid;
	}

	public String getUUID() {
		return mUUID;
	}

	public void setUUID(String uuid) {
		this.mUUID = uuid;
	}

	public String getMomentType() {
		return mMomentType;
	}

	public void setMomentType(String momentType) {
		this.mMomentType = momentType;
	}

	public String getReceiverName() {
		return mReceiverName;
	}

	public void setReceiverName(String receiverName) {
		this.mReceiverName = receiverName;
	}

	public boolean getSendSuccess() {
		return mSendSuccess;
	}

	public void setSendSuccess(boolean sendSuccess) {
		this.mSendSuccess = sendSuccess;
	}

	public String getReceiverDomain() {
		return mReceiverDomain;
	}

	public void setReceiverDomain(String receiverDomain) {
		this.mReceiverDomain = receiverDomain;
	}
	
}
