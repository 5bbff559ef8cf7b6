/*
 * Describes an app entry that is read from an XML tag's attributes or built through setters. The
 * parser constructor copies id, name, memo, updatetime, web, android, adownload and token as
 * strings and converts badge to an int. getId never returns null.
 */
package com.garbenor.gocom.improtocol;

import android.text.TextUtils;

import java.io.Serializable;

import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

public class AppItem extends IDObject implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Holds the parsed tag's attributes; the fields are copied out of it once, in the parser
	 * constructor.
	 */
	private final AttributeHelper mAttris = new AttributeHelper();
	private String mId;
	private String name;
	private String token;
	private String memo;
	private String updateTime;
	private String mWeb;
	private String mAndroid;
	private String adownload;
	
	private int badge;

	public AppItem() {
		super();
	}
	
	public AppItem(XmlPullParser parser){
		mAttris.parserAttribute(parser);
		mId = mAttris.getAttributeValue("id");
		name = mAttris.getAttributeValue("name");
		memo = mAttris.getAttributeValue("memo");
		updateTime = mAttris.getAttributeValue("updatetime");
		mWeb = mAttris.getAttributeValue("web");
		mAndroid = mAttris.getAttributeValue("android");
		adownload = mAttris.getAttributeValue("adownload");
		token = mAttris.getAttributeValue("token");
		// Example: badge "7" gives 7. A missing or empty badge leaves the default 0. "x" makes
		// parseInt throw; the exception is printed and badge stays 0.
		String b = mAttris.getAttributeValue("badge");
		if(!TextUtils.isEmpty(b)){
			try{
				badge = Integer.parseInt(b);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void setId(String mId) {
		this.mId = mId;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public String getmWeb() {
		return mWeb;
	}
	public void setmWeb(String mWeb) {
		this.mWeb = mWeb;
	}
	public String getmAndroid() {
		return mAndroid;
	}
	public void setmAndroid(String mAndroid) {
		this.mAndroid = mAndroid;
	}
	
	public int getBadge() {
		return badge;
	}

	public void setBadge(int badge) {
		this.badge = badge;
	}
	public String getAdownload() {
		return adownload;
	}
	public void setAdownload(String adownload) {
		this.adownload = adownload;
	}
	

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String getId() {
		return mId == null ? "" : mId;
	}

}
