/*
 * Wraps the attribute set of a discussion or group and reads typed values from it on each call, so
 * every getter reflects the current attributes.
 */
package com.garbenor.gocom.improtocol;

import android.text.TextUtils;

import java.io.Serializable;

import org.jivesoftware.smack.util.AttributeHelper;

public class Discussion extends IDObject implements Serializable{

	private static final long serialVersionUID = -7775232555461740476L;
    final AttributeHelper mAttris = new AttributeHelper();
	
	/**
	 * Attributes are copied into this object's own helper, and construction fails with
	 * IllegalArgumentException unless getId finds a non-empty id.
	 */
	public Discussion(AttributeHelper attris){
		mAttris.addAttributesByAttrs(attris);
		if(TextUtils.isEmpty(getId())){
			throw new IllegalArgumentException("id can't be null");
		}
	}
	
	@Override
	public String getId() {
		String id = mAttris.getAttributeValue("id");
		if (TextUtils.isEmpty(id)) {
			id = mAttris.getAttributeValue("guid");
		}
		if(TextUtils.isEmpty(id)){
			id = mAttris.getAttributeValue("gid");
		}
		return id;
	}

	public String getName() {
		return mAttris.getAttributeValue("name");
	}
	
	public String getMemo() {
		return mAttris.getAttributeValue("memo");
	}
	
	public boolean isNameNew(){
		return "1".equals(mAttris.getAttributeValue("isnew"));
	}
	public int getOnlineCount(){
		// A missing or non-numeric onlinecount gives 0 instead of an exception, and getTotalCount
		// treats count the same way.
		try{
			return Integer.parseInt(mAttris.getAttributeValue("onlinecount"));
		}catch(Exception e){
			return 0;
		}
	}
	
	public int getTotalCount(){
		try{
			return Integer.parseInt(mAttris.getAttributeValue("count"));
		}catch(Exception e){
			return 0;
		}
	}
	
	/**
	 * Returns the helper field itself, so changes made through it show up in every getter.
	 */
	public AttributeHelper getAttris() {
		return mAttris;
	}
	
	public String getCreatorId(){
		return mAttris.getAttributeValue("creator");
	}
	
	/**
	 * True only when myrole equals manager exactly.
	 */
	public Boolean isManager(){
		return "manager".equals(mAttris.getAttributeValue("myrole"));
	}
}
