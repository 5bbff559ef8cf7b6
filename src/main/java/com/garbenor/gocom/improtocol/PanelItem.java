/*
 * Holds one panel entry read from the attributes id, updatetime, web, android and androidheight.
 * Each is kept as a string, and height is parsed into a number on every getHeight call. The parser
 * never fills the token; it is set only through setToken.
 */
package com.garbenor.gocom.improtocol;

import android.text.TextUtils;

import java.io.Serializable;

import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

public class PanelItem extends IDObject implements Serializable{
	private static final long serialVersionUID = 1L;
	private final AttributeHelper mAttris = new AttributeHelper();
	private String mId;
	private String updateTime;//更新时间
	private String mWeb;
	private String mAndroid;
	private String height;
	private String token;

	public PanelItem() {
		super();
	}

	public PanelItem(XmlPullParser xmlParser) {
		super();
		mAttris.parserAttribute(xmlParser);
		mId = mAttris.getAttributeValue("id");
		updateTime = mAttris.getAttributeValue("updatetime");
		mWeb = mAttris.getAttributeValue("web");
		mAndroid = mAttris.getAttributeValue("android");
		height = mAttris.getAttributeValue("androidheight");
	}

	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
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

	public AttributeHelper getmAttris() {
		return mAttris;
	}

	/**
	 * Falls back to 5 when androidheight is absent, empty or not an integer. For example, "120"
	 * gives 120, and "abc" gives 5 after the stack trace is printed.
	 */
	public int getHeight(){
		int h = 5;
		if(!TextUtils.isEmpty(height)){
			try {
				h = Integer.parseInt(height);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return h;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getToken() {
		// A null or empty token reads as the empty string.
		return TextUtils.isEmpty(token)?"":token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String getId() {
		// A missing id is reported as "" rather than null.
		String id = mId==null?"":mId;
		return id;
	}

}
