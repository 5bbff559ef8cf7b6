/*
 * Carries a user id and moment id into a comment read; mComments is not set here and starts null.
 */
package com.garbenor.gocom.parampool;

import com.garbenor.gocom.im.GComment;

import java.util.List;

public class DBReadCommentsParam {
	
	public List<GComment> mComments; 
	public String mUserId;
	public String mMomentId;
	
	public DBReadCommentsParam(String userId, String momentId) {
		super();
		this.mUserId = userId;
		this.mMomentId = momentId;
	}
	
}
