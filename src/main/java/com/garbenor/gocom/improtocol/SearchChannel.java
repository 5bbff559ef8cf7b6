/*
 * Holds one channel entry of a search result: an id, a name and a search count fixed at
 * construction, plus a position, session id, single-result flag, total message count and message
 * id that are filled in later through setters. getId returns the id passed to the constructor, and
 * that id is what this entry exposes as an IDObject.
 */
package com.garbenor.gocom.improtocol;

import java.io.Serializable;

public class SearchChannel extends IDObject implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private final String mId;
	private final String mName;

	private String sId;
	private int searchCount = 0;
	private int position = 0;
	private boolean isOnlyOne;
	private int searchAllMsgCount;
	private String searchMsgId;
	/**
	 * Only id, name and searchCount are stored here; position starts at 0, searchAllMsgCount at 0,
	 * and sId and searchMsgId stay null until their setters run.
	 */
	public SearchChannel(String id,String name,boolean isOnlyOne,int searchCount){
		this.mId = id;
		this.mName = name;
		this.searchCount = searchCount;
	}
	
	@Override
	public String getId() {
		return mId;
	}
	
	public String getName(){
		return mName;
	}
	
	public void setPosition(int position){
		this.position = position;
	}
	
	public int getPosition(){
		return position;
	}
	
	public void setSid(String sid){
		this.sId = sid;
	}
	
	public String getSid(){
		return sId;
	}

	public int getSearchCount() {
		return searchCount;
	}

	public void setIsOnlyOne(boolean isOnlyOne){
		this.isOnlyOne = isOnlyOne;
	}
	public boolean isOnlyOne() {
		return isOnlyOne;
	}

	public void setSearchAllMsgCount(int searchAllMsgCount) {
		this.searchAllMsgCount = searchAllMsgCount;
	}
	
	public int getSearchAllMsgCount(){
		return searchAllMsgCount;
	}
	
	public void setSearchMsgId(String searchMsgId) {
		this.searchMsgId = searchMsgId;
	}
	
	public String getSearchMsgId() {
		return searchMsgId;
	}
}
