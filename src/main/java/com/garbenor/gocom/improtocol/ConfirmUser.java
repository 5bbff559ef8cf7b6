/*
 * Serializable holder for one user's confirmation entry, filled once through the constructor and
 * read through getters only.
 */
package com.garbenor.gocom.improtocol;

import java.io.Serializable;

public class ConfirmUser extends IDObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mId;
	
	private String mName;
	
	/**
	 * The confirm state is kept as a string, and isConfirm returns that string rather than a
	 * boolean.
	 */
	private String mIsConfirm;
	
	private String mDateTime;
	private String mMsgId;
	/**发送者id*/
	private String mSenderId;
	private String mSenderName;
	
	private String mDuty;
	
	private String mTag;
	
	private String mSendTime;
	
	private String mContent;
	
	/**
	 * Stores, in this order, id, name, confirm state, date time, duty, tag, send time and content;
	 * no other fields are set here.
	 */
	public ConfirmUser(String id, String name, String isConfirm, String dateTime,String duty,String tag,String sendTime,String content){
		
		this.mId = id;
		this.mName = name;
		this.mIsConfirm = isConfirm;
		this.mDateTime = dateTime;
		this.mDuty = duty;
		this.mTag = tag;
		this.mSendTime = sendTime;
		this.mContent = content;
	}
	@Override
	public String getId() {
		return mId;
	}

	public String getName(){
		return mName;
	}
	
	public String isConfirm(){
		return mIsConfirm;
	}
	
	public String getDateTime(){
		return mDateTime;
	}
	public String getMsgId(){
		return mMsgId;
	}
	public String getSenderId(){
		return mSenderId;
	}
	public String getSenderName(){
		return mSenderName;
	}
	public String getTag(){
		return mTag;
	}
	public String getDuty(){
		return mDuty;
	}
	public String getSendTime(){
		return mSendTime;
	}
	public String getContent(){
		return mContent;
	}
}
