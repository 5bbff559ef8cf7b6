/*
 * Describes an app extension entry that is either read from an XML tag's attributes or filled
 * through setters, and that sorts by weight. The parser constructor copies the extid, extname,
 * supporttype, appid, updatetime, appname and weight attributes. The message-related fields
 * (group, type, file, content, length, thumbnail) are filled only through setters.
 */
package com.garbenor.gocom.improtocol;

import android.text.TextUtils;

import java.io.Serializable;

import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

public class AppExt extends IDObject implements Serializable,Comparable<AppExt>{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Holds the parsed tag's attributes; the typed fields are copied out of it once, in the parser
	 * constructor.
	 */
	private final AttributeHelper mAttris = new AttributeHelper();
	private String extId;
	private String extName;
	private String supportType;
	private String appId;
	private String appName;
	private String updatetime;
	
	
	/**
	 * None of the fields from here down are read from the tag.
	 */
	private String groupId;
	private String msgType;
	private String fileName;
	private String fileUrl;
	private String content;
	private String length;
	private String videoThumb;
	private String weight;
	

	public AppExt() {
		super();
	}
	
	public AppExt(XmlPullParser parser){
		mAttris.parserAttribute(parser);
		extId = mAttris.getAttributeValue("extid");
		extName = mAttris.getAttributeValue("extname");
		supportType = mAttris.getAttributeValue("supporttype");
		appId = mAttris.getAttributeValue("appid");
		updatetime = mAttris.getAttributeValue("updatetime");
		appName = mAttris.getAttributeValue("appname");
		weight = mAttris.getAttributeValue("weight");
	}
	
	public String getAppId() {
		return appId;
	}
	
	public String getextName(){
		return extName;
	}
	public String getsupportType(){
		return supportType;
	}
	public String getUpdatetime(){
		return updatetime;
	}

	public void setExtId(String extId){
		this.extId = extId;
	}
	public String getExtId(){
		return extId;
	}
	
	public void setExtName(String extName){
		this.extName = extName;
	}
	
	public void setSupportType(String supportType) {
		this.supportType = supportType;
	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public String getappName(){
		return appName;
	}
	
	public void setAppName(String appName){
		this.appName = appName;
	}
	
	
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
	public String getGroupId(){
		return groupId;	
	}
	
	
	
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	
	public String getMsgType() {
		return msgType;
	}
	
	
	public void setFileName(String fileName){
		this.fileName = fileName;
	}
	
	public String getFileName(){
		return fileName;
	}
	
	public void setFileUrl(String fileUrl){
		this.fileUrl = fileUrl;
	}
	
	public String getFileUrl(){
		return fileUrl;
	}
	
	public void setContent(String content){
		this.content = content;
	}
	
	public String getContent(){
		return content;
	}
	
	public void setLength(String length){
		this.length = length;
	}
	public String getLength(){
		return length;
	}
	
	public void setVideoThumb(String thumb){
		this.videoThumb = thumb;
	}
	
	public String getVideoThumb(){
		return videoThumb;
	}
	
	public String getWeight(){
		return weight;
	}

	@Override
	public int compareTo(AppExt another) {
		if(TextUtils.isEmpty(getWeight()))
			return TextUtils.isEmpty(another.getWeight()) ? 0 : 1;
		if(TextUtils.isEmpty(another.getWeight()))
			return -1;
		if(Integer.parseInt(getWeight()) < Integer.parseInt(another.getWeight()))
			return 1;
		else if(Integer.parseInt(getWeight()) == Integer.parseInt(another.getWeight()) )
			return 0;
		else
			return -1;
	}

	@Override
	public String getId() {
		return null;
	}
	

}
