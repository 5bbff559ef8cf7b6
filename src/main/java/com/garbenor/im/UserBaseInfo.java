/*
 * Holds one user's display name, avatar URL and last update time under an IM user id that is fixed
 * at construction.
 */
package com.garbenor.im;

public class UserBaseInfo{

	private String mIMUserId;
	private String mName;
	private String mAvatarUrl;
	private long mLastUpdateTime;
		
	public UserBaseInfo(String imUserId){
		mIMUserId = imUserId;
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	public void setAvatarUrl(String avatarUrl) {
		mAvatarUrl = avatarUrl;
	}
	
	public void setLastUpdateTime(long lastUpdateTime) {
		mLastUpdateTime = lastUpdateTime;
	}

	public String getIMUserId() {
		return mIMUserId;
	}
	
	/**
	 * Null becomes "" so callers can use equals on the result without a null check.
	 */
	public String getName() {
		return mName==null?"":mName;
	}
	
	public String getAvatarUrl() {
		return mAvatarUrl==null?"":mAvatarUrl;
	}
	
	public long getLastUpdateTime() {
		return mLastUpdateTime;
	}

}
