/*
 * Models one item of a composite message: its type, title, image, link URLs per platform, body,
 * nested child items, and the id and sender of the message it belongs to. An item is built either
 * from explicit values, where a bare image file name is resolved against the server prefix, or
 * from an XmlPullParser positioned on an element, where the tag name becomes the type and the
 * attributes fill the fields. addMsgInfo attaches the owning message's identity after
 * construction.
 */
package com.garbenor.im;

import android.text.TextUtils;

import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.improtocol.GoComConnection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

public class CompositeMsgItem implements Serializable{

	private static final long serialVersionUID = -3610629214855211511L;
	/**
	 * Attribute store filled from the current XML element; the parser constructor reads every
	 * field from it by attribute name.
	 */
	public final AttributeHelper mAttris = new AttributeHelper();
	private String type;
	/**
	 * Text fields start empty for the no-arg and explicit constructors, but the parser constructor
	 * replaces them with whatever the attribute lookup returns.
	 */
	private String title="";
	private String imageurl="";
	private String url="";
	private String androidUrl="";
	private String iosUrl="";
	private String body;
	private List<CompositeMsgItem> compositeMsgItems;
    private String msgId;
	private String msgUserName;
	private String msgUserId;
	private GoComConnection mConnection;
    public CompositeMsgItem(){}
	/**
	 * Parameter order puts body before iosUrl, which differs from the field order.
	 */
	public CompositeMsgItem(String type, String title, String imageurl, String url,String androidUrl,String body,
			String iosUrl) {
		super();
		this.type = type;
		this.title = title;
        if(!TextUtils.isEmpty(imageurl)) {
        	if(imageurl.contains("/")) {
        		this.imageurl = imageurl;
        	}else {
        		// a bare file name refers to a picture on the server's custompics folder
        		this.imageurl =
        				GCApplication.getUrlPrefix()+"custompics/" +imageurl;
        	}
        }
		this.androidUrl=androidUrl;
		this.url=url;
		this.body=body;
		this.iosUrl=iosUrl;
	}
	
	/**
	 * The element name becomes the type, and the attributes "android" and "ios" map to androidUrl
	 * and iosUrl; child elements are not read here, so nested items must be added separately.
	 */
	public CompositeMsgItem(XmlPullParser xpp) {
		mAttris.parserAttribute(xpp);
		this.type = xpp.getName();
		this.title=mAttris.getAttributeValue("title");
		this.imageurl=mAttris.getAttributeValue("imageurl");
		this.url=mAttris.getAttributeValue("url");
		this.body=mAttris.getAttributeValue("body");
		this.androidUrl=mAttris.getAttributeValue("android");
		this.iosUrl=mAttris.getAttributeValue("ios");
	}

	public void addMsgInfo(String msgId,String msgUserName,String msgUserId) {
		this.msgId = msgId;
		this.msgUserName = msgUserName;
		this.msgUserId = msgUserId;
	}
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getAndroidUrl() {
		return androidUrl;
	}

	public String getIosUrl() {
		return iosUrl;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	/**
	 * Creates the list on first access, so this getter never returns null.
	 */
	public List<CompositeMsgItem> getCompositeMsgItems() {
		if(compositeMsgItems==null){
			compositeMsgItems = new ArrayList<CompositeMsgItem>();
		}
		return compositeMsgItems;
	}
	public void setCompositeMsgItems(List<CompositeMsgItem> compositeMsgItems) {
		this.compositeMsgItems = compositeMsgItems;
	}
	/**
	 * Adds to the field directly, so the list must already exist through getCompositeMsgItems or
	 * setCompositeMsgItems before calling this.
	 */
	public void addCompositeMsgItem(CompositeMsgItem compositeMsgItem) {
		this.compositeMsgItems.add(compositeMsgItem);
	}
	public String getMsgId() {
		return msgId;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public String getMsgUserName() {
		return msgUserName;
	}
	public void setMsgUserName(String msgUserName) {
		this.msgUserName = msgUserName;
	}
	public String getMsgUserId() {
		return msgUserId;
	}
	public void setMsgUserId(String msgUserId) {
		this.msgUserId = msgUserId;
	}
	
}
