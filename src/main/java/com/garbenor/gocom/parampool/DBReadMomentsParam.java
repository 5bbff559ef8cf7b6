/*
 * Paging request for a user's moments: by default it reads 10 entries from position 0, not scoped
 * to any group.
 */
package com.garbenor.gocom.parampool;

import com.garbenor.gocom.im.GCMoments;

import java.util.List;

public class DBReadMomentsParam {
	
	public int mLastPosition = 0;
	
	public int mReadCount = 10;
	
	public List<GCMoments> mMoments;
	
	public String mUserId;
	
	/**
	 * When isFromGroup is left false, groupId stays null.
	 */
	public boolean isFromGroup = false;
	public String groupId;
	
	public DBReadMomentsParam(String userId) {
		super();
		this.mUserId = userId;
	}
	
}
