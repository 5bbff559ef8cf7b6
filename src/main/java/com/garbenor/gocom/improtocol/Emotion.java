/*
 * Holds one emotion entry, built from a database cursor row, from the attributes of an XML
 * element, or from just an id and icon. Most setters and the two non-cursor constructors also
 * write the new value into a ContentValues keyed by the same column names the cursor constructor
 * reads. That map therefore holds only the columns given since the object was built or
 * deserialized. It is transient and recreated empty after deserialization, so it never travels
 * with the serialized fields.
 */
package com.garbenor.gocom.improtocol;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

public class Emotion extends IDObject implements Serializable {
   
	private static final long serialVersionUID = 1L;
	
	private String mEmotionType;
	private String mId;
	/**
	 * Not serialized. The readObject hook below replaces it after each read, since field
	 * initializers do not run when an object is deserialized.
	 */
	private transient ContentValues mContentValues = new ContentValues();
	private String mDescription;
	private String mTotalCount;
	private String mDirection;
	private String mLastId;
	private String mFirstId;
	private String mFromId;
	private String mPackageId;
	private String mName;
	private String mIcon;
	private String mType;
	private String mSubscribed;
    private final AttributeHelper mAttris = new AttributeHelper();

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Restores every non-transient field. Line after it is needed because mContentValues would
        // otherwise be null, and any later setter would fail on it.
        in.defaultReadObject();
        mContentValues = new ContentValues();
    }
    
    /**
     * Columns are looked up by name on the current row. Only fields are filled, so the content
     * values of a cursor-built emotion start empty, and direction is not read at all.
     */
    public Emotion(Cursor c) {
    	mId = c.getString(c.getColumnIndex("emotion_id"));
    	mName = c.getString(c.getColumnIndex("emotion_name"));
    	mIcon = c.getString(c.getColumnIndex("emotion_icon"));
    	mType = c.getString(c.getColumnIndex("emotion_type"));
    	mEmotionType = c.getString(c.getColumnIndex("emotion_message_type"));
    	mDescription = c.getString(c.getColumnIndex("emotion_description"));
    	mSubscribed = c.getString(c.getColumnIndex("emotion_subscriped"));
    	
    	mTotalCount = c.getString(c.getColumnIndex("emotion_count"));
    	mFromId = c.getString(c.getColumnIndex("emotion_fromid"));
    	mFirstId = c.getString(c.getColumnIndex("emotion_firstid"));
    	mLastId = c.getString(c.getColumnIndex("emotion_lastid"));
    	
    	mPackageId = c.getString(c.getColumnIndex("emotion_packageid"));
    	
    }
    
    public Emotion(String icon){
    	mIcon = icon;
    	mContentValues.put("emotion_icon", mIcon);
    }
    
    public Emotion(String id, String icon){
    	mId = id;
    	mIcon = icon;
    	
    	mContentValues.put("emotion_id", mId);
    	mContentValues.put("emotion_icon", mIcon);
    }
    
    /**
     * Reads the attributes of the element the parser currently sits on. The message type comes
     * from the caller, not the element. Each of the seven values is also put into the content
     * values, including nulls for missing attributes.
     */
    public Emotion(XmlPullParser parser,String type){
    	mAttris.parserAttribute(parser);
    	mId = mAttris.getAttributeValue("id");
    	mName = mAttris.getAttributeValue("name");
    	mIcon = mAttris.getAttributeValue("icon");
    	mType = mAttris.getAttributeValue("type");
    	mDescription=mAttris.getAttributeValue("description");
    	mSubscribed=mAttris.getAttributeValue("subscribed");
    	
    	mEmotionType = type; 
    	mContentValues.put("emotion_id", mId);
    	mContentValues.put("emotion_icon", mIcon);
    	mContentValues.put("emotion_name", mName);
    	mContentValues.put("emotion_message_type", mEmotionType);
    	mContentValues.put("emotion_type", mType);
    	mContentValues.put("emotion_description", mDescription);
    	mContentValues.put("emotion_subscriped", mSubscribed);
    	
    }
    
    
	public String getId() {
		return mId;
	}
	
	public String getType(){
		return mType;
	}
	/**
	 * Package id and the count and id setters below are the only way these columns reach the
	 * content values after XML parsing.
	 */
	public void setPackageId(String packageid){
		mPackageId = packageid;
		mContentValues.put("emotion_packageid", packageid);
	}
	
	public String getPackageId(){
		return mPackageId;
	}
	
	public String getName(){
		return mName;
	}
	
	public String getIcon(){
		return mIcon;
	}
	public void setName(String name){
		mName = name;
		mContentValues.put("emotion_name", mName);
	}
	
	public void setIcon(String icon){
		mIcon = icon;
		mContentValues.put("emotion_icon", mIcon);
	}
	
	public void setType(String type){
		mType = type;
		mContentValues.put("emotion_type", mType);
	}
	
	public void setEmotionType(String type){
		mEmotionType = type;
		mContentValues.put("emotion_message_type", mEmotionType);
	}
	
	public String getEmotionType(){
		return mEmotionType;
	}
	
	public String getDescription(){
		return mDescription;
	}
	
	public String getSubscribed(){
		return mSubscribed;
	}
	
	public void setSubscribed(String subscribed){
		mSubscribed = subscribed;
		mContentValues.put("emotion_subscriped", subscribed);
	}
	
	/**
	 * Only the field changes; direction has no column and is never written to the content values.
	 */
	public void setDirection(String dir){
		mDirection = dir;
	}
	
	public void setFromId(String fromid){
		mFromId = fromid;
		mContentValues.put("emotion_fromid", fromid);
	}
	
	public void setTotalCount(String count){
		mTotalCount = count;
		mContentValues.put("emotion_count", count);
	}
	
	public void setFirstId(String firstId){
		mFirstId = firstId;
		mContentValues.put("emotion_firstid", firstId);
	}
	
	public void setLastId(String lastId){
		mLastId = lastId;
		mContentValues.put("emotion_lastid", lastId);
	}
	
	/**
	 * Unlike the other setters, this one updates only the field and writes no content value.
	 */
	public void setId(String id){
		mId = id;
	}
	
	public String getDirection(){
		return mDirection;
	}
	
	public String getTotalCount(){
		return mTotalCount;
	}
	
	public String getFromId(){
		return mFromId;
	}
	
	public String getFirstId(){
		return mFirstId;
	}
	
	public String getLastId(){
		return mLastId;
	}
	
	/**
	 * Equality depends on the icon alone, so two emotions with different ids but the same icon
	 * compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		return getIcon().equals(((Emotion)o).getIcon());
	}
}
