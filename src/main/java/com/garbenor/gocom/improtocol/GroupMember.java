/*
 * A group member read from the attributes of the current XML element. Each getter looks up its
 * attribute again on every call, instead of storing it in a field.
 */
package com.garbenor.gocom.improtocol;

import java.io.Serializable;

import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

public class GroupMember extends IDObject implements Serializable {

	public final static int R_NORMAL = 0;
	public final static int R_MANAGER = 1;
	public final static int R_ADMIN = 2;
	
    final AttributeHelper mAttris = new AttributeHelper();
	
	GroupMember(XmlPullParser parser) {
		mAttris.parserAttribute(parser);
    }
	
	@Override
	public String getId() {
		return mAttris.getAttributeValue("id");
	}
	
	public String getName(){
		return mAttris.getAttributeValue("name");
	}
	
	/**
	 * Parsed on every call. A missing or non-numeric role makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public int getRole(){
		return Integer.parseInt(mAttris.getAttributeValue("role"));
	}
	
	/**
	 * Only the exact lowercase string true counts.
	 */
	public boolean isNeedapprove(){
		return "true".equals(mAttris.getAttributeValue("needapprove"));
	}
}
