/*
 * Holds one service account entry, either read from the attributes of the current XML element or
 * built empty and filled through setters. All values stay as text except subscribed, which becomes
 * a boolean. getId returns the stored id, which setmId can replace later. Unlike the search types
 * here, the parsing constructor has no try/catch, so any exception from the attribute helper
 * reaches the caller.
 */
package com.garbenor.gocom.improtocol;

import java.io.Serializable;

import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

public class ServiceNumber extends IDObject implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Private to this class and used only by the parsing constructor; the fields hold the values
	 * taken from it.
	 */
	private final AttributeHelper mAttris = new AttributeHelper();
	private String mId;
	private String name;
	private String memo;
	private String apptype;
	private boolean subscribed;
	private String subscribemod;
	private String updatetime;
	
	/**
	 * Leaves every String field null and subscribed false.
	 */
	public ServiceNumber(){
		
	}
	
	public ServiceNumber(XmlPullParser parser){
		mAttris.parserAttribute(parser);
		
		mId = mAttris.getAttributeValue("id");
		
		name = mAttris.getAttributeValue("name");
		
		memo = mAttris.getAttributeValue("memo");
		
		apptype = mAttris.getAttributeValue("apptype");
		
		String subscribeValue = mAttris.getAttributeValue("subscribed");
		
		// Boolean.parseBoolean gives true only for "true" in any letter case; "1", "yes", an empty
		// string or a missing attribute (null) all give false.
		subscribed = Boolean.parseBoolean(subscribeValue);
		
		subscribemod = mAttris.getAttributeValue("subscribemod");
		
		updatetime = mAttris.getAttributeValue("updatetime");
		
	}

	@Override
	public String getId() {
		return mId;
	}
	
	public String getName(){
		return name;
	}
	
	public String getMemo(){
		return memo;
	}
	
	public String getApptype(){
		return apptype;
	}
	
	public boolean isSubscribed(){
		return subscribed;
	}
	
	public String getSubscribemod(){
		return subscribemod;
	}
	
	public String getUpdatetime(){
		return updatetime;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setApptype(String apptype) {
		this.apptype = apptype;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	public void setSubscribemod(String subscribemod) {
		this.subscribemod = subscribemod;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	
	
	
}
