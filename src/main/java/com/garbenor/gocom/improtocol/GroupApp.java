/*
 * Describes one group application entry. It is built either locally from an int code, a name and
 * optional id, type and key, or from the attributes of an XML element. The XML path fills the id,
 * name, memo, installed flag, update time, type, key and open state, but leaves the int code at 0.
 * The open and confirm flags can be changed afterwards through setters.
 */
package com.garbenor.gocom.improtocol;

import java.io.Serializable;

import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

public class GroupApp extends IDObject implements Serializable {
   
	private static final long serialVersionUID = 1L;
	
	/**
	 * Fourteen distinct integer codes, numbered 1 through 14 in order.
	 */
	public final static int PHOTO = 1;
	public final static int VIDEO = 2;
	public final static int FILE = 3;
	public final static int WISH = 4;
	public final static int NOTIFY = 5;
	public final static int EXERCISE = 6;
	public final static int POST = 7;
	public final static int ADD = 8;
	public final static int AUDIO = 9;
	public final static int VIDEO_FREQUENCY = 10;
	public final static int LOCATION_SHARE = 11;
	public final static int WEBRTC_AUDIO = 12;
	public final static int WEBRTC_VIDEO = 13;
	public final static int CONFIRM = 14;
	
	private String mId;
	
	private String mName;
	
	/**
	 * Filled from the constructors' icon argument or from setLocaltionType. The no-argument and
	 * XML constructors leave it at 0.
	 */
	private int localtionType;
	
	private String memo;
	
	private String ifInstalled;
	
	private String updatetime;
	
	private String type;
	
	private String key;
	
	private boolean isOpen;
	
	
    private final AttributeHelper mAttris = new AttributeHelper();
    
    /**
     * Defaults to false and changes only through setConfirm; neither the XML nor the other
     * constructors set it.
     */
    private boolean isConfirm;
    
    public GroupApp() {
	}
    
    public GroupApp(int icon, String name) {
    	localtionType = icon;
    	mName = name;
    }
    
    public GroupApp(int icon, String name, String id) {
    	localtionType = icon;
    	mName = name;
    	mId = id;
    }
    
    
    public GroupApp(String id, int icon, String name, String type, String key) {
    	mId = id;
    	localtionType = icon;
    	mName = name;
    	this.type = type;
    	this.key = key;
    }
    
    /**
     * Reads the attributes of the element the parser is positioned on. Missing attributes leave
     * the matching fields null.
     */
    public GroupApp(XmlPullParser parser){
		mAttris.parserAttribute(parser);
		
    	mId = mAttris.getAttributeValue("id");
    	mName = mAttris.getAttributeValue("name");
    	memo = mAttris.getAttributeValue("memo");
    	ifInstalled = mAttris.getAttributeValue("installed");
    	updatetime = mAttris.getAttributeValue("updatetime");
    	this.type = mAttris.getAttributeValue("type");
    	this.key = mAttris.getAttributeValue("key");
    	String isOpenStr = mAttris.getAttributeValue("isopen");
    	// Only "0" or "1" set the flag. Any other or missing value leaves isOpen at its default of
    	// false.
    	if("0".equals(isOpenStr)){
    		this.isOpen = false;
    	}else if("1".equals(isOpenStr)){
    		this.isOpen = true;
    	}
    }
    
    public boolean isOpen(){
    	return isOpen;
    }
    
    public void setOpen(boolean open){
    	this.isOpen = open;
    }
    
	@Override
	public String getId() {
		return mId;
	}
	
	/**
	 * Returns the installed attribute as raw text, not as a boolean.
	 */
	public String ifInstallEd(){
		return ifInstalled;
	}
	
	public String getName(){
		return mName;
	}
	
	public String getMemo(){
		return memo;
	}
	
	public String getUpdatetime(){
		return updatetime;
	}
	
	public void setmId(String id){
		this.mId = id;
	}
	
	public void setName(String name) {
		this.mName = name;
	}
	
	public void setMemo(String memo) {
		this.memo = memo;
	}
	
	public void setIfInstalled(String installed) {
		this.ifInstalled = installed;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
	
	public int getLocaltionType() {
		return localtionType;
	}

	public void setLocaltionType(int localtionType) {
		this.localtionType = localtionType;
	}
	
	public void setConfirm(boolean c){
		isConfirm = c;
	}
	
	public boolean isConfirmed(){
		return isConfirm;
	}
}
