/*
 * A chat group, built either from an id and name, as for search results, or from a server
 * attribute helper that is kept for later lookups. The attribute constructor resolves the id
 * through fallback names and rejects an empty one. It also resolves the group type through its own
 * chain of names and copies the remaining attributes into string fields. Online and total counts
 * are parsed on demand from the kept helper. Search and list-display state is set afterwards
 * through setters. compareTo orders groups by name, then by id.
 */
package com.garbenor.gocom.improtocol;

import android.text.TextUtils;

import com.garbenor.utils.StringUitls;

import java.io.Serializable;

import org.jivesoftware.smack.util.AttributeHelper;

public class Group extends IDObject implements Serializable, Comparable<Group>{
	
	private static final long serialVersionUID = -5132297098071157915L;

    public final AttributeHelper mAttris; 
	
	private final String mId;
	
	private String mName;
	
	private String updatetime;
	
	private String usersstamp;
	
	private String mAdminId;
	
	private String mAdminName;
	
	private boolean mCanExit;
	
	private String mType;
	
	private String mMyrole;
	
	private String mDomain;
	
	private String muteType;
	
	private String mCount;
	
	private String userCount; //群好友总数
	
	private String sId;
	
	private String open;
	
	private String mCatalog;
	
	private String mDescription;
	
	private boolean isFromSearch = false; //是否是从搜索里得到的群，群可搜索
	
	/**
	 * Set only through the four-argument constructor; it stays 0 for all other groups.
	 */
	private int searchCount = 0; //群成员搜索数量
	private int searchAllMsgCount = 0; //群聊天记录搜索数量
	
	private String searchMsgId; // 群成员搜索时Id赋值
	
	private int position;
	private boolean isOnlyOne; //全文搜索
	private boolean isHideInfoView; //全文搜索
	private String mGrptype;
	
	/**
	 * Defaults to "0". The attribute constructor overwrites it only with a non-empty isbig value.
	 */
	private String isBig = "0";
	
	private boolean isChecked = false; //通讯录选中
	
	private boolean isShowSize;//是否展示群成员数量和描述，只用于查询群成员使用

	public Group(String id, String name){
		// No helper is kept here, so getMemo returns null, and the count getters return 0 because
		// the failed lookup is caught.
		mAttris = null;
		mId = id;
		mName = name;
	}
	
	public Group(String id, String name, boolean isFromSearch, int searchCount){
		mAttris = null;
		mId = id;
		mName = name;
		this.isFromSearch = isFromSearch;
		this.searchCount = searchCount;
	}
	
	public Group(AttributeHelper attris){
		mAttris = attris;
		
		// Id is taken from gid, else id, else guid. For example, attributes id="42" with no gid
		// give the id "42".
		String gid = attris.getAttributeValue("gid");
		
		if(TextUtils.isEmpty(gid)){
			
			gid = attris.getAttributeValue("id");
		}
		
		if(TextUtils.isEmpty(gid)){
			
			gid = attris.getAttributeValue("guid");
		}
		
		mId = gid;
		// If all three names are missing or empty, construction fails instead of creating a group
		// with no id.
		if(TextUtils.isEmpty(mId))
			throw new IllegalArgumentException("Group Id can't be null");
		
		mName = StringUitls.reverseEscapeStr(attris.getAttributeValue("name"));
		mAdminId = attris.getAttributeValue("cd");//管理员
		
		mAdminName = attris.getAttributeValue("cf");//管理员名称
		// Only the exact value "1" allows exiting; a missing attribute means false.
		mCanExit = "1".equals(attris.getAttributeValue("isexit"));
		mType = attris.getAttributeValue("type");
		mMyrole = attris.getAttributeValue("myrole");
		mDomain = attris.getAttributeValue("domain");
		mCount = attris.getAttributeValue("count");
		
		mCatalog = attris.getAttributeValue("catalog");
		mDescription = attris.getAttributeValue("description");
		mGrptype = attris.getAttributeValue("grouptype");
		// Group type falls back from grouptype to grptype to type. With neither of the first two
		// present, it equals the type field read above.
		if(TextUtils.isEmpty(mGrptype)){
			mGrptype = attris.getAttributeValue("grptype");
		}
		
		if(TextUtils.isEmpty(mGrptype)){
			mGrptype = attris.getAttributeValue("type");
		}
		open = attris.getAttributeValue("open");
		
		updatetime = attris.getAttributeValue("updatetime");
		
		usersstamp = attris.getAttributeValue("usersstamp");
		
		userCount = attris.getAttributeValue("usercount");
		
		muteType = attris.getAttributeValue("ismute");
		
		if(!TextUtils.isEmpty(attris.getAttributeValue("isbig"))){
			isBig = attris.getAttributeValue("isbig");
		}
	}
	
	@Override
	public String getId() {
		return mId;
	}
	
	public String getName(){
		return mName;
	}
	
	public String getAdminId(){
		return mAdminId;
	}
	
	public String getAdminName(){
		return mAdminName;
	}
	
	public boolean isCanExit(){
		return mCanExit;
	}
	
	public boolean isManager(){
		// Exact, case-sensitive match on the role string.
		return mMyrole.equals("manager");
	}
	public boolean isSelfIngroup(){
		// Any role other than the exact word none, including a missing role, counts as being in
		// the group.
		return !"none".equals(mMyrole);
	}
	
	public String getMemo(){
		return mAttris == null ? null : mAttris.getAttributeValue("memo");
	}
	
	public String getGrpType(){
		return mGrptype;
	}
	
    public void setPosition(int position){
    	this.position = position;
    }
    public void setIsOpen(String open){
    	this.open = open;
    }
    
    public void setSid(String sid){
    	this.sId = sid;
    }
    
    public String getSid(){
    	return sId;
    }
    
    public int getPosition(){
    	return position;
    }
    
    public String getOpen(){
    	return open;
    }
    
    public boolean isFromSearch(){
    	return isFromSearch;
    }
    
    public int getSearchCount(){
    	return searchCount;
    }
    
    public String getUpdatetime() {
    	return updatetime;
    }
    
    public String getUsersstamp() {
    	return usersstamp;
    }
    
    public AttributeHelper getAttris() {
    	return mAttris;
    }
    
    /**
     * Parsed from the kept helper on each call. A missing or non-numeric value, such as "" or
     * "abc", yields 0.
     */
    public int getOnlineCount(){
    	try {
			return Integer.parseInt(mAttris.getAttributeValue("onlinecount"));
		} catch (Exception e) {
			return 0;
		}
    }
    
    public String getUserCount(){
    	return userCount;
    }
    
    /**
     * Reads the same count attribute as getGroupCount, but parses it on each call and falls back
     * to 0, whereas getGroupCount returns the raw string captured at construction.
     */
    public int getTotalCount(){
    	try {
			return Integer.parseInt(mAttris.getAttributeValue("count"));
		} catch (Exception e) {
			return 0;
		}
    }
    
    
    public void setSearchMsgId(String id){
    	this.searchMsgId = id;
    }
    public String getSearchMsgId(){
		return searchMsgId;
    }
    
    public void setSearchAllMsgCount(int count){
    	this.searchAllMsgCount = count;
    }
    
    public int getSearchAllMsgCount(){
		return searchAllMsgCount;
    }
    
    public void setIsOnlyOne(boolean b){
    	this.isOnlyOne = b;
    }
    
    public boolean isOnlyOne(){
    	return isOnlyOne;
    }

    public void setHideInfoView(boolean b){
    	this.isHideInfoView = b;
    }
    
    public boolean isHideInfoView(){
    	return isHideInfoView;
    }
    
    public void setShowSize(boolean showSize){
    	this.isShowSize = showSize;
    }
    
    public boolean isShowSize(){
    	return isShowSize;
    }
    
    public String getGroupCount() {
	   return mCount;
    }
	    
	public void setMute(String mute){
		muteType = mute;
	}
	    
    public String isMute() {
		return muteType;
	}
    
	@Override
	public int compareTo(Group another) {
		// Names decide first. For example, Alpha with id 9 sorts before Beta with id 1, and the id
		// only breaks ties on equal names.
		int ret = getName().compareTo(another.getName());
		if(ret != 0){
			return ret;
		}
		return getId().compareTo(another.getId());
	}

	public boolean getIsBig() {
		// True only for exactly "1". Empty, null or any other value set through setIsBig gives
		// false.
		if(!TextUtils.isEmpty(isBig)){
			return isBig.equals("1");
		}
		return false;
	}

	public void setIsBig(String newIsBig) {
		isBig = newIsBig;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
