/*
 * Describes a message-count query by source type and id, with a name and optional sid;
 * mReturnCount starts at 0 and is left to hold the counted result.
 */
package com.garbenor.gocom.parampool;

public class DBReadMessageCountParam {
	public final int mFromType;
	public final String mId;
	public String mName;
	public String mSid;
	public int mReturnCount;
	
	public DBReadMessageCountParam(int fromType, String id,String name,String sid){
		this.mFromType = fromType;
		this.mId = id;
		this.mName = name;
		this.mSid = sid;
	}
	/**
	 * Unlike the four-argument form, this leaves mSid null.
	 */
	public DBReadMessageCountParam(int fromType, String id,String name){
		this.mFromType = fromType;
		this.mId = id;
		this.mName = name;
	}
}
