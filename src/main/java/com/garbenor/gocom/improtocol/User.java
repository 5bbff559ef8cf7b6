/*
 * Describes a contact with a fixed id and name plus mutable flags and details for search results,
 * display state and organisation data. Each constructor sets the id and name and at most one
 * optional group: user type, domain and duty, the manager flag, or the search flag and count.
 * Fields not given keep their defaults: false flags, zero counts, empty duty, dept and fullpath,
 * null domain, sid and tag, and user type "0".
 */
package com.garbenor.gocom.improtocol;

import android.text.TextUtils;

import java.io.Serializable;

public class User extends IDObject implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Id and name are final with no setters, so a different id or name needs a new User.
	 */
	final private String mId;
	final private String mName;
	private boolean isManager = false;
	private boolean isFromSearch = false;
	private int searchCount = 0; 
	private int position = 0;
	private String searchMsgId;
	private int searchAllMsgCount;
	private String sid;
	private boolean isOnlyOne;
	private String tag;
	private boolean isHideInfoView;
	private boolean isNoChange;
	private String duty = "";
	private String dept = "";
	private String domain;
	private String fullpath = "";
	/**
	 * Default "0"; isSupplier is true only for "1".
	 */
	private String mUsertype = "0";
	

	public User(String id,String name){
		mId = id;
		mName = name;
	}
	
	/**
	 * userType is stored as given; a null value makes isSupplier return false.
	 */
	public User(String id,String name,String userType){
		mId = id;
		mName = name;
		mUsertype = userType;
	}
	
	public User(String id,String name,String domain,String duty){
		mId = id;
		mName = name;
		this.domain = domain;
		this.duty = duty;
	}
	
	public User(String id,String name,boolean isManager){
		mId = id;
		mName = name;
		this.isManager = isManager;
	}
	
	/**
	 * The only place searchCount is set, since it has a getter but no setter.
	 */
	public User(String id,String name,boolean isFromSearch,int searchCount){
		mId = id;
		mName = name;
		this.isFromSearch = isFromSearch;
		this.searchCount = searchCount;
	}
	
	@Override
	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}
	
	
	public void setSid(String sid){
		this.sid = sid;
	}
	public String getSid(){
		return sid;
	}

	public boolean isManager() {
		return isManager;
	}

	public boolean isFromSearch() {
		return isFromSearch;
	}

	public void setManager(boolean isManager) {
		this.isManager = isManager;
	}

	public int getSearchCount() {
		return searchCount;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public void setSearchMsgId(String searchMsgId) {
		this.searchMsgId = searchMsgId;
	}

	public String getSearchMsgId() {
		return searchMsgId;
	}

	public void setSearchAllMsgCount(int searchAllMsgCount) {
		this.searchAllMsgCount = searchAllMsgCount;
	}

	public int getSearchAllMsgCount() {
		return searchAllMsgCount;
	}
	
	public void setIsOnlyOne(boolean isOnlyOne){
		this.isOnlyOne = isOnlyOne;
	}
	
	public boolean isOnlyOne(){
		return this.isOnlyOne;
	}
	
	public void setTag(String tag){
		this.tag = tag;
	}
	
	public String getTag(){
		return tag;
	}

	public void setHideInfoView(boolean isHideInfoView) {
		this.isHideInfoView = isHideInfoView;
	}

	public boolean isHideInfoView() {
		return isHideInfoView;
	}

	public void setNoChange(boolean isNoChange) {
		this.isNoChange = isNoChange;
	}

	public boolean isNoChange() {
		return isNoChange;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getFullpath() {
		return fullpath;
	}

	public void setFullpath(String fullpath) {
		this.fullpath = fullpath;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getmUsertype() {
		return mUsertype;
	}

	public void setmUsertype(String mUsertype) {
		this.mUsertype = mUsertype;
	}
	
	public boolean isSupplier(){
		// The isEmpty check handles a null type before equals is called, e.g. "1" gives true while
		// "01", "" or null give false.
		return !TextUtils.isEmpty(mUsertype) && mUsertype.equals("1");
	}
	
}
